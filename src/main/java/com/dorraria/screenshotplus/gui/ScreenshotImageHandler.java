/*
 * Loads screenshot images into GPU textures off the client thread and caches their identifiers,
 * keyed by absolute path plus a "_full" or "_thumb" suffix. getOrLoad returns the cached
 * identifier, or null while nothing is ready; on a miss it stores a null placeholder and starts
 * decoding on a four-thread pool. Thumbnails come from a 320-pixel-wide JPEG cache on disk, which
 * is generated when absent. Full images are read with a few retries. The decoded image is uploaded
 * as a DynamicTexture on the client thread and its identifier replaces the placeholder. Every
 * access to the cache map synchronizes on the map, and eviction and clear() release the textures
 * they drop.
 */
package com.dorraria.screenshotplus.gui;

import com.dorraria.screenshotplus.ScreenshotPlusClient;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenshotImageHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ScreenshotPlusClient.MOD_ID);
    private static final java.util.concurrent.ExecutorService EXECUTOR = java.util.concurrent.Executors.newFixedThreadPool(4);

    /**
     * Records the last request time for each cache key. It is written on every getOrLoad call,
     * whether or not the key is already cached.
     */
    private static final Map<String, Long> REQUEST_TIMES = new java.util.concurrent.ConcurrentHashMap<>();

    // LRU cache of loaded texture identifiers
    private static final Map<String, Identifier> LOADED_TEXTURES = new LinkedHashMap<String, Identifier>(200, 0.75f, true) {
        // Access order is enabled, so each get() marks an entry as recently used. Once a put takes
        // the size above 200, the least recently used entry is dropped, and a texture it already
        // registered is released through the client thread's task queue.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Identifier> eldest) {
            if (size() > 200) {
                Identifier id = eldest.getValue();
                if (id != null) {
                    // Release on client thread
                    Minecraft.getInstance().execute(() -> {
                        Minecraft.getInstance().getTextureManager().release(id);
                    });
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Returns null both while a load is pending and after a failure, so calling again later yields
     * the identifier once the upload has finished. For example, "/shots/a.png" with fullSize false
     * uses the key "/shots/a.png_thumb".
     */
    public static Identifier getOrLoad(File file, boolean fullSize) {
        String key = file.getAbsolutePath() + (fullSize ? "_full" : "_thumb");
        REQUEST_TIMES.put(key, System.currentTimeMillis());

        synchronized (LOADED_TEXTURES) {
            // A null placeholder also counts as present here, so a second caller during a pending
            // load gets null and does not start a duplicate load.
            if (LOADED_TEXTURES.containsKey(key)) {
                return LOADED_TEXTURES.get(key);
            }
            LOADED_TEXTURES.put(key, null); // Placeholder to prevent duplicate loads
        }

        CompletableFuture.supplyAsync(() -> {
            try {
                File targetFile = file;
                // When the file is missing, the same base name is tried as .jpg, then as .png. For
                // example, a missing "a.webp" falls back to "a.jpg", then to "a.png", and the load
                // returns null if neither exists.
                if (!targetFile.exists()) {
                    String name = targetFile.getName();
                    int dotIndex = name.lastIndexOf('.');
                    String base = dotIndex > 0 ? name.substring(0, dotIndex) : name;
                    File jpgFile = new File(targetFile.getParentFile(), base + ".jpg");
                    File pngFile = new File(targetFile.getParentFile(), base + ".png");
                    if (jpgFile.exists()) targetFile = jpgFile;
                    else if (pngFile.exists()) targetFile = pngFile;
                    else return null;
                }

                if (!fullSize) {
                    File cacheDir = new File(Minecraft.getInstance().gameDirectory, "config/screenshotplus/cache");
                    if (!cacheDir.exists()) cacheDir.mkdirs();

                    String targetName = targetFile.getName();
                    int dotIndex = targetName.lastIndexOf('.');
                    String base = dotIndex > 0 ? targetName.substring(0, dotIndex) : targetName;
                    File cacheThumb = new File(cacheDir, base + "_thumb.jpg");

                    // An empty or unreadable cached thumbnail falls through and is regenerated
                    // from the source image.
                    if (cacheThumb.exists() && cacheThumb.length() > 0) {
                        try {
                            BufferedImage thumbImage = ImageIO.read(cacheThumb);
                            if (thumbImage != null) return bufferedImageToNativeImage(thumbImage);
                        } catch (Exception ignored) {}
                    }

                    try {
                        BufferedImage original = ImageIO.read(targetFile);
                        if (original != null) {
                            int targetW = 320;
                            // Keeps the aspect ratio at a fixed width of 320. A 1920x1080 source
                            // gives 320*1080/1920 = 180, and the result is at least 1 so that very
                            // wide images still get a valid height.
                            int targetH = Math.max(1, (targetW * original.getHeight()) / original.getWidth());
                            BufferedImage thumb = new BufferedImage(targetW, targetH, BufferedImage.TYPE_INT_RGB);
                            Graphics2D g2d = thumb.createGraphics();
                            g2d.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                            g2d.drawImage(original, 0, 0, targetW, targetH, null);
                            g2d.dispose();
                            // The thumbnail is written as an RGB JPEG, so later loads can read the
                            // small cached file instead of the full screenshot.
                            ImageIO.write(thumb, "jpg", cacheThumb);
                            return bufferedImageToNativeImage(thumb);
                        }
                    } catch (Exception e) {
                        LOGGER.error("Failed to generate fast thumbnail for {}", targetFile.getName(), e);
                    }
                }

                // When thumbnail generation fails, control falls through to here, and the full
                // image is loaded even for a thumbnail request.
                String fileNameLower = targetFile.getName().toLowerCase(Locale.ROOT);
                boolean isJpg = fileNameLower.endsWith(".jpg") || fileNameLower.endsWith(".jpeg");
                NativeImage image = null;

                // Retry a few times in case the file is still being written
                for (int i = 0; i < 5; i++) {
                    // Up to five attempts are made, 50 ms apart, so there is about 250 ms of
                    // waiting in total. A zero-length file is skipped rather than parsed, and
                    // JPEGs go through ImageIO while other files go through NativeImage.read.
                    if (targetFile.exists() && targetFile.length() > 0) {
                        try {
                            if (isJpg) {
                                BufferedImage buffered = ImageIO.read(targetFile);
                                if (buffered != null) {
                                    image = bufferedImageToNativeImage(buffered);
                                    if (image != null) return image;
                                }
                            } else {
                                try (FileInputStream fis = new FileInputStream(targetFile)) {
                                    image = NativeImage.read(fis);
                                }
                                if (image != null) return image;
                            }
                        } catch (Exception ignored) {}
                    }
                    
                    try { Thread.sleep(50); } catch (InterruptedException ignored) {}
                }
                return image;
            } catch (Exception e) {
                LOGGER.error("Failed to load screenshot texture: {}", file, e);
                return null;
            }
        }, EXECUTOR).thenAccept(image -> {
            if (image != null) {
                Minecraft.getInstance().execute(() -> {
                    try {
                        Minecraft client = Minecraft.getInstance();
                        DynamicTexture texture = new DynamicTexture(() -> ScreenshotPlusClient.MOD_ID, image);
                        texture.upload();
                        
                        // Derives the texture path from the lower-cased name, with characters
                        // outside [a-z0-9_.-] removed. For example, "My Shot (1).png" becomes
                        // "screenshot_thumb_myshot1.png".
                        String cleanName = file.getName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "");
                        String path = (fullSize ? "screenshot_full_" : "screenshot_thumb_") + cleanName;
                        Identifier id = Identifier.fromNamespaceAndPath(ScreenshotPlusClient.MOD_ID, path);
                        
                        client.getTextureManager().register(id, texture);
                        
                        synchronized(LOADED_TEXTURES) {
                            LOADED_TEXTURES.put(key, id);
                        }
                    } catch (Exception e) {
                        LOGGER.error("Error creating screenshot texture!", e);
                        // The placeholder is removed only while it is still null, so a failed
                        // upload can be retried by a later call.
                        synchronized(LOADED_TEXTURES) {
                            if (LOADED_TEXTURES.get(key) == null) LOADED_TEXTURES.remove(key);
                        }
                    }
                });
            } else {
                // Remove the null placeholder if loading failed so it can be retried
                synchronized(LOADED_TEXTURES) {
                    // This branch runs on the executor thread.
                    if (LOADED_TEXTURES.get(key) == null) LOADED_TEXTURES.remove(key);
                }
            }
        });

        return null;
    }

    /**
     * Releases every registered texture and empties the cache, so the next getOrLoad call reloads
     * from disk. A load still in flight will add its key again when its upload finishes.
     */
    public static void clear() {
        Minecraft client = Minecraft.getInstance();
        synchronized(LOADED_TEXTURES) {
            for (Identifier id : LOADED_TEXTURES.values()) {
                if (id != null) {
                    client.getTextureManager().release(id);
                }
            }
            LOADED_TEXTURES.clear();
        }
    }

    /**
     * Always requests the full-size variant. The result is discarded, because the call only starts
     * or refreshes the cache entry.
     */
    public static void preload(File file) {
        if (file != null) {
            getOrLoad(file, true);
        }
    }

    /**
     * Copies the pixels row by row into a new RGBA NativeImage. The alpha byte of each pixel is
     * forced to 0xFF, so the texture is fully opaque whatever alpha the source had.
     */
    private static NativeImage bufferedImageToNativeImage(BufferedImage buffered) {
        int width = buffered.getWidth();
        int height = buffered.getHeight();
        NativeImage nativeImage = new NativeImage(NativeImage.Format.RGBA, width, height, false);
        int[] pixels = new int[width * height];
        buffered.getRGB(0, 0, width, height, pixels, 0, width);
        for (int y = 0; y < height; y++) {
            int rowOffset = y * width;
            for (int x = 0; x < width; x++) {
                nativeImage.setPixel(x, y, pixels[rowOffset + x] | 0xFF000000);
            }
        }
        return nativeImage;
    }

    /**
     * Converts width and height into the opposite corner (x + width, y + height) before drawing.
     */
    public static void drawTexture(GuiGraphicsExtractor graphics, Identifier texture, int x, int y, int width, int height) {
        // Draws the whole texture (UV 0..1) into the given rectangle
        graphics.blit(texture, x, y, x + width, y + height, 0.0f, 1.0f, 0.0f, 1.0f);
    }
}
