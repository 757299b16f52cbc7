package com.example.datacenter.client.screen;

import com.example.datacenter.component.Reliability;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.machine.MachineMenu;
import com.example.datacenter.rack.RackThermalSimulation;
import com.example.datacenter.software.OperatingSystem;
import com.example.datacenter.software.SoftwareSwitch;
import com.example.datacenter.staff.ServiceContract;
import com.example.datacenter.util.UsdFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Shared panel of the compute machines (rack, mining rig, hosting rack, ASIC miner): the
 * overclock dial, the software row, the upkeep badge (which also signs and cancels the service
 * contract) and the colours of the heat and dust bars. A subclass says where the rows sit and may
 * take clicks first through {@link #clickProfile}.
 *
 * <p>Button ids sent to the menu: overclock 200/201, software 210/211, service contract 230.</p>
 */
public abstract class MachineScreen<M extends MachineMenu<?>> extends TechPanelScreen<M> {

    /** Size of the upkeep badge; it sits at the right end of the upkeep row. */
    private static final int BADGE_W = 30;
    private static final int BADGE_H = 10;
    /** Size of the software arrows. */
    private static final int ARROW_W = 12;
    private static final int ARROW_H = 11;

    protected MachineScreen(M menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /** Y of the row holding the upkeep badge, from the panel top. */
    protected abstract int upkeepRowY();

    /** Y of the software row, from the panel top. */
    protected abstract int softwareRowY();

    /** Y of the overclock row, from the panel top. */
    protected abstract int overclockRowY();

    /** Whether the panel has the software row (and its buttons). */
    protected boolean hasSoftwareRow() {
        return true;
    }

    /** The machine's own clickable areas, asked first; true when the click was taken. */
    protected boolean clickProfile(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Drawn after everything else, for lists that open over the panel. */
    protected void renderProfileOverlay(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderProfileOverlay(guiGraphics, mouseX, mouseY);
    }

    // ---- Shared rows ------------------------------------------------------------------------

    /** The overclock dial and, when the panel has it, the software row. */
    protected void renderSharedRows(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        MachineBlockEntity be = menu.getBlockEntity();
        OverclockDial.render(guiGraphics, font, leftPos + 8, topPos + overclockRowY(),
                be.getClientOverclockStep(), mouseX, mouseY);
        if (hasSoftwareRow()) renderSoftwareRow(guiGraphics, mouseX, mouseY);
    }

    private void renderSoftwareRow(GuiGraphics g, int mouseX, int mouseY) {
        MachineBlockEntity be = menu.getBlockEntity();
        int x = leftPos + 8;
        int y = topPos + softwareRowY();
        int w = imageWidth - 16;
        boolean arrows = be.getClientSoftwareChoices() > 1;
        OperatingSystem os = be.getClientOperatingSystem();
        String name = os == null ? GuiText.tr("gui.datacenter.software.none") : os.displayName().getString();
        int ticks = be.getClientReinstallTicks();
        String line = ticks > 0
                ? GuiText.tr("gui.datacenter.software.installing", name, (ticks + 19) / 20)
                : GuiText.tr("gui.datacenter.software.line", name);
        int textX = x + (arrows ? ARROW_W + 4 : 0);
        int textW = w - (arrows ? 2 * (ARROW_W + 4) : 0);
        text.draw(g, font, line, textX, y + 2, textW, ticks > 0 ? 0xFFE8A33D : 0xFFE7E9EE, true);
        if (arrows) {
            arrow(g, x, y, "<", softwareHit(mouseX, mouseY) < 0);
            arrow(g, x + w - ARROW_W, y, ">", softwareHit(mouseX, mouseY) > 0);
        }
    }

    private void arrow(GuiGraphics g, int x, int y, String sign, boolean hovered) {
        g.fill(x, y, x + ARROW_W, y + ARROW_H, hovered ? 0xFF4FD1C5 : 0xFF2C6E68);
        g.drawString(font, sign, x + (ARROW_W - font.width(sign)) / 2, y + 2,
                hovered ? 0xFF0A0B0E : 0xFFE7E9EE, false);
    }

    /** -1 over the previous arrow, +1 over the next one, 0 elsewhere or without arrows. */
    private int softwareHit(double mouseX, double mouseY) {
        if (!hasSoftwareRow() || menu.getBlockEntity().getClientSoftwareChoices() <= 1) return 0;
        int x = leftPos + 8;
        int y = topPos + softwareRowY();
        int w = imageWidth - 16;
        if (mouseY < y || mouseY >= y + ARROW_H) return 0;
        if (mouseX >= x && mouseX < x + ARROW_W) return -1;
        if (mouseX >= x + w - ARROW_W && mouseX < x + w) return 1;
        return 0;
    }

    // ---- Upkeep badge and service contract -----------------------------------------------

    private int badgeX() {
        return leftPos + imageWidth - 8 - BADGE_W;
    }

    private int badgeY() {
        return topPos + upkeepRowY() - 2;
    }

    private boolean overBadge(double mouseX, double mouseY) {
        return mouseX >= badgeX() && mouseX < badgeX() + BADGE_W
                && mouseY >= badgeY() && mouseY < badgeY() + BADGE_H;
    }

    /**
     * The upkeep badge: how much slower the parts age (cooling, care and skill), framed in the
     * service contract's state. A click signs or cancels the contract; the tip explains both.
     */
    protected void renderUpkeepBadge(GuiGraphics guiGraphics) {
        MachineBlockEntity be = menu.getBlockEntity();
        Reliability.Discount d = Reliability.Discount.unpack(be.getClientUpkeep());
        int status = be.serviceContractStatus();
        int state = ServiceContract.stateOf(status);
        int x = badgeX();
        int y = badgeY();
        int frame = state == ServiceContract.ACTIVE ? 0xFF3FBF6F
                : state == ServiceContract.RESTING ? 0xFFE8A33D : 0xFF2C6E68;
        guiGraphics.fill(x, y, x + BADGE_W, y + BADGE_H, frame);
        guiGraphics.fill(x + 1, y + 1, x + BADGE_W - 1, y + BADGE_H - 1, 0xFF0A0B0E);
        String label = d.total() > 0 ? "-" + d.total() + "%" : "0%";
        guiGraphics.drawString(font, label, x + (BADGE_W - font.width(label)) / 2, y + 1,
                d.total() > 0 ? 0xFF3FBF6F : 0xFF9096A5, false);

        StringBuilder tip = new StringBuilder();
        tip.append(GuiText.tr("gui.datacenter.upkeep.total", d.total()));
        tip.append('\n').append(GuiText.tr("gui.datacenter.upkeep.parts", d.cooling(), d.care(), d.skill()));
        tip.append('\n').append(contractLine(status, be.serviceContractFee()));
        if (!ServiceContract.enabledIn(status)) {
            tip.append('\n').append(GuiText.tr("gui.datacenter.contract.disabled"));
        } else {
            tip.append('\n').append(GuiText.tr(state == ServiceContract.OFF
                    ? "gui.datacenter.contract.click_sign" : "gui.datacenter.contract.click_cancel",
                    ServiceContract.signupDaysOf(status)));
        }
        text.tip(x, y, BADGE_W, BADGE_H, tip.toString());
    }

    /** The contract's state, servers covered, daily fee per server and part price. */
    private static String contractLine(int status, int feeCents) {
        int state = ServiceContract.stateOf(status);
        if (state == ServiceContract.OFF) {
            return GuiText.tr("gui.datacenter.contract.off", UsdFormat.format(feeCents),
                    ServiceContract.partPercentOf(status));
        }
        return GuiText.tr(state == ServiceContract.RESTING
                        ? "gui.datacenter.contract.resting" : "gui.datacenter.contract.active",
                ServiceContract.serversOf(status), UsdFormat.format(feeCents),
                ServiceContract.partPercentOf(status));
    }

    // ---- Clicks ---------------------------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (clickProfile(mouseX, mouseY, button)) return true;
        if (button == 0) {
            int dial = OverclockDial.hit(mouseX, mouseY, leftPos + 8, topPos + overclockRowY());
            if (dial != 0) {
                return press(dial < 0 ? MachineMenu.OVERCLOCK_DOWN_BUTTON : MachineMenu.OVERCLOCK_UP_BUTTON);
            }
            int software = softwareHit(mouseX, mouseY);
            if (software != 0) {
                return press(software < 0 ? SoftwareSwitch.SOFTWARE_PREV_BUTTON : SoftwareSwitch.SOFTWARE_NEXT_BUTTON);
            }
            if (overBadge(mouseX, mouseY)) return press(ServiceContract.TOGGLE_BUTTON);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** Sends a menu button to the server; the click counts as taken either way. */
    protected boolean press(int id) {
        pressMenuButton(id);
        return true;
    }

    // ---- Colours and numbers -----------------------------------------------------------------

    /** Green while cool, amber once the machine throttles, red where parts wear. */
    protected int heatColor(float tempC) {
        if (tempC >= RackThermalSimulation.WEAR_ZONE_C) return 0xFFE0554F;
        if (tempC >= RackThermalSimulation.THROTTLE_START_C) return 0xFFE8A33D;
        return 0xFF3FBF6F;
    }

    /** Dim while clean, amber from a third, red from two thirds (airflow is then well down). */
    protected int dustColor(float dustPercent) {
        if (dustPercent >= 66f) return 0xFFE0554F;
        if (dustPercent >= 33f) return 0xFFE8A33D;
        return 0xFF9096A5;
    }

    /**
     * The stored energy cut to three significant digits, so the short form never rounds a nearly
     * full buffer up past its capacity and does not flicker with every tick's last units.
     */
    protected long roundEnergyForDisplay(int energy) {
        long e = Math.max(0, energy);
        long step = 1;
        while (e / step >= 1000) step *= 10;
        return e / step * step;
    }
}
