// Stand-in for Minecraft's KeyEvent (the host game is not served by any registry): SDL key codes.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
