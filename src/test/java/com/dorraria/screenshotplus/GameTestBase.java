package com.dorraria.screenshotplus;

import com.dorraria.screenshotplus.config.ScreenshotPlusConfig;
import com.dorraria.screenshotplus.gui.ScreenshotImageHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;

import static org.junit.jupiter.api.Assertions.fail;

/** Starts the stand-in game once (the loader calls the mod's entrypoint) and gives each test clean files. */
abstract class GameTestBase {
    static final File DIR = new File("target/test-game");
    static Minecraft mc;
    /**
     * Fake modification time. shot adds 1000 ms per file, so newer-first order is fixed. The value
     * is never reset, so times only grow across tests.
     */
    private static long fileTime = 1_700_000_000_000L;

    @BeforeEach
    void resetGame() throws IOException {
        // Made only once; later tests reuse it, so each step below must undo whatever a test
        // leaves behind.
        if (mc == null) mc = new Minecraft(DIR);
        mc.setScreenAndShow(null);
        // Let the texture loads of the test before land, then drop them: the file names come again
        try { Thread.sleep(300); } catch (InterruptedException ignored) {}
        mc.runFrame();
        ScreenshotImageHandler.clear();
        // An overlay left open by a test would put its lines into new metadata.
        if (mc.getDebugOverlay().showDebugScreen()) run("key 60");
        for (String dir : new String[] { "screenshots", "config" }) {
            if (file(dir).exists()) {
                try (Stream<java.nio.file.Path> paths = Files.walk(file(dir).toPath())) {
                    // Reverse order visits children before their folders, so each folder is
                    // already empty when it is deleted.
                    paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
        file("screenshots").mkdirs();
        file("config/screenshotplus/metadata").mkdirs();
        // Resolution 0 and PNG are loaded into the config object, so each test starts with the
        // vanilla grab.
        write("config/screenshotplus.json", "{\"resolutionMode\": 0, \"exportFormat\": \"PNG\"}");
        ScreenshotPlusConfig.load();
        mc.gui.hud.getChat().messages.clear();
    }

    /** Delivers commands the way the start does, with the frames after each. */
    static void run(String... commands) {
        for (String command : commands) {
            try {
                // Main.command returns how many frames the command needs, and that many run before
                // the next command.
                for (int frames = Main.command(mc, command); frames > 0; frames--) mc.runFrame();
            } catch (IOException e) {
                // Wrapped as unchecked so callers need not declare IOException.
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs frames until the condition holds, for ten seconds at the most. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each frame, so one that already holds runs no frame.
            if (System.currentTimeMillis() > end) fail("timed out");
            mc.runFrame();
            // The short sleep gives background loading time between frames.
            try { Thread.sleep(20); } catch (InterruptedException ignored) {}
        }
    }

    static File file(String path) {
        return new File(DIR, path);
    }

    /** A screenshot of one colour; each one written is newer than the one before. */
    static File shot(String name, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, width, height);
        File file = file("screenshots/" + name);
        // The format follows the extension: any name not ending in .png is written as JPEG.
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
        file.setLastModified(fileTime += 1000);
        return file;
    }

    static void write(String path, String text) throws IOException {
        Files.writeString(file(path).toPath(), text);
    }

    static JsonObject json(String path) throws IOException {
        return JsonParser.parseString(Files.readString(file(path).toPath())).getAsJsonObject();
    }

    static BufferedImage image(String path) throws IOException {
        return ImageIO.read(file(path));
    }

    static boolean shows(String text) {
        // Matches any substring of the text drawn in the last frame.
        return mc.gameRenderer.lastFrameText.contains(text);
    }
}
