/*
 * Client trading screen that draws a coin list, a price chart, buy/sell and amount controls, a
 * live cost preview and a confirm button, and sends orders to the server. The preview and the
 * order go through the same path: quote() builds a TradeQuote from the selected coin, today's
 * price and the menu's client-side balances, and confirm() sends a TradeOrderPayload only when
 * that quote is ok. The fields coin, side, unit and pct hold all input state. When pct is above
 * zero the order uses mode 2 with the percentage as its amount; otherwise the typed text is
 * converted to smallest units. fillFromShare writes derived amounts back into the box with filling
 * set, and renderBg refills the box whenever the menu's result sequence changes.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.network.TradeOrderPayload;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.trading.TradeQuote;
import com.example.datacenter.trading.TradingTerminalMenu;
import com.example.datacenter.util.UsdFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.OptionalDouble;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 暗网：<b>交易终端</b>。一屏交易台：左列币种列表，右上迷你走势图 + 买/卖 + 数量（币 ⇄
 * 美元切换 + 25/50/75/100%），右中实时收费预览（均价/手续费/总额/滑点），确认即下单。
 *
 * <p>预览与下单走同一把 {@link TradeQuote}（CoinMarket.priceOn 取价，价格公开 = 渲染端可算）。
 */
public class TradingTerminalScreen extends TechPanelScreen<TradingTerminalMenu> {

    // 主面板几何（全部相对 leftPos/topPos）。
    private static final int ROW_X = 8, ROW_Y = 30, ROW_W = 162, ROW_H = 11, ROW_STEP = 12;
    private static final int RX = 178;                                  // 右列左缘
    private static final int RW = 144;                                  // 右列总宽
    /**
     * The chart samples CHART_DAYS days of history across its inner pixel width, at CHART_H pixels
     * tall.
     */
    private static final int CHART_Y = 20, CHART_H = 34, CHART_DAYS = 365;
    private static final int SIDE_Y = 58;
    private static final int BOX_Y = 74;
    private static final int QUICK_Y = 90, QUICK_W = 33, QUICK_GAP = 3;
    private static final int PREVIEW_Y = 108, PREVIEW_LINE = 9;
    /**
     * DEPTH_LINES caps how many wrapped lines of the depth hint are drawn; further lines are
     * dropped.
     */
    private static final int DEPTH_Y = 146, DEPTH_LINES = 4;
    private static final int CONFIRM_Y = 186, BTN_H = 14;                // 确认按钮

    /**
     * Each entry is both a pct state and the amount sent with mode 2. Zero is not listed, so pct 0
     * always means typed input.
     */
    private static final int[] QUICK = {25, 50, 75, 100};

    /** 交易表格坐标固定；交易终端整体统一尺寸。 */
    private static final int BASE_PANEL_W = 330;
    /**
     * Equal to RX, so the chart's left edge lines up with the buy/sell, amount and preview rows
     * below it.
     */
    private static final int BASE_CHART_X = RX;

    private int coin = 0;            // CoinMarket 序号：默认顶部第一个币种
    private int side = 0;            // 0 买 / 1 卖
    private int unit = 1;            // 0 币 / 1 美元
    private int pct = 0;             // 快捷百分比：25/50/75/100，0 = 手输
    private boolean filling;         // 程序填框时屏蔽 EditBox 回响，防止被当成手输
    private EditBox amountBox;
    /**
     * Compared with menu.getResultSeq() on every frame; a mismatch means a new trade result has
     * arrived.
     */
    private long seenResult;         // 已处理的成交回执序号

    public TradingTerminalScreen(TradingTerminalMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // 主面板固定尺寸。
        this.imageWidth = BASE_PANEL_W;
        // The height holds the confirm button, which spans 186 to 200.
        this.imageHeight = 204;
    }

