/*
 * Confirmation dialog that deletes a screenshot's image file, JSON file and cached thumbnail, then
 * returns to the screen it came from. The Yes button runs performDelete, which removes the files,
 * calls ScreenshotImageHandler.clear, drops the entry from the gallery's lists and shows the
 * gallery. Cancel and onClose go back to the parent without deleting anything. Rendering draws a
 * dimmed backdrop and a red card, then calls super so the buttons land on top.
 */
package com.dorraria.screenshotplus.gui;

import com.dorraria.screenshotplus.ScreenshotPlusClient;

import java.io.File;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ScreenshotConfirmDeleteScreen extends Screen {
    private final Screen parent;
    private final ScreenshotData data;

    public ScreenshotConfirmDeleteScreen(Screen parent, ScreenshotData data) {
        super(Component.literal("Confirm Deletion"));
        this.parent = parent;
        this.data = data;
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // The buttons sit symmetrically 10 px either side of the centre and 20 px below it, inside
        // the 120 px tall card drawn in extractRenderState.
        this.addRenderableWidget(ScreenshotButtonWidget.create(centerX - 110, centerY + 20, 100, 20, Component.literal("Yes, Delete"), button -> performDelete()));

        this.addRenderableWidget(ScreenshotButtonWidget.create(centerX + 10, centerY + 20, 100, 20, Component.literal("Cancel"), button -> {
            minecraft.setScreenAndShow(parent);
        }));
    }

    private void performDelete() {
        try {
            // The results of delete() are ignored, and null or missing files are skipped, so the
            // remaining cleanup still runs.
            if (data.imageFile != null && data.imageFile.exists()) {
                data.imageFile.delete();
            }
            if (data.jsonFile != null && data.jsonFile.exists()) {
                data.jsonFile.delete();
            }

            // Remove the cached thumbnail for this screenshot
            File runDir = minecraft.gameDirectory;
            File cacheDir = new File(runDir, "config/screenshotplus/cache");
            if (cacheDir.exists() && data.imageFile != null) {
                String name = data.imageFile.getName();
                int extIdx = name.lastIndexOf('.');
                // Strips the extension to find the cache name; for example, "shot.png" becomes
                // "shot_thumb.jpg", while a name with no dot or only a leading dot, such as
                // ".png", is kept whole.
                String baseName = extIdx > 0 ? name.substring(0, extIdx) : name;
                File thumbCacheFile = new File(cacheDir, baseName + "_thumb.jpg");
                if (thumbCacheFile.exists()) {
                    thumbCacheFile.delete();
                }
            }

            ScreenshotImageHandler.clear();

            // From a viewer, the entry is removed from the viewer's parent gallery and that
            // gallery is shown, skipping the viewer of the deleted file; remove matches by equals,
            // so data must equal the entry held in the lists.
            if (parent instanceof ScreenshotViewerScreen viewer) {
                viewer.parent.allScreenshots.remove(data);
                viewer.parent.filteredScreenshots.remove(data);
                minecraft.setScreenAndShow(viewer.parent);
            } else if (parent instanceof ScreenshotGalleryScreen gallery) {
                gallery.allScreenshots.remove(data);
                gallery.filteredScreenshots.remove(data);
                minecraft.setScreenAndShow(gallery);
            } else {
                minecraft.setScreenAndShow(parent);
            }
        } catch (Exception e) {
            // On an exception this falls back to the parent, so the lists may still contain the
            // entry.
            ScreenshotPlusClient.LOGGER.error("Failed to delete screenshot file", e);
            minecraft.setScreenAndShow(parent);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // A half-transparent black layer dims everything, then a centred 280×120 card is drawn
        // with a darker 1 px border.
        graphics.fill(0, 0, this.width, this.height, 0x80000000);
        int cardW = 280;
        int cardH = 120;
        int cardX = this.width / 2 - cardW / 2;
        int cardY = this.height / 2 - cardH / 2;

        graphics.fill(cardX - 1, cardY - 1, cardX + cardW + 1, cardY + cardH + 1, 0xFF552222);
        graphics.fill(cardX, cardY, cardX + cardW, cardY + cardH, 0xFFA01018);

        graphics.centeredText(font, "Are you sure you want to delete?", this.width / 2, cardY + 15, 0xFFFF5555);
        String fileName = data.imageFile != null ? data.imageFile.getName() : "this screenshot";
        graphics.centeredText(font, fileName, this.width / 2, cardY + 32, 0xFFE0E0E0);
        graphics.centeredText(font, "This file will be permanently removed from disk.", this.width / 2, cardY + 48, 0xAAFAAAAA);

        // Called last so the buttons added in init are drawn above the card.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        // Closing, for example with Escape, behaves like Cancel and returns to the parent without
        // deleting.
        minecraft.setScreenAndShow(parent);
    }
}
