/*
 * Draws the workstation screen: init places the From, To, Start and Stop buttons, each tied to one
 * of the menu's button ids, and renderBg redraws the swap order every frame from the block entity.
 * Both share the menu's ORDER_Y row and the two button widths here, so each part's label fits
 * between the left buttons and the right-hand run buttons.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.staff.SwapOrder;
import com.example.datacenter.staff.WorkstationMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The technician workstation: the paste shelf, and the swap order with its From and To parts
 * (set from the item on the cursor) and its Start and Stop buttons.
 */
public class WorkstationScreen extends TechPanelScreen<WorkstationMenu> {

    private static final int BUTTON_W = 36;
    private static final int RUN_W = 44;

    public WorkstationScreen(WorkstationMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = WorkstationMenu.PLAYER_INV_TOP + 92;
        this.inventoryLabelY = WorkstationMenu.PLAYER_INV_TOP - 11;
    }

    @Override
    protected void init() {
        super.init();
        int y = WorkstationMenu.ORDER_Y;
        addMenuButton(8, y, BUTTON_W, Component.translatable("gui.datacenter.workstation.from"), WorkstationMenu.BUTTON_FROM);
        addMenuButton(8, y + 18, BUTTON_W, Component.translatable("gui.datacenter.workstation.to"), WorkstationMenu.BUTTON_TO);
        // Start and Stop are right-aligned with an 8-pixel margin: 176 - 8 - 44 puts them at x
        // 124, above and below each other like From and To.
        addMenuButton(imageWidth - 8 - RUN_W, y, RUN_W, Component.translatable("gui.datacenter.workstation.start"),
                WorkstationMenu.BUTTON_START);
        addMenuButton(imageWidth - 8 - RUN_W, y + 18, RUN_W, Component.translatable("gui.datacenter.workstation.stop"),
                WorkstationMenu.BUTTON_STOP);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        slotFrames(guiGraphics, 0xFF4FD1C5);
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.workstation.shelf"), leftPos + 70, topPos + 22,
                imageWidth - 78, 0xFF9096A5, false);

        // The order is read fresh each frame, so a change made by a button click shows without
        // reopening the screen.
        SwapOrder order = menu.getBlockEntity().getSwapOrder();
        int y = topPos + WorkstationMenu.ORDER_Y;
        drawPart(guiGraphics, order.getFrom(), y);
        drawPart(guiGraphics, order.getTo(), y + 18);
        // Only an active order shows its picked count; an idle one shows a plain idle line.
        String state = order.isActive()
                ? GuiText.tr("gui.datacenter.workstation.active", order.pickedCount())
                : GuiText.tr("gui.datacenter.workstation.idle");
        text.draw(guiGraphics, font, state, leftPos + 8, y + WorkstationMenu.ORDER_HEIGHT + 2, imageWidth - 16,
                order.isActive() ? 0xFF3FBF6F : 0xFF9096A5, true);
    }

    /** A part of the order: its icon and name beside its button, or a hint when unset. */
    private void drawPart(GuiGraphics g, Item item, int y) {
        // The part column starts right of the From/To buttons: 8 + 36 + 4 = 48 from the left edge.
        int x = leftPos + 8 + BUTTON_W + 4;
        // With imageWidth 176 this gives 176 - 16 - 36 - 4 - 44 - 4 = 72 pixels, ending 4 pixels
        // short of the Start/Stop buttons.
        int w = imageWidth - 16 - BUTTON_W - 4 - RUN_W - 4;
        if (item == null) {
            text.draw(g, font, GuiText.tr("gui.datacenter.workstation.unset"), x, y + 3, w, 0xFF9096A5, false);
            return;
        }
        ItemStack stack = new ItemStack(item);
        g.renderItem(stack, x, y - 1);
        // The name starts 18 pixels right, past the item icon, so its width shrinks by the same
        // 18, to 54.
        text.draw(g, font, stack.getHoverName().getString(), x + 18, y + 3, w - 18, 0xFFE7E9EE, false);
    }
}
