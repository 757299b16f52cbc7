/*
 * Shows the player's wallet: one row per priced coin with its holding, price and USD value, then
 * USD cash and, once mining has started, a combined total and a sell hint. The constructor builds
 * one Coin per CoinMarket constant. Each Coin keeps suppliers that read the menu's client-side
 * unit balance and the market's price function, so every frame reads live values instead of a
 * snapshot. Each render asks MiningEra whether mining has started on the level's current date. If
 * it has, launchedCoins keeps the coins priced on that date, and the row loop adds up their values
 * in cents for the total.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.shop.ShopGroup;
import com.example.datacenter.shop.ShopMenu;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.util.CoinFormat;
import com.example.datacenter.util.UsdFormat;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.OptionalDouble;
import java.util.function.Function;
import java.util.function.LongSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

/**
 * The balances panel: once mining has started, a row per priced coin showing your holding
 * and its current price, then USD cash and the combined total.
 */
public class WalletScreen extends ShopChromeScreen {

    /**
     * ROW_Y is the first row's offset below the content top. ROW_H is the vertical step between
     * rows.
     */
    private static final int ROW_Y = 6;
    private static final int ROW_H = 14;

    /** A coin row: your balance and its live price, both read straight from the market/menu. */
    private record Coin(int id, String label, int color, LongSupplier balanceUnits, double unitsPerCoin,
                        Function<LocalDate, OptionalDouble> price) {
        double balance() {
            // Converts raw units to whole coins; for example, 250 units at 100 units per coin
            // gives 2.5.
            return balanceUnits.getAsLong() / unitsPerCoin;
        }
    }

    /**
     * Unmodifiable list built once in the constructor, in CoinMarket declaration order.
     */
    private final List<Coin> coins;

    public WalletScreen(ShopMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // One row per market coin.
        List<Coin> built = new ArrayList<>();
        for (CoinMarket coin : CoinMarket.values()) {
            // The balance lambda calls the menu each time it runs, so a row always shows the
            // current client-side balance.
            built.add(new Coin(coin.ordinal(), coin.ticker, colourOf(coin),
                    () -> menu.getClientUnits(coin), coin.unitsPerCoin, coin::priceOn));
        }
        this.coins = List.copyOf(built);
    }

    /**
     * This switch expression has no default, so every new CoinMarket constant needs a case here or
     * the class will not compile.
     */
    private static int colourOf(CoinMarket coin) {
        return switch (coin) {
            case BTC, XMR, DOGE, RVN -> 0xFFE8A33D;
            case ETH, BCH -> 0xFF4FD1C5;
            case KAS, ZEC -> 0xFFB98FE0;
            case LTC -> 0xFFE7E9EE;
            case XCH, ETC, ERG -> 0xFF3FBF6F;
        };
    }

    @Override
    protected @Nullable ShopGroup activeGroup() {
        return null;
    }

    @Override
    protected Action activeAction() {
        return Action.WALLET;
    }

    /** Coins that have a price on the current date, paired with that price. */
    private List<Object[]> launchedCoins() {
        // Each entry is {Coin, Double price}, and renderContent casts both elements back. Coins
        // without a price on the date are left out.
        Minecraft mc = Minecraft.getInstance();
        LocalDate date = mc.level != null ? MiningEra.currentDate(mc.level) : null;
        List<Object[]> result = new ArrayList<>();
        // With no client level there is no date, so the list stays empty.
        if (date == null) return result;
        for (Coin coin : coins) {
            OptionalDouble price = coin.price().apply(date);
            if (price.isPresent()) {
                result.add(new Object[]{coin, price.getAsDouble()});
            }
        }
        return result;
    }

