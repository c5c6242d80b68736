// Stand-in for Minecraft's Window (the host game is not served by any registry):
// no real window, a 1920x1080 framebuffer at GUI scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 1920;
    private final int height = 1080;
    private final int guiScale = 2;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
