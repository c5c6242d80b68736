// Stand-in for Minecraft's GuiGraphicsExtractor (the host game is not served by any registry):
// paints GUI elements straight into a picture with Java2D. Colours are ARGB; alpha 0 draws nothing.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    private final Graphics2D graphics;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(BufferedImage canvas) {
        this.graphics = canvas.createGraphics();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (color >>> 24 == 0) return;
        texts.add(text);
        if (shadow) {
            graphics.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            font.draw(graphics, text, x + 1, y + 1);
        }
        graphics.setColor(new Color(color, true));
        font.draw(graphics, text, x, y);
    }

    /** The texts painted so far, in order: what a player could read on the frame. */
    public List<String> texts() {
        return texts;
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    /** Draws the part u0..u1, v0..v1 of a registered texture into the rectangle x1,y1 - x2,y2. */
    public void blit(Identifier id, int x1, int y1, int x2, int y2, float u0, float u1, float v0, float v1) {
        DynamicTexture texture = Minecraft.getInstance().getTextureManager().getTexture(id);
        if (texture == null) return;
        BufferedImage image = texture.getPixels().image();
        int w = image.getWidth();
        int h = image.getHeight();
        graphics.drawImage(image, x1, y1, x2, y2, Math.round(u0 * w), Math.round(v0 * h), Math.round(u1 * w), Math.round(v1 * h), null);
    }
}
