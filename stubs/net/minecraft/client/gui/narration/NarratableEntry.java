// Stand-in for Minecraft's NarratableEntry (the host game is not served by any registry).
package net.minecraft.client.gui.narration;

/**
 * No methods here, while the game's interface declares a narration priority.
 */
public interface NarratableEntry {
}
