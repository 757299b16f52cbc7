package com.example.datacenter.mining;

import java.time.LocalDate;
import java.util.OptionalDouble;

/** Bitcoin's USD price history ({@code btc_price.csv}), the same series the BTC market quotes. */
public final class BitcoinPriceHistory {
    private static final DailySeries PRICE = DailySeries.of("btc_price.csv");

    private BitcoinPriceHistory() {}

    public static OptionalDouble priceOn(LocalDate date) {
        return PRICE.on(date);
    }

    /** The last date the bundled history has a price for; the fallback start if it is empty. */
    public static LocalDate lastKnownDate() {
        LocalDate last = PRICE.lastDate();
        return last != null ? last : MiningEra.START_DATE;
    }
}
