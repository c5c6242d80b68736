// Stand-in for Minecraft's TextureManager (the host game is not served by any registry).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    public DynamicTexture getTexture(Identifier id) {
        return textures.get(id);
    }

    /**
     * Here the entry is only forgotten, while the game also closes the texture it removes.
     */
    public void release(Identifier id) {
        textures.remove(id);
    }
}
