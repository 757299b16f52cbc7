/*
 * Draws the mining rig's container screen and turns its clicks into menu button presses. renderBg
 * builds the panel from the block entity's client-side values: a heat bar, six stat lines, a dust
 * bar, the filter label, shared rows, the power panel, the SHA-256 payout toggle and the chain
 * dropdown header. The dropdown list is drawn separately in renderProfileOverlay. The dropdownOpen
 * flag is shared by drawing and clicking: while it is set, the payout toggle is neither drawn nor
 * clickable. clickProfile sends choices to the server through handleInventoryButtonClick.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.Config;
import com.example.datacenter.mining.BitcoinDifficultyHistory;
import com.example.datacenter.mining.ChainSpec;
import com.example.datacenter.mining.DagMemoryLimit;
import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.MiningRigBlockEntity;
import com.example.datacenter.mining.MiningRigMenu;
import com.example.datacenter.util.HashrateFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Screen for the mining rig. */
public class MiningRigScreen extends MachineScreen<MiningRigMenu> {

    @Override protected int upkeepRowY() { return HEAT_ROW_Y; }
    @Override protected int softwareRowY() { return SOFTWARE_ROW_Y; }
    @Override protected int overclockRowY() { return OVERCLOCK_ROW_Y; }

    /**
     * Vertical layout relative to topPos: the heat bar at 61, stat lines from 73 to 123, the dust
     * bar at 137, the filter label at 149, overclock at 161, software at 175 (161 + 14) and the
     * power panel at 189.
     */
    private static final int HEAT_ROW_Y = 61;
    private static final int OVERCLOCK_ROW_Y = 161;
    private static final int SOFTWARE_ROW_Y = OVERCLOCK_ROW_Y + 14;
    private static final int LINE_HEIGHT = 10;
    private static final int DROPDOWN_WIDTH = 92;
    private static final int DROPDOWN_HEIGHT = 12;
    private static final int DROPDOWN_Y = 6;
    private static final int DROPDOWN_ROW_HEIGHT = 12;
    /**
     * Read by drawing and click handling, and changed only in handleDropdownClick.
     */
    private boolean dropdownOpen = false;
    /** The payout toggle's hit box, top right of the profile area. */
    private static final int PAYOUT_W = 84;
    /**
     * The toggle sits at x 84 to 168 and y 40 to 52 relative to the panel, above the heat row.
     */
    private static final int PAYOUT_H = DROPDOWN_HEIGHT;

    public MiningRigScreen(MiningRigMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 312;
        // The panel is 312 tall, so the inventory label lands at 208, 104 above the bottom edge.
        this.inventoryLabelY = imageHeight - 104;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);

        for (Slot slot : menu.slots) {
            TechPanel.slot(guiGraphics, leftPos + slot.x - 1, topPos + slot.y - 1, -11546171);
        }

        var be = menu.getBlockEntity();
        MiningAlgorithm algorithm = be.getClientAlgorithm();
        long hashrate = be.getClientHashrate();
        float tempC = be.getClientRigTempC();

        int barX = leftPos + 8;
        int barY = topPos + HEAT_ROW_Y;
        int barWidth = 100;
        // 20°C maps to an empty bar and 150°C to a full one; for example, 85°C gives (85 - 20) /
        // 130 = 0.5.
        float tempFrac = (tempC - 20.0F) / 130.0F;
        TechPanel.bar(guiGraphics, barX, barY, barWidth, 6, tempFrac, heatColor(tempC));
        guiGraphics.drawString(font, Math.round(tempC) + "\u00B0C", barX + barWidth + 6, barY - 1, heatColor(tempC), true);

        renderUpkeepBadge(guiGraphics);

