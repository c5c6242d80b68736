/*
 * Registers, at client start-up, a keyboard binding in the mod's own category and an end-of-tick
 * handler that opens the screenshot gallery when the binding is pressed. LOGGER is the shared
 * logger the other classes write through.
 */
package com.dorraria.screenshotplus;

import com.dorraria.screenshotplus.gui.ScreenshotGalleryScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenshotPlusClient implements ClientModInitializer {
    public static final String MOD_ID = "screenshotplus";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Null until onInitializeClient assigns it; the tick handler registered right after that is
     * its reader here.
     */
    public static KeyMapping OPEN_GALLERY_KEY;

    @Override
    public void onInitializeClient() {
        LOGGER.info("Initializing Screenshot+");

        // Register Keybind
        KeyMapping.Category screenshotPlusCategory = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath(MOD_ID, "general")
        );
        OPEN_GALLERY_KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.screenshotplus.open_gallery",
            InputConstants.Type.KEYBOARD,
            18,
            screenshotPlusCategory
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops until consumeClick reports no queued presses, so every press within a tick is
            // consumed, and each one opens a new gallery with no parent screen.
            while (OPEN_GALLERY_KEY.consumeClick()) {
                client.setScreenAndShow(new ScreenshotGalleryScreen(null));
            }
        });
    }
}
