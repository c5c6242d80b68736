// Stand-in for Minecraft's client entry point (the host game is not served by any registry):
// starts the game with the mods the loader finds, then reads one command a line from standard
// input (see README.md) and runs a frame after each. End of input ends the game.
package net.minecraft.client.main;

import com.terraformersmc.modmenu.gui.ModsScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

public class Main {
    public static void main(String[] args) throws IOException {
        // Async work runs on the common pool (not a thread a task, as on two cores), so that stopping can wait for it
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism", "3");
        File gameDirectory = new File("run");
        // Only --gameDir is read here, while the game's entry point parses many more options and
        // never reads commands from standard input.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDirectory = new File(args[i + 1]);
        }
        Minecraft minecraft = new Minecraft(gameDirectory);
        minecraft.runFrame();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            if (line.isBlank()) continue;
            int frames = command(minecraft, line.trim());
            for (int i = 0; i < frames; i++) {
                minecraft.runFrame();
            }
        }
        // Stopping lets the background saves finish first
        ForkJoinPool.commonPool().awaitQuiescence(30, TimeUnit.SECONDS);
        System.exit(0);
    }

    /** Delivers one command the way the game gets it; answers how many frames to run after it. */
    public static int command(Minecraft minecraft, String line) throws IOException {
        String[] words = line.split(" ");
        MouseHandler mouse = minecraft.mouseHandler;
        switch (words[0]) {
            case "key" -> minecraft.keyboardHandler.keyPress(Integer.parseInt(words[1]), words.length > 2 ? Integer.decode(words[2]) : 0);
            case "type" -> line.substring(5).chars().forEach(c -> minecraft.keyboardHandler.charTyped((char) c));
            case "click" -> {
                mouse.onMove(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                minecraft.runFrame();
                int button = words.length > 3 ? Integer.parseInt(words[3]) : 1;
                mouse.onButton(button, true);
                mouse.onButton(button, false);
            }
            case "scroll" -> {
                mouse.onMove(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                mouse.onScroll(Double.parseDouble(words[3]));
            }
            case "drag" -> {
                int button = words.length > 5 ? Integer.parseInt(words[5]) : 1;
                mouse.onMove(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                mouse.onButton(button, true);
                mouse.onMove(Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                mouse.onButton(button, false);
            }
            case "frames" -> {
                return Integer.parseInt(words[1]);
            }
            case "join" -> {
                String name = line.substring(line.indexOf(' ', 5) + 1);
                if (words[1].equals("server")) minecraft.joinServer(name);
                else minecraft.joinWorld(name);
            }
            case "tp" -> minecraft.player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "modmenu" -> ModsScreen.openConfigScreen(minecraft);
            case "snap" -> ImageIO.write(minecraft.gameRenderer.mainRenderTarget().colour, "png", new File(words[1]));
            case "clipboard" -> System.out.println(minecraft.keyboardHandler.getClipboard());
            default -> System.out.println("Unknown command: " + line);
        }
        return 1;
    }
}
