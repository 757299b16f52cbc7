/*
 * Draws an ASIC miner's status from client-synced block entity values: rate, optional solo-block
 * and bonus lines, power, hashrate, memory shortfall or network hashrate, condition and
 * temperature. After those it draws the upkeep badge, the overclock dial and, when the menu has
 * one, a coin selector row. renderBg records which line the temperature landed on, and upkeepRowY
 * reads it so the badge follows. The selector lists coins selectable on the current mining date
 * that suit the miner's algorithms and memory. A left click cycles to the next one by sending an
 * inventory button id of CHAIN_BUTTON_BASE plus that coin's ordinal.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.asic.AsicMinerBlockEntity;
import com.example.datacenter.asic.AsicMinerMenu;
import com.example.datacenter.mining.ChainSpec;
import com.example.datacenter.mining.DagMemoryLimit;
import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.NetworkShare;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.util.HashrateFormat;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Status panel for an ASIC miner, with the overclock dial and, where the
 * menu has one, a coin selector row.
 */
public class AsicMinerScreen extends MachineScreen<AsicMinerMenu> {

    private static final int LINE_HEIGHT = 10;
    private static final int STATUS_LINES = 7;
    private static final int SELECTOR_HEIGHT = 16;
    private static final int SELECTOR_INSET = 8;

    public AsicMinerScreen(AsicMinerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        // Player inventory top plus six 12-pixel rows and 20 more; e.g. a top of 100 gives 192.
        this.imageHeight = menu.getPlayerInvTop() + 6 * 12 + 20;
        this.inventoryLabelY = menu.getPlayerInvTop() - 12;
    }

    /** Status row of the temperature line, set by renderBg. */
    private int tempLine = 5;

    @Override
    protected int upkeepRowY() {
        // The upkeep badge shares the temperature line.
        return 20 + LINE_HEIGHT * tempLine;
    }

    @Override
    protected int overclockRowY() {
        return AsicMinerMenu.dialRowY(menu.hasSelectorRow());
    }

    @Override
    protected boolean hasSoftwareRow() {
        return false;
    }

    @Override
    protected int softwareRowY() {
        return 0;
    }

    /** Just below the status lines. */
    private int selectorY() {
        // With seven 10-pixel lines starting at 20, the row starts 96 pixels below the panel top.
        return topPos + 20 + STATUS_LINES * LINE_HEIGHT + 6;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);

        for (Slot slot : menu.slots) {
            TechPanel.slot(guiGraphics, leftPos + slot.x - 1, topPos + slot.y - 1, 0xFF4FD1C5);
        }

        AsicMinerBlockEntity be = menu.getBlockEntity();
        long hashrate = be.getClientHashrate();
        MiningAlgorithm algorithm = be.getClientAlgorithm();
        CoinMarket chain = be.getClientChain();
        int textY = topPos + 20;
        // Counts rows drawn so far; the optional lines push everything after them down, which is
        // why the temperature row varies.
        int line = 0;

        drawLine(guiGraphics, GuiText.tr("gui.datacenter.rate_line",
                formatPerHour(be.getClientRatePerHour(), chain)), textY, line++, 0xFF4FD1C5);
        // The solo-block count appears only for BTC with a non-zero payout mode.
        if (chain == CoinMarket.BTC && be.getClientPayoutMode() != 0) {
            drawLine(guiGraphics, GuiText.tr("gui.datacenter.asic.solo_found",
                    be.getClientSoloBlocksHere()), textY, line++, 0xFF9096A5);
        }
        // The bonus line needs a scrypt miner with a positive DOGE rate.
        if (algorithm == MiningAlgorithm.SCRYPT && be.getClientDogeRatePerHour() > 0) {
            drawLine(guiGraphics, GuiText.tr("gui.datacenter.asic.bonus",
                    formatPerHour(be.getClientDogeRatePerHour(), CoinMarket.DOGE)),
                    textY, line++, 0xFF4FD1C5);
        }
        int grade = be.getGrade();
        // Grade 0 shows plain power; grade 2 is labelled prime and any other non-zero grade
        // select.
        String draw = grade == 0
                ? GuiText.tr("gui.datacenter.power_line",
                        be.getClientPowerDelivered(), be.ratedWatts())
                : GuiText.tr("gui.datacenter.power_line_grade",
                        be.getClientPowerDelivered(), be.ratedWatts(),
                        GuiText.tr(grade == 2 ? "gui.datacenter.grade_prime"
                                : "gui.datacenter.grade_select"));
        drawLine(guiGraphics, draw, textY, line++, 0xFFE7E9EE);
        drawLine(guiGraphics, GuiText.tr("gui.datacenter.hashrate_line",
                HashrateFormat.format(hashrate)), textY, line++, 0xFFE7E9EE);
        // A coin too big for the memory in this shelf replaces the network line.
        DagMemoryLimit.Shortfall shortfall = Minecraft.getInstance().level == null
                ? null : be.memoryShortfall(MiningEra.currentDate(Minecraft.getInstance().level));
        if (shortfall != null) {
            drawLine(guiGraphics, GuiText.tr("gui.datacenter.memory_limit",
                    shortfall.dagGb(), shortfall.memoryGb()),
                    textY, line++, 0xFFE0554F);
        } else {
            drawLine(guiGraphics, networkLine(chain), textY, line++, 0xFF9096A5);
        }

