// Stand-in for Minecraft's Font (the host game is not served by any registry):
// a fixed 6 px per character, drawn with a small monospaced AWT font.
package net.minecraft.client.gui;

import java.awt.Graphics2D;

import net.minecraft.network.chat.FormattedText;

public class Font {
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        String string = text.getString();
        return FormattedText.of(string.substring(0, Math.min(string.length(), Math.max(0, maxWidth / 6))));
    }

    void draw(Graphics2D graphics, String text, int x, int y) {
        graphics.setFont(GLYPHS);
        for (int i = 0; i < text.length(); i++) {
            graphics.drawString(String.valueOf(text.charAt(i)), x + i * 6, y + 7);
        }
    }
}
