/*
 * Builds a gallery screen that lists screenshot images from the game's screenshots folder as a
 * grid of cards, each with optional JSON metadata. The constructor loads every image once into
 * allScreenshots, and applyFiltersAndSort copies the ones that pass the favourites, world/server
 * and search filters into filteredScreenshots. The list widget then groups that list into rows,
 * and each row draws and hit-tests its own cards by working out its columns from the screen width.
 * Clicking a card can toggle its favourite flag, open it in a viewer or open a small context menu
 * that the screen itself draws and handles.
 */
package com.dorraria.screenshotplus.gui;

import com.dorraria.screenshotplus.ScreenshotMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

public class ScreenshotGalleryScreen extends Screen {
    public final Screen parent;

    /**
     * Holds every image in folder-listing order; a card's default number is its position here plus
     * one, so both the search and the default title depend on this order.
     */
    public final List<ScreenshotData> allScreenshots = new ArrayList<>();
    public final List<ScreenshotData> filteredScreenshots = new ArrayList<>();

    /**
     * Index 0 is always "All", so filterIndex 0 is valid even when no metadata exists; world and
     * server names share this one list without duplicates.
     */
    private final List<String> availableWorlds = new ArrayList<>();
    private ScreenshotListWidget listWidget;
    private RoundedTextFieldWidget searchField;

    /**
     * These three flags persist across init calls, since init rebuilds every widget when the
     * screen is resized.
     */
    private boolean sortNewest = true;
    private int filterIndex = 0;
    private boolean showFavorites = false;

    // Context Menu State
    public ScreenshotData contextMenuData = null;
    /**
     * Where the menu was opened, in screen pixels; drawing and click handling both clamp it so the
     * 130x66 menu stays 5 px inside the screen edges.
     */
    public int contextMenuX = 0;
    public int contextMenuY = 0;

    public ScreenshotGalleryScreen(Screen parent) {
        super(Component.literal("Screenshot+"));
        this.parent = parent;
        // Runs before init, so searchField and listWidget are still null here; applyFiltersAndSort
        // allows for both.
        loadScreenshots();
    }

    private void loadScreenshots() {
        allScreenshots.clear();
        availableWorlds.clear();
        availableWorlds.add("All");

        Minecraft client = Minecraft.getInstance();
        File runDir = client.gameDirectory;
        File screenshotsDir = new File(runDir, "screenshots");
        File metaDir = new File(runDir, "config/screenshotplus/metadata");

        if (screenshotsDir.exists() && screenshotsDir.isDirectory()) {
            File[] files = screenshotsDir.listFiles((dir, name) -> {
                String lower = name.toLowerCase(Locale.ROOT);
                return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
            });

            if (files != null) {
                for (File file : files) {
                    String fileName = file.getName();
                    int extIdx = fileName.lastIndexOf('.');
                    // extIdx > 0 keeps a name such as ".png" whole instead of cutting it to an
                    // empty base name.
                    String baseName = extIdx > 0 ? fileName.substring(0, extIdx) : fileName;

                    // Metadata in the config folder comes first, then a sidecar JSON next to the
                    // image; jsonFile stays set even if neither exists, so a later favourite
                    // toggle has a path to write to.
                    File jsonFile = new File(metaDir, baseName + ".json");
                    if (!jsonFile.exists()) {
                        jsonFile = new File(screenshotsDir, baseName + ".json");
                    }

                    ScreenshotMetadata metadata = ScreenshotMetadata.read(jsonFile);

                    ScreenshotData data = new ScreenshotData(file, jsonFile, metadata);
                    allScreenshots.add(data);

                    if (metadata != null) {
                        if (metadata.world != null && !availableWorlds.contains(metadata.world)) {
                            availableWorlds.add(metadata.world);
                        }
                        if (metadata.server != null && !availableWorlds.contains(metadata.server)) {
                            availableWorlds.add(metadata.server);
                        }
                    }
                }
            }
        }
        applyFiltersAndSort();
    }

    /**
     * The label comes from the first screenshot whose world or server equals the filter, with
     * world checked before server for each entry; for example, a server named "MyRealm" shows as
     * "Realm: MyRealm" because the test ignores case.
     */
    private String getFilterDisplayText(String filter) {
        if ("All".equals(filter)) return "All";
        for (ScreenshotData data : allScreenshots) {
            if (data.metadata != null) {
                if (filter.equals(data.metadata.world)) return "World: " + filter;
                if (filter.equals(data.metadata.server)) {
                    if (filter.toLowerCase(Locale.ROOT).contains("realm")) return "Realm: " + filter;
                    return "Server: " + filter;
                }
            }
        }
        return filter;
    }