        // Wear counts toward 1000 and the remainder is shown as a percentage by dividing by 10,
        // e.g. wear 250 leaves 750, shown as 75. The line is red at 100 or less, including worn
        // out, amber up to 300, otherwise light.
        int left = Math.max(0, 1000 - be.getClientWear());
        drawLine(guiGraphics,
                left <= 0 ? GuiText.tr("gui.datacenter.asic.worn_out")
                        : GuiText.tr("gui.datacenter.asic.condition", left / 10),
                textY, line++,
                left <= 0 ? 0xFFE0554F
                        : left <= 100 ? 0xFFE0554F
                        : left <= 300 ? 0xFFE8A33D : 0xFFE7E9EE);

        // Stored in tenths of a degree, e.g. 853 gives 85.3, drawn amber; 100 and above is red.
        float tempC = be.getClientTempDeciC() / 10f;
        String where = GuiText.coolingWhere(be.getClientMode());
        int tempColour = tempC >= 100 ? 0xFFE0554F
                : tempC >= 85 ? 0xFFE8A33D : 0xFFE7E9EE;
        // Liquid-cooled miners swap the cooling text for flow, water and hot amounts, and zero or
        // negative flow turns the line red whatever the temperature.
        if (be.getSpec().liquidCooled()) {
            boolean dry = be.getClientFlowMb() <= 0;
            where = GuiText.tr("gui.datacenter.water_line", be.getClientFlowMb(),
                    be.getClientWaterMb(), be.getClientHotMb());
            if (dry) tempColour = 0xFFE0554F;
        }
        // Set before renderUpkeepBadge runs below, so the badge uses this frame's row.
        tempLine = line;
        // Narrower than other lines by 34 pixels, leaving room for the upkeep badge on the same
        // row.
        this.text.draw(guiGraphics, font, GuiText.tr("gui.datacenter.temp_line",
                String.format(Locale.ROOT, "%.1f", tempC), where),
                leftPos + 8, textY + LINE_HEIGHT * line, imageWidth - 16 - 34, tempColour, true);

