// Stand-in for Minecraft's ClickEvent (the host game is not served by any registry).
package net.minecraft.network.chat;

import java.nio.file.Path;

public interface ClickEvent {
    record OpenFile(Path path) implements ClickEvent {
    }
}