    @Override
    protected void init() {
        super.init();
        int ax = leftPos + RX, ay = topPos + BOX_Y;
        // 144 - 44 = 100 px for the box. The 40 px unit toggle sits at RX + RW - 40, leaving a 4
        // px gap; mouseClicked uses the same RW - 44 width.
        int aw = RW - 44;                                                 // 右侧固定留出单位按钮
        amountBox = new EditBox(font, ax, ay, aw, 12, Component.empty());
        amountBox.setMaxLength(18);
        amountBox.setHint(Component.translatable("gui.datacenter.trade.amount_hint")
            .withStyle(ChatFormatting.DARK_GRAY));
        // Only digits, '.' and ',' get through, so no sign can be typed. "1.2.3" still passes the
        // filter, but typedAmount then fails to parse it and returns 0.
        amountBox.setFilter(s -> s.chars().allMatch(c -> (c >= '0' && c <= '9') || c == '.' || c == ','));
        // Any write to the box triggers this responder. Programmatic writes raise filling first so
        // they do not clear pct.
        amountBox.setResponder(t -> { if (!filling) pct = 0; });          // 手输 = 退出快捷百分比
        addRenderableWidget(amountBox);
    }

    /** 标题。 */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, -1578514, true);
    }

    // ---- 数值：与服务端同源 ----

    private LocalDate today() {
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level the start date is used, so prices can still be looked up.
        return mc.level != null ? MiningEra.currentDate(mc.level) : MiningEra.START_DATE;
    }

    private double priceOf(CoinMarket c, LocalDate day) {
        OptionalDouble p = c.priceOn(day);
        // A missing or non-positive price becomes 0.0, which the list and chart read as "no price
        // yet".
        return p.isPresent() && p.getAsDouble() > 0.0 ? p.getAsDouble() : 0.0;
    }

    /** 价格文本：低价币（<$1）留 4 位，不整块削成 $0.00；走 Locale.ROOT 固定小数点。 */
    private static String priceText(double p) {
        // For example 0.05 gives "$0.0500". A price of 12.345 becomes 1235 cents before compactUsd
        // formats it.
        return p < 1.0 ? String.format(java.util.Locale.ROOT, "$%.4f", p)
                : GuiText.compactUsd(Math.round(p * 100));
    }

    /** 持有币量短格式：≥1万走 GuiText 紧凑单位，否则保 2/4 位小数 + 去尾零。 */
    private static String coinsText(double coins) {
        if (coins >= 10_000.0) return GuiText.compactNumber((long) coins);
        // Below 100 coins four decimals are kept, at or above 100 two. 0.5 → "0.5000" → "0.5"
        // after trailing zeros and the dot are stripped.
        String s = String.format(java.util.Locale.ROOT, coins >= 100.0 ? "%.2f" : "%.4f", coins);
        return s.contains(".") ? s.replaceAll("0+$", "").replaceAll("\\.$", "") : s;  // "100.00"/"1.0000" → "100"/"1"
    }

    /** 输入框 → 最小单位（币 → unitsPerCoin 单位，美元 → 美分）。美元 = 花出的钱；币 = 卖出/买入量。 */
    private long typedAmount(CoinMarket sel) {
        // A comma is turned into a dot, so "1,5" parses as 1.5.
        String t = amountBox == null ? "" : amountBox.getValue().trim().replace(',', '.');
        if (t.isEmpty() || t.equals(".")) return 0;
        try {
            BigDecimal v = new BigDecimal(t);
            BigDecimal scaled = v.multiply(unit == 0
                ? BigDecimal.valueOf(sel.unitsPerCoin)      // 币 → 单位
                : BigDecimal.valueOf(100));                  // 美元(两位) → 美分
            // Rounds half-up to a whole smallest unit and caps the value at Long.MAX_VALUE / 4. In
            // dollar mode "12.345" × 100 = 1234.5 → 1235 cents.
            return scaled.setScale(0, RoundingMode.HALF_UP).min(BigDecimal.valueOf(Long.MAX_VALUE / 4)).longValueExact();
        } catch (RuntimeException e) {
            // Unparseable text, such as "1.2.3", counts as zero rather than an error.
            return 0;
        }
    }

    private TradeQuote quote(CoinMarket sel, LocalDate day) {
        // Mode 2 means a percentage share; otherwise mode is the unit (0 coin units, 1 cents).
        // Sold cents are passed in dollars.
        int mode = pct > 0 ? 2 : unit;
        long amount = pct > 0 ? pct : typedAmount(sel);
        return TradeQuote.of(sel, day, side, mode, amount, priceOf(sel, day),
            menu.getClientUsdCents(), menu.getClientUnits(sel), menu.getClientSoldCents(sel) / 100.0,
            menu.getClientStrength());
    }

    /** 按快捷百分比把 可买/可卖 换算进输入框（用同一把 quote）。 */
    private void fillFromShare() {
        CoinMarket sel = CoinMarket.ofOrdinal(coin);
        LocalDate day = today();
        // Always asks for a mode 2 quote, so the share is converted into the concrete amount it
        // represents.
        TradeQuote q = TradeQuote.of(sel, day, side, 2, pct,
            priceOf(sel, day), menu.getClientUsdCents(), menu.getClientUnits(sel),
            menu.getClientSoldCents(sel) / 100.0, menu.getClientStrength());
        filling = true;
        if (!q.ok()) {
            amountBox.setValue("");
        } else if (unit == 0) {
            // Coin units are shown with up to 8 decimals, with trailing zeros and a trailing dot
            // removed.
            amountBox.setValue(String.format(java.util.Locale.ROOT, "%.8f", q.units() / (double) sel.unitsPerCoin)
                .replaceAll("0+$", "").replaceAll("\\.$", ""));
        } else {
            // When buying, the box shows the total cost in dollars. When selling, it shows the
            // market value (marketUsd), because the cents value is the proceeds after fees.
            amountBox.setValue(String.format(java.util.Locale.ROOT, "%.2f",
                (side == 0 ? q.cents() : q.marketUsd() * 100.0) / 100.0));
        }
        // Cleared right after the write, so later keystrokes are treated as manual input again.
        filling = false;
    }

    // ---- dev 预览：直接驱动 UI 状态 ----
    public void devSetup(int coinOrdinal, int sideValue, int share) {
        // Sets state directly and then fills the box. It must run after init(), because
        // fillFromShare writes to amountBox.
        this.coin = coinOrdinal;
        this.side = sideValue;
        this.pct = share;
        fillFromShare();
    }

    // ---- 渲染 ----

    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(g, leftPos, topPos, imageWidth, imageHeight);

        // 新回执到达 → 快捷百分比按新额度重填输入框（终端不关，要能接着下单）。
        if (menu.getResultSeq() != seenResult) {
            seenResult = menu.getResultSeq();
            // Only share mode is refilled, because balances changed after the trade. A typed
            // amount is left as it is.
            if (pct > 0 && amountBox != null) fillFromShare();    // 快捷百分比按新额度重算
        }

        LocalDate today = today();
        CoinMarket sel = CoinMarket.ofOrdinal(coin);
        double price = priceOf(sel, today);

        // ---- 左：币种列表 ----
        int hy = topPos + ROW_Y - 10;
        g.drawString(font, GuiText.tr("gui.datacenter.trade.col_coin"), leftPos + ROW_X + 3, hy, -7301467, false);
        drawRight(g, GuiText.tr("gui.datacenter.trade.col_price"), leftPos + ROW_X + 70, hy, -7301467);
        drawRight(g, GuiText.tr("gui.datacenter.trade.col_held"), leftPos + ROW_X + 110, hy, -7301467);
        drawRight(g, GuiText.tr("gui.datacenter.trade.col_value"), leftPos + ROW_X + ROW_W - 3, hy, -7301467);

        for (CoinMarket c : CoinMarket.values()) {
            // Rows are stacked by ordinal: ordinal 2 sits at ROW_Y + 24 = 54 relative to the top.
            int y = topPos + ROW_Y + c.ordinal() * ROW_STEP;
            boolean active = c.ordinal() == coin;
            double p = priceOf(c, today);
            double coins = menu.getClientUnits(c) / (double) c.unitsPerCoin;
            boolean hover = mouseX >= leftPos + ROW_X && mouseX < leftPos + ROW_X + ROW_W
                && mouseY >= y && mouseY < y + ROW_H;
            g.fill(leftPos + ROW_X, y, leftPos + ROW_X + ROW_W, y + ROW_H,
                active ? -11546171 : hover ? -13881280 : -14671060);
            // The selected row uses dark text on the highlight; a coin with no price yet is
            // dimmed.
            int main = active ? -16119026 : p > 0 ? -1578514 : -7301467;
            int sub = active ? -16119026 : -7301467;
            g.drawString(font, c.ticker, leftPos + ROW_X + 3, y + 2, main, false);
            drawRight(g, p > 0 ? priceText(p) : "-", leftPos + ROW_X + 70, y + 2, main);
            drawRight(g, coins > 0 ? coinsText(coins) : "-", leftPos + ROW_X + 110, y + 2, coins > 0 ? main : sub);
            // Holding value in cents is coins × price × 100, rounded; it shows "-" unless both are
            // positive.
            drawRight(g, coins > 0 && p > 0 ? GuiText.compactUsd(Math.round(coins * p * 100)) : "-",
                leftPos + ROW_X + ROW_W - 3, y + 2, coins > 0 ? main : sub);
        }

        // ---- 图：选中币的长期走势和实时价格 ----
        chart(g, sel, today, price);

        // ---- 右上：买/卖 ----
        int half = (RW - 2) / 2;
        for (int s = 0; s < 2; s++) {
            int bx = leftPos + RX + s * (half + 2), by = topPos + SIDE_Y;
            boolean on = side == s;
            g.fill(bx, by, bx + half, by + 12, on ? (s == 0 ? -12599441 : -1531075) : -14671060);
            String label = GuiText.tr(s == 0 ? "gui.datacenter.trade.buy" : "gui.datacenter.trade.sell");
            g.drawString(font, label, bx + (half - font.width(label)) / 2, by + 2,
                on ? -16119026 : -1578514, false);
        }
        // ---- 数量：单位切换 + 输入框 + 快捷百分比 ----
        int ux = leftPos + RX + RW - 40, uy = topPos + BOX_Y;
        g.fill(ux, uy, ux + 40, uy + 12, -13865368);
        String unitLabel = unit == 0 ? sel.ticker : "$";
        String ul = GuiText.tr("gui.datacenter.trade.unit", unitLabel);
        g.drawString(font, ul, ux + (40 - font.width(ul)) / 2, uy + 2, -1578514, false);

        for (int i = 0; i < QUICK.length; i++) {
            // Buttons step by 36 px; the last one ends at RX + 141, inside the 144 px column.
            int bx = leftPos + RX + i * (QUICK_W + QUICK_GAP), by = topPos + QUICK_Y;
            boolean on = pct == QUICK[i];
            g.fill(bx, by, bx + QUICK_W, by + 12, on ? -11546171 : -14671060);
            String l = QUICK[i] == 100 ? GuiText.tr("gui.datacenter.trade.all") : QUICK[i] + " %";
            g.drawString(font, l, bx + (QUICK_W - font.width(l)) / 2, by + 2,
                on ? -16119026 : -1578514, false);
        }

        // ---- 预览：均价/手续费/总额；失败即静态文案 ----
        TradeQuote q = quote(sel, today);
        // Separates blank input from a real quote error, so an untouched box shows a grey hint
        // instead of a red error.
        boolean empty = pct == 0 && (amountBox == null || amountBox.getValue().isBlank());
        int px = leftPos + RX, py = topPos + PREVIEW_Y;
        boolean buy = side == 0;
        if (q.ok()) {
            line(g, px, py, GuiText.tr("gui.datacenter.trade.pv_amount"),
                coinsText(q.units() / (double) sel.unitsPerCoin) + " " + sel.ticker, -1578514);
            line(g, px, py + PREVIEW_LINE, GuiText.tr("gui.datacenter.trade.pv_price"),
                UsdFormat.format(Math.round(q.avgPrice() * 100)), -1578514);
            line(g, px, py + PREVIEW_LINE * 2, GuiText.tr("gui.datacenter.trade.pv_fee"),
                UsdFormat.format(q.feeCents()), -7301467);
            line(g, px, py + PREVIEW_LINE * 3,
                GuiText.tr(buy ? "gui.datacenter.trade.pv_cost" : "gui.datacenter.trade.pv_proceeds"),
                UsdFormat.format(q.cents()), buy ? -1531075 : -12599441);
        } else {
            String msg = GuiText.tr(empty ? "gui.datacenter.trade.err.empty"
                : "gui.datacenter.trade.err." + q.error().name().toLowerCase(java.util.Locale.ROOT), sel.ticker);
            drawWrapped(g, msg, px, py, RW, 3, empty ? -7301467 : -2075313);
        }

        // 深度提示：卖出且滑点损失 ≥0.5% 时显示损失比例，否则显示买入/无滑点说明。
        String depth;
        // Depth loss is shown only for sells of at least 0.5%. Math.round(0.034 × 100) displays 3.
        if (!buy && q.ok() && q.depthLoss() >= 0.005) {
            depth = GuiText.tr("gui.datacenter.trade.depth", Math.round(q.depthLoss() * 100));
        } else {
            depth = GuiText.tr(buy ? "gui.datacenter.trade.depth_buy" : "gui.datacenter.trade.depth_none");
        }
        drawWrapped(g, depth, px, topPos + DEPTH_Y, RW, DEPTH_LINES, -7301467);

        // ---- 下单：确认按钮 ----
        int cy = topPos + CONFIRM_Y, cw = RW;
        boolean can = q.ok();
        // Hover highlighting is applied only when the quote is ok, so a disabled button never
        // lights up.
        boolean hover = can && mouseX >= px && mouseX < px + cw && mouseY >= cy && mouseY < cy + BTN_H;
        g.fill(px, cy, px + cw, cy + BTN_H,
            !can ? -14671060 : hover ? -11546171 : buy ? -12599441 : -1531075);
        String confirm = GuiText.tr(buy ? "gui.datacenter.trade.confirm_buy" : "gui.datacenter.trade.confirm_sell", sel.ticker);
        g.drawString(font, confirm, px + (cw - font.width(confirm)) / 2, cy + 3,
            !can ? -7301467 : -16119026, false);

        // Placed below twelve row slots: ROW_Y + 144 + 2 = 176 relative to the top.
        int by = topPos + ROW_Y + 12 * ROW_STEP + 2;
        g.drawString(font, GuiText.tr("gui.datacenter.trade.wallet",
            GuiText.usd(font, menu.getClientUsdCents(), 90)), leftPos + ROW_X + 3, by, -1578514, false);
        drawRight(g, GuiText.tr("gui.datacenter.trade.fee_note"), leftPos + ROW_X + ROW_W - 3, by, -7301467);

        // 最近一笔成交回执
        drawResult(g, leftPos + ROW_X + 3, by + 10, 159);
    }

    private void drawRight(GuiGraphics g, String s, int rightX, int y, int color) {
        g.drawString(font, s, rightX - font.width(s), y, color, false);
    }

    /** 预览行：左灰标签 + 右值；值用 GuiText.fit 钳进标签右侧剩余宽度。 */
    private void line(GuiGraphics g, int x, int y, String label, String value, int color) {
        g.drawString(font, label, x, y, -7301467, false);
        // The value is clipped to the width left after the label plus 6 px, then right-aligned to
        // the column edge.
        String v = GuiText.fit(font, value, RW - font.width(label) - 6);
        g.drawString(font, v, x + RW - font.width(v), y, color, false);
    }

    private void drawWrapped(GuiGraphics g, String s, int x, int y, int w, int maxLines, int color) {
        // Splits the text to width w and draws at most maxLines lines, 9 px apart.
        List<FormattedCharSequence> lines = font.split(Component.literal(s), w);
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++)
            g.drawString(font, lines.get(i), x, y + i * 9, color, false);
    }

    private void drawResult(GuiGraphics g, int x, int y, int w) {
        // A sequence of zero or less means no trade result has arrived yet, so nothing is drawn.
        if (menu.getResultSeq() <= 0) return;
        CoinMarket c = menu.getResultCoin();
        String s;
        int color;
        // On success it shows the filled amount and value; otherwise it shows the error message in
        // red.
        if (menu.getResultError() == TradeQuote.Error.NONE) {
            boolean buy = menu.getResultSide() == 0;
            s = GuiText.tr(buy ? "gui.datacenter.trade.done_buy" : "gui.datacenter.trade.done_sell",
                coinsText(menu.getResultUnits() / (double) c.unitsPerCoin), c.ticker,
                UsdFormat.format(menu.getResultCents()));
            color = -12599441;
        } else {
            s = GuiText.tr("gui.datacenter.trade.err." + menu.getResultError().name().toLowerCase(java.util.Locale.ROOT), c.ticker);
            color = -2075313;
        }
        drawWrapped(g, s, x, y, w, 2, color);
    }

    /** 迷你走势：过去 CHART_DAYS 天，对数坐标折线。 */
    private void chart(GuiGraphics g, CoinMarket sel, LocalDate today, double price) {
        int cx = leftPos + BASE_CHART_X, cy = topPos + CHART_Y, cw = RW;
        g.fill(cx, cy, cx + cw, cy + CHART_H, -16119026);
        g.fill(cx + 1, cy + 1, cx + cw - 1, cy + CHART_H - 1, -15789802);

        // One sample per inner pixel column: 144 - 2 = 142 values.
        double[] series = new double[cw - 2];
        double lo = Double.MAX_VALUE, hi = 0;
        for (int i = 0; i < series.length; i++) {
            // Integer step back in time: i = 0 gives 365 × 141 / 142 = 362 days ago; the last
            // sample gives 0, today.
            LocalDate d = today.minusDays(CHART_DAYS * (series.length - 1 - i) / series.length);
            double p = priceOf(sel, d);
            // NaN marks days with no price, which leaves a gap in the line.
            series[i] = p > 0 ? p : Double.NaN;
            if (!Double.isNaN(series[i])) { lo = Math.min(lo, p); hi = Math.max(hi, p); }
        }
        // hi stays 0 when no day in the window had a positive price, so a placeholder is drawn
        // instead of the line.
        if (hi <= 0) {
            g.drawString(font, GuiText.tr("gui.datacenter.trade.not_yet", sel.ticker), cx + 6, cy + CHART_H / 2 - 4,
                -7301467, false);
            return;
        }
        // A 10% margin in log space. Even when lo == hi the range stays non-zero and a flat series
        // sits near the middle, at about 0.525 of the height.
        double llo = Math.log(lo * 0.9), lhi = Math.log(hi * 1.1);
        int prevY = -1;
        for (int i = 0; i < series.length; i++) {
            if (Double.isNaN(series[i])) { prevY = -1; continue; }
            // Maps log price onto CHART_H - 4 = 30 px, counted upward from cy + 32.
            int y = cy + CHART_H - 2 - (int) Math.round((Math.log(series[i]) - llo) / Math.max(1e-9, lhi - llo) * (CHART_H - 4));
            int x = cx + 1 + i;
            // Fills the vertical span between the previous and current y in this column, so steep
            // moves still draw as a connected line. After a gap, prevY -1 starts a new segment.
            g.fill(x, Math.min(y, prevY >= 0 ? prevY : y), x + 1, Math.max(y, prevY >= 0 ? prevY : y) + 1, -11546171);
            prevY = y;
        }
        g.drawString(font, sel.ticker + " " + priceText(price), cx + 4, cy + 3, -1578514, true);
    }

    // ---- 交互 ----

    private boolean in(double mx, double my, int x, int y, int w, int h) {
        // The rectangle is relative to the panel; leftPos and topPos are added here.
        return mx >= leftPos + x && mx < leftPos + x + w && my >= topPos + y && my < topPos + y + h;
    }

    /** 下单：预览 quote 不通过就不发送。 */
    private void confirm() {
        CoinMarket sel = CoinMarket.ofOrdinal(coin);
        TradeQuote q = quote(sel, today());
        if (!q.ok()) return;
        // Rebuilds the same mode and amount that quote() used, so the payload carries the inputs
        // that were just checked, not the quote's results.
        int mode = pct > 0 ? 2 : unit;
        long amount = pct > 0 ? pct : typedAmount(sel);
        PacketDistributor.sendToServer(new TradeOrderPayload(menu.containerId, coin, side, mode, amount));
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is GLFW Escape, so Escape is left to the superclass and can still close the screen.
        if (amountBox != null && amountBox.isFocused() && keyCode != 256) {
            // 257 and 335 are GLFW Enter and keypad Enter.
            if (keyCode == 257 || keyCode == 335) { confirm(); return true; }  // 回车 = 下单
            amountBox.keyPressed(keyCode, scanCode, modifiers);
            // Consuming every other key keeps the inventory key from closing the screen while the
            // user is typing.
            return true;                                                       // 焦点在框里就别让背包键串
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            for (CoinMarket c : CoinMarket.values())
                if (in(mouseX, mouseY, ROW_X, ROW_Y + c.ordinal() * ROW_STEP, ROW_W, ROW_H)) {
                    coin = c.ordinal();
                    // Holdings differ per coin, so a share has to be recomputed for the newly
                    // selected coin.
                    if (pct > 0) fillFromShare();                             // 持仓按"当前币"换额度
                    amountBox.setFocused(false);
                    return true;
                }
            int half = (RW - 2) / 2;
            for (int s = 0; s < 2; s++)
                if (in(mouseX, mouseY, RX + s * (half + 2), SIDE_Y, half, 12)) {
                    side = s;
                    if (pct > 0) fillFromShare();                             // 可买与可卖额度不同
                    return true;
                }
            if (in(mouseX, mouseY, RX + RW - 40, BOX_Y, 40, 12)) {
                unit = unit == 0 ? 1 : 0;
                // In typed mode the box is cleared, because its number would be read in the other
                // unit. The write is wrapped in filling like other programmatic writes.
                if (pct > 0) fillFromShare(); else { filling = true; amountBox.setValue(""); filling = false; }
                return true;
            }
            for (int i = 0; i < QUICK.length; i++)
                if (in(mouseX, mouseY, RX + i * (QUICK_W + QUICK_GAP), QUICK_Y, QUICK_W, 12)) {
                    // Selecting a share switches to mode 2 and replaces any typed value with the
                    // derived amount.
                    pct = QUICK[i];
                    fillFromShare();
                    amountBox.setFocused(false);
                    return true;
                }
            if (in(mouseX, mouseY, RX, CONFIRM_Y, RW, BTN_H)) { confirm(); return true; }
            // Clicking anywhere outside the box unfocuses it; a click inside the box area is left
            // to the superclass for the EditBox.
            if (!in(mouseX, mouseY, RX, BOX_Y, RW - 44, 12)) amountBox.setFocused(false);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
