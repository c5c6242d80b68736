// Stand-in for Minecraft's NarrationElementOutput (the host game is not served by any registry).
package net.minecraft.client.gui.narration;

/**
 * No methods here, while the game's interface takes the narrated text.
 */
public interface NarrationElementOutput {
}
