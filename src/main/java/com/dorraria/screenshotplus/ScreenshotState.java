/*
 * Static fields shared by the capture manager and its background save task. All of them except the
 * two F3 line lists are volatile so a write on one thread is seen on others, and captureFrame is
 * -1 outside a capture.
 */
package com.dorraria.screenshotplus;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ScreenshotState {
    public static volatile boolean isInCapture = false;
    public static volatile boolean isRestoring = false;
    public static volatile boolean isSavingHighRes = false;
    public static volatile ScreenshotMetadata pendingMetadata = null;
    public static volatile boolean captureRequested = false;
    public static volatile Consumer<Component> captureMessageConsumer = null;

    public static volatile int captureFrame = -1;
    public static volatile boolean previousHudHidden = false;
    public static List<String> currentF3Left = null;
    public static List<String> currentF3Right = null;
}
