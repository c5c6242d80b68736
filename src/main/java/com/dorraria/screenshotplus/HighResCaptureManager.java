/*
 * Renders a screenshot at 3840x2160 or 7680x4320 by enlarging the main render target and both
 * renderers, then saves it and restores the window size. beginCapture hides the HUD and resizes
 * everything. onPostRender counts frames and calls captureHighRes once the delay is reached; that
 * method saves the PNG and sets isRestoring so restoreResolution can be run on a later frame.
 * Saving then moves to processThumbnailAndMetadata, which posts a chat link on the client thread
 * and runs JPEG conversion, a 320x180 thumbnail and the JSON sidecar on a background task. All
 * progress is shared through static fields of ScreenshotState.
 */
package com.dorraria.screenshotplus;

import com.dorraria.screenshotplus.config.ScreenshotPlusConfig;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

public class HighResCaptureManager {

    /**
     * Number of post-render calls counted after beginCapture before the image is grabbed; because
     * captureFrame is reset to 0, the grab happens on the fourth call.
     */
    private static final int CAPTURE_DELAY = 4;

    /**
     * Mode 2 selects 7680 wide and any other resolutionMode value gives 3840; this must agree with
     * getTargetHeight so the pair stays 16:9.
     */
    public static int getTargetWidth() {
        return ScreenshotPlusConfig.getInstance().resolutionMode == 2 ? 7680 : 3840;
    }

    public static int getTargetHeight() {
        return ScreenshotPlusConfig.getInstance().resolutionMode == 2 ? 4320 : 2160;
    }

    /**
     * Returns null while the game renderer is not yet available; every caller here skips its
     * resize or capture in that case.
     */
    public static RenderTarget getMainRenderTarget(Minecraft client) {
        if (client.gameRenderer != null) {
            return client.gameRenderer.mainRenderTarget();
        }
        return null;
    }

    public static void beginCapture(Minecraft client) {
        ScreenshotState.isInCapture = true;

        // Hide HUD for capture
        if (client.gui != null && client.gui.hud != null) {
            // Saves the HUD visibility from before the capture so restoreResolution toggles it
            // back only when it differs; a HUD the player had already hidden stays hidden.
            ScreenshotState.previousHudHidden = client.gui.hud.isHidden();
            if (!ScreenshotState.previousHudHidden) {
                client.gui.hud.toggle();
            }
        }

        // The counter starts at 0, and onPostRender increments it before comparing, so the grab
        // waits CAPTURE_DELAY rendered frames after the resize.
        ScreenshotState.captureFrame = 0;

        int targetW = getTargetWidth();
        int targetH = getTargetHeight();

        // Resize RenderTargets
        RenderTarget target = getMainRenderTarget(client);
        if (target != null) {
            // All three resizes use the same target size so the renderers draw into a buffer of
            // matching dimensions.
            target.resize(targetW, targetH);
        }

        if (client.levelRenderer != null) {
            client.levelRenderer.resize(targetW, targetH);
        }

        if (client.gameRenderer != null) {
            client.gameRenderer.resize(targetW, targetH);
        }

        ScreenshotPlusClient.LOGGER.info("High-res capture started: {}x{}", targetW, targetH);
    }

    public static void onPostRender(Minecraft client) {
        // Outside a capture, including after captureHighRes has set captureFrame to -1, this hook
        // does nothing.
        if (!ScreenshotState.isInCapture) {
            return;
        }

        ScreenshotState.captureFrame++;

        // Wait a few frames after resizing before grabbing the screenshot
        if (ScreenshotState.captureFrame >= CAPTURE_DELAY) {
            captureHighRes(client);
        }
    }

    private static void captureHighRes(Minecraft client) {
        // Copied into a local because restoreResolution clears the static field; the chat message
        // still reaches the consumer that was set for this capture.
        Consumer<Component> messageConsumer = ScreenshotState.captureMessageConsumer;
        
        File screenshotsDir = new File(client.gameDirectory, "screenshots");
        if (!screenshotsDir.exists()) {
            screenshotsDir.mkdirs();
        }
        // A timestamp to the second, used as the base name for the PNG and later for the JPEG,
        // thumbnail and metadata files.
        String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss"));
        File pngFile = new File(screenshotsDir, timestamp + ".png");

        RenderTarget target = getMainRenderTarget(client);
        if (target != null) {
            try {
                // The image given to this callback is written as a PNG first; the JPEG, if
                // configured, is produced afterwards from that PNG file.
                Screenshot.takeScreenshot(target, img -> {
                    if (img != null) {
                        try {
                            img.writeToFile(pngFile);
                            ScreenshotPlusClient.LOGGER.info("Successfully wrote high-res PNG to {}", pngFile.getAbsolutePath());
                            
                            processThumbnailAndMetadata(client, pngFile, timestamp, messageConsumer);
                            
                        } catch (Exception e) {
                            ScreenshotPlusClient.LOGGER.error("Failed writing PNG", e);
                        }
                    }
                });
            } catch (Exception e) {
                ScreenshotPlusClient.LOGGER.error("Error capturing high-res screenshot", e);
            }
        }

        // Flag restoration for a later frame
        ScreenshotState.isInCapture = false;
        // Clearing isInCapture stops onPostRender from capturing again, so this method runs once
        // per capture, and isRestoring marks that restoreResolution is still due.
        ScreenshotState.isRestoring = true;
        ScreenshotState.captureFrame = -1;
    }

