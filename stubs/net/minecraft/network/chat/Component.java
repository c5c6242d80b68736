// Stand-in for Minecraft's Component (the host game is not served by any registry):
// literal or translatable text with a style; the few vanilla keys the host itself sends are built in.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class Component implements FormattedText {
    /**
     * Only these two keys translate here, while the game looks keys up in its loaded language
     * files.
     */
    private static final Map<String, String> LANGUAGE = Map.of(
        "screenshot.success", "Saved screenshot as %s",
        "screenshot.failure", "Couldn't save screenshot: %s");

    private final String text;
    private final Object[] args;
    private Style style = Style.EMPTY;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public Component withStyle(ChatFormatting format) {
        this.style = style.applyFormat(format);
        return this;
    }

    public Component withStyle(UnaryOperator<Style> operator) {
        this.style = operator.apply(style);
        return this;
    }

    @Override
    public String getString() {
        if (args == null) return text;
        Object[] strings = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        return String.format(LANGUAGE.getOrDefault(text, text), strings);
    }
}
