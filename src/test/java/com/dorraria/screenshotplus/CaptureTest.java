package com.dorraria.screenshotplus;

import com.dorraria.screenshotplus.gui.ScreenshotGalleryScreen;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CaptureTest extends GameTestBase {

    /**
     * Sorted because listFiles gives no fixed order.
     */
    private static List<String> names(String dir) {
        return Arrays.stream(file(dir).listFiles()).map(File::getName).sorted().toList();
    }

    @Test
    void keyOInGameOpensTheGalleryListingTheScreenshots() throws IOException {
        // shot makes each file one second newer than the last, so b.jpg is newer and must come
        // first, showing that the gallery lists the newest first.
        shot("a.png", 320, 180, 0xC83232);
        shot("b.jpg", 160, 90, 0x3232C8);
        run("key 18");
        ScreenshotGalleryScreen gallery = assertInstanceOf(ScreenshotGalleryScreen.class, mc.screen);
        assertEquals(List.of("b.jpg", "a.png"), gallery.filteredScreenshots.stream().map(d -> d.imageFile.getName()).toList());
    }

    @Test
    void f2AtDefaultWritesTheVanillaScreenshotWithMetadataAndJpegWhenChosen() throws IOException {
        run("join world Alpha", "tp 10 64 -5", "key 60", "key 59");
        String png = names("screenshots").get(0);
        assertTrue(png.endsWith(".png"));
        // The metadata file takes the image's base name with .json in place of the extension.
        JsonObject meta = json("config/screenshotplus/metadata/" + png.replace(".png", ".json"));
        assertEquals("Alpha", meta.get("world").getAsString());
        assertEquals(10, meta.get("x").getAsDouble());
        assertEquals(-5, meta.get("z").getAsDouble());
        assertEquals("Normal", meta.get("originalQuality").getAsString());
        // The overlay was open at the shot, so its lines were saved, and the XYZ line matches the
        // teleport target.
        assertTrue(meta.get("f3Left").toString().contains("XYZ: 10.000 / 64.00000 / -5.000"));
        assertTrue(meta.get("f3Right").toString().contains("Display: 1920x1080"));

        // JPEG chosen in the settings, F3 closed, on a server
        run("key 18", "click 920 35", "click 480 275", "key 41", "key 41", "key 60", "join server Hypixel", "key 59");
        // Two files: the earlier PNG and the new JPEG; the JPEG is picked by its extension, since
        // the sorted order depends on the generated names.
        List<String> shots = names("screenshots");
        assertEquals(2, shots.size());
        String jpg = shots.stream().filter(n -> n.endsWith(".jpg")).findFirst().orElseThrow();
        meta = json("config/screenshotplus/metadata/" + jpg.replace(".jpg", ".json"));
        assertEquals("Hypixel", meta.get("server").getAsString());
        // On a server no world key is written, and with F3 closed there is no f3Left either, so
        // get returns null.
        assertNull(meta.get("world"));
        assertNull(meta.get("f3Left"));
    }

    @Test
    void f2At4kCapturesWithoutTheHudAndRestoresTheWindow() throws IOException {
        // The settings clicks cycle the resolution once, to 4K (the settings test in GalleryTest
        // shows the same clicks), and the two key 41 presses close the screens before the shot.
        run("join world Alpha", "key 18", "click 920 35", "click 480 230", "key 41", "key 41", "key 59", "frames 10");
        // The 4K capture completes over later frames, so the test waits for the metadata file
        // before checking anything.
        waitFor(() -> file("config/screenshotplus/metadata").list().length == 1);
        String png = names("screenshots").get(0);
        String base = png.replace(".png", "");
        BufferedImage capture = image("screenshots/" + png);
        assertEquals(3840, capture.getWidth());
        assertEquals(2160, capture.getHeight());
        // A bright green channel near the bottom edge, where the hotbar is drawn in a normal
        // frame, shows the HUD was left out of the capture.
        assertTrue((capture.getRGB(1920, 2150) >> 8 & 0xFF) > 0x80, "ground, no hotbar, in the capture");
        assertEquals("4k", json("config/screenshotplus/metadata/" + base + ".json").get("originalQuality").getAsString());
        assertTrue(file("config/screenshotplus/cache/" + base + "_thumb.jpg").exists());
        assertTrue(mc.gui.hud.getChat().messages.get(0).getString().contains(png));

        // After the capture, the HUD is visible again, the window is back to 1920 wide, the
        // GUI-scaled width is 960 (1920 / 2), and the main target is 1920 wide with the hotbar
        // drawn at the bottom.
        assertFalse(mc.gui.hud.isHidden());
        assertEquals(1920, mc.getWindow().getWidth());
        assertEquals(960, mc.getWindow().getGuiScaledWidth());
        assertEquals(1920, mc.gameRenderer.mainRenderTarget().width);
        assertEquals(0xFF3C3C3C, mc.gameRenderer.mainRenderTarget().colour.getRGB(960, 1060), "hotbar back");
    }

    @Test
    void f2At4kWithJpegChosenKeepsOnlyTheJpeg() throws IOException {
        // F2 with the gallery open
        run("join server Hypixel", "key 18", "click 925 35", "click 480 230", "click 480 275", "key 41", "key 59", "frames 10");
        waitFor(() -> file("config/screenshotplus/metadata").list().length == 1);
        List<String> shots = names("screenshots");
        // Only one file remains with JPEG chosen at 4K, and no PNG is left beside it.
        assertEquals(1, shots.size());
        assertTrue(shots.get(0).endsWith(".jpg"));
        assertTrue(mc.gui.hud.getChat().messages.get(0).getString().contains(shots.get(0)), "the chat link names the JPEG");
        BufferedImage capture = image("screenshots/" + shots.get(0));
        assertEquals(3840, capture.getWidth());
        // A low blue value at this spot shows that the gallery's search box was drawn into the
        // capture.
        assertTrue((capture.getRGB(750, 68) & 0xFF) < 0x50, "the gallery's search box at GUI scale 2");
        JsonObject meta = json("config/screenshotplus/metadata/" + shots.get(0).replace(".jpg", ".json"));
        assertEquals("Hypixel", meta.get("server").getAsString());
        assertEquals("4k", meta.get("originalQuality").getAsString());
    }
}
