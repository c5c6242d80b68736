// Stand-in for Minecraft's F3 debug overlay (the host game is not served by any registry):
// a few lines computed from the game state, on the left and on the right.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class DebugScreenOverlay {
    private final Minecraft minecraft;
    private boolean show;

    public DebugScreenOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean showDebugScreen() {
        return show;
    }

    public void toggleOverlay() {
        show = !show;
    }

    protected List<String> getGameInformation() {
        List<String> lines = new ArrayList<>();
        // A fixed version line, whereas the game's overlay reports the running version and shows
        // far more lines than these.
        lines.add("Minecraft 26.1 (stand-in)");
        if (minecraft.getSingleplayerServer() != null) {
            lines.add("Integrated server: " + minecraft.getSingleplayerServer().getWorldData().getLevelName());
        } else if (minecraft.getCurrentServer() != null) {
            lines.add("Server: " + minecraft.getCurrentServer().name);
        }
        if (minecraft.player != null) {
            lines.add(String.format(Locale.ROOT, "XYZ: %.3f / %.5f / %.3f", minecraft.player.getX(), minecraft.player.getY(), minecraft.player.getZ()));
        }
        return lines;
    }

    protected List<String> getSystemInformation() {
        return List.of("Java: " + System.getProperty("java.version"),
            "Display: " + minecraft.getWindow().getWidth() + "x" + minecraft.getWindow().getHeight());
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        List<String> left = getGameInformation();
        for (int i = 0; i < left.size(); i++) {
            graphics.text(minecraft.font, left.get(i), 2, 2 + i * 9, 0xFFE0E0E0, true);
        }
        List<String> right = getSystemInformation();
        int width = minecraft.getWindow().getGuiScaledWidth();
        for (int i = 0; i < right.size(); i++) {
            graphics.text(minecraft.font, right.get(i), width - 2 - minecraft.font.width(right.get(i)), 2 + i * 9, 0xFFE0E0E0, true);
        }
    }
}
