// Stand-in for Minecraft's MouseHandler (the host game is not served by any registry):
// positions are GUI coordinates; buttons are SDL numbers (1 left, 3 right).
package net.minecraft.client;

import net.minecraft.client.input.MouseButtonEvent;

public class MouseHandler {
    private final Minecraft minecraft;
    public double x;
    public double y;
    private int heldButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onMove(double x, double y) {
        double dx = x - this.x;
        double dy = y - this.y;
        this.x = x;
        this.y = y;
        if (heldButton != -1 && minecraft.screen != null) {
            minecraft.screen.mouseDragged(new MouseButtonEvent(x, y, heldButton), dx, dy);
        }
    }

    public void onButton(int button, boolean pressed) {
        heldButton = pressed ? button : -1;
        if (minecraft.screen == null) return;
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        if (pressed) {
            minecraft.screen.mouseClicked(event, false);
        } else {
            minecraft.screen.mouseReleased(event);
        }
    }

    public void onScroll(double amount) {
        // Only vertical scrolling reaches the screen, with the horizontal amount always 0, where
        // the game passes both axes on.
        if (minecraft.screen != null) minecraft.screen.mouseScrolled(x, y, 0, amount);
    }
}
