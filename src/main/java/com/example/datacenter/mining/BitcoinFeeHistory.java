package com.example.datacenter.mining;

import java.time.LocalDate;

/** Average transaction fees per Bitcoin block, in BTC ({@code btc_fees.csv}). */
public final class BitcoinFeeHistory {
    private static final DailySeries FEES = DailySeries.of("btc_fees.csv");

    private BitcoinFeeHistory() {}

    /** BTC of fees in an average block that day; 0 where the history has no figure. */
    public static double feesPerBlockOn(LocalDate date) {
        return Math.max(0.0, FEES.on(date).orElse(0.0));
    }
}
