// Stand-in for Minecraft's ServerData (the host game is not served by any registry).
package net.minecraft.client.multiplayer;

/**
 * Only a name is kept here, while the game's class also holds the server address.
 */
public class ServerData {
    public final String name;

    public ServerData(String name) {
        this.name = name;
    }
}
