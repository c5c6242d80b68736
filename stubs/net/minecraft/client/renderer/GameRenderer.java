// Stand-in for Minecraft's GameRenderer (the host game is not served by any registry): a frame paints
// the world, the HUD and the open screen at the window's GUI size, then scales it onto the main target.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class GameRenderer {
    private final Minecraft minecraft;
    private final RenderTarget mainRenderTarget;
    public List<String> lastFrameText = List.of();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.mainRenderTarget = new RenderTarget(minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight());
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public void resize(int width, int height) {
        // Nothing to reallocate: each frame is painted at the window's size
    }

    /**
     * Paints into a Java image each frame, while the game draws through the GPU.
     */
    public void render() {
        Window window = minecraft.getWindow();
        int width = window.getGuiScaledWidth();
        int height = window.getGuiScaledHeight();
        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(frame);
        minecraft.levelRenderer.renderLevel(graphics, width, height);
        minecraft.gui.hud.render(graphics, width, height);
        if (minecraft.screen != null) {
            graphics.fill(0, 0, width, height, 0x90000000);
            minecraft.screen.extractRenderState(graphics, (int) minecraft.mouseHandler.x, (int) minecraft.mouseHandler.y, 0);
        }
        lastFrameText = graphics.texts();
        Graphics2D target = mainRenderTarget.colour.createGraphics();
        target.drawImage(frame, 0, 0, mainRenderTarget.width, mainRenderTarget.height, null);
        target.dispose();
    }
}
