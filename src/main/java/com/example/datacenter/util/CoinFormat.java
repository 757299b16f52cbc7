package com.example.datacenter.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats a coin amount so that it stays readable at any size: up to eight decimals for small
 * amounts, fewer as the amount grows, with trailing zeros dropped, e.g. 0.00012345, 1.2345 or
 * 21,000.
 */
public final class CoinFormat {

    private CoinFormat() {
    }

    public static String coin(double coins) {
        if (Double.isNaN(coins) || Double.isInfinite(coins)) return String.valueOf(coins);
        double magnitude = Math.abs(coins);
        // Eight decimals below 1, then one fewer per digit before the point, at least two.
        int decimals = magnitude < 1 ? 8
                : Math.max(2, 8 - (int) Math.floor(Math.log10(magnitude)) - 1);
        BigDecimal value = BigDecimal.valueOf(coins).setScale(decimals, RoundingMode.HALF_UP)
                .stripTrailingZeros();
        if (value.signum() == 0) return "0";
        if (value.scale() < 0) value = value.setScale(0);
        String plain = value.toPlainString();
        // Thousands separators in the whole part.
        boolean negative = plain.startsWith("-");
        if (negative) plain = plain.substring(1);
        int dot = plain.indexOf('.');
        String whole = dot < 0 ? plain : plain.substring(0, dot);
        String fraction = dot < 0 ? "" : plain.substring(dot);
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < whole.length(); i++) {
            if (i > 0 && (whole.length() - i) % 3 == 0) grouped.append(',');
            grouped.append(whole.charAt(i));
        }
        return (negative ? "-" : "") + grouped + fraction;
    }
}
