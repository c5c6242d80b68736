// Stand-in for Minecraft's ContainerObjectSelectionList (the host game is not served by any registry):
// rows of one height from the list's top, scrolled by the mouse wheel, clicks to the row under the mouse.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractWidget {
    private final List<E> children = new ArrayList<>();
    protected final int itemHeight;
    private double scrollAmount;

    /**
     * The minecraft argument is ignored in this stub, while the game's list keeps it.
     */
    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.literal(""));
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return children;
    }

    protected void clearEntries() {
        children.clear();
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    public int getRowTop(int index) {
        return getY() + 4 - (int) scrollAmount + index * itemHeight;
    }

    public int getRowWidth() {
        return 220;
    }

    protected int scrollBarX() {
        return getX() + width - 6;
    }

    private int maxScroll() {
        return Math.max(0, children.size() * itemHeight + 4 - height);
    }

    protected void extractListBackground(GuiGraphicsExtractor graphics) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0x80000000);
    }

    protected void extractListSeparators(GuiGraphicsExtractor graphics) {
        graphics.fill(getX(), getY(), getX() + width, getY() + 1, 0xFF000000);
        graphics.fill(getX(), getY() + height - 1, getX() + width, getY() + height, 0xFF000000);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        extractListBackground(graphics);
        for (int i = 0; i < children.size(); i++) {
            int top = getRowTop(i);
            boolean hovered = isMouseOver(mouseX, mouseY) && mouseY >= top && mouseY < top + itemHeight;
            children.get(i).extractContent(graphics, mouseX, mouseY, hovered, delta);
        }
        extractListSeparators(graphics);
        if (maxScroll() > 0) {
            int thumbH = Math.max(32, height * height / (children.size() * itemHeight + 4));
            int thumbY = getY() + (int) (scrollAmount * (height - thumbH) / maxScroll());
            graphics.fill(scrollBarX(), thumbY, scrollBarX() + 6, thumbY + thumbH, 0xFF808080);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (!isMouseOver(event.x(), event.y())) return false;
        // Clicks go only to rows here, so the scrollbar takes none and the clicked entry is not
        // given focus, unlike the game's list.
        int index = (int) Math.floor((event.y() - getRowTop(0)) / itemHeight);
        return index >= 0 && index < children.size() && children.get(index).mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        scrollAmount = Math.max(0, Math.min(maxScroll(), scrollAmount - verticalAmount * itemHeight / 2.0));
        return true;
    }

    /**
     * Narrates nothing in this stub, while the game's list narrates the hovered or selected entry.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract List<? extends GuiEventListener> children();

        public abstract List<? extends NarratableEntry> narratables();

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float delta);
    }
}
