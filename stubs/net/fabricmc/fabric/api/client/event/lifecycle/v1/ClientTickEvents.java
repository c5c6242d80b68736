// Stand-in for Fabric API's ClientTickEvents (Fabric is not served by any registry): the stand-in
// Minecraft calls END_CLIENT_TICK's listeners once a frame.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>();

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
