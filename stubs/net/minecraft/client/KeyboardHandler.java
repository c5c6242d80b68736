// Stand-in for Minecraft's KeyboardHandler (the host game is not served by any registry):
// F2 takes a screenshot; other keys go to the open screen, or in game to F3 and the key mappings.
// The text clipboard is kept in memory.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(int key, int modifiers) {
        if (key == 59) {
            Screenshot.grab(minecraft.gameDirectory, minecraft.gameRenderer.mainRenderTarget(),
                message -> minecraft.execute(() -> minecraft.gui.hud.getChat().addClientSystemMessage(message)));
        } else if (minecraft.screen != null) {
            minecraft.screen.keyPressed(new KeyEvent(key, 0, modifiers));
        } else if (key == 60) {
            minecraft.getDebugOverlay().toggleOverlay();
        } else {
            KeyMapping.click(key);
        }
    }

    public void charTyped(char c) {
        if (minecraft.screen != null) minecraft.screen.charTyped(c);
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        this.clipboard = text;
    }
}
