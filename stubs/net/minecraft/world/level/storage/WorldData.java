// Stand-in for Minecraft's WorldData (the host game is not served by any registry).
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
