package com.example.datacenter.mining;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Kaspa's emission per second (block rate changes leave it unchanged): 500 KAS/s in the
 * pre-deflationary phase, then from 440 KAS/s falling by a twelfth root of one half every month,
 * so it halves once a year.
 */
public final class KaspaBlockReward {
    public static final LocalDate GENESIS = LocalDate.of(2021, 11, 7);
    public static final LocalDate DEFLATIONARY_PHASE = LocalDate.of(2022, 5, 7);
    private static final double DAYS_PER_MONTH = 365.25 / 12.0;

    private KaspaBlockReward() {}

    /** KAS issued per second, network-wide. */
    public static double rewardPerSecondOn(LocalDate date) {
        if (date.isBefore(GENESIS)) return 0.0;
        if (date.isBefore(DEFLATIONARY_PHASE)) return 500.0;
        long months = (long) (ChronoUnit.DAYS.between(DEFLATIONARY_PHASE, date) / DAYS_PER_MONTH);
        return 440.0 * Math.pow(0.5, months / 12.0);
    }
}
