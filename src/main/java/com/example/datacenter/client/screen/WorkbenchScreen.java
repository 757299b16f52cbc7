package com.example.datacenter.client.screen;

import com.example.datacenter.server.WorkbenchMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The server workbench: the server slot, the mainboard's part slots laid out by the menu, the
 * power budget and what keeps the build from running, and the player inventory on the right.
 */
public class WorkbenchScreen extends TechPanelScreen<WorkbenchMenu> {

    private static final int LINE = 10;
    /** Status lines sit beside the server slot, above the board. */
    private static final int STATUS_X = 30;

    public WorkbenchScreen(WorkbenchMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = WorkbenchMenu.WINDOW_WIDTH;
        this.imageHeight = menu.windowHeight;
        this.inventoryLabelX = WorkbenchMenu.playerInvX();
        this.inventoryLabelY = menu.playerInvTop - 11;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            // Slots the board does not offer are parked off the panel and inactive.
            if (!slot.isActive()) continue;
            boolean player = i >= WorkbenchMenu.PLAYER_INV_START;
            TechPanel.slot(guiGraphics, leftPos + slot.x - 1, topPos + slot.y - 1, player ? 0xFF2C6E68 : 0xFF4FD1C5);
        }

        int x = leftPos + STATUS_X;
        int w = WorkbenchMenu.playerInvX() - STATUS_X - 12;
        int y = topPos + 18;
        if (!menu.hasServer()) {
            text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.workbench.insert_server"), x, y + 4, w, 0xFF9096A5, true);
            return;
        }
        if (!menu.hasMainboard()) {
            text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.workbench.no_mainboard"), x, y + 4, w, 0xFFE8A33D, true);
            return;
        }
        int demand = menu.getTotalPowerDemand();
        int capacity = menu.getTotalPsuCapacity();
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.workbench.power", demand, capacity),
                x, y, w, menu.isUnderpowered() ? 0xFFE0554F : 0xFFE7E9EE, true);
        // The first problem found, in order of how much it blocks the build.
        String problem = menu.isLayoutStale() ? GuiText.tr("gui.datacenter.workbench.reopen")
                : menu.isMissingProcessor() ? GuiText.tr("gui.datacenter.workbench.no_cpu")
                : menu.isUnderpowered() ? GuiText.tr("gui.datacenter.workbench.underpowered")
                : menu.hasUnfedGpu() ? GuiText.tr("gui.datacenter.workbench.unfed_gpu", menu.getPoweredGpuSlots())
                : null;
        if (problem != null) {
            text.draw(guiGraphics, font, problem, x, y + LINE, w, 0xFFE8A33D, true);
        } else {
            text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.workbench.ready"), x, y + LINE, w, 0xFF3FBF6F, true);
        }
    }
}
