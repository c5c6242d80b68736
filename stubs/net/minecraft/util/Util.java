// Stand-in for Minecraft's Util (the host game is not served by any registry):
// what the game would hand to the operating system is printed instead.
package net.minecraft.util;

import java.nio.file.Path;

public class Util {
    public static OS getPlatform() {
        // Always LINUX here, while the game detects the running system.
        return OS.LINUX;
    }

    public enum OS {
        LINUX;

        public void openPath(Path path) {
            System.out.println("[OS] open " + path);
        }
    }
}
