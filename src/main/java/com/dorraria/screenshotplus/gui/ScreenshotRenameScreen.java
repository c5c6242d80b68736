/*
 * Dialog that renames a screenshot, either as the file on disk or as the display title stored in
 * its metadata. A mode button switches between the two, and updateFieldText refills the text field
 * for the selected mode. saveRename trims the input, and empty input simply returns to the parent
 * screen. A file rename moves the image and its JSON sidecar, then clears the texture cache,
 * because cache keys are built from file paths. A title change writes the metadata instead. Both
 * successful paths open a fresh gallery screen three levels up the parent chain, so the listing is
 * rebuilt.
 */
package com.dorraria.screenshotplus.gui;

import java.io.File;
import java.nio.file.Files;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class ScreenshotRenameScreen extends Screen {
    private final ScreenshotViewerScreen parent;
    private final ScreenshotData data;
    private EditBox nameField;
    /**
     * File rename mode is the default, so init pre-fills the field with the file's base name.
     */
    private boolean isFileRenameMode = true;
    private Button modeButton;

    public ScreenshotRenameScreen(ScreenshotViewerScreen parent, ScreenshotData data) {
        super(Component.literal("Rename Screenshot"));
        this.parent = parent;
        this.data = data;
    }

    @Override
    protected void init() {
        int centerX = width / 2;
        int startY = height / 2 - 40;

        // Toggle button for mode
        modeButton = Button.builder(Component.literal(getModeText()), (button) -> {
            isFileRenameMode = !isFileRenameMode;
            button.setMessage(Component.literal(getModeText()));
            updateFieldText();
        }).bounds(centerX - 100, startY, 200, 20).build();
        addRenderableWidget(modeButton);

        nameField = new EditBox(this.font, centerX - 100, startY + 30, 200, 20, Component.literal("Name"));
        updateFieldText();
        addRenderableWidget(nameField);

        addRenderableWidget(Button.builder(Component.literal("Save"), (button) -> {
            saveRename();
        }).bounds(centerX - 105, startY + 60, 100, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Cancel"), (button) -> {
            this.minecraft.setScreenAndShow(parent);
        }).bounds(centerX + 5, startY + 60, 100, 20).build());

        this.setInitialFocus(nameField);
    }

    private String getModeText() {
        return isFileRenameMode ? "Mode: 1) File Name (.png)" : "Mode: 2) Display Title";
    }

    private void updateFieldText() {
        if (isFileRenameMode) {
            String currentName = data.imageFile.getName();
            int dotIndex = currentName.lastIndexOf('.');
            // Strips the extension for display only. A name whose only dot is at index 0 is shown
            // in full.
            if (dotIndex > 0) currentName = currentName.substring(0, dotIndex);
            nameField.setValue(currentName);
        } else {
            String title = (data.metadata != null && data.metadata.name != null) ? data.metadata.name : "";
            nameField.setValue(title);
        }
    }

    private void saveRename() {
        String input = nameField.getValue().trim();
        if (input.isEmpty()) {
            this.minecraft.setScreenAndShow(parent);
            return;
        }

        if (isFileRenameMode) {
            // Rename Physical File
            String oldName = data.imageFile.getName();
            int dotIndex = oldName.lastIndexOf('.');
            // Keeps the original extension, or uses ".png" when there is none. For example,
            // "shot.jpg" with input "new" becomes "new.jpg", and input "new.jpg" is kept as typed.
            String ext = dotIndex > 0 ? oldName.substring(dotIndex) : ".png";
            
            String newName = input.endsWith(ext) ? input : input + ext;
            try {
                File newImgFile = new File(data.imageFile.getParentFile(), newName);
                // When the target name already exists, nothing is moved and the dialog returns to
                // the parent screen.
                if (!newImgFile.exists()) {
                    Files.move(data.imageFile.toPath(), newImgFile.toPath());
                    
                    if (data.jsonFile != null && data.jsonFile.exists()) {
                        // The sidecar follows the new image name, so "new.jpg" moves the JSON file
                        // to "new.json" in its own directory.
                        String newBase = newName.substring(0, newName.lastIndexOf('.'));
                        File newMetaFile = new File(data.jsonFile.getParentFile(), newBase + ".json");
                        Files.move(data.jsonFile.toPath(), newMetaFile.toPath());
                    }
                    
                    // Cached textures are keyed by the old path, so they are all dropped before
                    // the gallery reloads.
                    ScreenshotImageHandler.clear();
                    // Re-trigger refresh in parent chain
                    Screen rootParent = parent.parent.parent;
                    this.minecraft.setScreenAndShow(new ScreenshotGalleryScreen(rootParent));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.minecraft.setScreenAndShow(parent);
        } else {
            // Update Metadata Title
            data.ensureMetadata();
            data.metadata.name = input;
            data.metadata.write(data.jsonFile);
            
            // Re-trigger refresh in parent chain
            Screen rootParent = parent.parent.parent;
            this.minecraft.setScreenAndShow(new ScreenshotGalleryScreen(rootParent));
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Either key code triggers a save and consumes the event, so the default key handling does
        // not also act on it.
        if (event.key() == 40 || event.key() == 88) {
            saveRename();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The dimming overlay is drawn before the widgets, and the title is drawn after them.
        graphics.fill(0, 0, width, height, 0x80000000);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(font, title, width / 2, height / 2 - 60, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        this.minecraft.setScreenAndShow(parent);
    }
}
