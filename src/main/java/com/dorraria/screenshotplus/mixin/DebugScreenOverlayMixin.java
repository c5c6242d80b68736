/*
 * Records the two line lists the debug overlay builds, each time they are computed, in shared
 * static fields of ScreenshotState; ScreenshotMixin copies them into a screenshot's metadata when
 * F3 is open.
 */
package com.dorraria.screenshotplus.mixin;

import com.dorraria.screenshotplus.ScreenshotState;

import java.util.List;

import net.minecraft.client.gui.components.DebugScreenOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DebugScreenOverlay.class)
public class DebugScreenOverlayMixin {

    // Keeps the lines the F3 overlay shows, for the metadata of the next screenshot
    @Inject(method = "getGameInformation", at = @At("RETURN"))
    private void onGameInformation(CallbackInfoReturnable<List<String>> cir) {
        // The returned list itself is stored, not a copy; ScreenshotMixin makes the copy when the
        // shot is taken.
        ScreenshotState.currentF3Left = cir.getReturnValue();
    }

    @Inject(method = "getSystemInformation", at = @At("RETURN"))
    private void onSystemInformation(CallbackInfoReturnable<List<String>> cir) {
        ScreenshotState.currentF3Right = cir.getReturnValue();
    }
}
