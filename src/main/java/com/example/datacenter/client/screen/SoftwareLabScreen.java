/*
 * The software lab panel, laid out from SoftwareLabMenu's constants. column splits the
 * OperatingSystem values by platform into servers and the rest, in declaration order, and rebuilds
 * the list on each call. drawColumn and systemAt both cap a column at VISIBLE_ROWS, so the rows
 * that are drawn are exactly the rows that can be clicked. A left click on a row not yet
 * researched sends that system's ordinal as the menu button id. Researched rows neither light up
 * nor take clicks. The Cancel button is made in init and is shown each frame only while the block
 * entity reports a job.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.software.OperatingSystem;
import com.example.datacenter.software.SoftwareLabBlockEntity;
import com.example.datacenter.software.SoftwareLabMenu;
import com.example.datacenter.util.ByteFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The software lab: server systems on the left, rig systems on the right, each either researched
 * or with its research cost (a click starts it, menu button = the system's ordinal); below, the
 * running job with its progress and a Cancel button, the link panel and the load steps.
 */
public class SoftwareLabScreen extends TechPanelScreen<SoftwareLabMenu> {

    /**
     * Created in init and read in renderBg, so renderBg relies on init having run first.
     */
    private Button cancel;

    public SoftwareLabScreen(SoftwareLabMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = SoftwareLabMenu.WIDTH;
        this.imageHeight = SoftwareLabMenu.PLAYER_INV_TOP + 84;
        this.inventoryLabelX = SoftwareLabMenu.PLAYER_INV_LEFT;
        // The inventory label sits 11 px above the menu's player inventory top, at its left edge.
        this.inventoryLabelY = SoftwareLabMenu.PLAYER_INV_TOP - 11;
    }

    @Override
    protected void init() {
        super.init();
        int y = SoftwareLabMenu.PROGRESS_Y;
        // The 60 px button sits at imageWidth - 68 on the progress row. The job text to its left
        // is 66 px narrower than the panel's inner width, so it ends 6 px before the button.
        cancel = addMenuButton(imageWidth - 8 - 60, y, 60, Component.translatable("gui.datacenter.software_lab.cancel"),
                SoftwareLabMenu.CANCEL_BUTTON);
        int netY = SoftwareLabMenu.PROGRESS_Y + SoftwareLabMenu.PROGRESS_H + 4;
        // Sits 22 px below the top of the link panel, which starts 4 px under the progress area.
        addRenderableWidget(new LoadStepBar(leftPos + 8, topPos + netY + 22, imageWidth - 16, menu.containerId,
                menu.getBlockEntity().netLink().view()));
    }