        renderUpkeepBadge(guiGraphics);
        OverclockDial.render(guiGraphics, font, leftPos + 8, topPos + overclockRowY(),
                be.getClientOverclockStep(), mouseX, mouseY);
        // The selector's position comes from selectorY, not from the line count above.
        if (menu.hasSelectorRow()) renderSelector(guiGraphics, mouseX, mouseY);
    }

    private void drawLine(GuiGraphics guiGraphics, String text, int textY, int line, int color) {
        this.text.draw(guiGraphics, font, text, leftPos + 8, textY + LINE_HEIGHT * line,
                imageWidth - 16, color, true);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Drawn after super.render so the tooltip sits on top; the wording depends on whether the
        // spec is programmable.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        if (selectorHovered(mouseX, mouseY)) {
            boolean programmable = menu.getBlockEntity().getSpec().isProgrammable();
            guiGraphics.renderTooltip(font, Component.literal(GuiText.tr(
                    programmable ? "gui.datacenter.asic.click_reflash"
                            : "gui.datacenter.asic.click_switch")),
                    mouseX, mouseY);
        }
    }

    // --- Coin selector --------------------------------------------------

    /** Coins selectable on the current date whose algorithm this miner
     *  supports and whose memory needs it meets. */
    private List<CoinMarket> choices() {
        AsicMinerBlockEntity be = menu.getBlockEntity();
        List<CoinMarket> result = new ArrayList<>();
        var mc = Minecraft.getInstance();
        // Without a level the era's start date is used.
        LocalDate date = mc.level != null
                ? MiningEra.currentDate(mc.level)
                : MiningEra.START_DATE;
        for (ChainSpec chain : ChainSpec.selectableOn(date)) {
            if (!be.getSpec().supportedAlgorithms().contains(chain.algorithm())) continue;
            // The coin it already mines stays pickable even once it
            // stops fitting.
            if (chain.coin() != be.getClientChain()
                    && DagMemoryLimit.check(
                            BuiltInRegistries.BLOCK.getKey(
                                    be.getBlockState().getBlock()),
                            chain.coin(), date) != null) {
                continue;
            }
            result.add(chain.coin());
        }
        return result;
    }

    /** Label for the chain that mines {@code coin}: its name, with the
     *  algorithm's parenthesised part stripped. */
    private static String chainLabel(CoinMarket coin) {
        ChainSpec chain = ChainSpec.of(coin);
        String work = chain.algorithm().getLabel();
        // Example: a label "Foo (bar)" becomes "Foo". paren > 0 means a label that begins with "
        // (" is kept whole.
        int paren = work.indexOf(" (");
        return chain.name() + " - " + (paren > 0 ? work.substring(0, paren) : work);
    }

    /** Nothing to pick from means no row to hit. */
    private boolean selectorHovered(double mouseX, double mouseY) {
        // With fewer than two choices the row never counts as hovered, so no highlight, tooltip or
        // click.
        if (!menu.hasSelectorRow() || choices().size() <= 1) return false;
        int x = leftPos + SELECTOR_INSET, y = selectorY();
        int width = imageWidth - SELECTOR_INSET * 2;
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + SELECTOR_HEIGHT;
    }

    private void renderSelector(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = leftPos + SELECTOR_INSET, y = selectorY();
        int width = imageWidth - SELECTOR_INSET * 2;
        boolean hovered = selectorHovered(mouseX, mouseY);
        // Hover changes both the fill and the text colour, dark on the bright fill.
        int background = hovered ? 0xFF3FBF6F : 0xFF2C6E68;
        guiGraphics.fill(x, y, x + width, y + SELECTOR_HEIGHT, background);
        String chain = chainLabel(menu.getBlockEntity().getClientChain());
        String label = GuiText.tr("gui.datacenter.asic.mining", chain);
        // Too wide: drop the prefix and fit the chain label alone.
        if (font.width(label) > width - 8) label = GuiText.fit(font, chain, width - 8);
        guiGraphics.drawString(font, label, x + 4, y + 4,
                hovered ? 0xFF0A0B0E : 0xFFE7E9EE, false);
    }

    @Override
    protected boolean clickProfile(double mouseX, double mouseY, int button) {
        // Only the left button cycles coins; other buttons fall through as unhandled.
        return button == 0 && handleSelectorClick(mouseX, mouseY);
    }

    private boolean handleSelectorClick(double mouseX, double mouseY) {
        if (!selectorHovered(mouseX, mouseY)) return false;
        List<CoinMarket> options = choices();
        // If the current coin is not listed, indexOf gives -1 and the first choice is picked; the
        // last choice wraps to the first, e.g. index 2 of three goes to 0.
        int index = options.indexOf(menu.getBlockEntity().getClientChain());
        CoinMarket next = options.get((index + 1) % options.size());
        Minecraft minecraft = Minecraft.getInstance();
        // With no game mode nothing is sent, though the click is still reported as handled.
        if (minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, AsicMinerMenu.CHAIN_BUTTON_BASE + next.ordinal());
        }
        return true;
    }

    /** An amount per hour in a coin's own whole units. Tiny non-zero
     *  amounts are shown in exponent form rather than as zeros. */
    private static String formatPerHour(long unitsPerHour, CoinMarket coin) {
        double perHour = unitsPerHour / coin.unitsPerCoin;
        String suffix = " " + coin.ticker + "/h";
        // Positive amounts below 1e-8 would print as 0.00000000 at eight decimals, so they switch
        // to two-digit exponent form.
        if (unitsPerHour > 0 && perHour < 1e-8) {
            return String.format(Locale.ROOT, "%.2e%s", perHour, suffix);
        }
        return String.format(Locale.ROOT, "%.8f%s", perHour, suffix);
    }

    /** The chain's historical network hashrate on the current date. */
    private String networkLine(CoinMarket chain) {
        var mc = Minecraft.getInstance();
        // No level, no historical data for the chain and a non-positive network hashrate each get
        // their own message.
        if (mc.level == null) return GuiText.tr("gui.datacenter.network.none");
        LocalDate date = MiningEra.currentDate(mc.level);
        OptionalDouble network = NetworkShare.historicalOn(chain, date);
        if (network.isEmpty()) return GuiText.tr("gui.datacenter.network.no_chain");
        double networkValue = network.getAsDouble();
        if (networkValue <= 0) return GuiText.tr("gui.datacenter.network.ended");
        return GuiText.tr("gui.datacenter.network.value", HashrateFormat.format(networkValue));
    }
}
