/*
 * Tests the single-screenshot viewer opened from the gallery: metadata display, copying
 * coordinates, the F3 lines, zoom and reset, stepping between images, copying the picture to the
 * system clipboard, renaming and cropping. Positions are in GUI units. rgb doubles them to read
 * the 1920x1080 framebuffer at GUI scale 2, and redAt checks for the red of the 0xC83232 fixture.
 */
package com.dorraria.screenshotplus;

import com.dorraria.screenshotplus.gui.ScreenshotGalleryScreen;
import com.dorraria.screenshotplus.gui.ScreenshotViewerScreen;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ViewerTest extends GameTestBase {

    private static int rgb(int guiX, int guiY) {
        // GUI coordinates times 2 give framebuffer pixels; alpha is masked off.
        return mc.gameRenderer.mainRenderTarget().colour.getRGB(guiX * 2, guiY * 2) & 0xFFFFFF;
    }

    private static boolean redAt(int guiX, int guiY) {
        int rgb = rgb(guiX, guiY);
        // Red above 0xA0 with blue below 0x60 matches 0xC83232 but not the 0x3232C8 of b.jpg.
        return (rgb >> 16 & 0xFF) > 0xA0 && (rgb & 0xFF) < 0x60;
    }

    @Test
    void viewerStepsZoomsResetsCopiesCoordinatesAndShowsQualityAndF3() throws IOException {
        shot("a.png", 320, 180, 0xC83232);
        write("config/screenshotplus/metadata/a.json",
            "{\"x\": 1.5, \"y\": 64, \"z\": -3, \"f3Left\": [\"L1\"], \"f3Right\": [\"R1\"], \"originalQuality\": \"4k\"}");
        shot("b.jpg", 160, 90, 0x3232C8);
        run("key 18");
        ScreenshotGalleryScreen gallery = (ScreenshotGalleryScreen) mc.screen;
        // a.png is older, so it is the second card.
        run("click 245 100");
        assertInstanceOf(ScreenshotViewerScreen.class, mc.screen);
        // The quality comes from originalQuality and the format from the image type. The b.jpg
        // case below, which has no metadata, shows Normal.
        assertTrue(shows("4k(png)"));
        // Coordinates are shown signed with three decimals.
        assertTrue(shows("X:+1.500 Y:+64.000 Z:-3.000"));
        assertTrue(shows("Mouse Wheel: Zoom • Left Click + Drag: Pan • Right Click: Reset Zoom • F3: Advanced Mode"));
        run("click 395 15");
        // The copy button gives the same signed values without the axis labels.
        assertEquals("+1.500 +64.000 -3.000", mc.keyboardHandler.getClipboard());
        run("key 60");
        assertTrue(shows("L1") && shows("R1"));
        run("key 60");
        assertFalse(shows("L1"));

        // Once loaded, the image shows red at the centre, while x 5 lies outside the fitted
        // picture.
        waitFor(() -> redAt(480, 270));
        assertFalse(redAt(5, 150));
        // Two scroll steps zoom in until the picture reaches x 5; a button 3 click resets the
        // zoom, so it leaves that spot again.
        run("scroll 480 270 1", "scroll 480 270 1");
        waitFor(() -> redAt(5, 150));
        run("click 480 270 3");
        waitFor(() -> !redAt(5, 150));

        // key 80 and the left arrow go to b.jpg; key 79 and the right arrow come back to a.png.
        run("key 80");
        assertTrue(shows("Normal(jpeg)"));
        run("key 79");
        assertTrue(shows("4k(png)"));
        run("click 20 270");
        assertTrue(shows("Normal(jpeg)"));
        run("click 940 270");
        assertTrue(shows("4k(png)"));
        run("key 41");
        // Closing the viewer returns the same gallery object.
        assertSame(gallery, mc.screen);
    }

    @Test
    void copyImageAndCtrlCPutThePictureOnTheSystemClipboard() throws Exception {
        shot("a.png", 320, 180, 0xC83232);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        run("key 18", "click 90 100");
        // Text goes on the clipboard first, so an image flavor there can only come from the
        // viewer.
        clipboard.setContents(new StringSelection("none"), null);
        run("click 297 15");
        assertEquals(320, ((BufferedImage) clipboard.getData(DataFlavor.imageFlavor)).getWidth());
        clipboard.setContents(new StringSelection("none"), null);
        // The second route, key 6 with modifier 0x40, which is the Ctrl+C of the test name; the
        // colour at 10,10 proves it is the same picture.
        run("key 6 0x40");
        assertEquals(0xC83232, ((BufferedImage) clipboard.getData(DataFlavor.imageFlavor)).getRGB(10, 10) & 0xFFFFFF);
    }

    @Test
    void renameMovesTheFileOrWritesTheTitleAndLeavesAnEmptyOrTakenName() throws IOException {
        shot("a.png", 320, 180, 0xC83232);
        write("config/screenshotplus/metadata/a.json", "{\"name\": \"Screenshot\", \"world\": \"Alpha\"}");
        shot("b.png", 320, 180, 0x32C832);
        // Confirming "sunset" moves both the image and its metadata, keeps the metadata contents,
        // and returns to the gallery.
        run("key 18", "click 245 100", "click 482 15", "key 42", "type sunset", "key 40");
        assertInstanceOf(ScreenshotGalleryScreen.class, mc.screen);
        assertFalse(file("screenshots/a.png").exists());
        assertFalse(file("config/screenshotplus/metadata/a.json").exists());
        assertTrue(file("screenshots/sunset.png").exists());
        assertEquals("Alpha", json("config/screenshotplus/metadata/sunset.json").get("world").getAsString());

        // This time the title is edited instead of the file name. Ten deletions clear the field,
        // and the new title is written to the metadata's name and shown.
        run("click 245 100", "click 482 15", "click 480 240", "click 480 270");
        for (int i = 0; i < 10; i++) run("key 42");
        run("type Night Sky", "click 425 300");
        assertEquals("Night Sky", json("config/screenshotplus/metadata/sunset.json").get("name").getAsString());
        assertTrue(shows("Night Sky"));

        run("click 245 100", "click 482 15");
        // Six deletions empty "sunset"; confirming an empty name keeps the viewer open.
        for (int i = 0; i < 6; i++) run("key 42");
        run("key 40");
        assertInstanceOf(ScreenshotViewerScreen.class, mc.screen);
        // "b" is already taken by b.png, so the rename is refused: sunset.png stays, and b.png
        // keeps its green.
        run("click 482 15", "key 42", "key 42", "key 42", "key 42", "key 42", "key 42", "type b", "key 40");
        assertInstanceOf(ScreenshotViewerScreen.class, mc.screen);
        assertTrue(file("screenshots/sunset.png").exists());
        assertEquals(0x32C832, image("screenshots/b.png").getRGB(0, 0) & 0xFFFFFF);
    }

    @Test
    void cropResizesAndMovesTheBoxWithinTheImageThenCopiesOrReplaces() throws IOException {
        // Red holds x and green holds y, so the colour of a copy's corner tells where the crop
        // began.
        BufferedImage gradient = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 180; y++) {
            for (int x = 0; x < 320; x++) gradient.setRGB(x, y, x << 16 | y << 8);
        }
        ImageIO.write(gradient, "png", file("screenshots/a.png"));
        write("config/screenshotplus/metadata/a.json", "{\"world\": \"Alpha\"}");
        // The image shows at 71,40 817x460; the box starts at 234,132 490x276
        run("key 18", "click 90 100", "click 537 15", "drag 724 270 624 270", "drag 429 270 2000 2000",
            "click 450 520", "click 535 520");
        assertInstanceOf(ScreenshotGalleryScreen.class, mc.screen);
        BufferedImage copy = image("screenshots/a_copy1.png");
        // 390 GUI units × 320/817 ≈ 152.8, cut to 152; 276 × 180/460 = 108.
        assertEquals(152, copy.getWidth());
        assertEquals(108, copy.getHeight());
        // 72 + 108 = 180, the image height, so the box sits against the bottom-right corner.
        assertEquals(167 << 16 | 72 << 8, copy.getRGB(0, 0) & 0xFFFFFF, "box held in the image's corner");
        // The copy gets its own metadata with the source's contents.
        assertEquals("Alpha", json("config/screenshotplus/metadata/a_copy1.json").get("world").getAsString());

        // a.png's card, second, shows its thumbnail from the cache: black at the corner, not the grey placeholder
        waitFor(() -> rgb(181, 65) < 0x101010);
        // Crop again from the full box, this time replacing a.png in place.
        run("click 245 100", "click 537 15", "click 450 520", "click 415 520");
        // 490 × 320/817 ≈ 191.9 gives 191; 276 × 180/460 gives 108.
        assertEquals(191, image("screenshots/a.png").getWidth());
        assertEquals(108, image("screenshots/a.png").getHeight());
        // Its card, first now, shows the cropped picture (63, 36, 0 at the corner), not the old cached thumbnail
        waitFor(() -> rgb(26, 65) > 0x300000 && (rgb(26, 65) & 0xFF) < 0x10);
    }
}