    /** The systems of one column: servers on the left, everything else on the right. */
    private static List<OperatingSystem> column(boolean left) {
        List<OperatingSystem> out = new ArrayList<>();
        for (OperatingSystem os : OperatingSystem.values()) {
            // Matching the platform test against left means true collects servers and false
            // collects every other platform.
            if ((os.platform() == OperatingSystem.Platform.SERVER) == left) out.add(os);
        }
        return out;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        slotFrames(guiGraphics, 0xFF2C6E68);
        SoftwareLabBlockEntity be = menu.getBlockEntity();
        guiGraphics.drawString(font, GuiText.tr("gui.datacenter.software_lab.servers"),
                leftPos + SoftwareLabMenu.COL_LEFT_X, topPos + SoftwareLabMenu.LIST_Y - 10, 0xFF9096A5, false);
        guiGraphics.drawString(font, GuiText.tr("gui.datacenter.software_lab.rigs"),
                leftPos + SoftwareLabMenu.COL_RIGHT_X, topPos + SoftwareLabMenu.LIST_Y - 10, 0xFF9096A5, false);
        drawColumn(guiGraphics, column(true), SoftwareLabMenu.COL_LEFT_X, mouseX, mouseY);
        drawColumn(guiGraphics, column(false), SoftwareLabMenu.COL_RIGHT_X, mouseX, mouseY);

        // The running job.
        int x = leftPos + 8;
        int y = topPos + SoftwareLabMenu.PROGRESS_Y;
        // Leaves 66 px on the right for the Cancel button and its gap.
        int w = imageWidth - 16 - 66;
        OperatingSystem job = be.getClientJob();
        // Recomputed each frame so the button appears and disappears as the synced job changes.
        cancel.visible = job != null;
        if (job == null) {
            text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.software_lab.idle"), x, y + 3, w, 0xFF9096A5, true);
        } else {
            long cost = be.getClientJobCost();
            long progress = be.getClientProgressBytes();
            text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.software_lab.job", job.displayName().getString(),
                    ByteFormat.format(progress), ByteFormat.format(cost)), x, y, w, 0xFFE7E9EE, true);
            // A cost of zero or less draws an empty bar instead of dividing by zero.
            TechPanel.bar(guiGraphics, x, y + 12, w, 6, cost <= 0 ? 0f : (float) progress / cost, 0xFF4FD1C5);
        }
        int netY = topPos + SoftwareLabMenu.PROGRESS_Y + SoftwareLabMenu.PROGRESS_H + 4;
        NetPanel.draw(guiGraphics, font, x, netY, imageWidth - 16, be.netLink().view(), 2);
    }

    private void drawColumn(GuiGraphics g, List<OperatingSystem> systems, int colX, int mouseX, int mouseY) {
        SoftwareLabBlockEntity be = menu.getBlockEntity();
        // Systems past VISIBLE_ROWS are not drawn; systemAt applies the same cap, so they can't be
        // clicked either.
        int rows = Math.min(systems.size(), SoftwareLabMenu.VISIBLE_ROWS);
        for (int i = 0; i < rows; i++) {
            OperatingSystem os = systems.get(i);
            int x = leftPos + colX;
            int y = topPos + SoftwareLabMenu.LIST_Y + i * SoftwareLabMenu.ROW_H;
            boolean unlocked = be.isUnlockedClient(os);
            // Only locked rows light up, matching mouseClicked, which ignores researched rows. The
            // height ROW_H - 1 leaves a 1 px gap between rows.
            boolean hovered = !unlocked && mouseX >= x && mouseX < x + SoftwareLabMenu.COL_W
                    && mouseY >= y && mouseY < y + SoftwareLabMenu.ROW_H - 1;
            boolean running = os == be.getClientJob();
            g.fill(x, y, x + SoftwareLabMenu.COL_W, y + SoftwareLabMenu.ROW_H - 1,
                    running ? 0xFF2C6E68 : hovered ? 0xFF2A2E38 : 0xFF20232C);
            String state = unlocked ? GuiText.tr("gui.datacenter.software_lab.unlocked")
                    : ByteFormat.format(os.researchCostBytes());
            int stateW = font.width(state);
            // The cost or researched label is right-aligned 3 px inside the row.
            g.drawString(font, state, x + SoftwareLabMenu.COL_W - 3 - stateW, y + 3,
                    unlocked ? 0xFF3FBF6F : 0xFF9096A5, false);
            // The name gets COL_W - 10 - stateW, so it is cut before it reaches the right-aligned
            // label.
            text.draw(g, font, os.displayName().getString(), x + 3, y + 3, SoftwareLabMenu.COL_W - 10 - stateW,
                    unlocked ? 0xFFE7E9EE : 0xFF9096A5, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            OperatingSystem os = systemAt(mouseX, mouseY);
            // Researched rows fall through to the default handling, so clicking them starts
            // nothing.
            if (os != null && !menu.getBlockEntity().isUnlockedClient(os)) {
                // The button id is the enum ordinal, so it depends on OperatingSystem's
                // declaration order.
                pressMenuButton(os.ordinal());
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private OperatingSystem systemAt(double mouseX, double mouseY) {
        for (int c = 0; c < 2; c++) {
            int x = leftPos + (c == 0 ? SoftwareLabMenu.COL_LEFT_X : SoftwareLabMenu.COL_RIGHT_X);
            if (mouseX < x || mouseX >= x + SoftwareLabMenu.COL_W) continue;
            // floor keeps a point just above the list negative. For example, 3 px above LIST_Y
            // gives -1 and is rejected, where a plain int cast would truncate to row 0.
            int row = (int) Math.floor((mouseY - topPos - SoftwareLabMenu.LIST_Y) / SoftwareLabMenu.ROW_H);
            List<OperatingSystem> systems = column(c == 0);
            if (row >= 0 && row < Math.min(systems.size(), SoftwareLabMenu.VISIBLE_ROWS)) return systems.get(row);
        }
        // Null when the point lies outside both columns or below the last shown row.
        return null;
    }
}
