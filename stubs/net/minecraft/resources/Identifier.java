// Stand-in for Minecraft's Identifier (the host game is not served by any registry).
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /**
     * No character check here, while the game throws on an invalid namespace or path.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
