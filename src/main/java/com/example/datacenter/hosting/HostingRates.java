package com.example.datacenter.hosting;

import com.example.datacenter.mining.MiningEra;

import java.time.LocalDate;

/**
 * Dedicated-server rent and the conversion of monthly prices into per-tick income. Rent follows
 * the era: a server as fast as the era's typical one earns the era's typical monthly rent, a
 * slower one less (sub-linearly), a faster one more.
 */
public final class HostingRates {

    /** Hours in an average month (8,760 / 12). */
    public static final double HOURS_PER_MONTH = 730.0;

    /** Rent exponent on compute relative to the era's typical server. */
    private static final double RENT_EXPONENT = 0.6;
    /** A server past this many typical servers earns no more. */
    private static final double MAX_RELATIVE_COMPUTE = 8.0;
    /** Extra rent for the datacenter-grade share of a server's compute. */
    private static final double DATACENTER_PREMIUM = 0.25;

    /** Anchor years (1 July of each) for the era tables. */
    static final int[] YEARS = {1999, 2003, 2006, 2009, 2012, 2016, 2020, 2024};
    /** Compute per tick of the era's typical single-socket hosting server. */
    static final double[] TYPICAL_COMPUTE = {400, 3_000, 12_000, 45_000, 185_000, 770_000, 2_000_000, 7_000_000};
    /** RAM of the era's typical hosting server, in MB. */
    static final double[] TYPICAL_RAM_MB = {256, 1_024, 2_048, 8_192, 32_768, 65_536, 131_072, 262_144};
    /** Disk of the era's typical hosting server, in GB. */
    static final double[] TYPICAL_DISK_GB = {18, 80, 250, 1_000, 2_000, 4_000, 8_000, 16_000};
    /** Monthly rent of the era's typical dedicated server, in USD. */
    private static final double[] DEDICATED_USD = {250, 180, 130, 110, 100, 90, 85, 90};
    /** Monthly rent of a GB of server disk, in USD. */
    private static final double[] STORAGE_USD_PER_GB = {1.0, 0.25, 0.08, 0.025, 0.012, 0.005, 0.003, 0.002};

    private HostingRates() {
    }

    /** Monthly USD as cents per tick at the current calendar pace. */
    public static double centsPerTickForMonthlyUsd(double monthlyUsd) {
        return monthlyUsd * 100.0 * MiningEra.fictionalHoursPerTick() / HOURS_PER_MONTH;
    }

    /**
     * One bay's dedicated rent this tick. {@code bayCompute} is the compute actually delivered,
     * which already carries the service factor, so the price is set on the nominal figure and the
     * service factor is applied once.
     */
    public static double serverRentCentsThisTick(LocalDate date, double bayCompute, double datacenterCompute,
                                                 float serviceFactor) {
        if (bayCompute <= 0 || serviceFactor <= 0) return 0.0;
        double nominal = bayCompute / serviceFactor;
        double relative = Math.min(MAX_RELATIVE_COMPUTE, nominal / era(date, TYPICAL_COMPUTE));
        double dcShare = Math.max(0.0, Math.min(1.0, datacenterCompute / bayCompute));
        double monthly = era(date, DEDICATED_USD) * Math.pow(relative, RENT_EXPONENT) * (1.0 + DATACENTER_PREMIUM * dcShare);
        return centsPerTickForMonthlyUsd(monthly) * serviceFactor;
    }

    /** One drive's rent this tick, priced per GB at the era's rate. */
    public static double storageRentCentsThisTick(LocalDate date, long capacityGb, float serviceFactor) {
        if (capacityGb <= 0 || serviceFactor <= 0) return 0.0;
        return centsPerTickForMonthlyUsd(capacityGb * era(date, STORAGE_USD_PER_GB)) * serviceFactor;
    }

    /**
     * A value from an era table: interpolated on a log scale between the anchor years, held flat
     * before the first and after the last.
     */
    static double era(LocalDate date, double[] values) {
        double year = date == null ? YEARS[YEARS.length - 1] : date.getYear() + (date.getDayOfYear() - 1) / 365.25;
        // Anchors sit at mid-year.
        double t = year - 0.5;
        if (t <= YEARS[0]) return values[0];
        for (int i = 1; i < YEARS.length; i++) {
            if (t <= YEARS[i]) {
                double f = (t - YEARS[i - 1]) / (YEARS[i] - YEARS[i - 1]);
                return Math.exp(Math.log(values[i - 1]) + f * (Math.log(values[i]) - Math.log(values[i - 1])));
            }
        }
        return values[values.length - 1];
    }
}
