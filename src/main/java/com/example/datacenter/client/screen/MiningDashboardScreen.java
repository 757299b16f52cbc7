/*
 * Draws a tabbed mining console from the latest DashboardSnapshot, fetched from DashboardView on
 * every renderBg call. renderBg draws the tab strip, then calls rows(), which picks one of six
 * builders by the tab index to fill a list of Row records. It then draws the slice of that list
 * that starts at the scroll offset and adds a scrollbar when the list overflows. The tab and
 * scroll fields are shared state: mouseClicked changes the tab and resets scroll, mouseScrolled
 * moves scroll, and renderBg clamps scroll against the row count each frame. The history tab also
 * reserves a strip for a bar chart of daily money, and a footer line shows either a since-date or
 * the solo/pool mode.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.dashboard.DashboardSnapshot;
import com.example.datacenter.mining.dashboard.DashboardView;
import com.example.datacenter.mining.dashboard.MiningDashboardMenu;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.util.CoinFormat;
import com.example.datacenter.util.HashrateFormat;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The mining console's screen: a row of tabs above a scrolling list of the active tab's rows,
 * built from the latest {@link DashboardSnapshot}.
 */
public class MiningDashboardScreen extends TechPanelScreen<MiningDashboardMenu> {

    /**
     * The array order fixes each tab's index. rows() and renderBg test raw indexes: 4 is history,
     * which gets the chart and the since-footer, and 5 or any other value goes to extras. Each
     * entry is also the suffix of the tab's translation key.
     */
    private static final String[] TABS = {"overview", "coins", "devices", "power", "history", "extras"};
    /**
     * Pixel height of one row, used both to place rows and to work out how many fit in the body.
     */
    private static final int LINE = 11;
    private static final int TAB_Y = 16;
    private static final int TAB_H = 14;
    /**
     * The body starts 16 + 14 + 6 = 36 pixels below the panel top, just under the tab strip.
     */
    private static final int BODY_Y = TAB_Y + TAB_H + 6;
    private static final int PAD = 8;

    // Colours (ARGB)
    private static final int TEXT = -1578514;
    private static final int TEXT_DIM = -7301467;
    private static final int ACCENT = -11546171;
    private static final int PROFIT = -12599441;
    private static final int PANEL_LIGHT = -14671060;
    private static final int BAR_BG = -16119026;
    private static final int RULE = -13865368;
    private static final int WARN = -4616224;
    private static final int BAD = -2075313;
    private static final int LOSS = -1531075;

    /**
     * Index into TABS of the selected tab; it is 0 (overview) until a tab is clicked.
     */
    private int tab;
    /**
     * Index of the first row drawn. Scrolling only keeps it non-negative, and renderBg caps it at
     * the current maximum.
     */
    private int scroll;
    /**
     * Recomputed on every renderBg before the snapshot null check, so it holds a value even while
     * loading.
     */
    private int visibleLines;

