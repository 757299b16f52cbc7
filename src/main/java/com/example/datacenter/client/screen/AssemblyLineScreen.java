package com.example.datacenter.client.screen;

import com.example.datacenter.assembly.AssemblyControllerBlockEntity;
import com.example.datacenter.assembly.AssemblyLineMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The assembly line controller: pattern, chassis, parts store and outputs, with the progress of
 * the part being fitted, the arm count, the line's status and its stored energy.
 */
public class AssemblyLineScreen extends TechPanelScreen<AssemblyLineMenu> {

    /** Status keys by the controller's STATUS_ constants. */
    private static final String[] STATUS = {
            "running", "no_line", "no_pattern", "no_chassis", "no_part", "no_power", "output_full"};

    public AssemblyLineScreen(AssemblyLineMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = AssemblyLineMenu.PLAYER_INV_TOP + 82;
        this.inventoryLabelY = AssemblyLineMenu.PLAYER_INV_TOP - 11;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        slotFrames(guiGraphics, 0xFF4FD1C5);
        int x = leftPos + 8;

        // Progress bar left of the outputs (which start at x 98, y 90).
        TechPanel.bar(guiGraphics, x, topPos + 84, 84, 5, menu.progress(), 0xFF4FD1C5);
        int status = menu.status();
        boolean running = status == AssemblyControllerBlockEntity.STATUS_RUNNING;
        String key = status >= 0 && status < STATUS.length ? STATUS[status] : "no_line";
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.assembly.status." + key), x, topPos + 92, 84,
                running ? 0xFF3FBF6F : 0xFFE8A33D, true);
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.assembly.arms", menu.arms(),
                GuiText.compactNumber(menu.energy())), x, topPos + 102, 84, 0xFF9096A5, true);
    }
}