    /**
     * Uses the window's current pixel size, not a saved value, as the size to return every render
     * target to.
     */
    public static void restoreResolution(Minecraft client) {
        // Re-show HUD
        if (client.gui != null && client.gui.hud != null) {
            if (client.gui.hud.isHidden() != ScreenshotState.previousHudHidden) {
                client.gui.hud.toggle();
            }
        }

        // Dropping the consumer means the next capture posts to the chat HUD unless a new consumer
        // is set first.
        ScreenshotState.captureMessageConsumer = null;

        int normalW = client.getWindow().getWidth();
        int normalH = client.getWindow().getHeight();

        RenderTarget target = getMainRenderTarget(client);
        if (target != null) target.resize(normalW, normalH);

        if (client.levelRenderer != null) {
            client.levelRenderer.resize(normalW, normalH);
        }
        if (client.gameRenderer != null) {
            client.gameRenderer.resize(normalW, normalH);
        }

        ScreenshotPlusClient.LOGGER.info("High-res capture cleanly restored to {}x{}", normalW, normalH);
    }

    private static void processThumbnailAndMetadata(Minecraft client, File pngFile, String timestamp, Consumer<Component> messageConsumer) {
        File screenshotsDir = pngFile.getParentFile();
        // Chosen from the config before conversion runs, so the chat link names the .jpg whenever
        // JPEG export is selected.
        File linkFile = "JPEG".equalsIgnoreCase(ScreenshotPlusConfig.getInstance().exportFormat) ? new File(screenshotsDir, timestamp + ".jpg") : pngFile;

        // Chat success message with a link to the file
        client.execute(() -> {
            try {
                Component link = Component.literal(linkFile.getName())
                    .withStyle(ChatFormatting.UNDERLINE)
                    .withStyle(s -> s.withClickEvent(new ClickEvent.OpenFile(linkFile.toPath())));

                Component msg = Component.translatable("screenshot.success", link);
                if (messageConsumer != null) {
                    messageConsumer.accept(msg);
                } else if (client.gui != null && client.gui.hud != null && client.gui.hud.getChat() != null) {
                    client.gui.hud.getChat().addClientSystemMessage(msg);
                }
            } catch (Exception e) {
                ScreenshotPlusClient.LOGGER.error("Error sending screenshot chat message", e);
            }
        });

        // Stays true until the background task's finally block runs, whether the task succeeded or
        // threw.
        ScreenshotState.isSavingHighRes = true;

        CompletableFuture.runAsync(() -> {
            try {
                File finalFile = pngFile;

                // JPEG Conversion if configured
                if ("JPEG".equalsIgnoreCase(ScreenshotPlusConfig.getInstance().exportFormat)) {
                    File jpgFile = new File(screenshotsDir, timestamp + ".jpg");
                    try {
                        BufferedImage pngImg = ImageIO.read(pngFile);
                        if (pngImg != null) {
                            BufferedImage jpgImg = new BufferedImage(pngImg.getWidth(), pngImg.getHeight(), BufferedImage.TYPE_INT_RGB);
                            // TYPE_INT_RGB has no alpha channel, so drawing with a white
                            // background fills transparent PNG pixels with white.
                            jpgImg.createGraphics().drawImage(pngImg, 0, 0, Color.WHITE, null);
                            // ImageIO.write returns false when no writer handles the format. Only
                            // on true is the PNG removed and the JPEG used for the rest of the
                            // task; on any failure finalFile stays the PNG.
                            if (ImageIO.write(jpgImg, "jpg", jpgFile)) {
                                if (pngFile.exists()) {
                                    pngFile.delete();
                                }
                                finalFile = jpgFile;
                            }
                        }
                    } catch (Exception e) {
                        ScreenshotPlusClient.LOGGER.error("JPEG conversion failed, falling back to PNG export", e);
                    }
                }

                // Create cache dirs & thumbnails
                File cacheDir = new File(client.gameDirectory, "config/screenshotplus/cache");
                if (!cacheDir.exists()) cacheDir.mkdirs();
                
                String baseName = finalFile.getName();
                int extIdx = baseName.lastIndexOf('.');
                // Strips the extension: for shot.jpg, baseName becomes shot, which gives
                // shot_thumb.jpg and shot.json. Requiring extIdx > 0 keeps a name that starts with
                // a dot whole.
                if (extIdx > 0) baseName = baseName.substring(0, extIdx);
                
                File thumbFile = new File(cacheDir, baseName + "_thumb.jpg");
                try {
                    BufferedImage finalImg = ImageIO.read(finalFile);
                    if (finalImg != null) {
                        // Scaled to a fixed 320x180, which matches the 16:9 shape of both target
                        // sizes.
                        BufferedImage thumbImg = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
                        thumbImg.createGraphics().drawImage(finalImg, 0, 0, 320, 180, null);
                        ImageIO.write(thumbImg, "jpg", thumbFile);
                    }
                } catch (Exception e) {
                    ScreenshotPlusClient.LOGGER.error("Failed creating thumbnail", e);
                }

                // Write sidecar JSON metadata
                File metaDir = new File(client.gameDirectory, "config/screenshotplus/metadata");
                if (!metaDir.exists()) metaDir.mkdirs();
                File jsonFile = new File(metaDir, baseName + ".json");
                
                if (ScreenshotState.pendingMetadata != null) {
                    // Quality is read from the config when this task runs: mode 2 records 8k and
                    // anything else 4k. The metadata is then cleared so it is written for one
                    // capture only.
                    ScreenshotState.pendingMetadata.originalQuality = ScreenshotPlusConfig.getInstance().resolutionMode == 2 ? "8k" : "4k";
                    ScreenshotState.pendingMetadata.write(jsonFile);
                    ScreenshotState.pendingMetadata = null; // Clear state
                }
            } catch (Exception e) {
                ScreenshotPlusClient.LOGGER.error("Failed processing metadata", e);
            } finally {
                ScreenshotState.isSavingHighRes = false;
            }
        });
    }
}
