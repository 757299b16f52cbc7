/*
 * Draws the AE2 gateway panel each frame from client-side values on the menu's block entity. It
 * shows a coloured verdict strip chosen from link state, compute and AE balance, then rows for
 * supply, storage and compute, each with a bar, then a wrapped hint and the network panel. init
 * adds a load-step widget over the same network link view. Layout comes from the fixed 176x260
 * size and absolute offsets from topPos.
 */
package com.example.datacenter.ae2integration;

import com.example.datacenter.client.screen.GuiText;
import com.example.datacenter.client.screen.LoadStepBar;
import com.example.datacenter.client.screen.NetPanel;
import com.example.datacenter.client.screen.TechPanel;
import com.example.datacenter.client.screen.TechPanelScreen;
import com.example.datacenter.util.ByteFormat;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

/**
 * Текстовый экран шлюза AE2: состояние, выдача AE в сеть, накопитель AE
 * и доступный Compute.
 */
public class Ae2PowerInterfaceScreen extends TechPanelScreen<Ae2PowerInterfaceMenu> {

    private static final int PAD = 8;

    public Ae2PowerInterfaceScreen(Ae2PowerInterfaceMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 260;
        this.inventoryLabelY = 156;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(g, leftPos, topPos, imageWidth, imageHeight);
        Ae2PowerInterfaceBlockEntity be = menu.getBlockEntity();
        boolean linked = be.isClientConnected();
        long available = be.getClientComputeAvailable();
        // Divides compute bytes per tick by computePerAe to get AE per tick, so avail and draw are
        // compared in the same unit.
        double avail = available / Ae2PowerInterfaceBlockEntity.computePerAe();
        double draw = be.getClientAeUsage();
        double stored = be.getClientAeStored();
        double capacity = be.getClientAeCapacity();
        // Picks the hint shown in the healthy state; zero capacity never counts as half full.
        boolean atHalf = capacity > 0 && stored >= capacity * 0.5;

        // --- Вердикт + одна понятная подсказка ---
        String verdict;
        String hint;
        int stateColor;
        // Branches are tested in order: no grid, then zero or negative compute, then shortfall. A
        // disconnected gateway therefore shows no_grid even while compute is reported.
        if (!linked) {
            verdict = GuiText.tr("gui.datacenter.ae2.state.no_grid");
            hint = GuiText.tr("gui.datacenter.ae2.hint.no_grid");
            stateColor = 0xFFE0554F;
        } else if (available <= 0) {
            verdict = GuiText.tr("gui.datacenter.ae2.state.no_compute");
            hint = GuiText.tr("gui.datacenter.ae2.hint.no_compute");
            stateColor = 0xFFE0554F;
        } else if (avail < draw * 0.995) {
            // The shortfall is converted back to compute bytes and rounded up. For example, a draw
            // of 10 and avail of 8 with a rate of 1000 bytes per AE gives 2000.
            long deficit = (long) Math.ceil((draw - avail) * Ae2PowerInterfaceBlockEntity.computePerAe());
            // A shortfall turns red with the "down" verdict only when the grid reports no power;
            // otherwise it is amber "short".
            boolean blackout = !be.isClientGridPowered();
            verdict = GuiText.tr(blackout ? "gui.datacenter.ae2.state.down" : "gui.datacenter.ae2.state.short");
            hint = GuiText.tr("gui.datacenter.ae2.hint.short", ByteFormat.format(deficit));
            stateColor = blackout ? 0xFFE0554F : 0xFFE8A33D;
        } else {
            verdict = GuiText.tr("gui.datacenter.ae2.state.ok");
            hint = GuiText.tr(atHalf ? "gui.datacenter.ae2.hint.full" : "gui.datacenter.ae2.hint.charging");
            stateColor = 0xFF3FBF6F;
        }

        int x = leftPos + PAD;
        int cw = imageWidth - PAD * 2;
        int tx = x + cw;

        // Полоса-вердикт.
        int y = topPos + 18;
        g.fill(x, y, tx, y + 14, 0xFF20232C);
        g.fill(x, y, x + 3, y + 14, stateColor);
        text.draw(g, font, verdict, x + 7, y + 3, cw - 10, stateColor, true);
        y += 19;

        // --- ВЫДАЧА во вычисления + заливка ---
        g.drawString(font, GuiText.tr("gui.datacenter.ae2.supply"), x, y, 0xFF9096A5, false);
        String throughput = linked
                ? GuiText.tr("gui.datacenter.ae2.supply_of", ae(avail), ae(draw))
                : GuiText.tr("gui.datacenter.ae2.per_tick", ae(avail));
        text.drawRight(g, font, throughput, tx, y, cw - 50, 0xFFE7E9EE, false);
        // The ratio is capped at 1: avail 5 with draw 20 gives 0.25. With zero draw the bar is
        // full if any supply exists and empty otherwise.
        float supplyFill = draw > 0 ? (float) Math.min(1.0, avail / draw) : (avail > 0 ? 1.0f : 0.0f);
        // An unlinked gateway always draws an empty supply bar.
        TechPanel.bar(g, x, y + 10, cw, 5, linked ? supplyFill : 0.0f, stateColor);
        y += 20;

        // --- БАК AE ---
        g.drawString(font, GuiText.tr("gui.datacenter.ae2.storage"), x, y, 0xFF9096A5, false);
        // The text shows "-" when unlinked or capacity is zero, but the bar below still fills from
        // stored/capacity whenever capacity is positive.
        String tank = linked && capacity > 0
                ? GuiText.tr("gui.datacenter.ae2.storage_of", ae(stored), ae(capacity))
                : "-";
        text.drawRight(g, font, tank, tx, y, cw - 60, 0xFFE7E9EE, false);
        TechPanel.bar(g, x, y + 10, cw, 5,
                capacity > 0 ? (float) Math.min(1.0, stored / capacity) : 0.0f, 0xFF4FD1C5);
        y += 20;

        // --- COMPUTE за тик + курс обмена ---
        g.drawString(font, GuiText.tr("gui.datacenter.ae2.compute"), x, y, 0xFF9096A5, false);
        text.drawRight(g, font, GuiText.tr("gui.datacenter.ae2.per_tick_bytes", ByteFormat.format(available)),
                tx, y, cw - 56, 0xFFE7E9EE, false);
        // The rate tooltip covers the compute row and truncates computePerAe to whole bytes
        // through the long cast.
        text.tip(x, y - 1, cw, 10, GuiText.tr("gui.datacenter.ae2.rate", ByteFormat.format((long) Ae2PowerInterfaceBlockEntity.computePerAe())));
        y += 13;

        // --- Подсказка: не более двух строк, полный текст во всплывающей ---
        List<FormattedCharSequence> explain = font.split(Component.literal(hint), cw);
        // The hint wraps to the content width and draws at most two 10px lines. A longer hint is
        // shown whole as a tooltip over that 20px area.
        for (int i = 0; i < Math.min(2, explain.size()); i++) {
            g.drawString(font, explain.get(i), x, y + i * 10, 0xFF9096A5, false);
        }
        if (explain.size() > 2) {
            text.tip(x, y - 1, cw, 20, hint);
        }

        // y is reset to a fixed offset: the rows above end at 90 plus up to 20 for the hint, so
        // the network panel at 112 never overlaps them.
        y = topPos + 112;
        NetPanel.draw(g, font, x, y, cw, be.netLink().view(), 2);
    }

    @Override
    protected void init() {
        super.init();

        // Runs after super.init so leftPos and topPos are already set. The bar sits between the
        // network panel and the inventory label at 156.
        addRenderableWidget(new LoadStepBar(leftPos + PAD, topPos + 143, imageWidth - PAD * 2,
                menu.containerId, menu.getBlockEntity().netLink().view()));
    }

    /**
     * Values below 1000 get one decimal with Locale.ROOT, so the separator is always a dot (12.345
     * becomes "12.3"). Larger values are rounded and passed to compactNumber.
     */
    private static String ae(double value) {
        return value < 1000 ? String.format(Locale.ROOT, "%.1f", value)
                : GuiText.compactNumber(Math.round(value));
    }
}
