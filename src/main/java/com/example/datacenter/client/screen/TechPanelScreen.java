package com.example.datacenter.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * Base of the mod's container screens. Subclasses paint the panel in renderBg and draw their
 * lines through {@link #text}, which cuts long lines and registers a hover tip for each cut one.
 * Tips are collected anew every frame: render clears them, draws the panel, then shows the slot
 * tooltip or, failing that, the tip under the mouse.
 */
public abstract class TechPanelScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {

    /** Title colour. */
    protected static final int TITLE_COLOUR = 0xFF4FD1C5;
    /** Label colour. */
    protected static final int LABEL_COLOUR = 0xFF9096A5;

    /** Clipped text and this frame's hover tips. */
    protected final GuiText text = new GuiText();

    protected TechPanelScreen(T menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        text.clearTips();
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // A carried stack or a hovered slot item wins over the panel's own tips.
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            renderTooltip(guiGraphics, mouseX, mouseY);
        } else if (menu.getCarried().isEmpty()) {
            text.renderTip(guiGraphics, font, mouseX, mouseY);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(font, GuiText.fit(font, title.getString(), imageWidth - titleLabelX * 2),
                titleLabelX, titleLabelY, TITLE_COLOUR, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, LABEL_COLOUR, false);
    }

    /** The title alone, for a panel that shows no player inventory. */
    protected void renderTitleOnly(GuiGraphics guiGraphics) {
        guiGraphics.drawString(font, GuiText.fit(font, title.getString(), imageWidth - 16),
                titleLabelX, titleLabelY, TITLE_COLOUR, false);
    }

    /** A well behind every slot of the menu. */
    protected void slotFrames(GuiGraphics guiGraphics, int accentArgb) {
        for (Slot slot : menu.slots) {
            TechPanel.slot(guiGraphics, leftPos + slot.x - 1, topPos + slot.y - 1, accentArgb);
        }
    }

    /** Sends menu button {@code id} to the server menu. */
    protected void pressMenuButton(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /** Adds a 14 px high button at (x, y) from the panel's corner that sends menu button {@code id}. */
    protected Button addMenuButton(int x, int y, int w, Component label, int id) {
        return addRenderableWidget(Button.builder(label, b -> pressMenuButton(id))
                .bounds(leftPos + x, topPos + y, w, 14).build());
    }
}
