/*
 * Shows one screenshot full-screen with smooth zoom, pan and slide transitions, and lets the user
 * step through the parent gallery's filtered list. Buttons, keys and mouse handlers only change
 * the target values, navigation state and current entry. Each extractRenderState frame then eases
 * the displayed zoom, pan and slide offset toward those targets using the real elapsed time. The
 * same frame draws the image, preloads its neighbours, hides the UI after idle time, and draws the
 * top bar, bottom bar and optional F3 overlay. The image-quality label is worked out lazily,
 * cached per image file, and may be written back to the metadata file.
 */
package com.dorraria.screenshotplus.gui;

import com.dorraria.screenshotplus.ScreenshotPlusClient;

import java.io.File;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class ScreenshotViewerScreen extends Screen {
    /**
     * Gallery screen that owns the filtered list used for previous and next navigation; onClose
     * returns to it.
     */
    public final ScreenshotGalleryScreen parent;
    /**
     * Entry being shown. It is replaced in place by navigation, so every per-image cache must be
     * keyed on its file.
     */
    private ScreenshotData data;

    private static final double MIN_ZOOM = 0.25;
    private static final double MAX_ZOOM = 10.0;
    /**
     * Rate of the exponential easing for zoom and pan; the eased fraction per frame is 1 -
     * exp(-SMOOTH_SPEED * dt).
     */
    private static final double SMOOTH_SPEED = 12.0;
    /**
     * Same kind of rate for the slide offset, slightly faster than zoom and pan.
     */
    private static final double TRANSITION_SPEED = 15.0;

    /**
     * zoom, panX and panY are the displayed values; the target fields are what input sets, and
     * rendering eases the displayed values toward them.
     */
    private double zoom = 1.0;
    private double targetZoom = 1.0;
    private double panX = 0, panY = 0;
    private double targetPanX = 0, targetPanY = 0;
    /**
     * Extra horizontal pixels added only to the drawn image centre. Navigation sets it to plus or
     * minus the screen width, and each frame decays it toward 0.
     */
    private double transitionOffsetX = 0;
    private long lastFrameNano = 0;
    /**
     * Time of the last mouse move or key press in milliseconds; the UI hides once it is more than
     * 2500 ms old.
     */
    private long lastMouseMoveTime = 0;
    private boolean uiVisible = true;
    /**
     * Starting at -1 means the first rendered frame always counts as a mouse move, so the idle
     * timer starts fresh.
     */
    private double lastMouseX = -1, lastMouseY = -1;

    private boolean advancedMode = false;

    private boolean isDraggingPan = false;
    /**
     * Mouse position and target pan captured when a pan drag starts; mouseDragged measures the
     * offset from these absolute values rather than adding deltas.
     */
    private double dragStartMouseX, dragStartMouseY, dragStartPanX, dragStartPanY;

    /**
     * Quality label plus the file it was computed for; a different file, such as after navigation,
     * forces a recompute.
     */
    private String cachedQualityInfo = null;
    private File cachedQualityFile = null;

    public ScreenshotViewerScreen(ScreenshotGalleryScreen parent, ScreenshotData data) {
        super(Component.literal("Screenshot Viewer"));
        this.parent = parent;
        this.data = data;
    }

    @Override
    protected void init() {
        // Resets the frame clock so the first frame after init gets a tiny dt rather than one
        // covering the time the screen was away.
        lastFrameNano = System.nanoTime();

        int bottomBarY = height - 40;

        addRenderableWidget(ScreenshotButtonWidget.create(width / 2 - 220, 5, 75, 20, Component.literal("Copy Image"), button -> copyCurrentImage()));

        addRenderableWidget(ScreenshotButtonWidget.create(width / 2 - 140, 5, 110, 20, Component.literal("Copy Coordinates"), button -> {
            if (data.metadata != null) {
                // Locale.ROOT keeps '.' as the decimal mark, and the sign is always shown, e.g. x
                // = 12.5 gives "+12.500".
                String coords = String.format(Locale.ROOT, "%+.3f %+.3f %+.3f",
                    data.metadata.x, data.metadata.y, data.metadata.z);
                minecraft.keyboardHandler.setClipboard(coords);
            }
        }));

        // Rename, Crop and Delete open child screens that get this viewer as their parent, so they
        // can come back to it.
        addRenderableWidget(ScreenshotButtonWidget.create(width / 2 - 25, 5, 55, 20, Component.literal("Rename"), button -> minecraft.setScreenAndShow(new ScreenshotRenameScreen(this, data))));
        addRenderableWidget(ScreenshotButtonWidget.create(width / 2 + 35, 5, 45, 20, Component.literal("Crop"), button -> minecraft.setScreenAndShow(new ScreenshotCropScreen(this, data))));
        addRenderableWidget(ScreenshotButtonWidget.create(width / 2 + 85, 5, 55, 20, Component.literal("Delete"), button -> minecraft.setScreenAndShow(new ScreenshotConfirmDeleteScreen(this, data))));
        addRenderableWidget(ScreenshotButtonWidget.create(width / 2 + 145, 5, 75, 20, Component.literal("Advanced"), button -> advancedMode = !advancedMode));

        addRenderableWidget(ScreenshotButtonWidget.create(10, height / 2 - 10, 20, 20, Component.literal("<"), button -> {
            // indexOf gives -1 if the entry is not in the filtered list; then neither the previous
            // nor the next check passes, and navigation does nothing.
            int idx = parent.filteredScreenshots.indexOf(data);
            if (idx > 0) {
                data = parent.filteredScreenshots.get(idx - 1);
                zoom = 1.0;
                targetZoom = 1.0;
                panX = 0;
                targetPanX = 0;
                panY = 0;
                targetPanY = 0;
                // A negative width starts the new image one screen to the left, and the per-frame
                // decay slides it to the centre; zoom and pan snap to 1 and 0 without easing.
                transitionOffsetX = -width;
            }
        }));
        addRenderableWidget(ScreenshotButtonWidget.create(width - 30, height / 2 - 10, 20, 20, Component.literal(">"), button -> {
            int idx = parent.filteredScreenshots.indexOf(data);
            if (idx >= 0 && idx < parent.filteredScreenshots.size() - 1) {
                data = parent.filteredScreenshots.get(idx + 1);
                zoom = 1.0;
                targetZoom = 1.0;
                panX = 0;
                targetPanX = 0;
                panY = 0;
                targetPanY = 0;
                transitionOffsetX = width;
            }
        }));

        addRenderableWidget(ScreenshotButtonWidget.create(width / 2 - 50, bottomBarY + 10, 100, 20, Component.literal("Close"), button -> onClose()));
    }

    private int getBaseW() { return width - 40; }
    /**
     * Base display box is 16:9 with a 20 px margin each side; e.g. width 854 gives 814 x 457 after
     * integer division.
     */
    private int getBaseH() { return getBaseW() * 9 / 16; }

    /**
     * Centre is the screen middle moved by the displayed pan, so pan values are pixel offsets at
     * the current zoom.
     */
    private double getImageCenterX() {
        return width / 2.0 + panX;
    }

    private double getImageCenterY() {
        return height / 2.0 + panY;
    }

    private String getQualityInfoText() {
        // The cache only hits for a non-null image file equal to the cached one; with a null file,
        // the label is recomputed on every call.
        if (this.cachedQualityInfo != null && this.data.imageFile != null && this.data.imageFile.equals(this.cachedQualityFile)) {
            return this.cachedQualityInfo;
        }

        // Any name that does not end in .jpg or .jpeg is reported as png.
        String ext = "png";
        if (this.data.imageFile != null) {
            String name = this.data.imageFile.getName().toLowerCase(Locale.ROOT);
            if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                ext = "jpeg";
            }
        }

        // A non-blank stored quality other than "Normal" is used as-is, without opening the image
        // file.
        String label = null;
        if (this.data.metadata != null && this.data.metadata.originalQuality != null
                && !this.data.metadata.originalQuality.isBlank()
                && !"Normal".equalsIgnoreCase(this.data.metadata.originalQuality.trim())) {
            label = this.data.metadata.originalQuality;
        } else {
            // Reads only the image header for the first image's width. Any failure, missing file
            // or missing reader leaves w at 0, so the label falls back below.
            int w = 0;
            try {
                if (this.data.imageFile != null && this.data.imageFile.exists()) {
                    try (javax.imageio.stream.ImageInputStream iis = javax.imageio.ImageIO.createImageInputStream(this.data.imageFile)) {
                        if (iis != null) {
                            java.util.Iterator<javax.imageio.ImageReader> readers = javax.imageio.ImageIO.getImageReaders(iis);
                            if (readers.hasNext()) {
                                javax.imageio.ImageReader reader = readers.next();
                                try {
                                    reader.setInput(iis);
                                    w = reader.getWidth(0);
                                } finally {
                                    reader.dispose();
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }

            // Width thresholds, e.g. 3840 px gives "4k" and 7680 px gives "8k"; anything under
            // 3500 keeps the stored or "Normal" label.
            if (w >= 7000) {
                label = "8k";
            } else if (w >= 3500) {
                label = "4k";
            } else {
                label = (this.data.metadata != null && this.data.metadata.originalQuality != null && !this.data.metadata.originalQuality.isBlank() ? this.data.metadata.originalQuality : "Normal");
            }

            // Only a detected 4k or 8k label is saved to the metadata and its JSON file, so later
            // calls take the fast path at the top.
            if (this.data.metadata != null && ("8k".equals(label) || "4k".equals(label)) && !"Normal".equalsIgnoreCase(label)) {
                this.data.metadata.originalQuality = label;
                if (this.data.jsonFile != null) {
                    this.data.metadata.write(this.data.jsonFile);
                }
            }
        }

        // Result looks like "4k(png)" or "Normal(jpeg)".
        this.cachedQualityInfo = label + "(" + ext + ")";
        this.cachedQualityFile = this.data.imageFile;
        return this.cachedQualityInfo;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0xFF0D0D11);
        
        long now = System.nanoTime();
        // Real elapsed seconds since the previous frame, so the easing speed does not depend on
        // frame rate.
        double dt = (now - lastFrameNano) / 1_000_000_000.0;
        lastFrameNano = now;
        // Capping dt at 0.1 s limits one step after a stall to an eased fraction of about 0.70
        // rather than a jump all the way to the target.
        dt = Math.min(dt, 0.1); 
        
        // At 60 fps, dt ≈ 0.0167 gives zoomFactor ≈ 0.18 and transFactor ≈ 0.22 of the remaining
        // distance per frame.
        double zoomFactor = 1.0 - Math.exp(-SMOOTH_SPEED * dt);
        double transFactor = 1.0 - Math.exp(-TRANSITION_SPEED * dt);
        
        zoom += (targetZoom - zoom) * zoomFactor;
        panX += (targetPanX - panX) * zoomFactor;
        panY += (targetPanY - panY) * zoomFactor;
        
        // Under half a pixel the offset is set to exactly 0, because the exponential decay alone
        // would never reach zero.
        if (Math.abs(transitionOffsetX) > 0.5) {
            transitionOffsetX += (0 - transitionOffsetX) * transFactor;
        } else {
            transitionOffsetX = 0;
        }

        // Asks the handler with flag true first and falls back to false; if both return null, no
        // image is drawn this frame.
        Identifier tex = ScreenshotImageHandler.getOrLoad(data.imageFile, true);
        if (tex == null) tex = ScreenshotImageHandler.getOrLoad(data.imageFile, false);
        if (tex != null) {
            // Scaled box is centred on the panned centre plus the slide offset; casting to int
            // truncates, which can shift the edges by up to one pixel.
            double scaledW = getBaseW() * zoom;
            double scaledH = getBaseH() * zoom;
            
            double centerX = getImageCenterX() + transitionOffsetX;
            double centerY = getImageCenterY();
            
            int x1 = (int) (centerX - scaledW / 2.0);
            int y1 = (int) (centerY - scaledH / 2.0);
            int dw = (int) scaledW;
            int dh = (int) scaledH;
            
            ScreenshotImageHandler.drawTexture(graphics, tex, x1, y1, dw, dh);
        }

        // Preloads the previous and next entries every frame so that navigation usually finds
        // their textures ready.
        int curIdx = parent.filteredScreenshots.indexOf(data);
        if (curIdx > 0) ScreenshotImageHandler.preload(parent.filteredScreenshots.get(curIdx - 1).imageFile);
        if (curIdx >= 0 && curIdx < parent.filteredScreenshots.size() - 1) ScreenshotImageHandler.preload(parent.filteredScreenshots.get(curIdx + 1).imageFile);

        if (mouseX != lastMouseX || mouseY != lastMouseY) {
            lastMouseMoveTime = System.currentTimeMillis();
            uiVisible = true;
            lastMouseX = mouseX;
            lastMouseY = mouseY;
        }
        // Decides visibility every frame from the idle time alone; the line above only restarts
        // the timer.
        if (System.currentTimeMillis() - lastMouseMoveTime > 2500) {
            uiVisible = false;
        } else {
            uiVisible = true;
        }

        // Hidden widgets are also not drawn by super below, because that call only happens while
        // the UI is visible.
        for (net.minecraft.client.gui.components.events.GuiEventListener element : this.children()) {
            if (element instanceof net.minecraft.client.gui.components.AbstractWidget widget) {
                widget.visible = uiVisible;
            }
        }

        if (uiVisible) {
            // Top bar is filled before super draws the widgets, so the top buttons appear on top
            // of it.
            graphics.fill(0, 0, width, 30, 0x88000000);
            graphics.text(font, "Screenshot", 10, 10, 0xFFFFFFFF, true);
            if (data.metadata != null) {
                String coords = String.format(Locale.ROOT, "X:%+.3f Y:%+.3f Z:%+.3f", data.metadata.x, data.metadata.y, data.metadata.z);
                graphics.text(font, coords, width - font.width(coords) - 10, 10, 0xFFFFFFFF, true);
            }

            super.extractRenderState(graphics, mouseX, mouseY, delta);
            
            graphics.fill(0, height - 40, width, height, 0x88000000);
            String hint = "Mouse Wheel: Zoom • Left Click + Drag: Pan • Right Click: Reset Zoom • F3: Advanced Mode";
            graphics.text(font, hint, 10, height - 12, 0xFFAAAAAA, true);

            // Computed only while the UI is visible; the cache keeps repeat frames from reading
            // the file again.
            String qualityInfo = getQualityInfoText();
            graphics.text(font, qualityInfo, width - font.width(qualityInfo) - 10, height - 12, 0xFFFFCC00, true);
        }

        if (advancedMode) {
            if (data.metadata != null && (data.metadata.f3Left != null || data.metadata.f3Right != null)) {
                if (data.metadata.f3Left != null) {
                    // Each line has a 9 px row at y = 2 + i * 9. Null or empty lines are skipped
                    // but keep their row, so later lines stay in place.
                    for (int i = 0; i < data.metadata.f3Left.size(); i++) {
                        String text = data.metadata.f3Left.get(i);
                        if (text == null || text.isEmpty()) continue;
                        int w = font.width(text);
                        graphics.fill(2, 2 + i * 9, 2 + w + 1, 2 + i * 9 + 9, 0x90505050);
                        graphics.text(font, text, 3, 3 + i * 9, 0xFFE0E0E0, true);
                    }
                }
                if (data.metadata.f3Right != null) {
                    for (int i = 0; i < data.metadata.f3Right.size(); i++) {
                        String text = data.metadata.f3Right.get(i);
                        if (text == null || text.isEmpty()) continue;
                        int w = font.width(text);
                        // Right column is right-aligned 2 px from the screen edge, one background
                        // box per line.
                        int x = width - 2 - w;
                        graphics.fill(x - 1, 2 + i * 9, x + w, 2 + i * 9 + 9, 0x90505050);
                        graphics.text(font, text, x, 3 + i * 9, 0xFFE0E0E0, true);
                    }
                }
            } else {
                // Shown when there is no metadata or neither F3 list was saved.
                String text = "No F3 metadata saved for this screenshot.";
                int w = font.width(text);
                graphics.fill(width / 2 - w / 2 - 2, 40, width / 2 + w / 2 + 2, 50, 0x90505050);
                graphics.text(font, text, width / 2 - w / 2, 41, 0xFFFF5555, true);
            }
        }
    }

    @Override
    public boolean keyPressed(net.minecraft.client.input.KeyEvent event) {
        // Any key press counts as activity and shows the UI again, like a mouse move.
        lastMouseMoveTime = System.currentTimeMillis();
        uiVisible = true;
        
        int keyCode = event.key();
        // Key code 41 closes the viewer and returns to the gallery.
        if (keyCode == 41) {
            onClose();
            return true;
        }
        // Key code 60 does the same toggle as the Advanced button.
        if (keyCode == 60) {
            advancedMode = !advancedMode;
            return true;
        }
        // Key codes 80 and 79 repeat the previous and next button logic, including the slide
        // direction. They return true even at the ends of the list.
        if (keyCode == 80) {
            int idx = parent.filteredScreenshots.indexOf(data);
            if (idx > 0) {
                data = parent.filteredScreenshots.get(idx - 1);
                zoom = 1.0;
                targetZoom = 1.0;
                panX = 0;
                targetPanX = 0;
                panY = 0;
                targetPanY = 0;
                transitionOffsetX = -width;
            }
            return true;
        }
        if (keyCode == 79) {
            int idx = parent.filteredScreenshots.indexOf(data);
            if (idx >= 0 && idx < parent.filteredScreenshots.size() - 1) {
                data = parent.filteredScreenshots.get(idx + 1);
                zoom = 1.0;
                targetZoom = 1.0;
                panX = 0;
                targetPanX = 0;
                panY = 0;
                targetPanY = 0;
                transitionOffsetX = width;
            }
            return true;
        }
        // Key code 6 copies the image only when one of the bits in mask 0xc0 is set in the
        // modifiers.
        if (keyCode == 6 && (event.modifiers() & 0xc0) != 0) {
            copyCurrentImage();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubled) {
        // Widgets get the click first, so a click on a button never starts a pan or a reset.
        if (super.mouseClicked(event, doubled)) return true;
        
        // Button 3 resets only the targets, so the view eases back to fit-to-box instead of
        // snapping.
        if (event.button() == 3) {
            targetZoom = 1.0;
            targetPanX = 0;
            targetPanY = 0;
            return true;
        }
        // Button 1 starts a pan drag from the current target pan, not the displayed pan, so a drag
        // during easing does not jump.
        if (event.button() == 1) {
            isDraggingPan = true;
            dragStartMouseX = event.x();
            dragStartMouseY = event.y();
            dragStartPanX = targetPanX;
            dragStartPanY = targetPanY;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(net.minecraft.client.input.MouseButtonEvent event) {
        // Clears the drag flag and still passes the release on, so widgets see it too.
        if (event.button() == 1) {
            isDraggingPan = false;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(net.minecraft.client.input.MouseButtonEvent event, double deltaX, double deltaY) {
        if (isDraggingPan) {
            // Target pan equals the start pan plus the total mouse movement; e.g. dragging 30 px
            // right from pan 10 gives 40.
            targetPanX = dragStartPanX + (event.x() - dragStartMouseX);
            targetPanY = dragStartPanY + (event.y() - dragStartMouseY);
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Uses the target zoom, not the displayed one, so several scroll steps in a row multiply
        // correctly.
        double oldZoom = targetZoom;
        
        if (verticalAmount > 0) {
            targetZoom *= 1.2;
        } else if (verticalAmount < 0) {
            targetZoom /= 1.2;
        }
        // Clamped to 0.25 to 10. At a limit the ratio below is 1, so the pan stays unchanged.
        targetZoom = Math.max(MIN_ZOOM, Math.min(targetZoom, MAX_ZOOM));

        // Cursor offset from the screen centre, in the same pixel units as the pan.
        double mx = mouseX - width / 2.0;
        double my = mouseY - height / 2.0;

        // E.g. width 800, cursor at x 600 (mx = 200), pan 0 and zoom 1 to 1.2 gives targetPanX =
        // (0 - 200) * 1.2 + 200 = -40. The image point under the cursor, at -40 + 200 * 1.2 = 200,
        // stays put.
        double zoomFactor = targetZoom / oldZoom;
        
        // Keep the point under the cursor fixed while zooming
        targetPanX = (targetPanX - mx) * zoomFactor + mx;
        targetPanY = (targetPanY - my) * zoomFactor + my;
        
        return true;
    }

    private void copyCurrentImage() {
        try {
            // A false return is logged as a warning, and thrown exceptions are logged as errors;
            // neither reaches the caller.
            if (!ScreenshotClipboard.copyImage(data.imageFile)) {
                ScreenshotPlusClient.LOGGER.warn("Screenshot image copy failed for {}", data.imageFile.getName());
            }
        } catch (Exception e) { ScreenshotPlusClient.LOGGER.error("Unable to load screenshot for clipboard copy", e); }
    }

    /**
     * Returns to the gallery screen rather than closing all screens.
     */
    @Override public void onClose() { minecraft.setScreenAndShow(parent); }
}