    public MiningDashboardScreen(MiningDashboardMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The layout below is derived from these sizes, e.g. each tab is (340 - 16) / 6 = 54
        // pixels wide.
        this.imageWidth = 340;
        this.imageHeight = 212;
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Only the title is drawn here, at y 4 with a shadow; everything else is drawn in
        // renderBg.
        g.drawString(this.font, this.title, this.titleLabelX, 4, TEXT, true);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(g, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);

        // Tabs
        int tabW = (this.imageWidth - PAD * 2) / TABS.length;
        // Each tab takes tabW pixels and leaves a 2 px gap. The selected tab gets a lighter fill
        // plus a 2 px accent underline along its bottom edge.
        for (int i = 0; i < TABS.length; i++) {
            int x = this.leftPos + PAD + i * tabW;
            int y = this.topPos + TAB_Y;
            boolean sel = i == this.tab;
            g.fill(x, y, x + tabW - 2, y + TAB_H, sel ? PANEL_LIGHT : BAR_BG);
            g.fill(x, y + TAB_H - 2, x + tabW - 2, y + TAB_H, sel ? ACCENT : BAR_BG);
            // The label is trimmed to the tab width minus 6 so it fits beside the 3 px inset.
            String label = GuiText.fit(this.font, GuiText.tr("gui.datacenter.dashboard.tab." + TABS[i]),
                    tabW - 6);
            g.drawString(this.font, label, x + 3, y + 3, sel ? TEXT : TEXT_DIM, false);
        }

        // The snapshot is null until data arrives, and then only a loading line is drawn.
        DashboardSnapshot s = DashboardView.get();
        // bodyH = 212 - 36 - 14 = 162, so most tabs show 162 / 11 = 14 rows, while history loses
        // 44 px to the chart and shows (162 - 44) / 11 = 10.
        int bodyH = this.imageHeight - BODY_Y - TAB_H;
        int chartH = this.tab == 4 ? 44 : 0;
        this.visibleLines = Math.max(1, (bodyH - chartH) / LINE);
        if (s == null) {
            this.text.draw(g, this.font, GuiText.tr("gui.datacenter.dashboard.loading"),
                    this.leftPos + PAD, this.topPos + BODY_Y, this.imageWidth - PAD * 2, TEXT_DIM, false);
            return;
        }

        List<Row> rows = rows(s);
        // For example, 20 rows with 14 visible gives maxScroll 6; a list that fits gives 0.
        int maxScroll = Math.max(0, rows.size() - this.visibleLines);
        // This is the only upper clamp on scroll, so a wheel turn past the end is corrected on the
        // next frame.
        this.scroll = Math.max(0, Math.min(this.scroll, maxScroll));
        int innerW = this.imageWidth - PAD * 2;
        // Stops early when fewer rows remain than fit on screen.
        for (int i = 0; i < this.visibleLines && this.scroll + i < rows.size(); i++) {
            Row r = rows.get(this.scroll + i);
            int y = this.topPos + BODY_Y + i * LINE;
            // Header rows get a 1 px rule across the full inner width, just under their text.
            if (r.header()) {
                g.fill(this.leftPos + PAD, y + LINE - 2, this.leftPos + PAD + innerW, y + LINE - 1, RULE);
            }
            // The right-hand text is capped at half the inner width (324 / 2 = 162). The left text
            // gets what is left minus a 6 px gap, so the two columns cannot overlap.
            int rightW = r.right().isEmpty() ? 0 : Math.min(innerW / 2, this.font.width(r.right()));
            this.text.draw(g, this.font, r.left(),
                    this.leftPos + PAD, y, innerW - rightW - 6, r.colour(), false);
            if (!r.right().isEmpty()) {
                // Right-aligned against the inner right edge, so values line up in a column.
                this.text.drawRight(g, this.font, r.right(),
                        this.leftPos + PAD + innerW, y, innerW / 2, r.colour(), false);
            }
        }

        // The scrollbar appears only when rows overflow.
        if (maxScroll > 0) {
            int trackH = this.visibleLines * LINE;
            // The thumb is sized by the visible fraction: 14 of 28 rows gives 154 * 14 / 28 = 77
            // px, with a floor of 6 px.
            int barH = Math.max(6, trackH * this.visibleLines / rows.size());
            // The thumb moves over trackH - barH, so at scroll == maxScroll its bottom meets the
            // track's bottom.
            int barY = this.topPos + BODY_Y + (trackH - barH) * this.scroll / maxScroll;
            g.fill(this.leftPos + this.imageWidth - 5, this.topPos + BODY_Y,
                    this.leftPos + this.imageWidth - 3, this.topPos + BODY_Y + trackH, BAR_BG);
            g.fill(this.leftPos + this.imageWidth - 5, barY,
                    this.leftPos + this.imageWidth - 3, barY + barH, ACCENT);
        }

        if (this.tab == 4) {
            // The chart sits in the reserved 44 px strip at topPos + 212 - 14 - 44 + 2 and is 38
            // px tall.
            drawChart(g, s, this.leftPos + PAD, this.topPos + this.imageHeight - TAB_H - chartH + 2,
                    innerW, chartH - 6);
        }
        // The footer is drawn 12 px above the panel bottom, below the body area.
        String foot = footer(s);
        if (!foot.isEmpty()) {
            this.text.draw(g, this.font, foot, this.leftPos + PAD, this.topPos + this.imageHeight - 12,
                    innerW, TEXT_DIM, false);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Repeats renderBg's tab geometry so clicks match what is drawn. Pixels left over after
        // tabW * 6 are not treated as a tab.
        int tabW = (this.imageWidth - PAD * 2) / TABS.length;
        double ry = my - this.topPos - TAB_Y;
        double rx = mx - this.leftPos - PAD;
        // Only a left click inside the tab strip's row and width counts. rx / tabW then gives an
        // index from 0 to 5.
        if (button == 0 && ry >= 0 && ry < TAB_H && rx >= 0 && rx < tabW * TABS.length) {
            int clicked = (int) (rx / tabW);
            // Clicking the current tab keeps the scroll position but still consumes the click.
            if (clicked != this.tab) {
                this.tab = clicked;
                this.scroll = 0;
            }
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Each wheel notch moves two rows: scrolling up (positive scrollY) lowers the offset. The
        // event is always reported as handled.
        this.scroll = Math.max(0, this.scroll - (int) Math.signum(scrollY) * 2);
        return true;
    }

    // ===== Content =====

    private List<Row> rows(DashboardSnapshot s) {
        // Rows are rebuilt from the snapshot on every frame, so they follow new data with no
        // caching.
        List<Row> rows = new ArrayList<>();
        switch (this.tab) {
            case 0 -> overview(s, rows);
            case 1 -> coins(s, rows);
            case 2 -> devices(s, rows);
            case 3 -> power(s, rows);
            case 4 -> history(s, rows);
            default -> extras(s, rows);
        }
        return rows;
    }

    /**
     * With no algorithms, a single placeholder row is shown and income is skipped.
     */
    private void overview(DashboardSnapshot s, List<Row> rows) {
        if (s.algorithms.isEmpty()) {
            rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.no_miners"), "", TEXT_DIM, false));
            return;
        }
        rows.add(header("gui.datacenter.dashboard.hashrate_by_algorithm"));
        // Each algorithm adds two rows: its name, unit count and hashrate, then an indented line
        // with its network share and network hashrate.
        for (DashboardSnapshot.AlgRow a : s.algorithms) {
            rows.add(new Row(algName(a.algorithm()) + "  x" + a.units(),
                    HashrateFormat.format(a.hashrate()), ACCENT, false));
            rows.add(new Row("   " + GuiText.tr("gui.datacenter.dashboard.network_share"),
                    percent(a.share()) + "  / " + HashrateFormat.format(a.network()),
                    TEXT_DIM, false));
        }
        rows.add(header("gui.datacenter.dashboard.income"));
        rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.per_hour"),
                money(s.incomeCentsPerHour), PROFIT, false));
        // Coins whose hourly yield is zero or less are left out of the income breakdown.
        for (DashboardSnapshot.CoinRow c : s.coins) {
            if (c.coinsPerHour() > 0) {
                rows.add(new Row("   " + coinName(c.coin()),
                        CoinFormat.coin(c.coinsPerHour()) + " " + coinName(c.coin()) + "/h",
                        TEXT, false));
            }
        }
    }