        String rate = GuiText.tr("gui.datacenter.rate_line",
                formatRatePerHour(be.getClientChain(), be.getClientRatePerHour()));
        // Merge-mined DOGE bonus on Scrypt.
        if (algorithm == MiningAlgorithm.SCRYPT && be.getClientDogeRatePerHour() > 0) {
            rate += " (+" + formatDogeBonusPerHour(be.getClientDogeRatePerHour()) + ")";
        }
        String load = GuiText.tr("gui.datacenter.energy_line",
                GuiText.compactNumber(roundEnergyForDisplay(be.getClientEnergyStored())), GuiText.compactNumber(be.getClientEnergyMax()), be.getClientPowerDemand());
        // Chia shows plotted space in bytes, while every other algorithm shows a hashrate.
        String hashrateText = algorithm == MiningAlgorithm.CHIA
                ? GuiText.tr("gui.datacenter.plotted_line",
                        com.example.datacenter.util.ByteFormat.format(hashrate))
                : GuiText.tr("gui.datacenter.hashrate_line",
                        com.example.datacenter.util.HashrateFormat.format(hashrate));
        String networkLine = networkLine(algorithm, be.getClientChain(), hashrate);
        boolean full = false;
        // Ethash and KawPow cards too small for the current DAG replace the network line with a warning.
        if ((algorithm == MiningAlgorithm.ETHASH || algorithm == MiningAlgorithm.KAWPOW)
                && Minecraft.getInstance().level != null) {
            java.util.List<ItemStack> cards = new java.util.ArrayList<>();
            // The first five menu slots are treated as the rig's cards.
            for (int i = 0; i < 5; i++) cards.add(menu.slots.get(i).getItem());
            com.example.datacenter.trading.CoinMarket chain = be.getClientChain();
            java.time.LocalDate day = MiningEra.currentDate(Minecraft.getInstance().level);
            int outgrown = MiningRigBlockEntity.outgrownCards(cards, chain, day);
            if (outgrown > 0) {
                full = true;
                networkLine = GuiText.tr("gui.datacenter.memory_limit_cards", outgrown,
                        new DagMemoryLimit.Shortfall(DagMemoryLimit.dagBytesOn(chain, day), 0L).dagGb());
            }
        }
        String cooling = GuiText.cooling(be.getClientMode(), be.getClientRoomTempC(), be.getClientCapacityWatts());
        String flowLine = GuiText.tr("gui.datacenter.intake_exhaust",
                Math.round(be.getClientIntakeTempC()), Math.round(be.getClientExhaustTempC()));
        int tx = leftPos + 8;
        // Stat lines start 12 below the heat bar and are spaced LINE_HEIGHT apart, so the sixth
        // line sits 50 below the first.
        int ty = barY + 12;
        int width = imageWidth - 16;
        text.draw(guiGraphics, font, rate, tx, ty, width, -11546171, true);
        text.draw(guiGraphics, font, load, tx, ty + LINE_HEIGHT, width, -1578514, true);
        text.draw(guiGraphics, font, hashrateText, tx, ty + 2 * LINE_HEIGHT, width, -1578514, true);
        text.draw(guiGraphics, font, networkLine, tx, ty + 3 * LINE_HEIGHT, width,
                full ? -2075313 : -7301467, true);
        text.draw(guiGraphics, font, cooling, tx, ty + 4 * LINE_HEIGHT, width, -7301467, true);
        text.draw(guiGraphics, font, flowLine, tx, ty + 5 * LINE_HEIGHT, width, -7301467, true);

        // Dust bar under the stats block.
        float dust = be.getClientDustPercent();
        // The dust bar is placed 4 below where a seventh stat line would be.
        int dustY = ty + 6 * LINE_HEIGHT + 4;
        // The dust percent runs from 0 to 100 and is scaled to the bar's 0 to 1 fill.
        TechPanel.bar(guiGraphics, barX, dustY, barWidth, 6, dust / 100f, dustColor(dust));
        guiGraphics.drawString(font,
                net.minecraft.network.chat.Component.translatable("gui.datacenter.dust", Math.round(dust)),
                barX + barWidth + 6, dustY - 1, dustColor(dust), true);

        float filter = be.getClientFilterPercent();
        String filterLabel = GuiText.filter(filter);
        text.draw(guiGraphics, font, filterLabel, tx, dustY + 12, width, -7301467, true);

