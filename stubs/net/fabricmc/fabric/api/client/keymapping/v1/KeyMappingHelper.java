// Stand-in for Fabric API's KeyMappingHelper (Fabric is not served by any registry):
// the stand-in KeyMapping is live from its construction, so registering hands it back.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        return keyMapping;
    }
}
