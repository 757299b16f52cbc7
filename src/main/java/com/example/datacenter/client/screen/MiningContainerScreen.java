/*
 * Draws the mining container core's panel: the slot wells, a column of readings to their right, an
 * energy bar and a payout toggle, all from values synced to the client. Each slot well is tinted
 * by its role: the first SLICE_SLOTS slots are slices, lit only below the measured length, and the
 * rest get a darker teal frame. The toggle sends PAYOUT_TOGGLE_BUTTON, and renderBg shows
 * whichever payout mode the core reports.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.asic.MiningContainerBlockEntity;
import com.example.datacenter.asic.MiningContainerMenu;
import com.example.datacenter.util.HashrateFormat;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The mining container core: one slot per slice, the container's power, hashrate, heat and
 * water readings, and the solo/pool payout toggle.
 */
public class MiningContainerScreen extends TechPanelScreen<MiningContainerMenu> {

    /**
     * Vertical spacing of the reading lines; INFO_X is where the reading column starts.
     */
    private static final int LINE = 9;
    private static final int INFO_X = 122;

    public MiningContainerScreen(MiningContainerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 300;
        this.imageHeight = 168;
        this.inventoryLabelY = 73;
    }

    @Override
    protected void init() {
        super.init();
        // The toggle spans the reading column, 300 - 122 - 8 = 170 pixels wide, under the five
        // reading lines.
        addMenuButton(INFO_X, 64, imageWidth - INFO_X - 8, Component.translatable("gui.datacenter.container.payout"),
                MiningContainerMenu.PAYOUT_TOGGLE_BUTTON);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        MiningContainerBlockEntity core = menu.getCore();
        int length = core.getClientLength();
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            // Slices past the measured length take nothing, so their wells are dimmed.
            boolean slice = i < MiningContainerMenu.SLICE_SLOTS;
            // With a length of 3, slice slots 0 to 2 are teal and the later slices are near-black;
            // non-slice slots are always dark teal.
            int accent = !slice ? 0xFF2C6E68 : i < length ? 0xFF4FD1C5 : 0xFF20232C;
            TechPanel.slot(guiGraphics, leftPos + slot.x - 1, topPos + slot.y - 1, accent);
        }

        // Readings to the right of the slices.
        int x = leftPos + INFO_X;
        int w = imageWidth - INFO_X - 8;
        int y = topPos + 18;
        // Shows the core's unit count next to the measured length.
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.container.units", core.getClientUnits(), length),
                x, y, w, 0xFFE7E9EE, false);
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.power_line", core.getClientPowerDelivered(),
                core.getClientRatedWatts()), x, y + LINE, w, 0xFFE7E9EE, false);
        float temp = core.getClientTempC();
        // The temperature has one decimal. The second part shows the water flow and tank amounts
        // when hydro is non-zero and the cooling location otherwise. The line turns amber from 85
        // and red from 100, so 92.4 is amber.
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.temp_line", String.format(Locale.ROOT, "%.1f", temp),
                        core.getClientHydro() != 0
                                ? GuiText.tr("gui.datacenter.water_line", core.getClientFlowMb(), core.getClientWaterMb(), core.getClientHotMb())
                                : GuiText.coolingWhere(core.getClientMode())),
                x, y + 2 * LINE, w, temp >= 100 ? 0xFFE0554F : temp >= 85 ? 0xFFE8A33D : 0xFF9096A5, false);
        text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.container.hashrate",
                        HashrateFormat.compact(core.getClientShaHashrate()), HashrateFormat.compact(core.getClientOtherHashrate())),
                x, y + 3 * LINE, w, 0xFF9096A5, false);
        // Mode 0 is pool, shown in teal with sats per hour; any other value is solo, shown in
        // amber with the block count.
        int mode = core.getClientPayoutMode();
        String payout = mode == 0 ? GuiText.tr("gui.datacenter.container.pool", core.getClientSatPerHour())
                : GuiText.tr("gui.datacenter.container.solo", core.getClientSoloBlocks());
        text.draw(guiGraphics, font, payout, x, y + 4 * LINE, w, mode == 0 ? 0xFF4FD1C5 : 0xFFE8A33D, false);

        int max = core.getClientEnergyMax();
        // The float cast keeps 500 / 1000 at 0.5 rather than 0; a maximum of zero or less draws an
        // empty bar instead of dividing by zero.
        TechPanel.bar(guiGraphics, leftPos + 8, topPos + 56, 106, 5,
                max <= 0 ? 0f : (float) core.getClientEnergyStored() / max, 0xFF4FD1C5);
    }
}
