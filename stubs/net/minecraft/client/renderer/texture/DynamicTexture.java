// Stand-in for Minecraft's DynamicTexture (the host game is not served by any registry):
// the texture is its NativeImage; nothing goes to a GPU.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture {
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
    }

    public void upload() {
    }

    public NativeImage getPixels() {
        return pixels;
    }
}
