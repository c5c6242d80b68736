/*
 * While a capture is active and resolutionMode is above zero, the window reports a fixed target
 * size instead of its real one, so any code reading these getters works at that size. Each
 * override runs at RETURN and replaces the value the method computed. In every other case the
 * original value passes through.
 */
package com.dorraria.screenshotplus.mixin;

import com.dorraria.screenshotplus.ScreenshotState;
import com.dorraria.screenshotplus.config.ScreenshotPlusConfig;
import com.mojang.blaze3d.platform.Window;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Window.class)
public class WindowMixin {

    /**
     * resolutionMode 2 gives 7680x4320, and any other mode gives 3840x2160, though the overrides
     * only call these methods when the mode is above zero.
     */
    private int getTargetWidth() {
        return ScreenshotPlusConfig.getInstance().resolutionMode == 2 ? 7680 : 3840;
    }

    private int getTargetHeight() {
        return ScreenshotPlusConfig.getInstance().resolutionMode == 2 ? 4320 : 2160;
    }

    @Inject(method = "getWidth", at = @At("RETURN"), cancellable = true, require = 0)
    private void overrideWidth(CallbackInfoReturnable<Integer> cir) {
        if (ScreenshotState.isInCapture && ScreenshotPlusConfig.getInstance().resolutionMode > 0) {
            cir.setReturnValue(getTargetWidth());
        }
    }

    @Inject(method = "getHeight", at = @At("RETURN"), cancellable = true, require = 0)
    private void overrideHeight(CallbackInfoReturnable<Integer> cir) {
        if (ScreenshotState.isInCapture && ScreenshotPlusConfig.getInstance().resolutionMode > 0) {
            cir.setReturnValue(getTargetHeight());
        }
    }

    @Inject(method = "getGuiScaledWidth", at = @At("RETURN"), cancellable = true, require = 0)
    private void overrideScaledWidth(CallbackInfoReturnable<Integer> cir) {
        if (ScreenshotState.isInCapture && ScreenshotPlusConfig.getInstance().resolutionMode > 0) {
            // Integer division by the GUI scale truncates, so at scale 2 the width becomes 3840 /
            // 2 = 1920, and at scale 7 a 2160 height becomes 308.
            cir.setReturnValue(getTargetWidth() / ((Window) (Object) this).getGuiScale());
        }
    }

    @Inject(method = "getGuiScaledHeight", at = @At("RETURN"), cancellable = true, require = 0)
    private void overrideScaledHeight(CallbackInfoReturnable<Integer> cir) {
        if (ScreenshotState.isInCapture && ScreenshotPlusConfig.getInstance().resolutionMode > 0) {
            cir.setReturnValue(getTargetHeight() / ((Window) (Object) this).getGuiScale());
        }
    }
}
