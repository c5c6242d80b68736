// Stand-in for Minecraft's Screenshot (the host game is not served by any registry): F2 writes
// screenshots/<yyyy-MM-dd_HH.mm.ss>.png from the main render target and reports it in chat.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

public class Screenshot {
    public static void grab(File gameDirectory, RenderTarget target, Consumer<Component> messageConsumer) {
        takeScreenshot(target, image -> {
            File dir = new File(gameDirectory, "screenshots");
            dir.mkdirs();
            File file = getFile(dir);
            try {
                image.writeToFile(file);
                Component name = Component.literal(file.getName()).withStyle(ChatFormatting.UNDERLINE)
                    .withStyle(s -> s.withClickEvent(new ClickEvent.OpenFile(file.getAbsoluteFile().toPath())));
                messageConsumer.accept(Component.translatable("screenshot.success", name));
            } catch (IOException e) {
                messageConsumer.accept(Component.translatable("screenshot.failure", e.getMessage()));
            } finally {
                image.close();
            }
        });
    }

    private static File getFile(File dir) {
        String name = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss"));
        for (int i = 1; ; i++) {
            File file = new File(dir, name + (i == 1 ? "" : "_" + i) + ".png");
            if (!file.exists()) return file;
        }
    }

    /** Hands a copy of the target's pixels, at the target's size, to the callback at once. */
    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> callback) {
        BufferedImage copy = new BufferedImage(target.width, target.height, BufferedImage.TYPE_INT_ARGB);
        copy.createGraphics().drawImage(target.colour, 0, 0, null);
        callback.accept(NativeImage.of(copy));
    }
}
