// Stand-in for Minecraft's RenderTarget (the host game is not served by any registry):
// a framebuffer kept as a plain ARGB picture of its size.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

public class RenderTarget {
    public int width;
    public int height;
    public BufferedImage colour;

    public RenderTarget(int width, int height) {
        resize(width, height);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        this.colour = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
}
