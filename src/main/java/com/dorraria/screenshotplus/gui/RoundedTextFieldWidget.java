/*
 * Text input that draws its own rounded, outlined box and keeps that outer rectangle for hover
 * tests, while the inherited edit box handles the text inside a smaller inset area. The
 * constructor gives the editor the inner rectangle and stores the outer one. Rendering paints the
 * box first, then lets the superclass draw the text on top.
 */
package com.dorraria.screenshotplus.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class RoundedTextFieldWidget extends EditBox {
    private final int outerX;
    private final int outerY;
    private final int outerW;
    private final int outerH;

    public RoundedTextFieldWidget(Font font, int x, int y, int width, int height, Component text) {
        // The editor sits 8 px in from each side and is vertically centred for a 9 px line; for
        // example, x=10, y=20, width=100, height=20 gives an editor at (18, 26) that is 84 wide,
        // and it never gets narrower than 10.
        super(font, x + 8, y + (height - 8) / 2, Math.max(10, width - 16), 9, text);
        this.outerX = x;
        this.outerY = y;
        this.outerW = width;
        this.outerH = height;
        // The rounded box drawn below replaces the built-in border.
        this.setBordered(false);
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (this.visible) {
            boolean isMouseOver = this.isMouseOver(mouseX, mouseY);
            int outlineColor = this.isFocused() ? 0xFFFFFFFF : (isMouseOver ? 0x99FFFFFF : 0x558A8A96);
            int bgColor = 0xB8101118;
            int radius = 5;

            // The outline is a rounded rect 1 px larger on every side, and the background drawn
            // over it leaves only a 1 px ring visible.
            ScreenshotButtonWidget.fillRounded(graphics, outerX - 1, outerY - 1, outerW + 2, outerH + 2, radius + 1, outlineColor);
            ScreenshotButtonWidget.fillRounded(graphics, outerX, outerY, outerW, outerH, radius, bgColor);
        }
        super.extractWidgetRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        // Tests against the outer box rather than the inset editor, so the hover colour above
        // applies anywhere inside the rounded shape.
        return this.visible && mouseX >= this.outerX && mouseX < this.outerX + this.outerW && mouseY >= this.outerY && mouseY < this.outerY + this.outerH;
    }
}
