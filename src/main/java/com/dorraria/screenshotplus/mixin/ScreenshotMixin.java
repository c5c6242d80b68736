/*
 * Hooks the start of the game's screenshot grab and records the world or server, the player
 * position, the time and, with F3 open, the overlay lines in ScreenshotState.pendingMetadata. When
 * the configured resolution mode is above 0, it also stores the chat message consumer, raises
 * captureRequested and cancels the grab. At mode 0 the vanilla grab goes on as usual.
 */
package com.dorraria.screenshotplus.mixin;

import com.dorraria.screenshotplus.ScreenshotMetadata;
import com.dorraria.screenshotplus.ScreenshotState;
import com.dorraria.screenshotplus.config.ScreenshotPlusConfig;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screenshot.class)
public class ScreenshotMixin {

    @Inject(method = "grab", at = @At("HEAD"), cancellable = true)
    private static void onGrab(File gameDirectory, RenderTarget target, Consumer<Component> messageConsumer, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();

        // Metadata of the moment, written beside the screenshot once it is saved
        String world = client.getSingleplayerServer() != null ? client.getSingleplayerServer().getWorldData().getLevelName() : null;
        // The server name is looked up only when there is no integrated server, so at most one of
        // world and server is set; both stay null when neither exists.
        String server = world == null && client.getCurrentServer() != null ? client.getCurrentServer().name : null;
        boolean f3Open = client.getDebugOverlay().showDebugScreen();
        // Coordinates fall back to 0 without a player. F3 lines are copied into new lists only
        // while the overlay is shown, so later overlay frames cannot change the saved lines; with
        // F3 closed they stay null.
        ScreenshotState.pendingMetadata = new ScreenshotMetadata(null, world, server,
            client.player != null ? client.player.getX() : 0,
            client.player != null ? client.player.getY() : 0,
            client.player != null ? client.player.getZ() : 0,
            LocalDateTime.now().toString(),
            f3Open && ScreenshotState.currentF3Left != null ? new ArrayList<>(ScreenshotState.currentF3Left) : null,
            f3Open && ScreenshotState.currentF3Right != null ? new ArrayList<>(ScreenshotState.currentF3Right) : null);

        // 4K/8K: the high-res capture takes over from the vanilla grab on the next frame
        if (ScreenshotPlusConfig.getInstance().resolutionMode > 0) {
            // The consumer is kept so the later capture can report through it.
            ScreenshotState.captureMessageConsumer = messageConsumer;
            ScreenshotState.captureRequested = true;
            // Cancelling at HEAD skips the rest of the vanilla grab.
            ci.cancel();
        }
    }
}
