// Stand-in for Minecraft's Style (the host game is not served by any registry).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(boolean underlined, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(false, null);

    public Style applyFormat(ChatFormatting format) {
        return new Style(underlined || format == ChatFormatting.UNDERLINE, clickEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(underlined, event);
    }
}
