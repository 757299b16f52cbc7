package com.example.datacenter.util;

/**
 * Formats an amount of US cents as dollars with a thousands separator and two decimals, e.g.
 * $1,234.56 or -$0.05.
 */
public final class UsdFormat {

    private UsdFormat() {
    }

    public static String format(long cents) {
        // Long.MIN_VALUE has no positive counterpart; its magnitude is taken as unsigned.
        boolean negative = cents < 0;
        String magnitude = Long.toUnsignedString(negative ? -cents : cents);
        while (magnitude.length() < 3) magnitude = "0" + magnitude;
        String dollars = magnitude.substring(0, magnitude.length() - 2);
        String rest = magnitude.substring(magnitude.length() - 2);
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < dollars.length(); i++) {
            if (i > 0 && (dollars.length() - i) % 3 == 0) grouped.append(',');
            grouped.append(dollars.charAt(i));
        }
        return (negative ? "-$" : "$") + grouped + "." + rest;
    }
}
