package com.example.datacenter.util;

import java.util.Locale;

/**
 * Formats a byte count as a metric-prefixed size, e.g. 512 B, 4.77 MB or 12.3 TB.
 */
public final class ByteFormat {

    private ByteFormat() {
    }

    /** Size units, one per power of 1000. */
    private static final String[] UNITS = {"B", "kB", "MB", "GB", "TB", "PB", "EB"};

    /** Scales {@code bytes} to the largest fitting unit; whole bytes print without decimals. */
    public static String format(long bytes) {
        if (Math.abs((double) bytes) < 1000) {
            return bytes + " B";
        }
        double value = bytes;
        int unit = 0;
        while (Math.abs(value) >= 999.995 && unit < UNITS.length - 1) {
            value /= 1000;
            unit++;
        }
        return String.format(Locale.ROOT, "%.2f %s", value, UNITS[unit]);
    }
}
