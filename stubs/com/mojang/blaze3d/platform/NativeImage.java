// Stand-in for Minecraft's NativeImage (the host game is not served by any registry):
// an ARGB picture held in a BufferedImage, read and written with ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    public enum Format { RGBA }

    private final Format format;
    private final BufferedImage image;

    /**
     * useCalloc is ignored in this stub. A new BufferedImage starts zeroed either way, as
     * Minecraft's calloc option gives.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this(format, new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private NativeImage(Format format, BufferedImage image) {
        this.format = format;
        this.image = image;
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage read = ImageIO.read(stream);
        if (read == null) throw new IOException("Not an image");
        BufferedImage argb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
        argb.createGraphics().drawImage(read, 0, 0, null);
        return new NativeImage(Format.RGBA, argb);
    }

    public static NativeImage of(BufferedImage image) {
        return new NativeImage(Format.RGBA, image);
    }

    public BufferedImage image() {
        return image;
    }

    public Format format() {
        return format;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public int getPixel(int x, int y) {
        return image.getRGB(x, y);
    }

    public void setPixel(int x, int y, int argb) {
        image.setRGB(x, y, argb);
    }

    public void copyRect(NativeImage dest, int srcX, int srcY, int destX, int destY, int width, int height, boolean flipX, boolean flipY) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sx = srcX + (flipX ? width - 1 - x : x);
                int sy = srcY + (flipY ? height - 1 - y : y);
                dest.setPixel(destX + x, destY + y, getPixel(sx, sy));
            }
        }
    }

    public void writeToFile(File file) throws IOException {
        ImageIO.write(image, "png", file);
    }

    /**
     * The body is empty in this stub. Minecraft's NativeImage frees its native pixel memory on
     * close.
     */
    @Override
    public void close() {
    }
}
