/*
 * Draws the room fan panel from the values its block entity holds on the client. It shows a level
 * readout between a minus and a plus button, a running or stopped line, an energy bar with its
 * numbers and the intake air temperature. The two buttons are added in init, after super.init has
 * set leftPos and topPos, which addMenuButton offsets from. They only send menu button ids to the
 * server. renderBg repaints every line each frame from the block entity's client getters, so the
 * panel follows whatever state was last synced.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.rack.RoomFanBlockEntity;
import com.example.datacenter.rack.RoomFanMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The room fan: its level with -/+ buttons, whether it runs, its energy and the intake air. */
public class RoomFanScreen extends TechPanelScreen<RoomFanMenu> {

    public RoomFanScreen(RoomFanMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        // The panel runs 92 px below the top of the menu's player inventory, and the inventory
        // label sits 12 px above that top.
        this.imageHeight = RoomFanMenu.PLAYER_INV_TOP + 92;
        this.inventoryLabelY = RoomFanMenu.PLAYER_INV_TOP - 12;
    }

    @Override
    protected void init() {
        super.init();
        addMenuButton(8, 20, 16, Component.literal("-"), RoomFanMenu.LEVEL_DOWN_BUTTON);
        // Mirrors the minus button on the right: with the 176 px panel the plus button starts at
        // 176 - 8 - 16 = 152 and ends 8 px from the edge.
        addMenuButton(imageWidth - 8 - 16, 20, 16, Component.literal("+"), RoomFanMenu.LEVEL_UP_BUTTON);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        slotFrames(guiGraphics, 0xFF2C6E68);
        RoomFanBlockEntity be = menu.getBlockEntity();
        int x = leftPos + 8;
        int w = imageWidth - 16;

        // Level between the buttons.
        String level = GuiText.tr("gui.datacenter.room_fan.level", be.getClientOverclockLevel(),
                RoomFanBlockEntity.getMaxOverclockLevel());
        // The readout starts at panel x 30, past the minus button that spans 8 to 24. It is w - 44
        // = 116 px wide, so it ends at 146, before the plus button at 152.
        text.draw(guiGraphics, font, level, x + 22, topPos + 23, w - 44, 0xFFE7E9EE, true);

        boolean running = be.isClientRunning();
        text.draw(guiGraphics, font, GuiText.tr(running ? "gui.datacenter.room_fan.running"
                : "gui.datacenter.room_fan.stopped"), x, topPos + 40, w, running ? 0xFF3FBF6F : 0xFFE8A33D, true);

        int max = be.getClientEnergyMax();
        // A maximum of zero or less draws an empty bar instead of dividing by zero.
        TechPanel.bar(guiGraphics, x, topPos + 52, w, 5, max <= 0 ? 0f : (float) be.getClientEnergyStored() / max, 0xFF4FD1C5);
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.room_fan.energy",
                GuiText.compactNumber(be.getClientEnergyStored()), GuiText.compactNumber(max)),
                x, topPos + 60, w, 0xFF9096A5, true);

        float intake = be.getClientIntakeTempC();
        // A NaN intake reads as no reading. Locale.ROOT keeps the decimal point a dot, so 23.46
        // shows as "23.5".
        String air = Float.isNaN(intake) ? GuiText.tr("gui.datacenter.room_fan.no_reading")
                : GuiText.tr("gui.datacenter.room_fan.intake", String.format(Locale.ROOT, "%.1f", intake));
        text.draw(guiGraphics, font, air, x, topPos + 70, w, 0xFF9096A5, true);
    }
}
