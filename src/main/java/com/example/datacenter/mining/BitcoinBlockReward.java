package com.example.datacenter.mining;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Bitcoin block value by date: that era's block subsidy plus the average fees per block
 * ({@link BitcoinFeeHistory}).
 *
 * <ul>
 *   <li><b>Subsidy:</b> 50 ₿, halved at each known halving date and, past the last one,
 *       every {@code DAYS_PER_HALVING} days.</li>
 *   <li><b>Supply cap:</b> circulating supply is rebuilt from the subsidy schedule and
 *       clamped to 21,000,000 ₿; once it reaches the cap, the subsidy is zero.</li>
 * </ul>
 */
public final class BitcoinBlockReward {

    /** The supply cap. Once circulating supply reaches it, the subsidy is zero. */
    public static final double MAX_SUPPLY = 21_000_000.0;

    private static final double INITIAL_REWARD = 50.0;
    /** Satoshi: below this the halving series is dust and the code stops paying out. */
    private static final double ONE_SATOSHI = 1e-8;

    private static final long BLOCKS_PER_HALVING = 210_000L;
    /** 210,000 blocks at ten minutes each, in days. */
    private static final double DAYS_PER_HALVING = 1458.3333333333333;

    /** Genesis block, 2009-01-03 — the start of the subsidy series. */
    private static final LocalDate GENESIS = LocalDate.of(2009, 1, 3);

    private static final LocalDate[] KNOWN_HALVINGS = {
            LocalDate.of(2012, 11, 28),
            LocalDate.of(2016,  7,  9),
            LocalDate.of(2020,  5, 11),
            LocalDate.of(2024,  4, 19),
    };

    private BitcoinBlockReward() {}

    /** Total block value — subsidy plus that day's average block's fees, BTC. */
    public static double blockValueOn(LocalDate date) {
        return rewardOn(date) + BitcoinFeeHistory.feesPerBlockOn(date);
    }

    /** The block subsidy on this date, in BTC; {@code 0} before genesis or once the cap is hit. */
    public static double rewardOn(LocalDate date) {
        if (date.isBefore(GENESIS)) return 0.0;
        // The supply check runs before the halving math, so once the rebuilt supply reaches 21M
        // the subsidy is zero even if the halving series would still pay.
        if (circulatingSupplyOn(date) >= MAX_SUPPLY) return 0.0;
        // Example: three halvings give 50 / 2^3 = 6.25 BTC.
        double reward = INITIAL_REWARD / Math.pow(2.0, halvingsBefore(date));
        return reward < ONE_SATOSHI ? 0.0 : reward;
    }

    /** Halvings reached by this date; past the last known one they are projected every {@code DAYS_PER_HALVING} days. */
    static int halvingsBefore(LocalDate date) {
        int count = 0;
        for (LocalDate halving : KNOWN_HALVINGS) {
            // !isBefore counts the halving day itself, so 2024-04-19 already has four halvings.
            if (!date.isBefore(halving)) count++;
        }
        if (count == KNOWN_HALVINGS.length) {
            LocalDate lastKnown = KNOWN_HALVINGS[KNOWN_HALVINGS.length - 1];
            // Projection starts only after every known halving has passed. The cast truncates, so
            // 1,500 days after the last known halving adds one.
            count += (int) (ChronoUnit.DAYS.between(lastKnown, date) / DAYS_PER_HALVING);
            // A projected halving counts from its rounded start day, matching eraStart.
            if (!date.isBefore(eraStart(count + 1))) count++;
        }
        return count;
    }

    /** BTC that exists on this date — the sum of every era's subsidy times its block count, clamped to 21M. */
    public static double circulatingSupplyOn(LocalDate date) {
        if (date.isBefore(GENESIS)) return 0.0;
        int halvings = halvingsBefore(date);
        double supply = 0.0;
        for (int era = 0; era < halvings; era++) {
            supply += subsidyInEra(era) * BLOCKS_PER_HALVING;
        }
        // The current era's tail is a fraction of 210,000 blocks, not all of them — by this day.
        LocalDate eraStart = eraStart(halvings);
        // Math.min caps the current era's tail at one full era. The max(0) on the next line stops
        // a date before the era start from subtracting supply.
        double fraction = Math.min(1.0, ChronoUnit.DAYS.between(eraStart, date) / DAYS_PER_HALVING);
        supply += subsidyInEra(halvings) * BLOCKS_PER_HALVING * Math.max(0.0, fraction);
        return Math.min(MAX_SUPPLY, supply);
    }

    /**
     * This uses the same satoshi cutoff as rewardOn. 50 / 2^32 is about 1.16e-8 and still pays,
     * while 50 / 2^33 is about 5.8e-9, so eras from 33 on add nothing.
     */
    private static double subsidyInEra(int era) {
        double reward = INITIAL_REWARD / Math.pow(2.0, era);
        return reward < ONE_SATOSHI ? 0.0 : reward;
    }

    /** The halving the panel should name as <em>next</em> on this date. */
    public static LocalDate nextHalvingAfter(LocalDate date) {
        // The next halving is the start of the era after the current one.
        return eraStart(halvingsBefore(date) + 1);
    }

    /** The date a given era begins — genesis for era 0, which has no halving before it. */
    private static LocalDate eraStart(int era) {
        if (era == 0) return GENESIS;
        if (era <= KNOWN_HALVINGS.length) return KNOWN_HALVINGS[era - 1];
        LocalDate lastKnown = KNOWN_HALVINGS[KNOWN_HALVINGS.length - 1];
        long projected = era - KNOWN_HALVINGS.length;
        // Projected starts are rounded to whole days; for example, era 5 is the last known halving
        // plus 1,458 days.
        return lastKnown.plusDays(Math.round(projected * DAYS_PER_HALVING));
    }
}
