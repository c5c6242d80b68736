package com.dorraria.screenshotplus;

import com.dorraria.screenshotplus.config.ScreenshotPlusConfig;
import com.dorraria.screenshotplus.gui.ScreenshotConfirmDeleteScreen;
import com.dorraria.screenshotplus.gui.ScreenshotData;
import com.dorraria.screenshotplus.gui.ScreenshotGalleryScreen;
import com.terraformersmc.modmenu.gui.ModsScreen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GalleryTest extends GameTestBase {

    /** Newest first: c (metadata beside it in screenshots/), b (Beta, favourite), a (Alpha, titled). */
    private static ScreenshotGalleryScreen openOnThreeScreenshots() throws IOException {
        // Written oldest to newest. a.json and b.json go in the metadata folder while c.json lies
        // beside its image, so both places must be read.
        shot("a.png", 320, 180, 0xC83232);
        shot("b.png", 640, 360, 0x32C832);
        shot("c.jpg", 160, 90, 0x3232C8);
        write("config/screenshotplus/metadata/a.json", "{\"name\": \"Red Base\", \"world\": \"Alpha\", \"x\": 1.5, \"y\": 64, \"z\": -3, \"timestamp\": \"2026-01-01T10:00:00.123\"}");
        write("config/screenshotplus/metadata/b.json", "{\"world\": \"Beta\", \"favorite\": true}");
        write("screenshots/c.json", "{\"server\": \"Hypixel\"}");
        run("key 18");
        return (ScreenshotGalleryScreen) mc.screen;
    }

    /**
     * Names in the order the gallery shows now, after filtering and ordering.
     */
    private static List<String> listed(ScreenshotGalleryScreen gallery) {
        return gallery.filteredScreenshots.stream().map(d -> d.imageFile.getName()).toList();
    }

    @Test
    void modMenuOpensTheGalleryAndBackReturnsToTheModList() {
        run("modmenu");
        // The gallery's parent is the mod list it was opened from, so the button at the bottom
        // goes back there.
        assertInstanceOf(ModsScreen.class, assertInstanceOf(ScreenshotGalleryScreen.class, mc.screen).parent);
        run("click 480 520");
        assertInstanceOf(ModsScreen.class, mc.screen);
    }

    @Test
    void galleryShowsCachedThumbnailsTitlesAndDates() throws IOException {
        ScreenshotGalleryScreen gallery = openOnThreeScreenshots();
        // Thumbnails load over several frames, so this waits until red shows at that framebuffer
        // spot and b's thumbnail is in the cache.
        waitFor(() -> (mc.gameRenderer.mainRenderTarget().colour.getRGB(2 * 400, 200) >> 16 & 0xFF) > 0xA0
            && file("config/screenshotplus/cache/b_thumb.jpg").exists());
        // The cached thumbnail of the 320-wide a.png keeps its width of 320.
        assertEquals(320, image("config/screenshotplus/cache/a_thumb.jpg").getWidth());
        assertTrue(shows("Red Base"));
        // The ISO timestamp is shown as a date and a time to the second, without the T and the
        // milliseconds.
        assertTrue(shows("2026-01-01 10:00:00"));
        // A screenshot with no timestamp shows Unknown Date.
        assertTrue(shows("Unknown Date"));
        ScreenshotData b = gallery.filteredScreenshots.get(1);
        // An untitled screenshot shows Screenshot-N, where N is its 1-based position in
        // allScreenshots. Here b is the second filtered entry.
        assertTrue(shows("Screenshot-" + (gallery.allScreenshots.indexOf(b) + 1)));
    }

    @Test
    void filterSearchFavouritesAndOrder() throws IOException {
        ScreenshotGalleryScreen gallery = openOnThreeScreenshots();
        assertEquals(List.of("c.jpg", "b.png", "a.png"), listed(gallery));
        Map<String, List<String>> byFilter = new HashMap<>();
        // Each click moves the filter to its next option; four rounds cover all four labels, and
        // the list shown under each is recorded.
        for (int i = 0; i < 4; i++) {
            run("click 65 35");
            for (String label : List.of("All", "World: Alpha", "World: Beta", "Server: Hypixel")) {
                if (shows(label)) byFilter.put(label, listed(gallery));
            }
        }
        assertEquals(Map.of("All", List.of("c.jpg", "b.png", "a.png"), "World: Alpha", List.of("a.png"),
            "World: Beta", List.of("b.png"), "Server: Hypixel", List.of("c.jpg")), byFilter);

        // Search matches the title "Red Base" without regard to case.
        run("click 300 35", "type red");
        assertEquals(List.of("a.png"), listed(gallery));
        // The three key 42 presses remove the three letters of "red"; "c.jp" then matches by file
        // name.
        run("key 42", "key 42", "key 42", "type c.jp");
        assertEquals(List.of("c.jpg"), listed(gallery));
        // After the search is cleared, the favourites toggle leaves only b.png, the one with
        // favorite true.
        run("key 42", "key 42", "key 42", "key 42", "click 700 35");
        assertEquals(List.of("b.png"), listed(gallery));
        // Turning favourites off and pressing the order button shows the oldest first.
        run("click 700 35", "click 830 35");
        assertEquals(List.of("a.png", "b.png", "c.jpg"), listed(gallery));
    }

    @Test
    void starTogglesTheFavouriteInTheMetadataFile() throws IOException {
        shot("a.png", 320, 180, 0xC83232);
        write("config/screenshotplus/metadata/a.json", "{\"world\": \"Alpha\"}");
        shot("n.png", 320, 180, 0x32C832);
        // n.png is newer, so a.png is the second card and the star at 302,71 is its own; it sets
        // favorite in a.json.
        run("key 18", "click 302 71");
        assertTrue(json("config/screenshotplus/metadata/a.json").get("favorite").getAsBoolean());
        run("click 302 71");
        assertFalse(json("config/screenshotplus/metadata/a.json").get("favorite").getAsBoolean());
        // No metadata yet: the star makes it, beside the screenshot
        run("click 147 71");
        assertTrue(json("screenshots/n.json").get("favorite").getAsBoolean());
    }

    @Test
    void rightClickMenuCopiesTpOpensTheFolderAndAsksToDelete() throws IOException {
        openOnThreeScreenshots();
        // Button 3 right-clicks the third card, a.png, whose coordinates go into /tp with two
        // decimals.
        run("click 400 100 3");
        assertTrue(shows("Copy /tp"));
        run("click 430 133");
        assertEquals("/tp 1.50 64.00 -3.00", mc.keyboardHandler.getClipboard());

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            run("click 400 100 3", "click 430 110");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("[OS] open " + file("screenshots").getPath()));

        run("click 400 100 3", "click 430 155");
        assertInstanceOf(ScreenshotConfirmDeleteScreen.class, mc.screen);
    }

    @Test
    void deleteConfirmationRemovesImageMetadataAndThumbnailAndCancelKeepsThem() throws IOException {
        ScreenshotGalleryScreen gallery = openOnThreeScreenshots();
        // Waits for the thumbnail so that its removal can be checked below.
        waitFor(() -> file("config/screenshotplus/cache/a_thumb.jpg").exists());
        // Cancel keeps the file and returns to the same gallery object.
        run("click 400 100 3", "click 430 155", "click 540 300");
        assertSame(gallery, mc.screen);
        assertTrue(file("screenshots/a.png").exists());

        // Confirm removes the image, its metadata and its cached thumbnail, and updates the
        // listing in the same gallery object.
        run("click 400 100 3", "click 430 155", "click 420 300");
        assertSame(gallery, mc.screen);
        assertFalse(file("screenshots/a.png").exists());
        assertFalse(file("config/screenshotplus/metadata/a.json").exists());
        assertFalse(file("config/screenshotplus/cache/a_thumb.jpg").exists());
        assertEquals(List.of("c.jpg", "b.png"), listed(gallery));
        assertFalse(shows("Red Base"));
    }

    @Test
    void settingsCycleResolutionAndFormatAndKeepThemInTheConfigFile() throws IOException {
        // One click moves the resolution from 0 to 1 (4K) and saves it to the config file at once.
        run("key 18", "click 925 35", "click 480 230");
        assertTrue(shows("Resolution: High Res (4K)"));
        assertEquals(1, json("config/screenshotplus.json").get("resolutionMode").getAsInt());
        // A second click reaches 2 (8K), and the format button switches PNG to JPEG.
        run("click 480 230", "click 480 275");
        assertTrue(shows("Resolution: Ultra Res (8K)"));
        assertTrue(shows("Format: JPEG"));

        // Reloading from disk shows that both values were stored.
        ScreenshotPlusConfig.load();
        assertEquals(2, ScreenshotPlusConfig.getInstance().resolutionMode);
        assertEquals("JPEG", ScreenshotPlusConfig.getInstance().exportFormat);
        run("key 41", "click 925 35");
        assertTrue(shows("Resolution: Ultra Res (8K)"));
        // A third resolution click wraps from 2 back to 0, and the format returns to PNG.
        run("click 480 230", "click 480 275");
        assertEquals(0, json("config/screenshotplus.json").get("resolutionMode").getAsInt());
        assertEquals("PNG", json("config/screenshotplus.json").get("exportFormat").getAsString());
    }
}