    private void applyFiltersAndSort() {
        filteredScreenshots.clear();
        String currentFilter = availableWorlds.get(filterIndex);
        // An empty query skips the text test, which is what happens on the first load before the
        // search field exists.
        String query = searchField != null ? searchField.getValue().trim().toLowerCase(Locale.ROOT) : "";
        
        for (int i = 0; i < allScreenshots.size(); i++) {
            ScreenshotData data = allScreenshots.get(i);
            
            // With favourites shown, entries without metadata are dropped along with those not
            // marked favourite.
            if (showFavorites && (data.metadata == null || !data.metadata.favorite)) {
                continue;
            }

            if (!"All".equals(currentFilter)) {
                if (data.metadata == null) continue;
                if (!currentFilter.equals(data.metadata.world) && !currentFilter.equals(data.metadata.server)) continue;
            }

            // A query matches the default title, the exact card number, the custom name, the file
            // name or the world/server; for example, "3" matches the third loaded image exactly
            // and also any title containing "3".
            if (!query.isEmpty()) {
                String defaultTitle = "screenshot-" + (i + 1); // Match original index
                String customTitle = (data.metadata != null && data.metadata.name != null) ? data.metadata.name.toLowerCase(Locale.ROOT) : "";
                String fileName = data.imageFile.getName().toLowerCase(Locale.ROOT);
                String worldOrServer = data.getWorldOrServer().toLowerCase(Locale.ROOT);
                
                boolean matches = defaultTitle.contains(query) || 
                                  String.valueOf(i + 1).equals(query) ||
                                  customTitle.contains(query) || 
                                  fileName.contains(query) ||
                                  worldOrServer.contains(query);
                if (!matches) continue;
            }
            
            filteredScreenshots.add(data);
        }
        
        // The ascending sort is the result for "Oldest"; when sortNewest is set, the reversed sort
        // replaces that order.
        filteredScreenshots.sort(Comparator.comparingLong((ScreenshotData d) -> d.lastModified));
        if (sortNewest) {
            filteredScreenshots.sort(Comparator.comparingLong((ScreenshotData d) -> d.lastModified).reversed());
        }
        
        // The list is null until init runs; after that, every filter or sort change refreshes its
        // rows here.
        if (listWidget != null) {
            listWidget.updateEntries();
        }
    }

