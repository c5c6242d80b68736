/*
 * Mixin on the Minecraft client class that adds no members or injections.
 */
package com.dorraria.screenshotplus.mixin;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Minecraft.class)
public class MinecraftClientMixin {
}
