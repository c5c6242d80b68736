// Stand-in for Mod Menu's mod list (Mod Menu is not served by any registry): the parent screen that
// Mod Menu hands to a mod's config screen factory when the mod's config button is pressed.
package com.terraformersmc.modmenu.gui;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModsScreen extends Screen {
    public ModsScreen() {
        super(Component.literal("Mods"));
    }

    public static void openConfigScreen(Minecraft minecraft) {
        ModsScreen mods = new ModsScreen();
        minecraft.setScreenAndShow(mods);
        for (ModMenuApi api : FabricLoaderImpl.getEntrypoints("modmenu", ModMenuApi.class)) {
            minecraft.setScreenAndShow(api.getModConfigScreenFactory().create(mods));
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.centeredText(font, title, width / 2, 8, -1);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
