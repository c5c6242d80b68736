// Stand-in for Minecraft's ChatFormatting (the host game is not served by any registry).
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only UNDERLINE exists here; Minecraft's enum holds every formatting code.
     */
    UNDERLINE
}
