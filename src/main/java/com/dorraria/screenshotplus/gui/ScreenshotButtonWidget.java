/*
 * Button widget drawn as an outlined rounded rectangle with a centred label, whose click callback
 * receives the button itself. The static fillRounded helper builds a rounded shape from
 * axis-aligned fills; RoundedTextFieldWidget uses it too. Rendering draws the outline and the body
 * through fillRounded, then the label. Narration uses the standard button text.
 */
package com.dorraria.screenshotplus.gui;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class ScreenshotButtonWidget extends AbstractWidget {
    /**
     * May be null, in which case clicks do nothing.
     */
    private final Consumer<ScreenshotButtonWidget> onPress;

    public static ScreenshotButtonWidget create(int x, int y, int width, int height, Component message, Consumer<ScreenshotButtonWidget> onPress) {
        return new ScreenshotButtonWidget(x, y, width, height, message, onPress);
    }

    public ScreenshotButtonWidget(int x, int y, int width, int height, Component message, Consumer<ScreenshotButtonWidget> onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static void fillRounded(GuiGraphicsExtractor graphics, int x, int y, int w, int h, int r, int color) {
        if (w <= 0 || h <= 0) return;
        // The radius is capped at half the smaller side so opposite corners never overlap; for
        // example, w=20, h=6, r=5 gives r=3.
        r = Math.min(r, Math.min(w / 2, h / 2));
        // The centre strip spans the full height, and the two side strips fill between the corner
        // rows; the r×r corner squares are left to the loop below.
        graphics.fill(x + r, y, x + w - r, y + h, color);
        graphics.fill(x, y + r, x + r, y + h - r, color);
        graphics.fill(x + w - r, y + r, x + w, y + h - r, color);
        for (int i = 0; i < r; i++) {
            // Each corner row is inset by the circle's width at that row's midpoint; for example,
            // with r=5, row 0 has sqrt(25-4.5²)≈2.18, so it is inset round(2.82)=3 px, while row 4
            // is inset 0.
            int cornerW = (int) Math.round(r - Math.sqrt(r * r - (r - i - 0.5) * (r - i - 0.5)));
            // The four fills mirror the same row into the top-left, top-right, bottom-left and
            // bottom-right corners.
            graphics.fill(x + cornerW, y + i, x + r, y + i + 1, color);
            graphics.fill(x + w - r, y + i, x + w - cornerW, y + i + 1, color);
            graphics.fill(x + cornerW, y + h - 1 - i, x + r, y + h - i, color);
            graphics.fill(x + w - r, y + h - 1 - i, x + w - cornerW, y + h - i, color);
        }
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        boolean hovered = this.isHovered();
        int bgColor = hovered ? 0x997A7A82 : 0xB8101118;
        int outlineColor = hovered ? 0x99FFFFFF : 0x558A8A96;
        int radius = 5;

        fillRounded(graphics, this.getX() - 1, this.getY() - 1, this.getWidth() + 2, this.getHeight() + 2, radius + 1, outlineColor);
        fillRounded(graphics, this.getX(), this.getY(), this.getWidth(), this.getHeight(), radius, bgColor);

        int textColor = hovered ? 0xFFF2F2F5 : 0xFFE8E8EE;
        Font font = Minecraft.getInstance().font;
        // The label is centred horizontally by its measured width, and vertically by treating a
        // line as 8 px tall.
        int textX = this.getX() + (this.getWidth() - font.width(this.getMessage())) / 2;
        int textY = this.getY() + (this.getHeight() - 8) / 2;
        graphics.text(font, this.getMessage(), textX, textY, textColor, false);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubled) {
        // The event and the doubled flag are ignored; only the callback decides what happens.
        if (this.onPress != null) {
            this.onPress.accept(this);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