    @Override
    protected void renderContent(GuiGraphics guiGraphics, int x, int y, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // False with no level or before mining's start date. Then no coin rows, total or hint are
        // drawn, and only the USD cash line appears.
        boolean coinSection = mc.level != null
                && MiningEra.miningStartedOn(MiningEra.currentDate(mc.level));
        List<Object[]> launched = coinSection ? launchedCoins() : List.of();

        // Right-aligned column boundary for the price; amounts clip before it.
        int rowY = y + ROW_Y;
        long coinsCents = 0;
        // Right edge of the "@ price" text, 84 px in from the content's right edge, which leaves
        // the right-aligned USD value its own column.
        int priceRight = x + CONTENT_W - 84;
        for (Object[] row : launched) {
            Coin coin = (Coin) row[0];
            double price = (double) row[1];
            double balance = coin.balance();
            // Tests the raw units, not the displayed amount, so any positive holding counts as
            // non-empty. Zero or less greys out the whole row.
            boolean empty = coin.balanceUnits().getAsLong() <= 0;
            guiGraphics.drawString(font, coin.label(), x + 6, rowY + 2,
                    empty ? 0xFF5C6270 : coin.color(), false);
            // Fractional holdings stay readable instead of rounding to 0.
            String amount = empty ? "0" : CoinFormat.coin(balance);
            // Value in cents, rounded. For example, 2.5 coins at $40.00 gives 2.5 × 40 × 100 =
            // 10000 cents. This value is added to the total whether or not the row is empty.
            long valueCents = Math.round(balance * price * 100);
            coinsCents += valueCents;
            String usd = GuiText.usd(font, valueCents, 72);
            int usdX = x + CONTENT_W - 6 - font.width(usd);
            String rate = "@ " + coinPrice(price);
            int rateX = priceRight - font.width(rate);
            guiGraphics.drawString(font, rate, rateX, rowY + 2,
                    empty ? 0xFF5C6270 : 0xFF9096A5, false);
            // Width left for the amount, between its start at x+36 and 6 px before the rate text.
            // Math.max keeps it from going negative when the rate is wide.
            int room = rateX - 6 - (x + 36);
            text.draw(guiGraphics, font, amount, x + 36, rowY + 2, Math.max(0, room),
                    empty ? 0xFF5C6270 : 0xFFE7E9EE, false);
            guiGraphics.drawString(font, usd, usdX, rowY + 2,
                    empty ? 0xFF5C6270 : 0xFF9096A5, false);
            rowY += ROW_H;
        }
        // Mining has started, but no coin has a price on this date yet, so a placeholder line
        // takes the rows' place.
        if (coinSection && launched.isEmpty()) {
            guiGraphics.drawString(font, Component.translatable("shop.wallet.none").getString(),
                    x + 6, rowY + 2, 0xFF9096A5, false);
            rowY += ROW_H;
        }

        // A 1 px dark separator above the cash line.
        guiGraphics.fill(x + 6, rowY + 2, x + CONTENT_W - 6, rowY + 3, 0xFF0A0B0E);
        guiGraphics.drawString(font, "USD", x + 6, rowY + 7, 0xFF3FBF6F, false);
        // Cash is drawn whether or not the coin section is shown.
        String cash = UsdFormat.format(menu.getClientUsdCents());
        guiGraphics.drawString(font, cash, x + CONTENT_W - 6 - font.width(cash), rowY + 7, 0xFF3FBF6F, false);

        // Total: coin values at current prices plus cash.
        rowY += ROW_H + 7;
        if (coinSection) {
            guiGraphics.fill(x + 6, rowY - 3, x + CONTENT_W - 6, rowY - 2, 0xFF0A0B0E);
            String label = Component.translatable("shop.wallet.total").getString();
            // The sum of the coin rows' rounded cent values plus cash, so it matches the rows as
            // shown.
            String total = UsdFormat.format(coinsCents
                    + menu.getClientUsdCents());
            guiGraphics.drawString(font, label, x + 6, rowY + 2, 0xFFE7E9EE, false);
            guiGraphics.drawString(font, total, x + CONTENT_W - 6 - font.width(total), rowY + 2, 0xFFE7E9EE, false);

            rowY += ROW_H + 4;
            // Wraps the hint to the content width minus the two 6 px margins, and steps each line
            // by the font height plus 1 px.
            for (FormattedCharSequence line : font.split(
                    Component.translatable("shop.wallet.sell_hint"), CONTENT_W - 12)) {
                guiGraphics.drawString(font, line, x + 6, rowY, 0xFF9096A5, false);
                rowY += font.lineHeight + 1;
            }
        }
    }

    /**
     * A price readable at any magnitude: two decimals at $1 and above, more decimals
     * (up to eight) below.
     */
    static String coinPrice(double usd) {
        // At $1 or more, rounds to cents, for example 12.345 → 1235 cents.
        if (usd >= 1.0) {
            return UsdFormat.format(Math.round(usd * 100));
        }
        // Zero or negative prices print as "$0", which also keeps log10 away from non-positive
        // input.
        if (usd <= 0.0) {
            return "$0";
        }
        // Adds decimals as the price gets smaller. For 0.05, floor(log10) is -2, so 2 − (−2) = 4
        // decimals gives "$0.0500". For 0.5 it gives 3 decimals, and very small prices stop at 8.
        int decimals = Math.min(8, Math.max(2, 2 - (int) Math.floor(Math.log10(usd))));
        return String.format(Locale.US, "$%." + decimals + "f", usd);
    }

    @Override
    protected boolean contentClicked(double mouseX, double mouseY, int button) {
        return false; // read-only panel
    }
}
