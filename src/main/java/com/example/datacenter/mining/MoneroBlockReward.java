package com.example.datacenter.mining;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Monero's smooth emission: each block pays {@code (M - A) / 2^20} per minute of block time, M
 * being 2^64 - 1 atomic units and A the supply so far, so the supply closes on M exponentially
 * (one e-fold per 2^20 minutes). From 2022-06-01 the tail emission of 0.6 XMR per two-minute
 * block is the floor.
 */
public final class MoneroBlockReward {
    public static final LocalDate GENESIS = LocalDate.of(2014, 4, 18);
    public static final LocalDate TAIL_EMISSION = LocalDate.of(2022, 6, 1);
    /** 2^64 - 1 atomic units, in XMR. */
    public static final double MONEY_SUPPLY = 18_446_744.073709551615;
    private static final double EMISSION_SECONDS = 1_048_576.0 * 60.0;
    private static final double TAIL_PER_SECOND = 0.6 / 120.0;

    private MoneroBlockReward() {}

    /** XMR in existence on {@code date} (main emission only). */
    public static double supplyOn(LocalDate date) {
        if (date.isBefore(GENESIS)) return 0.0;
        double seconds = ChronoUnit.DAYS.between(GENESIS, date) * 86_400.0;
        return MONEY_SUPPLY * (1.0 - Math.exp(-seconds / EMISSION_SECONDS));
    }

    /** XMR issued per second, network-wide. */
    public static double rewardPerSecondOn(LocalDate date) {
        if (date.isBefore(GENESIS)) return 0.0;
        double main = (MONEY_SUPPLY - supplyOn(date)) / EMISSION_SECONDS;
        return date.isBefore(TAIL_EMISSION) ? main : Math.max(main, TAIL_PER_SECOND);
    }
}