    @Override
    protected void init() {
        // These top and bottom bounds must match the culling limits in
        // ScreenshotRow.extractContent, which are written there as 55 and height - 40.
        int top = 55;
        int bottom = this.height - 40;

        // Each list entry is 110 px high, and the card drawn inside it (5 px offset plus 105 px
        // card) just fits.
        this.listWidget = new ScreenshotListWidget(this.minecraft, this.width, bottom - top, top, 110);
        this.listWidget.updateEntries();
        this.addRenderableWidget(this.listWidget);

        this.addRenderableWidget(ScreenshotButtonWidget.create(15, 25, 100, 20, 
            Component.literal(getFilterDisplayText(availableWorlds.get(filterIndex))), b -> {
                // The modulo wraps the filter cycle back to "All" after the last world or server.
                filterIndex = (filterIndex + 1) % availableWorlds.size();
                b.setMessage(Component.literal(getFilterDisplayText(availableWorlds.get(filterIndex))));
                applyFiltersAndSort();
            }));

        // The width leaves an 8 px gap before the favourites button: the field ends at 122 +
        // (width - 450) = width - 328, and that button starts at width - 320.
        this.searchField = new RoundedTextFieldWidget(this.font, 122, 25, this.width - 450, 20, Component.literal("Search"));
        // Each keystroke runs the whole filter and sort pass again.
        this.searchField.setResponder(q -> applyFiltersAndSort());
        this.addRenderableWidget(this.searchField);

        this.addRenderableWidget(ScreenshotButtonWidget.create(this.width - 320, 25, 120, 20, 
            Component.literal("Show: " + (showFavorites ? "Favs" : "All")), b -> {
                showFavorites = !showFavorites;
                b.setMessage(Component.literal("Show: " + (showFavorites ? "Favs" : "All")));
                applyFiltersAndSort();
            }));

        this.addRenderableWidget(ScreenshotButtonWidget.create(this.width - 195, 25, 135, 20, 
            Component.literal("Sort: " + (sortNewest ? "Newest" : "Oldest")), b -> {
                sortNewest = !sortNewest;
                b.setMessage(Component.literal("Sort: " + (sortNewest ? "Newest" : "Oldest")));
                applyFiltersAndSort();
            }));

        this.addRenderableWidget(ScreenshotButtonWidget.create(this.width - 55, 25, 45, 20, Component.literal("Config"), 
            b -> this.minecraft.setScreenAndShow(new ScreenshotSettingsScreen(this))));

        this.addRenderableWidget(ScreenshotButtonWidget.create(this.width / 2 - 100, this.height - 30, 200, 20, 
            Component.literal("Back"), b -> this.minecraft.setScreenAndShow(this.parent)));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // The context menu is drawn after the widgets so that it sits on top of the cards.
        super.extractRenderState(context, mouseX, mouseY, delta);
        context.centeredText(this.font, this.title, this.width / 2, 8, -1);

        if (contextMenuData != null) {
            int menuW = 130;
            int menuH = 66;

            // The same clamped position is worked out again in mouseClicked; both must stay in
            // step or clicks would miss the drawn items.
            int x = Math.min(contextMenuX, this.width - menuW - 5);
            int y = Math.min(contextMenuY, this.height - menuH - 5);

            // A one-pixel border is drawn by filling a slightly larger rectangle first and then
            // the menu body inside it.
            context.fill(x - 1, y - 1, x + menuW + 1, y + menuH + 1, 0xFF333344);
            context.fill(x, y, x + menuW, y + menuH, 0xFA1A1A24);

            // The menu is split into three 22 px bands: 0-22 open folder, 22-44 copy /tp, 44-66
            // delete.
            boolean openHovered = mouseX >= x && mouseX <= x + menuW && mouseY >= y && mouseY < y + 22;
            if (openHovered) context.fill(x, y, x + menuW, y + 22, 0x40FFFFFF);
            context.text(this.font, "Open in Folder", x + 8, y + 6, -1, false);

            boolean tpHovered = mouseX >= x && mouseX <= x + menuW && mouseY >= y + 22 && mouseY < y + 44;
            if (tpHovered) context.fill(x, y + 22, x + menuW, y + 44, 0x40FFFFFF);
            context.text(this.font, "Copy /tp", x + 8, y + 28, -1, false);

            boolean deleteHovered = mouseX >= x && mouseX <= x + menuW && mouseY >= y + 44 && mouseY <= y + 66;
            if (deleteHovered) context.fill(x, y + 44, x + menuW, y + 66, 0x40FF5555);
            context.text(this.font, "Delete", x + 8, y + 50, 0xFFFF5555, false);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // While the menu is open, every click is consumed: a click on an item runs it, and any
        // other click only closes the menu.
        if (contextMenuData != null) {
            int menuW = 130;
            int menuH = 66;

            int x = Math.min(contextMenuX, this.width - menuW - 5);
            int y = Math.min(contextMenuY, this.height - menuH - 5);

            double mx = click.x();
            double my = click.y();

            if (mx >= x && mx <= x + menuW && my >= y && my < y + 22) {
                // Opens the folder that holds the image, not the image itself.
                Util.getPlatform().openPath(contextMenuData.imageFile.getParentFile().toPath());
                contextMenuData = null;
                return true;
            }

            if (mx >= x && mx <= x + menuW && my >= y + 22 && my < y + 44) {
                if (contextMenuData.metadata != null) {
                    // Locale.ROOT keeps the decimal point a dot whatever the system locale is, so
                    // the command reads as, for example, "/tp 10.50 64.00 -3.25"; if there is no
                    // metadata, the menu closes without copying anything.
                    String tpCmd = String.format(Locale.ROOT, "/tp %.2f %.2f %.2f", contextMenuData.metadata.x, contextMenuData.metadata.y, contextMenuData.metadata.z);
                    this.minecraft.keyboardHandler.setClipboard(tpCmd);
                }
                contextMenuData = null;
                return true;
            }

            if (mx >= x && mx <= x + menuW && my >= y + 44 && my <= y + 66) {
                ScreenshotData target = contextMenuData;
                // The menu is cleared before switching screens so that it is not still open when
                // the confirm screen returns here.
                contextMenuData = null;
                this.minecraft.setScreenAndShow(new ScreenshotConfirmDeleteScreen(this, target));
                return true;
            }

            contextMenuData = null;
            return true; 
        }

        // The list gets the click before the other widgets, so its rows can claim it first.
        if (listWidget != null && listWidget.isMouseOver(click.x(), click.y())) {
            if (listWidget.mouseClicked(click, doubled)) {
                return true;
            }
        }

        return super.mouseClicked(click, doubled);
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened the gallery.
        this.minecraft.setScreenAndShow(this.parent);
    }

    public class ScreenshotListWidget extends ContainerObjectSelectionList<ScreenshotRow> {
        public ScreenshotListWidget(Minecraft client, int width, int height, int y, int itemHeight) {
            super(client, width, height, y, itemHeight);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
            // Rows expose no child listeners, so each row is asked in turn; each one tests the
            // click against its own computed position and the first that claims it ends the
            // search.
            if (this.isMouseOver(click.x(), click.y())) {
                for (ScreenshotRow row : this.children()) {
                    if (row.mouseClicked(click, doubled)) {
                        return true;
                    }
                }
            }
            return super.mouseClicked(click, doubled);
        }

        @Override protected void extractListBackground(GuiGraphicsExtractor context) {}
        @Override protected void extractListSeparators(GuiGraphicsExtractor context) {}
        @Override public int getRowWidth() { return this.width; }
        @Override protected int scrollBarX() { return this.width - 6; }

        public void updateEntries() {
            this.clearEntries();
            // The column count must equal the one the rows use for drawing and clicks; for
            // example, a width of 700 gives 5 columns, so 7 screenshots make one row of 5 and one
            // row of 2.
            int columns = Math.max(1, this.width / 140);
            ScreenshotRow currentRow = null;
            for (int i = 0; i < filteredScreenshots.size(); i++) {
                if (i % columns == 0) {
                    currentRow = new ScreenshotRow(ScreenshotGalleryScreen.this);
                    this.addEntry(currentRow);
                }
                if (currentRow != null) currentRow.add(filteredScreenshots.get(i));
            }
        }
    }

    // Turns an ISO-style timestamp into "date time" without fractional seconds
    private static String formatTimestamp(String ts) {
        // Splits on "T" and drops everything from the first "." in the time part, so
        // "...T12:34:56.789" ends as "... 12:34:56".
        if (ts == null) return "Unknown Date";
        try {
            if (!ts.contains("T")) return ts;
            String[] parts = ts.split("T");
            String date = parts[0];
            String time = parts[1];
            // Remove milliseconds cleanly if they exist
            if (time.contains(".")) {
                time = time.substring(0, time.indexOf("."));
            }
            return date + " " + time;
        } catch (Exception e) {
            // Input that ends in "T" splits into one part, so parts[1] throws and the raw string
            // is returned.
            return ts;
        }
    }

    public static class ScreenshotRow extends ContainerObjectSelectionList.Entry<ScreenshotRow> {
        private final ScreenshotGalleryScreen screen;
        private final List<ScreenshotData> items = new ArrayList<>();
        /**
         * Used as the row top when the row is no longer found in the list's children.
         */
        private int lastRenderY = 0;

        public ScreenshotRow(ScreenshotGalleryScreen screen) { this.screen = screen; }
        public void add(ScreenshotData data) { this.items.add(data); }

        @Override public List<? extends GuiEventListener> children() { return List.of(); }
        @Override public List<? extends NarratableEntry> narratables() { return List.of(); }

        @Override
        public void extractContent(GuiGraphicsExtractor context, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // Row top from the list, falling back to the last known position
            int rowIndex = screen.listWidget.children().indexOf(this);
            int y = (rowIndex >= 0) ? screen.listWidget.getRowTop(rowIndex) : lastRenderY;
            lastRenderY = y;

            // Rows whose 110 px area is fully above the list top or below its bottom are skipped.
            if (y + 110 < 55 || y > screen.height - 40) return; // Cull off-screen elements

            int columns = Math.max(1, screen.width / 140);
            int itemWidth = 130;
            // Spacing is shared evenly around the columns; for example, width 700 gives (700 -
            // 650) / 6 = 8, so cards start at x = 8, 146, 284 and so on.
            int spacing = (screen.width - (columns * itemWidth)) / (columns + 1);

            for (int i = 0; i < items.size(); i++) {
                ScreenshotData data = items.get(i);
                int itemX = spacing + (i * (itemWidth + spacing));
                
                // A 16:9 thumbnail 130 px wide is 73 px tall with integer division.
                int tH = itemWidth * 9 / 16;

                int imgY = y + 5;

                // Background Shadow
                context.fill(itemX - 2, imgY - 2, itemX + itemWidth + 2, imgY + tH + 30, 0x90000000);

                // Thumbnail, or a plain placeholder if none is available
                Identifier tex = ScreenshotImageHandler.getOrLoad(data.imageFile, false);
                if (tex != null) {
                    ScreenshotImageHandler.drawTexture(context, tex, itemX, imgY, itemWidth, tH);
                } else {
                    context.fill(itemX, imgY, itemX + itemWidth, imgY + tH, 0xFF333333);
                }

                // Highlight Overlay
                boolean itemHovered = mouseX >= itemX && mouseX <= itemX + itemWidth && mouseY >= imgY && mouseY <= imgY + tH;
                if (itemHovered) {
                    context.fill(itemX, imgY, itemX + itemWidth, imgY + tH, 0x20FFFFFF);
                }

                // Favorite Star
                boolean fav = data.metadata != null && data.metadata.favorite;
                String star = fav ? "★" : "☆";
                int starColor = fav ? 0xFFFFD700 : 0xFFAAAAAA;

                int starX = itemX + itemWidth - 12;
                int starY = imgY + 4;
                // This star hit box must match the one in mouseClicked.
                boolean starHovered = mouseX >= starX - 2 && mouseX <= starX + 12 && mouseY >= starY - 2 && mouseY <= starY + 10;
                if (starHovered) starColor = 0xFFFFFFFF;

                context.text(screen.font, star, starX, starY, starColor, true);

                // Custom name, or "Screenshot-<index>" as the default title
                int globalIndex = screen.allScreenshots.indexOf(data) + 1;
                // A blank name, or one that is just "Screenshot" in any case, counts as no custom
                // name and shows the numbered default.
                boolean hasCustomName = data.metadata != null && data.metadata.name != null && !data.metadata.name.isBlank() && !"Screenshot".equalsIgnoreCase(data.metadata.name.trim());
                String name = hasCustomName ? data.metadata.name : "Screenshot-" + globalIndex;
                
                // Names wider than the card are cut to 120 px and "..." is appended.
                if (screen.font.width(name) > itemWidth) name = screen.font.substrByWidth(FormattedText.of(name), itemWidth - 10).getString() + "...";
                context.text(screen.font, name, itemX, imgY + tH + 5, -1, true);

                // Date line
                String dateInfo = (data.metadata != null && data.metadata.timestamp != null) ? formatTimestamp(data.metadata.timestamp) : "Unknown Date";
                
                // The date is cut to 120 px with no ellipsis added.
                if (screen.font.width(dateInfo) > itemWidth) dateInfo = screen.font.substrByWidth(FormattedText.of(dateInfo), itemWidth - 10).getString();
                context.text(screen.font, dateInfo, itemX, imgY + tH + 15, 0xFFAAAAAA, true);
            }
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
            // The layout is worked out exactly as in extractContent so that clicks land on what
            // was drawn.
            int columns = Math.max(1, screen.width / 140);
            int itemWidth = 130;
            int spacing = (screen.width - (columns * itemWidth)) / (columns + 1);
            double mouseX = click.x();
            double mouseY = click.y();

            for (int i = 0; i < items.size(); i++) {
                int itemX = spacing + (i * (itemWidth + spacing));
                int tH = itemWidth * 9 / 16;

                int rowIndex = screen.listWidget.children().indexOf(this);
                int rowY = (rowIndex >= 0) ? screen.listWidget.getRowTop(rowIndex) : lastRenderY;
                int imgY = rowY + 5;
                // The click area is 2 px taller than the drawn shadow, which reaches to tH + 30.
                int cardH = tH + 32;

                int starX = itemX + itemWidth - 12;
                int starY = imgY + 4;
                boolean starHovered = mouseX >= starX - 2 && mouseX <= starX + 12 && mouseY >= starY - 2 && mouseY <= starY + 10;

                // The star sits inside the card, so it is checked first; otherwise a button 1
                // click on the star would open the viewer. The toggled flag is saved to the card's
                // JSON file at once.
                if (starHovered && click.button() == 1) {
                    ScreenshotData data = items.get(i);
                    ScreenshotMetadata metadata = data.ensureMetadata();
                    metadata.favorite = !metadata.favorite;
                    metadata.write(data.jsonFile);
                    return true;
                }

                if (mouseX >= itemX - 2 && mouseX <= itemX + itemWidth + 2 && mouseY >= imgY - 2 && mouseY <= imgY + cardH) {
                    // Button 3 opens the context menu at the click point, and button 1 opens the
                    // viewer; other buttons fall through to the next card.
                    if (click.button() == 3) {
                        screen.contextMenuData = items.get(i);
                        screen.contextMenuX = (int) mouseX;
                        screen.contextMenuY = (int) mouseY;
                        return true;
                    } else if (click.button() == 1) {
                        screen.minecraft.setScreenAndShow(new ScreenshotViewerScreen(screen, items.get(i)));
                        return true;
                    }
                }
            }
            // Returning false lets the list offer the click to the next row.
            return false;
        }
    }
}
