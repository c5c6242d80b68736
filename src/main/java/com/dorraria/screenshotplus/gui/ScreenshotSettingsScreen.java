/*
 * Settings screen with two toggles and a Back button. The resolution toggle cycles the config's
 * resolution mode through 0, 1 and 2, and the format toggle switches the export format between PNG
 * and JPEG. Each click saves the config at once and relabels its button. Rendering dims the
 * background, draws the title, and shows a lag note only in mode 2, before the widgets are drawn
 * on top.
 */
package com.dorraria.screenshotplus.gui;

import com.dorraria.screenshotplus.config.ScreenshotPlusConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ScreenshotSettingsScreen extends Screen {
    private final Screen parent;

    public ScreenshotSettingsScreen(Screen parent) {
        super(Component.literal("Screenshot+ Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        ScreenshotPlusConfig config = ScreenshotPlusConfig.getInstance();
        int centerX = width / 2;
        int startY = height / 2 - 50;

        // Resolution Toggle
        addRenderableWidget(ScreenshotButtonWidget.create(centerX - 100, startY, 200, 20, Component.literal("Resolution: " + getResolutionName(config.resolutionMode)), (button) -> {
            // Wraps around, so mode 2 goes back to 0, since (2 + 1) % 3 = 0.
            config.resolutionMode = (config.resolutionMode + 1) % 3;
            ScreenshotPlusConfig.save();
            button.setMessage(Component.literal("Resolution: " + getResolutionName(config.resolutionMode)));
        }));

        // Format Toggle
        addRenderableWidget(ScreenshotButtonWidget.create(centerX - 100, startY + 45, 200, 20, Component.literal("Format: " + config.exportFormat), (button) -> {
            // Any value other than "PNG", including an unexpected one, switches to "PNG".
            config.exportFormat = "PNG".equals(config.exportFormat) ? "JPEG" : "PNG";
            ScreenshotPlusConfig.save();
            button.setMessage(Component.literal("Format: " + config.exportFormat));
        }));

        // Back Button
        addRenderableWidget(ScreenshotButtonWidget.create(centerX - 100, startY + 85, 200, 20, Component.literal("Back"), (button) -> {
            this.minecraft.setScreenAndShow(parent);
        }));
    }

    private String getResolutionName(int mode) {
        // Any mode outside 1 and 2, including 0, is labelled "Default".
        return switch (mode) {
            case 1 -> "High Res (4K)";
            case 2 -> "Ultra Res (8K)";
            default -> "Default";
        };
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0x80000000);
        graphics.centeredText(font, title, width / 2, height / 2 - 75, 0xFFFFFFFF);
        
        ScreenshotPlusConfig config = ScreenshotPlusConfig.getInstance();
        if (config.resolutionMode == 2) {
            int centerX = width / 2;
            int startY = height / 2 - 50;
            // Sits at startY + 25, in the gap between the resolution button and the format button
            // at startY + 45.
            graphics.centeredText(font, "Note: 8K capture may cause brief lag during capture and take longer to load.", centerX, startY + 25, 0xFFAAAAAA);
        }
        
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        this.minecraft.setScreenAndShow(parent);
    }
}
