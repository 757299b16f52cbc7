package com.example.datacenter.trading;

import com.example.datacenter.mining.MarketDepth;

import java.time.LocalDate;

/**
 * A buy/sell quote. Sells run through {@link MarketDepth}'s impact curve;
 * buys always trade at the spot price. Amounts are interpreted by mode:
 * units/cents for the typed modes, percent-of-holdings for {@link #PERCENT}.
 */
public record TradeQuote(Error error, long units, long cents,long feeCents,
                         double avgPrice, double marketUsd, double depthLoss) {

    public static final int BUY = 0;
    public static final int SELL = 1;

    public static final int COINS = 0;   // typed coin units
    public static final int DOLLARS = 1; // typed cents
    public static final int PERCENT = 2; // 1–100% of holdings (buy: of balance)

    /** Failure reasons — ordinals travel over the wire via ContainerData. */
    public enum Error {
        /**
         * NONE must stay at ordinal 0, because a result field that was never set reads as 0 and
         * decodes to NONE. Reordering the constants changes what a received ordinal means.
         */
        NONE, NO_PRICE, NO_AMOUNT, TOO_SMALL, NO_FUNDS, NO_HOLDING, TOO_MANY_COINS, BAD_ORDER
    }

    public boolean ok() {
        return error == Error.NONE;
    }
    private static TradeQuote fail(Error e) {
        return new TradeQuote(e, 0, 0, 0, 0, 0, 0);
    }
    public static Error errorOf(int ordinal) {
        Error[] all = Error.values();
        // Out-of-range ordinals decode to BAD_ORDER instead of throwing.
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : Error.BAD_ORDER;
    }

    /**
     * @param coin     coin market to trade
     * @param holding  coin units owned; soldUsd: USD sold on this coin today
     */
    public static TradeQuote of(CoinMarket coin, LocalDate date, int side, int mode,
                                long amount, double spotPrice, long usdCents,
                                long holding, double soldUsd, double impact) {
        if (coin == null || (side != BUY && side != SELL)
                || mode < COINS || mode > PERCENT) return fail(Error.BAD_ORDER);
        // The negated form rejects NaN prices as well as non-positive ones.
        if (!(spotPrice > 0)) return fail(Error.NO_PRICE);
        if (amount < 0 || (mode == PERCENT && amount > 100)) return fail(Error.BAD_ORDER);
        if (amount == 0) return fail(Error.NO_AMOUNT);

        // The 0.5% fee applies to both sides.
        double fee = 0.005;
        double upc = coin.unitsPerCoin;

        if (side == SELL) {
            if (holding <= 0) return fail(Error.NO_HOLDING);
            long units = switch (mode) {
                case COINS -> amount;
                // The conversion goes cents → dollars → coins → units, rounded down. Example: 1000
                // cents at $2 with 100 units per coin → 500 units.
                case DOLLARS -> (long) Math.floor(amount / 100.0 / spotPrice * upc);
                // Splitting holding into hundreds and remainder keeps holding * amount from
                // overflowing. Example: 1234 units at 50% → 12*50 + 34*50/100 = 617.
                default -> amount == 100 ? holding                        // exact: no rounding → sell-all is dust-proof
                        : (holding / 100) * amount + (holding % 100) * amount / 100;
            };
            if (units > holding) return fail(Error.TOO_MANY_COINS);
            if (units <= 0) return fail(Error.TOO_SMALL);
            double atMarket = units / upc * spotPrice;
            double filled = MarketDepth.fillPrice(coin, date, spotPrice, atMarket, soldUsd, impact);
            // The fee is the difference of two rounded values, so net + fee always equals gross.
            long net = Math.round(units / upc * (filled * (1 - fee)) * 100);
            long gross = Math.round(units / upc * filled * 100);
            // sells worth less than a cent after the fee are refused
            if (net <= 0) return fail(Error.TOO_SMALL);
            // depthLoss is the fraction below spot. Example: filled $9.50 on a $10 spot → 0.05.
            return new TradeQuote(Error.NONE, units, net, gross - net, filled, atMarket, 1 - filled / spotPrice);
        } else {
            if (usdCents <= 0) return fail(Error.NO_FUNDS);
            long units, cost;
            if (mode == COINS) {
                units = amount;
                // round the cost up so the fee is always covered; at least 1 cent
                cost = (long) Math.ceil(units / upc * spotPrice * 100 / (1 - fee));
                if (cost <= 0) cost = 1;
            } else {
                cost = mode == DOLLARS ? amount :
                        amount == 100 ? usdCents              // exact: no rounding → buy-all can't strand a cent
                                : (usdCents / 100) * amount + (usdCents % 100) * amount / 100;
                // Units come from the cost after the fee, rounded down.
                units = (long) Math.floor(cost / 100.0 * (1 - fee) / spotPrice * upc);
            }
            // Funds are checked before size, so an overspend reports NO_FUNDS even when it would
            // also be too small.
            if (cost > usdCents) return fail(Error.NO_FUNDS);
            if (units <= 0 || cost <= 0) return fail(Error.TOO_SMALL);
            // Buys report the fee as cost * 0.5% rounded, with the average price at spot and no
            // depth loss.
            return new TradeQuote(Error.NONE, units, cost, Math.round(cost * fee), spotPrice, units / upc * spotPrice, 0);
        }
    }
}
