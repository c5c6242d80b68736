// Stand-in for Minecraft's InputConstants (the host game is not served by any registry).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYBOARD, MOUSE }
}
