// Stand-in for Minecraft's LevelRenderer (the host game is not served by any registry):
// the world is a plain placeholder picture (sky, sun, ground), a dark backdrop when no world is loaded.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class LevelRenderer {
    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void resize(int width, int height) {
        // Nothing to reallocate: the placeholder is painted at the frame's size
    }

    public void renderLevel(GuiGraphicsExtractor graphics, int width, int height) {
        if (minecraft.player == null) {
            graphics.fill(0, 0, width, height, 0xFF2B2118);
            return;
        }
        graphics.fill(0, 0, width, height * 3 / 5, 0xFF78A7FF);
        graphics.fill(width * 3 / 4, height / 10, width * 3 / 4 + height / 8, height / 10 + height / 8, 0xFFFFF3A0);
        graphics.fill(0, height * 3 / 5, width, height, 0xFF5B8C32);
    }
}
