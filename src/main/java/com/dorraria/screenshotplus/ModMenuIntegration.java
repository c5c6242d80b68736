/*
 * Gives Mod Menu a factory that opens the screenshot gallery as this mod's configuration screen,
 * with the parent screen passed to its constructor.
 */
package com.dorraria.screenshotplus;

import com.dorraria.screenshotplus.gui.ScreenshotGalleryScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.client.gui.screens.Screen;

public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<Screen> getModConfigScreenFactory() {
        return ScreenshotGalleryScreen::new;
    }
}
