// Stand-in for Minecraft's in-game GUI (the host game is not served by any registry):
// a HUD with a hotbar, the chat (also printed) and the F3 overlay; it can be hidden.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Gui {
    public final Hud hud;

    public Gui(Minecraft minecraft) {
        this.hud = new Hud(minecraft);
    }

    public static class Hud {
        private final Minecraft minecraft;
        private final ChatComponent chat = new ChatComponent();
        private boolean hidden;

        Hud(Minecraft minecraft) {
            this.minecraft = minecraft;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void toggle() {
            hidden = !hidden;
        }

        public ChatComponent getChat() {
            return chat;
        }

        public void render(GuiGraphicsExtractor graphics, int width, int height) {
            if (hidden) return;
            if (minecraft.player != null) {
                graphics.fill(width / 2 - 91, height - 22, width / 2 + 91, height, 0xFF8B8B8B);
                graphics.fill(width / 2 - 90, height - 21, width / 2 + 90, height - 1, 0xFF3C3C3C);
            }
            List<Component> messages = chat.messages;
            for (int i = 0; i < Math.min(10, messages.size()); i++) {
                graphics.text(minecraft.font, messages.get(messages.size() - 1 - i), 2, height - 40 - i * 9, -1, true);
            }
            if (minecraft.getDebugOverlay().showDebugScreen()) {
                minecraft.getDebugOverlay().extractRenderState(graphics);
            }
        }
    }

    public static class ChatComponent {
        public final List<Component> messages = new ArrayList<>();

        public void addClientSystemMessage(Component message) {
            // Messages pile up without limit here, while the game's chat history keeps at most
            // 100; each one is also printed to standard output.
            messages.add(message);
            System.out.println("[CHAT] " + message.getString());
        }
    }
}
