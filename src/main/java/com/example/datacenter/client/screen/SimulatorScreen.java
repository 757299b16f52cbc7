/*
 * The Simulator panel: a sim console layout with a program picker in the right of the title row
 * and slots tinted with the block entity's accent colour. renderBg draws the two picker arrows,
 * lighting the one under the mouse, and the program name centred between them. Below that it draws
 * the roll progress bar and the link panel. arrowAt serves both drawing and mouseClicked, so the
 * lit arrow is the one a click acts on. A click sends the previous or next program button id to
 * the server menu. renderLabels shortens the title so it ends before the picker.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.simulation.SimPrograms;
import com.example.datacenter.simulation.SimulatorBlockEntity;
import com.example.datacenter.simulation.SimulatorMenu;
import com.example.datacenter.util.ByteFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The Simulator: the program picker in the title row, output slots, progress toward the next
 * roll, the link panel and the load steps.
 */
public class SimulatorScreen extends TechPanelScreen<SimulatorMenu> {

    /** The program picker: x from the panel's left, its width and the arrow size. */
    private static final int PICKER_X = 70;
    private static final int PICKER_W = 98;
    /**
     * Keeps the 11 px picker row in the title band, above the accent line that TechPanel draws 16
     * px down the panel.
     */
    private static final int PICKER_Y = 4;
    private static final int ARROW_W = 11;
    private static final int ROW_H = 11;

    public SimulatorScreen(SimulatorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = SimulatorMenu.PLAYER_INV_TOP + 92;
        this.inventoryLabelY = SimulatorMenu.PLAYER_INV_TOP - 12;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        SimulatorBlockEntity be = menu.getBlockEntity();
        // ORs in a full alpha byte so the accent draws opaque whatever the top byte of the stored
        // colour is.
        int accent = 0xFF000000 | be.getAccentRgb();
        for (Slot slot : menu.slots) {
            TechPanel.slot(guiGraphics, leftPos + slot.x - 1, topPos + slot.y - 1, accent);
        }

        // Program picker.
        int px = leftPos + PICKER_X;
        int py = topPos + PICKER_Y;
        // -1 lights the previous arrow, +1 the next one, and 0 lights neither.
        int hit = arrowAt(mouseX, mouseY);
        arrow(guiGraphics, px, py, "<", hit < 0);
        arrow(guiGraphics, px + PICKER_W - ARROW_W, py, ">", hit > 0);
        String name = be.getProgramId() == null ? GuiText.tr("gui.datacenter.simulator.no_program")
                : SimPrograms.displayName(be.program(), be.getProgramId()).getString();
        // The name gets the space between the arrows less a 2 px gap on each side: 98 - 22 - 4 =
        // 72 px.
        int nameW = PICKER_W - 2 * ARROW_W - 4;
        String shown = GuiText.fit(font, name, nameW);
        // Centres on the width of the fitted string. A 40 px name starts at px + 11 + 2 + 16 = px
        // + 29.
        int nx = px + ARROW_W + 2 + (nameW - font.width(shown)) / 2;
        text.draw(guiGraphics, font, name, nx, py + 2, nameW, 0xFFE7E9EE, false);

        // Progress toward the next roll, against the program's own cost.
        long progress = be.getClientProgressBytes();
        long cost = be.getRollCostBytes();
        // A cost of zero or less draws an empty bar instead of dividing by zero.
        float ratio = cost <= 0 ? 0f : (float) progress / cost;
        int barX = leftPos + 8;
        int barY = topPos + 94;
        TechPanel.bar(guiGraphics, barX, barY, 160, 6, ratio, accent);
        text.draw(guiGraphics, font, ByteFormat.format(progress) + " / " + ByteFormat.format(cost),
                barX, barY - 10, 160, 0xFF9096A5, true);

        NetPanel.draw(guiGraphics, font, leftPos + 70, topPos + 22, 98, be.netLink().view(), 4);
    }

    private void arrow(GuiGraphics g, int x, int y, String sign, boolean hovered) {
        g.fill(x, y, x + ARROW_W, y + ROW_H, hovered ? 0xFF4FD1C5 : 0xFF2C6E68);
        g.drawString(font, sign, x + (ARROW_W - font.width(sign)) / 2, y + 2,
                hovered ? 0xFF0A0B0E : 0xFFE7E9EE, false);
    }

    /** -1 over the previous arrow, +1 over the next one, else 0. */
    private int arrowAt(double mouseX, double mouseY) {
        int px = leftPos + PICKER_X;
        int py = topPos + PICKER_Y;
        // Tests the row first: only y from py to py + 10 can hit an arrow.
        if (mouseY < py || mouseY >= py + ROW_H) return 0;
        if (mouseX >= px && mouseX < px + ARROW_W) return -1;
        // The next arrow spans px + 87 up to px + 98, the last 11 px of the picker.
        if (mouseX >= px + PICKER_W - ARROW_W && mouseX < px + PICKER_W) return 1;
        return 0;
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The picker takes the right of the title row, so the title stops before it.
        guiGraphics.drawString(font, GuiText.fit(font, title.getString(), PICKER_X - titleLabelX - 4),
                titleLabelX, titleLabelY, TITLE_COLOUR, false);
        // The inventory label is drawn the same way the base screen draws it, since this override
        // replaces that method.
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, LABEL_COLOUR, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button can pick a program; any other button goes to the default handling.
        int hit = button == 0 ? arrowAt(mouseX, mouseY) : 0;
        if (hit != 0) {
            // With no game mode nothing is sent, but the click is still consumed and does not
            // reach the slots.
            if (minecraft.gameMode != null) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId,
                        hit < 0 ? SimulatorMenu.PROGRAM_PREV_BUTTON : SimulatorMenu.PROGRAM_NEXT_BUTTON);
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void init() {
        super.init();
        // Placed from leftPos and topPos once super.init has set them, under the link panel at the
        // same x and width.
        addRenderableWidget(new LoadStepBar(leftPos + 70, topPos + 72, 98, menu.containerId,
                menu.getBlockEntity().netLink().view()));
    }
}
