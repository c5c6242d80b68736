/*
 * Hooks the start and end of each GameRenderer.render() call to drive HighResCaptureManager from
 * flags in ScreenshotState. At the head, a pending restore runs before a pending capture request,
 * so both can fire in the same frame. At the return, onPostRender runs after every frame for as
 * long as isInCapture stays set.
 */
package com.dorraria.screenshotplus.mixin;

import com.dorraria.screenshotplus.HighResCaptureManager;
import com.dorraria.screenshotplus.ScreenshotPlusClient;
import com.dorraria.screenshotplus.ScreenshotState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public class GameRendererMixin {
    /**
     * The renderer's own client instance, passed to every HighResCaptureManager call.
     */
    @Shadow @Final Minecraft minecraft;

    @Inject(method = "render()V", at = @At("HEAD"), require = 0)
    private void onRenderHead(CallbackInfo ci) {
        // Each flag is cleared before its handler runs, so one request triggers only once.
        if (ScreenshotState.isRestoring) {
            ScreenshotState.isRestoring = false;
            HighResCaptureManager.restoreResolution(minecraft);
        }

        if (ScreenshotState.captureRequested) {
            ScreenshotState.captureRequested = false;
            ScreenshotPlusClient.LOGGER.info("GameRendererMixin: Triggering HighResCaptureManager.beginCapture!");
            HighResCaptureManager.beginCapture(minecraft);
        }
    }

    @Inject(method = "render()V", at = @At("RETURN"), require = 0)
    private void onRenderReturn(CallbackInfo ci) {
        if (ScreenshotState.isInCapture) {
            HighResCaptureManager.onPostRender(minecraft);
        }
    }
}
