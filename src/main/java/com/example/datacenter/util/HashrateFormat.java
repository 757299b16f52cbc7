package com.example.datacenter.util;

import java.util.Locale;

/**
 * Formats a hashes-per-second figure as a metric-prefixed hashrate, e.g. 4.77 TH/s or
 * 12.7 MH/s.
 */
public final class HashrateFormat {

    private HashrateFormat() {
    }

    /** Hashrate units, one per power of 1000. */
    private static final String[] UNITS = {"H", "kH", "MH", "GH", "TH", "PH", "EH"};

    /** Scales {@code hashesPerSecond} to the largest fitting unit, with two decimals. */
    public static String format(double hashesPerSecond) {
        double value = hashesPerSecond;
        int unit = 0;
        // The loop stops at EH, so larger rates keep dividing no further and print as more than
        // 1000 EH/s. Negative and NaN values skip the loop and print in plain H/s. For example,
        // 4.77e12 is divided four times to give "4.77 TH/s".
        while (value >= 1000 && unit < UNITS.length - 1) {
            value /= 1000;
            unit++;
        }
        return String.format(Locale.ROOT, "%.2f %s/s", value, UNITS[unit]);
    }

    /**
     * The same readout in compact form, about three significant figures, for places with
     * little horizontal room.
     */
    public static String compact(double hashesPerSecond) {
        return compact(hashesPerSecond, "H");
    }

    /**
     * @see #compact(double)
     * @param unit the unit after the metric prefix; "/s" is appended
     */
    public static String compact(double perSecond, String unit) {
        double value = perSecond;
        int prefix = 0;
        // 999.5 rather than 1000, so a value that would round up to "1000" moves to the next prefix.
        while (value >= 999.5 && prefix < PREFIXES.length - 1) {
            value /= 1000;
            prefix++;
        }

        // These thresholds sit at the rounding points so a value never prints with a fourth digit.
        // For example, 99.96 prints as "100" rather than "100.0", and 9.996 prints as "10.0".
        String number = value >= 99.95 ? "%.0f" : value >= 9.995 ? "%.1f" : "%.2f";
        return String.format(Locale.ROOT, number + " %s%s/s", value, PREFIXES[prefix], unit);
    }

    /**
     * Each index is one more power of 1000 and has to line up with the divisions in the loop.
     */
    private static final String[] PREFIXES = {"", "k", "M", "G", "T", "P", "E"};
}
