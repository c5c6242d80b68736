/*
 * Lets the user draw a rectangle over a scaled preview of a screenshot and writes that region out
 * at full resolution, either over the source file or as a numbered copy. The crop box is held in
 * screen pixels; each frame clamps it to the preview and draws the mask, border, grid and handles
 * over it, while the mouse handlers move or resize it. The preview layout and the size label both
 * use the image size read from the file header in the constructor. Save only switches to a saving
 * mode with Replace and Copy buttons, and performCrop then maps the box back to image pixels with
 * the same fit-to-screen scale, writes the image and its metadata JSON, and opens a fresh gallery.
 */
package com.dorraria.screenshotplus.gui;

import com.dorraria.screenshotplus.ScreenshotMetadata;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class ScreenshotCropScreen extends Screen {
    /**
     * Screen returned to on Cancel, close and failure; performCrop also walks three parent links
     * up from this screen to find the root for the new gallery.
     */
    private final ScreenshotViewerScreen parent;
    private final ScreenshotData data;

    /**
     * Crop box in screen pixels, not image pixels; cropX of -1 means not yet set, so init places a
     * default box only on its first run and keeps the user's box when init runs again after a
     * window resize.
     */
    private int cropX = -1, cropY = -1, cropWidth = -1, cropHeight = -1;
    /**
     * Set by mouseClicked and cleared by mouseReleased; mouseClicked returns right after setting
     * one of the two, so a single click never sets both.
     */
    private boolean isDraggingCrop = false;
    private boolean isResizingCrop = false;
    /**
     * True after Save is pressed; it swaps the buttons shown and makes mouseClicked ignore the
     * crop box.
     */
    private boolean isSavingMode = false;
    /**
     * Fractional leftover of drag deltas: only whole pixels are applied and the rest is carried,
     * e.g. three deltas of 0.4 move the box 1 px on the third event and leave 0.2.
     */
    private double accumDragX = 0;
    private double accumDragY = 0;

    private Button saveBtn;
    private Button cancelBtn;
    private Button replaceBtn;
    private Button copyBtn;

    // Edge-based resizing bitmask constants
    private static final int EDGE_LEFT = 1;
    /**
     * Bit flags that combine, e.g. a click near the top-left corner gives 1 | 4 = 5 and moves both
     * edges.
     */
    private static final int EDGE_RIGHT = 2;
    private static final int EDGE_TOP = 4;
    private static final int EDGE_BOTTOM = 8;
    private int resizeEdges = 0;

    /**
     * Tolerance applies on both sides of an edge line, so the grab band is 25 px wide.
     */
    private static final int EDGE_GRAB_SIZE = 12; // px tolerance for grabbing edge
    /**
     * Measured in screen pixels, so the smallest crop in real pixels grows with the preview scale.
     */
    private static final int MIN_CROP_SIZE = 20;  // minimum crop dimension in screen px

    // Original image dimensions
    private int originalWidth = 1920;
    /**
     * Used when the header cannot be read; only the aspect ratio matters for layout.
     */
    private int originalHeight = 1080;

    public ScreenshotCropScreen(ScreenshotViewerScreen parent, ScreenshotData data) {
        super(Component.literal("Crop Screenshot"));
        this.parent = parent;
        this.data = data;
        loadOriginalDimensions();
    }

    /**
     * Asks the first ImageIO reader for the size of image 0 without decoding pixels; sizes are
     * kept only when both are positive, and any exception leaves the defaults.
     */
    private void loadOriginalDimensions() {
        try {
            if (data.imageFile != null && data.imageFile.exists()) {
                try (ImageInputStream iis = ImageIO.createImageInputStream(data.imageFile)) {
                    if (iis != null) {
                        Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
                        if (readers.hasNext()) {
                            ImageReader reader = readers.next();
                            try {
                                reader.setInput(iis);
                                int w = reader.getWidth(0);
                                int h = reader.getHeight(0);
                                if (w > 0 && h > 0) {
                                    originalWidth = w;
                                    originalHeight = h;
                                }
                            } finally {
                                // Disposed in finally so the reader is released even when getWidth
                                // or getHeight throws.
                                reader.dispose();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // Fallback to 1920x1080 default
        }
    }

    // Compute the fit-to-screen scaled image bounds
    private int getImgW() {
        // Usable area is the screen minus 40 px across and 80 px down, never below 100; the image
        // first takes full width and falls back to full height if too tall, e.g. a 854x480 screen
        // and 1920x1080 image give maxW 814, maxH 400, h 457 > 400, so 711x400.
        int maxW = Math.max(100, this.width - 40);
        int maxH = Math.max(100, this.height - 80);
        double aspect = (double) originalWidth / originalHeight;
        int w = maxW;
        int h = (int) (w / aspect);
        if (h > maxH) {
            h = maxH;
            w = (int) (h * aspect);
        }
        return Math.max(10, w);
    }
    /**
     * Repeats getImgW's calculation and must stay in step with it, or the preview and the crop
     * mapping would use different sizes.
     */
    private int getImgH() {
        int maxW = Math.max(100, this.width - 40);
        int maxH = Math.max(100, this.height - 80);
        double aspect = (double) originalWidth / originalHeight;
        int w = maxW;
        int h = (int) (w / aspect);
        if (h > maxH) {
            h = maxH;
            w = (int) (h * aspect);
        }
        return Math.max(10, h);
    }
    /**
     * Centred on the current screen size; recomputed on every call, so layout follows resizes.
     */
    private int getImgX() { return (this.width - getImgW()) / 2; }
    private int getImgY() { return (this.height - getImgH()) / 2; }

    @Override
    protected void init() {
        // Writes nothing itself; it only enters saving mode.
        this.saveBtn = Button.builder(Component.literal("Save"), button -> {
            this.isSavingMode = true;
            updateButtonVisibility();
        }).bounds(this.width / 2 - 55, this.height - 30, 50, 20).build();
        this.addRenderableWidget(this.saveBtn);

        // Leaves saving mode if in it, otherwise returns to the viewer.
        this.cancelBtn = Button.builder(Component.literal("Cancel"), button -> {
            if (this.isSavingMode) {
                this.isSavingMode = false;
                updateButtonVisibility();
            } else {
                this.minecraft.setScreenAndShow(this.parent);
            }
        }).bounds(this.width / 2 + 5, this.height - 30, 50, 20).build();
        this.addRenderableWidget(this.cancelBtn);

        this.replaceBtn = Button.builder(Component.literal("Replace Current Image"), button -> {
            performCrop(true);
        }).bounds(this.width / 2 - 130, this.height - 30, 130, 20).build();
        this.addRenderableWidget(this.replaceBtn);

        // Copy shares Cancel's normal position, which is why updateButtonVisibility moves Cancel
        // right in saving mode.
        this.copyBtn = Button.builder(Component.literal("Create a Copy"), button -> {
            performCrop(false);
        }).bounds(this.width / 2 + 5, this.height - 30, 100, 20).build();
        this.addRenderableWidget(this.copyBtn);

        // Must run after all four buttons exist, since it sets fields on each.
        updateButtonVisibility();

        // Initialize crop box only once - NEVER reset on resize
        if (this.cropX == -1) {
            int imgW = getImgW(), imgH = getImgH(), imgX = getImgX(), imgY = getImgY();
            // Default box is 60% of the preview in each direction, centred on it.
            cropWidth = (int)(imgW * 0.6);
            cropHeight = (int)(imgH * 0.6);
            cropX = imgX + (imgW - cropWidth) / 2;
            cropY = imgY + (imgH - cropHeight) / 2;
        }
    }

    /**
     * Saving mode shows Replace, Copy and Cancel; otherwise Save and Cancel.
     */
    private void updateButtonVisibility() {
        this.saveBtn.visible = !this.isSavingMode;
        this.cancelBtn.visible = true;
        // Update cancel button position depending on mode
        this.cancelBtn.setX(this.isSavingMode ? this.width / 2 + 110 : this.width / 2 + 5);
        this.replaceBtn.visible = this.isSavingMode;
        this.copyBtn.visible = this.isSavingMode;
    }

    private void performCrop(boolean replace) {
        try {
            File file = this.data.imageFile;
            // Format is chosen by extension alone; every other extension goes through
            // NativeImage.read.
            boolean isJpg = file.getName().toLowerCase(Locale.ROOT).endsWith(".jpg") || file.getName().toLowerCase(Locale.ROOT).endsWith(".jpeg");

            // Load the full original image into a NativeImage
            NativeImage original;
            if (isJpg) {
                BufferedImage bImg = ImageIO.read(file);
                original = new NativeImage(NativeImage.Format.RGBA, bImg.getWidth(), bImg.getHeight(), false);
                for (int y = 0; y < bImg.getHeight(); y++) {
                    for (int x = 0; x < bImg.getWidth(); x++) {
                        // Forces full alpha so every pixel copied from the JPEG is opaque.
                        int argb = bImg.getRGB(x, y) | 0xFF000000;
                        original.setPixel(x, y, argb);
                    }
                }
            } else {
                try (FileInputStream fis = new FileInputStream(file)) {
                    original = NativeImage.read(fis);
                }
            }

            int imgW = getImgW(), imgH = getImgH(), imgX = getImgX(), imgY = getImgY();
            // Scale from preview to decoded image, e.g. 1920 / 711 ≈ 2.70, so a box 100 px into
            // the preview and 300 px wide maps to x 270, width 810.
            double scaleX = (double) original.getWidth() / imgW;
            double scaleY = (double) original.getHeight() / imgH;

            // Compute exact crop coordinates in original image pixels
            int cropPixelX = (int)((cropX - imgX) * scaleX);
            int cropPixelY = (int)((cropY - imgY) * scaleY);
            int cropPixelW = (int)(cropWidth * scaleX);
            int cropPixelH = (int)(cropHeight * scaleY);

            // Safety clamping
            cropPixelX = Math.max(0, cropPixelX);
            cropPixelY = Math.max(0, cropPixelY);
            cropPixelW = Math.min(original.getWidth() - cropPixelX, cropPixelW);
            cropPixelH = Math.min(original.getHeight() - cropPixelY, cropPixelH);

            // Nothing is written in that case; the decoded image is closed before returning to the
            // viewer.
            if (cropPixelW <= 0 || cropPixelH <= 0) {
                original.close();
                this.minecraft.setScreenAndShow(this.parent);
                return;
            }

            // Crop in-memory using NativeImage.copyRect (no temp files, no disk reload)
            NativeImage cropped = new NativeImage(original.format(), cropPixelW, cropPixelH, false);
            original.copyRect(cropped, cropPixelX, cropPixelY, 0, 0, cropPixelW, cropPixelH, false, false);

            // Quality of the source image (NOT of the cropped output).
            // Cropping keeps the source's quality label.
            String sourceQuality = null;
            // A stored label that is non-blank and not "Normal" is kept trimmed; otherwise it is
            // inferred from decoded width, e.g. 3840 gives "4k", 7680 gives "8k", 1920 gives
            // "Normal".
            if (data.metadata != null && data.metadata.originalQuality != null
                    && !data.metadata.originalQuality.isBlank()
                    && !"Normal".equalsIgnoreCase(data.metadata.originalQuality.trim())) {
                sourceQuality = data.metadata.originalQuality.trim();
            } else {
                // No usable stored quality: infer from source original dims
                int ow = original.getWidth();
                sourceQuality = ow >= 7000 ? "8k" : ow >= 3500 ? "4k" : "Normal";
            }

            // Build target file path + save in-memory output
            String ext = isJpg ? ".jpg" : ".png";
            File runDir = this.minecraft.gameDirectory;
            // Metadata JSON lives under the game directory, apart from the image folder; the
            // folder is created if absent.
            File metaDir = new File(runDir, "config/screenshotplus/metadata");
            if (!metaDir.exists()) metaDir.mkdirs();

            String baseName = file.getName();
            int extIdx = baseName.lastIndexOf('.');
            // Requiring extIdx > 0 keeps a name that starts with its only dot whole.
            if (extIdx > 0) baseName = baseName.substring(0, extIdx);

            File newFile;
            File newJsonFile;
            if (replace) {
                // Replace overwrites the source image and the JSON named after it, and deletes its
                // cached thumbnail.
                newFile = file;
                newJsonFile = new File(metaDir, baseName + ".json");
                // Remove the cached thumbnail so the gallery makes a new one
                new File(runDir, "config/screenshotplus/cache/" + baseName + "_thumb.jpg").delete();
            } else {
                // Picks the first free number, e.g. with shot_copy1.png present the copy becomes
                // shot_copy2.png; only the image file is checked for existence.
                int copyIdx = 1;
                do {
                    newFile = new File(file.getParentFile(), baseName + "_copy" + copyIdx + ext);
                    newJsonFile = new File(metaDir, baseName + "_copy" + copyIdx + ".json");
                    copyIdx++;
                } while (newFile.exists());
            }

            if (isJpg) {
                // ImageIO fallback for JPG: convert NativeImage -> BufferedImage RGB
                BufferedImage croppedBImg = new BufferedImage(cropPixelW, cropPixelH, BufferedImage.TYPE_INT_RGB);
                for (int cy = 0; cy < cropPixelH; cy++) {
                    for (int cx = 0; cx < cropPixelW; cx++) {
                        croppedBImg.setRGB(cx, cy, cropped.getPixel(cx, cy));
                    }
                }
                ImageIO.write(croppedBImg, "jpg", newFile);
            } else {
                // NativeImage native save for PNG
                cropped.writeToFile(newFile);
            }

            // Copy source metadata, override originalQuality with the SOURCE quality
            ScreenshotMetadata metadataCopy = this.data.ensureMetadata().copy();
            metadataCopy.originalQuality = sourceQuality;
            metadataCopy.write(newJsonFile);
            this.data.metadata = metadataCopy;

            // Cleanup in-memory images
            cropped.close();

            // Close and return to gallery
            ScreenshotImageHandler.clear();

            // The new gallery gets the screen three parent links above this one, not the viewer.
            Screen rootParent = this.parent.parent.parent;
            this.minecraft.setScreenAndShow(new ScreenshotGalleryScreen(rootParent));
            original.close();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, returning to the viewer.
        this.minecraft.setScreenAndShow(this.parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, this.width, this.height, 0xFF0D0D11);

        // Texture may be null; the image is then skipped but the overlay is still drawn.
        Identifier tex = ScreenshotImageHandler.getOrLoad(this.data.imageFile, true);

        int imgW = getImgW(), imgH = getImgH(), imgX = getImgX(), imgY = getImgY();

        // Draw the image via drawTexture
        if (tex != null) {
            ScreenshotImageHandler.drawTexture(graphics, tex, imgX, imgY, imgW, imgH);
        }

        // Clamp crop box to image area
        constrainCropToImage();

        // Surrounding mask (4 regions outside crop box)
        graphics.fill(imgX, imgY, imgX + imgW, cropY, 0x99000000); // top
        graphics.fill(imgX, cropY + cropHeight, imgX + imgW, imgY + imgH, 0x99000000); // bottom
        graphics.fill(imgX, cropY, cropX, cropY + cropHeight, 0x99000000); // left
        graphics.fill(cropX + cropWidth, cropY, imgX + imgW, cropY + cropHeight, 0x99000000); // right

        // Crop box border (semi-transparent white)
        int borderColor = 0xAAFFFFFF;
        // Border is 1 px drawn just inside the box.
        graphics.fill(cropX, cropY, cropX + cropWidth, cropY + 1, borderColor); // top
        graphics.fill(cropX, cropY + cropHeight - 1, cropX + cropWidth, cropY + cropHeight, borderColor); // bottom
        graphics.fill(cropX, cropY, cropX + 1, cropY + cropHeight, borderColor); // left
        graphics.fill(cropX + cropWidth - 1, cropY, cropX + cropWidth, cropY + cropHeight, borderColor); // right

        // Rule-of-thirds grid (thin lines)
        int gridColor = 0x35FFFFFF;
        int thirdW = cropWidth / 3;
        int thirdH = cropHeight / 3;
        graphics.fill(cropX + thirdW, cropY, cropX + thirdW + 1, cropY + cropHeight, gridColor);
        graphics.fill(cropX + thirdW * 2, cropY, cropX + thirdW * 2 + 1, cropY + cropHeight, gridColor);
        graphics.fill(cropX, cropY + thirdH, cropX + cropWidth, cropY + thirdH + 1, gridColor);
        graphics.fill(cropX, cropY + thirdH * 2, cropX + cropWidth, cropY + thirdH * 2 + 1, gridColor);

        // L-shaped corner handles (white accent)
        int handleColor = 0xFFFFFFFF;
        // Arms are at most 10 px and shorter for small boxes; after clamping the box is at least
        // 20 px, so arms are at least 6 px.
        int armLen = Math.min(10, Math.min(cropWidth / 3, cropHeight / 3));
        int thick = 2;
        // Top-left
        graphics.fill(cropX - thick, cropY - thick, cropX + armLen, cropY, handleColor);
        graphics.fill(cropX - thick, cropY - thick, cropX, cropY + armLen, handleColor);
        // Top-right
        graphics.fill(cropX + cropWidth - armLen, cropY - thick, cropX + cropWidth + thick, cropY, handleColor);
        graphics.fill(cropX + cropWidth, cropY - thick, cropX + cropWidth + thick, cropY + armLen, handleColor);
        // Bottom-left
        graphics.fill(cropX - thick, cropY + cropHeight, cropX + armLen, cropY + cropHeight + thick, handleColor);
        graphics.fill(cropX - thick, cropY + cropHeight - armLen, cropX, cropY + cropHeight + thick, handleColor);
        // Bottom-right
        graphics.fill(cropX + cropWidth - armLen, cropY + cropHeight, cropX + cropWidth + thick, cropY + cropHeight + thick, handleColor);
        graphics.fill(cropX + cropWidth, cropY + cropHeight - armLen, cropX + cropWidth + thick, cropY + cropHeight + thick, handleColor);

        // Title
        graphics.centeredText(this.font, this.title, this.width / 2, 5, 0xFFFFFFFF);

        // Real pixel dimensions for the current crop area
        double scaleX = (double) originalWidth / imgW;
        double scaleY = (double) originalHeight / imgH;
        int realW = (int)(cropWidth * scaleX);
        int realH = (int)(cropHeight * scaleY);
        String dimText = realW + " \u00d7 " + realH + " px";
        // Label sits 14 px above the box but never above y = 5.
        graphics.centeredText(this.font, dimText, cropX + cropWidth / 2, Math.max(5, cropY - 14), 0xFFFFCC00);

        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /** Keeps the crop box inside the image bounds and at least the minimum size */
    private void constrainCropToImage() {
        int imgX = getImgX(), imgY = getImgY(), imgW = getImgW(), imgH = getImgH();
        if (cropX < imgX) cropX = imgX;
        if (cropY < imgY) cropY = imgY;
        if (cropWidth < MIN_CROP_SIZE) cropWidth = MIN_CROP_SIZE;
        if (cropHeight < MIN_CROP_SIZE) cropHeight = MIN_CROP_SIZE;
        if (cropX + cropWidth > imgX + imgW) {
            cropX = imgX + imgW - cropWidth;
            if (cropX < imgX) { cropX = imgX; cropWidth = imgW; }
        }
        if (cropY + cropHeight > imgY + imgH) {
            cropY = imgY + imgH - cropHeight;
            if (cropY < imgY) { cropY = imgY; cropHeight = imgH; }
        }
    }

    /** Detect which crop edges the mouse is near (for resizing) */
    private int getResizeEdges(double mouseX, double mouseY) {
        int edges = 0;
        if (Math.abs(mouseX - cropX) <= EDGE_GRAB_SIZE) edges |= EDGE_LEFT;
        if (Math.abs(mouseX - (cropX + cropWidth)) <= EDGE_GRAB_SIZE) edges |= EDGE_RIGHT;
        if (Math.abs(mouseY - cropY) <= EDGE_GRAB_SIZE) edges |= EDGE_TOP;
        if (Math.abs(mouseY - (cropY + cropHeight)) <= EDGE_GRAB_SIZE) edges |= EDGE_BOTTOM;
        return edges;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Widgets get the click first, so buttons are never mistaken for crop gestures.
        if (super.mouseClicked(event, doubled)) return true;
        if (this.isSavingMode) return false;

        // Only mouse button 1 starts a move or resize.
        if (event.button() == 1) {
            double mouseX = event.x();
            double mouseY = event.y();

            // First check: is the click on an edge for resizing?
            int edges = getResizeEdges(mouseX, mouseY);
            // Edge test comes before the inside test, so a click inside the box within 12 px of an
            // edge resizes rather than moves.
            if (edges != 0 && mouseX >= cropX - EDGE_GRAB_SIZE && mouseX <= cropX + cropWidth + EDGE_GRAB_SIZE
                    && mouseY >= cropY - EDGE_GRAB_SIZE && mouseY <= cropY + cropHeight + EDGE_GRAB_SIZE) {
                this.isResizingCrop = true;
                this.resizeEdges = edges;
                this.accumDragX = 0;
                this.accumDragY = 0;
                return true;
            }

            // Second check: is the click anywhere inside the crop area? (drag to move)
            if (mouseX >= cropX && mouseX <= cropX + cropWidth
                && mouseY >= cropY && mouseY <= cropY + cropHeight) {
                this.isDraggingCrop = true;
                this.accumDragX = 0;
                this.accumDragY = 0;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release ends both gestures, whichever button it was.
        this.isDraggingCrop = false;
        this.isResizingCrop = false;
        this.resizeEdges = 0;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // Moving shifts the origin only; bounds are enforced later by constrainCropToImage during
        // render.
        if (this.isDraggingCrop) {
            accumDragX += deltaX;
            accumDragY += deltaY;

            int moveX = (int) accumDragX;
            int moveY = (int) accumDragY;

            if (moveX != 0 || moveY != 0) {
                this.cropX += moveX;
                this.cropY += moveY;
                accumDragX -= moveX;
                accumDragY -= moveY;
            }
            return true;
        } else if (this.isResizingCrop) {
            accumDragX += deltaX;
            accumDragY += deltaY;

            int moveX = (int) accumDragX;
            int moveY = (int) accumDragY;

            if (moveX != 0 || moveY != 0) {
                // Resize edges individually
                if ((resizeEdges & EDGE_LEFT) != 0) {
                    cropX += moveX;
                    cropWidth -= moveX;
                }
                if ((resizeEdges & EDGE_RIGHT) != 0) {
                    cropWidth += moveX;
                }
                if ((resizeEdges & EDGE_TOP) != 0) {
                    cropY += moveY;
                    cropHeight -= moveY;
                }
                if ((resizeEdges & EDGE_BOTTOM) != 0) {
                    cropHeight += moveY;
                }

                // Enforce minimum size
                if (cropWidth < MIN_CROP_SIZE) { cropWidth = MIN_CROP_SIZE; }
                if (cropHeight < MIN_CROP_SIZE) { cropHeight = MIN_CROP_SIZE; }

                accumDragX -= moveX;
                accumDragY -= moveY;
            }
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public void onClose() { this.minecraft.setScreenAndShow(this.parent); }
}
