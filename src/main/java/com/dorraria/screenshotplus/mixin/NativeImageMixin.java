/*
 * After NativeImage.writeToFile finishes, this post-processes ordinary PNG screenshots saved
 * directly inside a folder named screenshots. It can convert them to JPEG, and it writes the
 * metadata pending in ScreenshotState to a JSON file. Files written while a high-res capture is
 * running or saving are left untouched.
 */
package com.dorraria.screenshotplus.mixin;

import com.dorraria.screenshotplus.ScreenshotMetadata;
import com.dorraria.screenshotplus.ScreenshotPlusClient;
import com.dorraria.screenshotplus.ScreenshotState;
import com.dorraria.screenshotplus.config.ScreenshotPlusConfig;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NativeImage.class)
public class NativeImageMixin {

    @Inject(method = "writeToFile(Ljava/io/File;)V", at = @At("RETURN"), require = 0)
    private void onWriteToFileReturn(File file, CallbackInfo ci) {
        if (file == null || file.getParentFile() == null) return;

        // Skip files written by the high-res capture; only regular screenshots are handled here
        if (ScreenshotState.isInCapture || ScreenshotState.isSavingHighRes) return;

        if (!file.getParentFile().getName().equals("screenshots")) return;
        if (!file.getName().endsWith(".png")) return;

        try {
            ScreenshotPlusConfig config = ScreenshotPlusConfig.getInstance();
            // Strips the four-character .png suffix, so shot.png becomes shot, and that base name
            // is used for both the .jpg and the .json file.
            String name = file.getName().substring(0, file.getName().length() - 4);

            if ("JPEG".equalsIgnoreCase(config.exportFormat)) {
                File jpgFile = new File(file.getParentFile(), name + ".jpg");
                BufferedImage pngImg = ImageIO.read(file);
                // ImageIO returns null when it cannot decode the file, and in that case the PNG is
                // kept unconverted.
                if (pngImg != null) {
                    // TYPE_INT_RGB has no alpha channel, so drawing onto a white background turns
                    // transparent pixels white.
                    BufferedImage jpgImg = new BufferedImage(pngImg.getWidth(), pngImg.getHeight(), BufferedImage.TYPE_INT_RGB);
                    jpgImg.createGraphics().drawImage(pngImg, 0, 0, Color.WHITE, null);
                    ImageIO.write(jpgImg, "jpg", jpgFile);

                    // Remove the original PNG to enforce the selected extension
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            File runDir = Minecraft.getInstance().gameDirectory;
            File metaDir = new File(runDir, "config/screenshotplus/metadata");
            if (!metaDir.exists()) {
                metaDir.mkdirs();
            }
            File jsonFile = new File(metaDir, name + ".json");
            
            // The metadata is taken and cleared before the null check, so each pending record goes
            // to one screenshot only, and with nothing pending no JSON is written.
            ScreenshotMetadata metadata = ScreenshotState.pendingMetadata;
            ScreenshotState.pendingMetadata = null;
            if (metadata != null) {
                metadata.name = "Screenshot"; 
                metadata.originalQuality = "Normal";
                metadata.write(jsonFile);
            }
        } catch (Exception e) {
            // Failures are logged rather than thrown, so the screenshot write itself still returns
            // normally.
            ScreenshotPlusClient.LOGGER.error("Failed to process screenshot format/metadata", e);
        }
    }
}