    private void coins(DashboardSnapshot s, List<Row> rows) {
        if (s.coins.isEmpty()) {
            rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.no_miners"), "", TEXT_DIM, false));
            return;
        }
        // Every coin's header row is tagged with the snapshot's date.
        LocalDate date = LocalDate.ofEpochDay(s.epochDay);
        for (DashboardSnapshot.CoinRow c : s.coins) {
            // Merge-mined coins get a translated suffix in parentheses.
            String name = coinName(c.coin()) + (c.mergeMined() ? " (" + GuiText.tr("gui.datacenter.dashboard.merge") + ")" : "");
            rows.add(new Row(name, date.toString(), ACCENT, true));
            rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.own_hashrate"),
                    HashrateFormat.format(c.hashrate()), TEXT, false));
            rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.network_hashrate"),
                    HashrateFormat.format(c.network()), TEXT_DIM, false));
            rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.share"), percent(c.share()), TEXT, false));
            // A coin with no positive hourly yield shows a not-minable row in the loss colour
            // instead.
            if (c.coinsPerHour() > 0) {
                rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.per_hour"),
                        CoinFormat.coin(c.coinsPerHour()) + " = " + money(c.centsPerHour()), PROFIT, false));
            } else {
                rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.not_minable"), "", LOSS, false));
            }
            // The solo wait is listed only when positive.
            if (c.soloSeconds() > 0) {
                rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.solo_wait"),
                        duration(c.soloSeconds()), WARN, false));
            }
        }
    }

    private void devices(DashboardSnapshot s, List<Row> rows) {
        if (s.devices.isEmpty()) {
            rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.no_miners"), "", TEXT_DIM, false));
            return;
        }
        for (DashboardSnapshot.DeviceRow d : s.devices) {
            // Colour priority runs failed, then unprofitable, then fully idle, then normal; e.g.
            // count 4 with idle 4 and no failures turns dim.
            int colour = d.failed() > 0 ? BAD
                    : d.unprofitable() ? LOSS
                    : d.idle() >= d.count() ? TEXT_DIM
                    : TEXT;
            rows.add(new Row(d.count() + "x " + Component.translatable(d.nameKey()).getString(),
                    HashrateFormat.format(d.hashrate()) + "  " + Math.round(d.watts()) + " W", colour, false));
            // The indented second line starts with the rounded temperature, then adds only the
            // conditions that apply.
            StringBuilder sub = new StringBuilder().append("   ").append(Math.round(d.tempC())).append(" C");
            // Throttle is shown only below 0.995, as a percentage, e.g. 0.87 becomes 87.
            if (d.throttle() < 0.995F) {
                sub.append("  ").append(GuiText.tr("gui.datacenter.dashboard.throttle",
                        Math.round(d.throttle() * 100)));
            }
            if (d.failed() > 0) {
                sub.append("  ").append(GuiText.tr("gui.datacenter.dashboard.failed", d.failed()));
            }
            if (d.idle() > 0) {
                sub.append("  ").append(GuiText.tr("gui.datacenter.dashboard.idle", d.idle()));
            }
            if (d.unprofitable()) sub.append("  ").append(GuiText.tr("gui.datacenter.dashboard.unprofitable"));
            // Net per hour takes the device colour only when negative; otherwise it stays dim.
            rows.add(new Row(sub.toString(),
                    money(d.netCentsPerHour()) + "/h",
                    d.netCentsPerHour() < 0 ? colour : TEXT_DIM, false));
        }
    }

    private void power(DashboardSnapshot s, List<Row> rows) {
        // Total watts become kilowatts, e.g. 2500 W shows as 2.50 kW.
        double kw = s.wattsTotal / 1000.0;
        rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.power_now"),
                String.format(Locale.ROOT, "%.2f kW", kw), TEXT, false));
        rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.price"),
                String.format(Locale.ROOT, "%.1f c/kWh", s.centsPerKwh), TEXT_DIM, false));
        // Daily figures are the hourly rates times 24, and the net row turns bad-coloured when
        // cost exceeds income.
        double perDay = s.powerCentsPerHour * 24.0;
        rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.cost_day"), money(perDay), LOSS, false));
        double incomeDay = s.incomeCentsPerHour * 24.0;
        rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.income_day"), money(incomeDay), PROFIT, false));
        double net = incomeDay - perDay;
        rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.net_day"), money(net),
                net >= 0 ? PROFIT : BAD, false));
        rows.add(header("gui.datacenter.dashboard.efficiency"));
        // For example, 3000 W at 100e12 H/s gives 3000 / 100 = 30.0 J/TH. The hashrate > 0 guard
        // also keeps the divisor non-zero.
        for (DashboardSnapshot.AlgRow a : s.algorithms) {
            // Joules per terahash, shown only for the hashing algorithms; the rest get "-".
            String eff = a.hashrate() > 0 && isHashing(a.algorithm())
                    ? String.format(Locale.ROOT, "%.1f J/TH", a.watts() / (a.hashrate() / 1e12))
                    : "-";
            rows.add(new Row(algName(a.algorithm()), eff, TEXT, false));
        }
    }

    private void history(DashboardSnapshot s, List<Row> rows) {
        // Money totals come first, then each coin's total amount mined.
        rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.mined_total"), money(s.totalCents), PROFIT, false));
        rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.mined_today"), money(s.todayCents), TEXT, false));
        rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.mined_week"), money(s.last7Cents), TEXT, false));
        for (DashboardSnapshot.CoinTotal t : s.totals) {
            // Totals are stored in smallest units, and dividing by the coin's unitsPerCoin gives
            // whole-coin amounts for display.
            CoinMarket c = CoinMarket.ofOrdinal(t.coin());
            rows.add(new Row("   " + c.name(),
                    CoinFormat.coin(t.units() / c.unitsPerCoin) + " " + c.name(), TEXT_DIM, false));
        }
    }

    private void extras(DashboardSnapshot s, List<Row> rows) {
        rows.add(header("gui.datacenter.dashboard.halving"));
        // A non-positive halving day means none is scheduled.
        if (s.nextHalvingEpochDay > 0) {
            // Game-day conversion: 30 days at 10 per game day gives 3.0. The divisor is floored at
            // 1 so it is never zero.
            int days = s.nextHalvingEpochDay - s.epochDay;
            double mcDays = days / (double) Math.max(1, MiningEra.fictionalDaysPerMcDay());
            rows.add(new Row(LocalDate.ofEpochDay(s.nextHalvingEpochDay).toString(),
                    GuiText.tr("gui.datacenter.dashboard.halving_in", days,
                            String.format(Locale.ROOT, "%.1f", mcDays)),
                    WARN, false));
        } else {
            rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.none"), "", TEXT_DIM, false));
        }
        rows.add(header("gui.datacenter.dashboard.solo_blocks"));
        if (s.soloBlocks.isEmpty()) {
            rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.none"), "", TEXT_DIM, false));
        }
        // Walks the list from the end, so the last stored entry is shown first.
        for (int i = s.soloBlocks.size() - 1; i >= 0; i--) {
            DashboardSnapshot.SoloBlock b = s.soloBlocks.get(i);
            // A day with more than one block gets an xN suffix.
            rows.add(new Row(LocalDate.ofEpochDay(b.epochDay()).toString()
                    + (b.blocks() > 1 ? "  x" + b.blocks() : ""),
                    CoinFormat.coin(b.btc()) + " BTC", PROFIT, false));
        }
        rows.add(header("gui.datacenter.dashboard.unprofitable_models"));
        // Tracks whether any unprofitable model was listed, so the all-profitable row is added
        // only when none were.
        boolean any = false;
        for (DashboardSnapshot.DeviceRow d : s.devices) {
            if (d.unprofitable()) {
                any = true;
                rows.add(new Row(Component.translatable(d.nameKey()).getString(),
                        money(d.netCentsPerHour()) + "/h", LOSS, false));
            }
        }
        if (!any) rows.add(new Row(GuiText.tr("gui.datacenter.dashboard.all_profitable"), "", PROFIT, false));
    }

    private void drawChart(GuiGraphics g, DashboardSnapshot s, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, PANEL_LIGHT);
        // The tallest day sets the scale for every bar.
        double max = 0;
        for (DashboardSnapshot.DayRow d : s.series) max = Math.max(max, d.centsMined());
        int n = s.series.size();
        // With an empty series, only the background fill is drawn.
        if (n == 0) return;
        // Bars share the width minus a 2 px margin on each side, e.g. 320 / 30 days = 10 px each,
        // with a minimum of 2.
        int barW = Math.max(2, (w - 4) / n);
        for (int i = 0; i < n; i++) {
            double v = s.series.get(i).centsMined();
            // Bar height is proportional to the tallest day; if every day is zero or less, all
            // bars are flat.
            int bh = max <= 0.0 ? 0 : (int) Math.round((h - 4) * v / max);
            int bx = x + 2 + i * barW;
            // The last bar is drawn in the accent colour to set it apart from the earlier days.
            g.fill(bx, y + h - 2 - bh, bx + barW - 1, y + h - 2,
                    i == n - 1 ? ACCENT : PROFIT);
            // Each column shows its day's money on hover.
            this.text.tip(bx, y, barW, h,
                    LocalDate.ofEpochDay(s.series.get(i).epochDay()) + ": " + money(v));
        }
    }

    private String footer(DashboardSnapshot s) {
        // On the history tab, a non-negative since-day replaces the mode text.
        if (this.tab == 4 && s.since >= 0) {
            return GuiText.tr("gui.datacenter.dashboard.since",
                    LocalDate.ofEpochDay(s.since).toString());
        }
        return s.solo ? GuiText.tr("gui.datacenter.dashboard.mode_solo")
                : GuiText.tr("gui.datacenter.dashboard.mode_pool");
    }

    // ===== Helpers =====

    private static Row header(String key) {
        // Header rows use the accent colour and the header flag, which makes renderBg draw a rule
        // under them.
        return new Row(GuiText.tr(key), "", ACCENT, true);
    }

    private static boolean isHashing(int algorithm) {
        // Out-of-range ordinals are clamped to the nearest valid algorithm rather than throwing.
        MiningAlgorithm a =
                MiningAlgorithm.values()[Math.max(0, Math.min(algorithm,
                        MiningAlgorithm.values().length - 1))];
        return a == MiningAlgorithm.SHA256
                || a == MiningAlgorithm.KHEAVYHASH
                || a == MiningAlgorithm.SCRYPT;
    }

    private static String algName(int algorithm) {
        MiningAlgorithm[] all =
                MiningAlgorithm.values();
        // Uses the same clamping as isHashing, so any int yields a label.
        return all[Math.max(0, Math.min(algorithm, all.length - 1))].getLabel();
    }

    private static String coinName(int coin) {
        return CoinMarket.ofOrdinal(coin).name();
    }

    /** Formats a cent amount as dollars, abbreviated to k or M for large sums. */
    private static String money(double cents) {
        double dollars = cents / 100.0;
        String sign = dollars < 0 ? "-" : "";
        double a = Math.abs(dollars);
        if (a >= 1_000_000) return sign + String.format(Locale.ROOT, "$%.2fM", a / 1_000_000);
        if (a >= 10_000) return sign + String.format(Locale.ROOT, "$%.1fk", a / 1_000);
        return sign + String.format(Locale.ROOT, a < 1 ? "$%.4f" : "$%.2f", a);
    }

    private static String percent(double share) {
        double p = share * 100.0;
        // For example, share 0.5 gives "50.00 %" and 0.000012 gives "0.0012 %". Anything under
        // 0.0001 percent collapses to "< 0.0001 %".
        if (p <= 0.0) return "0 %";
        return p < 0.0001 ? "< 0.0001 %" : String.format(Locale.ROOT, p < 1 ? "%.4f %%" : "%.2f %%", p);
    }

    private static String duration(double seconds) {
        // Fractions of a second are dropped, and only the two largest units are kept: 90,061 s is
        // 1 day and 1 hour, and 125 s is 2 min 5 s.
        long s = (long) seconds;
        if (s >= 86_400) return GuiText.tr("gui.datacenter.dashboard.dur_dh", s / 86_400, (s % 86_400) / 3_600);
        if (s >= 3_600) return GuiText.tr("gui.datacenter.dashboard.dur_hm", s / 3_600, (s % 3_600) / 60);
        return GuiText.tr("gui.datacenter.dashboard.dur_ms", s / 60, s % 60);
    }

    /**
     * A label, an optional right-hand value (empty means none), an ARGB colour, and whether to
     * draw a header rule under it.
     */
    private record Row(String left, String right, int colour, boolean header) {
    }
}