        // Shared rows, energy.
        renderSharedRows(guiGraphics, mouseX, mouseY);
        PowerPanel.draw(guiGraphics, font, leftPos + 8, topPos + SOFTWARE_ROW_Y + 14, imageWidth - 16, menu.getBlockEntity().powerView());
        // The payout toggle is drawn after the shared rows and power panel so that its tooltip
        // comes last.
        renderPayoutToggle(guiGraphics, mouseX, mouseY);

        // Chain dropdown in the top bar.
        renderDropdownHeader(guiGraphics, algorithm);
    }

    // --- The payout toggle ---

    private int payoutX() { return leftPos + imageWidth - 8 - PAYOUT_W; }
    private int payoutY() { return topPos + 40; }

    private void renderPayoutToggle(GuiGraphics g, int mouseX, int mouseY) {
        if (dropdownOpen) return;
        // The toggle exists only for SHA-256, the same condition clickProfile checks.
        if (menu.getBlockEntity().getClientAlgorithm() != MiningAlgorithm.SHA256) return;
        int mode = menu.getBlockEntity().getClientPayoutMode();
        int soloHere = menu.getBlockEntity().getClientSoloBlocksHere();
        int x = payoutX(), y = payoutY();
        // Mode 0 is pool, mode 1 is solo and mode 2 is solo without a pool; mode 2 is drawn greyed
        // out and ignores clicks.
        boolean available = mode != 2;
        boolean hovered = mouseX >= x && mouseX < x + PAYOUT_W && mouseY >= y && mouseY < y + PAYOUT_H;

        String label = switch (mode) {
            // Modes 1 and 2 show the count of solo blocks for this rig, using the singular key
            // when the count is 1.
            case 1, 2 ->
                    GuiText.tr(soloHere == 1 ? "gui.datacenter.solo_one" : "gui.datacenter.solo_many", soloHere);
            default -> GuiText.tr("gui.datacenter.pool_fee",
                    String.format(Locale.ROOT, "%.0f", Config.POOL_FEE_PERCENT.get()));
        };
        // If the translated label is wider than 80 pixels (the box width minus 4), the shorter
        // solo-count key is used instead.
        if (font.width(label) > PAYOUT_W - 4) label = GuiText.tr("gui.datacenter.solo_count", soloHere);
        // The background is chosen in priority order: unavailable first, then hovered, then solo;
        // pool mode falls through to the last colour.
        int bg = !available ? -14671060
                : hovered ? -12599441
                : mode == 1 ? -1531075 : -13865368;
        g.fill(x, y, x + PAYOUT_W, y + PAYOUT_H, bg);
        g.drawString(font, label, x + (PAYOUT_W - font.width(label)) / 2, y + 2,
                !available ? -7301467
                        : hovered ? -16119026 : -1578514, false);

        if (hovered) {
            List<Component> tip = new ArrayList<>();
            tip.add(Component.translatable(mode == 0
                    ? "gui.datacenter.payout.tip_pool"
                    : mode == 1
                            ? "gui.datacenter.payout.tip_solo"
                            : "gui.datacenter.payout.tip_no_pool"));
            // Solo modes get a time estimate, block counts and the owner, while pool mode shows
            // only the world block count.
            if (mode != 0) {
                OptionalDouble net = Minecraft.getInstance().level == null ? OptionalDouble.empty()
                        : BitcoinDifficultyHistory.networkHashrateOn(MiningEra.currentDate(Minecraft.getInstance().level));
                long h = menu.getBlockEntity().getClientHashrate();
                if (net.isPresent() && h > 0) {
                    // The share is this rig's fraction of the total hashrate including itself;
                    // minutes assumes a 10-minute block. For example, h = 1e15 and a network of
                    // 9.9e16 give a share of 0.01, which is 1000 minutes.
                    double share = h / (net.getAsDouble() + h);
                    double minutes = 10.0 / share;
                    // Under 120 minutes the estimate is shown in minutes, under 2880 (48 hours) in
                    // hours, and otherwise in days; the 1000-minute example prints "16.7" hours.
                    String eta = minutes < 120 ? GuiText.tr("gui.datacenter.payout.minutes", Math.round(minutes))
                            : minutes < 60 * 48 ? GuiText.tr("gui.datacenter.payout.hours",
                                    String.format(Locale.ROOT, "%.1f", minutes / 60))
                            : GuiText.tr("gui.datacenter.payout.days",
                                    String.format(Locale.ROOT, "%.0f", minutes / 1440));
                    tip.add(Component.translatable("gui.datacenter.payout.share",
                            String.format(Locale.ROOT, "%.4g", share * 100), eta));
                }
                tip.add(Component.translatable("gui.datacenter.payout.this_rig", soloHere,
                        menu.getBlockEntity().getClientSoloBlocks()));
                tip.add(Component.translatable("machine.datacenter.owner",
                        menu.getBlockEntity().getClientOwnerName()));
                if (mode == 2)
                    tip.add(Component.translatable("gui.datacenter.payout.pools_open"));
            } else {
                tip.add(Component.translatable("gui.datacenter.payout.world_blocks",
                        menu.getBlockEntity().getClientSoloBlocks()));
            }
            g.renderComponentTooltip(font, tip, mouseX, mouseY);
        }
    }

    private void renderDropdownHeader(GuiGraphics guiGraphics, MiningAlgorithm currentAlgorithm) {
        int ddX = dropdownX();
        int ddY = topPos + DROPDOWN_Y;

        // Button background
        guiGraphics.fill(ddX, ddY, ddX + dropdownWidth(), ddY + DROPDOWN_HEIGHT, -14671060);
        guiGraphics.fill(ddX, ddY, ddX + dropdownWidth(), ddY + 1, -11546171);
        guiGraphics.fill(ddX, ddY + DROPDOWN_HEIGHT - 1, ddX + dropdownWidth(), ddY + DROPDOWN_HEIGHT, -11546171);

        // Chain label plus arrow
        String arrow = dropdownOpen ? " ^" : " v";
        // The label must fit the header width minus 4 pixels of padding on each side and the
        // arrow.
        int labelRoom = dropdownWidth() - 8 - font.width(arrow);
        String chainName = chainLabel(menu.getBlockEntity().getClientChain());
        if (font.width(chainName) > labelRoom) {
            // When the full "name - algorithm" label is too wide, only the chain name is shown,
            // trimmed by GuiText.fit to the room left.
            chainName = GuiText.fit(font, ChainSpec.of(menu.getBlockEntity().getClientChain()).name(), labelRoom);
        }
        guiGraphics.drawString(font, chainName + arrow, ddX + 4, ddY + 2, -1578514, false);
    }

    /** Short chain label for the header: name and algorithm. */
    private static String chainLabel(com.example.datacenter.trading.CoinMarket market) {
        ChainSpec spec = ChainSpec.of(market);
        String algo = spec.algorithm().getLabel();
        // The label is cut only when " (" appears after the first character, so "X (Y)" becomes
        // "X"; a label that starts with " (" is kept whole.
        int paren = algo.indexOf(" (");
        if (paren > 0) algo = algo.substring(0, paren);
        return spec.name() + " - " + algo;
    }

    @Override
    protected void renderProfileOverlay(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (dropdownOpen) {
            renderDropdownList(guiGraphics, menu.getBlockEntity().getClientChain());
        }
    }

    private void renderDropdownList(GuiGraphics guiGraphics, com.example.datacenter.trading.CoinMarket currentChain) {
        int ddX = listX();
        int ddW = listWidth();
        java.util.List<com.example.datacenter.trading.CoinMarket> chains = availableChains();
        int listY = topPos + DROPDOWN_Y + DROPDOWN_HEIGHT;

        guiGraphics.pose().pushPose();
        // Raising z by 400 draws the list over the slots and other panel contents beneath it.
        guiGraphics.pose().translate(0, 0, 400);
        // The backdrop is one row height per chain plus 1 pixel of border above and below.
        guiGraphics.fill(ddX, listY, ddX + ddW, listY + chains.size() * DROPDOWN_ROW_HEIGHT + 2, -16119026);

        for (int i = 0; i < chains.size(); i++) {
            // Rows start 1 below the header, which matches the listY used for hit testing in
            // handleDropdownClick.
            int rowY = listY + 1 + i * DROPDOWN_ROW_HEIGHT;
            boolean selected = chains.get(i) == currentChain;
            // The selected chain's row is highlighted.
            guiGraphics.fill(ddX + 1, rowY, ddX + ddW - 1, rowY + DROPDOWN_ROW_HEIGHT,
                    selected ? -13865368 : -14671060);
            ChainSpec spec = ChainSpec.of(chains.get(i));
            String algo = workLabel(spec);
            guiGraphics.drawString(font, algo, ddX + ddW - 4 - font.width(algo), rowY + 2, -7301467, false);
            // The name gets whatever width the right-aligned algorithm label leaves, minus
            // padding.
            String name = GuiText.fit(font, spec.name(), ddW - 14 - font.width(algo));
            guiGraphics.drawString(font, name, ddX + 4, rowY + 2, -1578514, false);
        }
        guiGraphics.pose().popPose();
    }

    private int dropdownX() {
        // The header is right-aligned 8 in from the panel edge, level with the title row.
        return leftPos + imageWidth - 8 - dropdownWidth();
    }

    private int dropdownWidth() {
        // Fills the space the title leaves, never narrower than DROPDOWN_WIDTH.
        return Math.max(DROPDOWN_WIDTH, imageWidth - 2 * 8 - font.width(title) - 8);
    }

    private int listX() {
        return leftPos + 8;
    }

    private int listWidth() {
        return imageWidth - 16;
    }

    /** The algorithm label without its parenthetical part. */
    private static String workLabel(ChainSpec spec) {
        String algo = spec.algorithm().getLabel();
        int paren = algo.indexOf(" (");
        return paren > 0 ? algo.substring(0, paren) : algo;
    }

    /**
     * The same method is used both to draw the list and to map a clicked row to a chain, so row
     * indices line up between the two.
     */
    private java.util.List<com.example.datacenter.trading.CoinMarket> availableChains() {
        java.util.List<com.example.datacenter.trading.CoinMarket> chains = new java.util.ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level, the era's start date decides which chains can be selected.
        java.time.LocalDate day = mc.level != null ? MiningEra.currentDate(mc.level) : com.example.datacenter.mining.MiningEra.START_DATE;
        for (ChainSpec spec : ChainSpec.selectableOn(day)) {
            chains.add(spec.coin());
        }
        if (chains.isEmpty()) {
            // Falling back to BTC keeps the list from being empty, so the dropdown always has at
            // least one row.
            chains.add(com.example.datacenter.trading.CoinMarket.BTC);
        }
        return chains;
    }

    @Override
    protected boolean clickProfile(double mouseX, double mouseY, int button) {
        // The payout toggle takes the click unless the dropdown is open over it.
        if (button == 0 && !dropdownOpen && menu.getBlockEntity().getClientPayoutMode() != 2
                && menu.getBlockEntity().getClientAlgorithm() == MiningAlgorithm.SHA256
                && mouseX >= payoutX() && mouseX < payoutX() + PAYOUT_W
                && mouseY >= payoutY() && mouseY < payoutY() + PAYOUT_H) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.gameMode != null) mc.gameMode.handleInventoryButtonClick(menu.containerId, MiningRigMenu.PAYOUT_TOGGLE_BUTTON);
            return true;
        }
        // Only left clicks reach the dropdown; any other button returns false.
        return button == 0 && handleDropdownClick(mouseX, mouseY);
    }

    private boolean handleDropdownClick(double mouseX, double mouseY) {
        int ddX = dropdownX();
        int ddY = topPos + DROPDOWN_Y;

        // Click on the header opens or closes the list.
        if (mouseX >= ddX && mouseX < ddX + dropdownWidth() && mouseY >= ddY && mouseY < ddY + DROPDOWN_HEIGHT) {
            // A header click toggles the list and consumes the click.
            dropdownOpen = !dropdownOpen;
            return true;
        }

        if (dropdownOpen) {
            java.util.List<com.example.datacenter.trading.CoinMarket> chains = availableChains();
            int listY = ddY + DROPDOWN_HEIGHT + 1;
            if (mouseX >= listX() && mouseX < listX() + listWidth() && mouseY >= listY
                    && mouseY < listY + chains.size() * DROPDOWN_ROW_HEIGHT) {
                // Each row is 12 tall, so a click 25 pixels below listY selects index 2.
                int index = (int) ((mouseY - listY) / DROPDOWN_ROW_HEIGHT);
                // Selecting a row closes the list even if the click sends no chain change.
                dropdownOpen = false;
                if (index >= 0 && index < chains.size()) {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.gameMode != null) {
                        // Button id 300 plus the chain ordinal selects that chain.
                        mc.gameMode.handleInventoryButtonClick(menu.containerId, MiningRigMenu.CHAIN_BUTTON_BASE + chains.get(index).ordinal());
                    }
                }
                return true;
            }
            // While the list is open, a click anywhere else closes it and is consumed, so it does
            // not reach the controls underneath.
            dropdownOpen = false;
            return true;
        }
        return false;
    }

    private static String formatDogeBonusPerHour(long koinuPerHour) {
        // Divides by 1e8 base units per coin; for example, 250,000,000 per hour prints as
        // 2.50000000 DOGE/h.
        double perHour = koinuPerHour / 1e8;
        // The caller only passes positive amounts, so this branch catches rates too small to show
        // with eight decimals.
        if (perHour < 1e-8) return String.format(Locale.ROOT, "%.2e DOGE/h", perHour);
        return String.format(Locale.ROOT, "%.8f DOGE/h", perHour);
    }

    private static String formatRatePerHour(com.example.datacenter.trading.CoinMarket chain, long unitsPerHour) {
        // Rates arrive in the mined chain's base units, e.g. 1e12 per coin for XCH and XMR.
        // With the 1e12 divisor, 5,000 units/h is 5e-9, which is below 1e-8 and prints as
        // 5.00e-09.
        double perHour = unitsPerHour / chain.unitsPerCoin;
        String suffix = " " + chain.ticker + "/h";
        // Tiny nonzero rates use scientific notation so they don't read as zero.
        if (unitsPerHour > 0 && perHour < 1e-8)
            return String.format(Locale.ROOT, "%.2e%s", perHour, suffix);
        return String.format(Locale.ROOT, "%.8f%s", perHour, suffix);
    }

    /**
     * Returns one of three status keys before any value: no level loaded, no history for the chain
     * on that day, or a network hashrate of zero or less.
     */
    private String networkLine(MiningAlgorithm algorithm, com.example.datacenter.trading.CoinMarket chain, long myHashrate) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return GuiText.tr("gui.datacenter.network.none");
        java.time.LocalDate day = MiningEra.currentDate(mc.level);
        OptionalDouble network = com.example.datacenter.mining.NetworkShare.historicalOn(chain, day);
        if (network.isEmpty()) return GuiText.tr("gui.datacenter.network.no_chain");
        double netHashrate = network.getAsDouble();
        if (netHashrate <= 0) return GuiText.tr("gui.datacenter.network.ended");
        // Chia's network size is cast to long and formatted as bytes; other algorithms keep the
        // double for HashrateFormat.
        String space = algorithm == MiningAlgorithm.CHIA
                ? com.example.datacenter.util.ByteFormat.format((long) netHashrate)
                : HashrateFormat.format(netHashrate);
        return GuiText.tr("gui.datacenter.network.value", space);
    }
}
