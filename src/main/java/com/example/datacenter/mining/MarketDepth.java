package com.example.datacenter.mining;

import com.example.datacenter.Config;
import com.example.datacenter.trading.CoinMarket;

import java.time.LocalDate;
import java.util.EnumMap;
import java.util.Map;
import java.util.OptionalDouble;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Daily traded volume per coin turned into price impact: a sell is measured against how much the
 * market trades on that date, so a small order barely moves the price and a large one walks
 * further down the depth. Without volume data for a coin and date, the price is quoted flat.
 */
public final class MarketDepth {
    /**
     * Coins with no entry here get no series, so volumeOn is empty for them and every fill for
     * that coin is quoted at the market price.
     */
    private static final Map<CoinMarket, DailySeries> VOLUME = new EnumMap<>(CoinMarket.class);
    private static final double WORTH_MENTIONING = 0.02;

    static {
        VOLUME.put(CoinMarket.BTC,  DailySeries.of("btc_volume.csv"));
        VOLUME.put(CoinMarket.ETH,  DailySeries.of("eth_volume.csv"));
        VOLUME.put(CoinMarket.KAS,  DailySeries.of("kas_volume.csv"));
        VOLUME.put(CoinMarket.XCH,  DailySeries.of("xch_volume.csv"));
        VOLUME.put(CoinMarket.XMR,  DailySeries.of("xmr_volume.csv"));
        VOLUME.put(CoinMarket.LTC,  DailySeries.of("ltc_volume.csv"));
        VOLUME.put(CoinMarket.DOGE, DailySeries.of("doge_volume.csv"));
        VOLUME.put(CoinMarket.ETC,  DailySeries.of("etc_volume.csv"));
        VOLUME.put(CoinMarket.ZEC,  DailySeries.of("zec_volume.csv"));
        VOLUME.put(CoinMarket.BCH,  DailySeries.of("bch_volume.csv"));
        VOLUME.put(CoinMarket.RVN,  DailySeries.of("rvn_volume.csv"));
        VOLUME.put(CoinMarket.ERG,  DailySeries.of("erg_volume.csv"));
    }

    private MarketDepth() {}

    /** Traded volume on the date, in USD; empty when no file covers it. */
    public static OptionalDouble volumeOn(CoinMarket coin, LocalDate date) {
        DailySeries series = VOLUME.get(coin);
        // A coin without a series reads as empty, the same as a date that its file does not cover.
        return series == null ? OptionalDouble.empty() : series.on(date);
    }

    /** The average fill price a sell of {@code orderUsd} actually clears at. Falls back to {@code marketPrice} with no depth data. */
    public static double fillPrice(CoinMarket coin, LocalDate date, double marketPrice, double orderUsd) {
        return fillPrice(coin, date, marketPrice, orderUsd, 0.0);
    }

    /**
     * The fill after {@code soldUsd} has already been sold on the same date: that earlier volume
     * puts this order further along the same depth curve. Uses the configured impact strength.
     */
    public static double fillPrice(CoinMarket coin, LocalDate date, double marketPrice, double orderUsd, double soldUsd) {
        return fillPrice(coin, date, marketPrice, orderUsd, soldUsd, Config.MARKET_DEPTH_IMPACT.get());
    }

    /**
     * The same fill against an explicit impact {@code strength}. Cumulative proceeds follow
     * {@code x / (1 + x * strength)} of the sold share {@code x} of the day's volume; the fill is
     * the proceeds of this order's stretch divided by its length.
     */
    public static double fillPrice(CoinMarket coin, LocalDate date, double marketPrice, double orderUsd, double soldUsd, double strength) {
        // A zero or negative strength, order or price returns the price unchanged. A positive
        // order also keeps the divisor on the last line above zero.
        if (strength <= 0.0 || orderUsd <= 0.0 || marketPrice <= 0.0) {
            return marketPrice;
        }
        OptionalDouble volume = volumeOn(coin, date);
        if (volume.isEmpty() || volume.getAsDouble() <= 0.0) {
            return marketPrice;
        }
        // A negative soldUsd is clamped to 0, so earlier sales can never lift this fill above the
        // plain curve.
        double soldBefore = Math.max(0.0, soldUsd) / volume.getAsDouble();
        double soldAfter = soldBefore + orderUsd / volume.getAsDouble();
        // Proceeds of this order: the cumulative curve after it minus the curve before it.
        double proceeds = soldAfter / (1.0 + soldAfter * strength) - soldBefore / (1.0 + soldBefore * strength);
        // The divisor is the share of volume this order covers. The examples above fill at 0.909
        // and then 0.758 of the market price.
        return marketPrice * proceeds / (soldAfter - soldBefore);
    }

    /**
     * The fraction of the mark a {@code orderUsd} sell clears at ({@code <= 1}); 1 when there is no
     * depth data or no positive market price.
     */
    public static double fillFraction(CoinMarket coin, LocalDate date, double marketPrice, double orderUsd) {
        if (marketPrice <= 0.0) {
            return 1.0;
        }
        // Uses soldUsd 0 and the configured strength, so earlier sales that day are ignored here.
        return fillPrice(coin, date, marketPrice, orderUsd) / marketPrice;
    }

    /** Tells the player when the fill came in more than 2% below the market price. */
    public static void tellIfThin(ServerPlayer player, CoinMarket coin, double marketPrice, double fillPrice, long grossSoldCents) {
        // Nothing sold or no price gives silence. This also keeps the division below from dividing
        // by zero.
        if (grossSoldCents <= 0 || marketPrice <= 0.0) {
            return;
        }
        // A fill of 98 against a market of 100 is still silent. Only fills strictly below 98% of
        // the price are reported.
        if (fillPrice >= marketPrice * 0.98) {
            return;
        }
        // Rounded to the nearest percent: a fill of 97 at 100 reports 3. A fill of 97.9 reports 2,
        // even though it was more than 2% off.
        int percentOff = (int) Math.round((1.0 - fillPrice / marketPrice) * 100.0);
        player.displayClientMessage(
                Component.translatable("market.datacenter.thin", coin.ticker, percentOff)
                        .withStyle(ChatFormatting.YELLOW), false);
    }
}
