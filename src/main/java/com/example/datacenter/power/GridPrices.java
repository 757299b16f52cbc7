package com.example.datacenter.power;

import com.example.datacenter.Config;

import java.time.LocalDate;

/**
 * The grid tariff: the average US industrial electricity price of the in-world year, in cents
 * per kWh, scaled by {@code economy.gridPriceMultiplier}. Yearly averages sit at mid-year and
 * are interpolated between; before the first and after the last year the price holds.
 */
public final class GridPrices {

    private static final int FIRST_YEAR = 1999;
    /** US industrial average, cents per kWh, 1999 to 2025. */
    private static final double[] CENTS = {
            4.43, 4.64, 5.05, 4.88, 5.11, 5.25, 5.73, 6.16, 6.39, 6.83,   // 1999-2008
            6.81, 6.77, 6.82, 6.67, 6.89, 7.10, 6.91, 6.76, 6.88, 6.92,   // 2009-2018
            6.81, 6.67, 7.18, 8.32, 8.04, 8.10, 8.50};                    // 2019-2025

    private GridPrices() {
    }

    /** Cents per kWh on {@code date}, after the configured multiplier. */
    public static double centsPerKwh(LocalDate date) {
        return base(date) * multiplier();
    }

    private static double base(LocalDate date) {
        double t = date.getYear() + (date.getDayOfYear() - 1) / 365.25 - 0.5 - FIRST_YEAR;
        if (t <= 0) return CENTS[0];
        if (t >= CENTS.length - 1) return CENTS[CENTS.length - 1];
        int i = (int) Math.floor(t);
        double f = t - i;
        return CENTS[i] + f * (CENTS[i + 1] - CENTS[i]);
    }

    private static double multiplier() {
        try {
            return Config.GRID_PRICE_MULTIPLIER.get();
        } catch (IllegalStateException notLoaded) {
            return 1.0;
        }
    }
}
