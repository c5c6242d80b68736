// Stand-in for Minecraft's FormattedText (the host game is not served by any registry).
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
