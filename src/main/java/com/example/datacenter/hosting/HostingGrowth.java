package com.example.datacenter.hosting;

import java.time.LocalDate;

/**
 * How a hosting market's customer mix shapes a rack: the segment-weighted appetite for compute
 * and disk, what the mix pays, and how much of the income the traffic eats in line cost.
 */
public final class HostingGrowth {

    public enum Factor { COMPUTE, DISK, PAY, TRAFFIC }

    /** Share of hosting revenue spent on transit for an average customer, per era anchor. */
    private static final double[] LINE_SHARE = {0.30, 0.22, 0.15, 0.10, 0.07, 0.05, 0.04, 0.035};

    private HostingGrowth() {
    }

    /**
     * Segment shares (summing to 1) of the given stock; when the stock is empty, the shares of
     * new orders for the product on that date. Same length as {@link CustomerSegment#values()}.
     */
    public static double[] weights(HostingProduct product, double[] segments, LocalDate date) {
        int n = CustomerSegment.values().length;
        double[] w = new double[n];
        if (product == null) return w;
        double total = 0.0;
        if (segments != null) {
            for (int i = 0; i < Math.min(n, segments.length); i++) total += Math.max(0.0, segments[i]);
        }
        if (total > 1e-9) {
            for (int i = 0; i < Math.min(n, segments.length); i++) w[i] = Math.max(0.0, segments[i]) / total;
            return w;
        }
        return orderMix(product, date);
    }

    /** Shares of new orders for {@code product} on {@code date}, summing to 1. */
    static double[] orderMix(HostingProduct product, LocalDate date) {
        CustomerSegment[] all = CustomerSegment.values();
        double[] w = new double[all.length];
        double total = 0.0;
        for (CustomerSegment s : all) total += w[s.ordinal()] = s.orderWeight(product, date);
        if (total > 0) for (int i = 0; i < w.length; i++) w[i] /= total;
        return w;
    }

    /** The segment-weighted value of {@code factor}; 1.0 without a product. */
    public static double average(HostingProduct product, double[] segments, LocalDate date, Factor factor) {
        if (product == null) return 1.0;
        double[] w = weights(product, segments, date);
        double sum = 0.0, weight = 0.0;
        for (CustomerSegment s : CustomerSegment.values()) {
            sum += w[s.ordinal()] * s.factor(factor);
            weight += w[s.ordinal()];
        }
        return weight > 0 ? sum / weight : 1.0;
    }

    /**
     * What is left of the income after the line cost: the era's transit share, scaled by the
     * product's traffic and the mix's traffic factor. Never below 0.2; 1.0 without a product.
     */
    public static double lineFactor(HostingProduct product, LocalDate date, double trafficFactor) {
        if (product == null) return 1.0;
        double productTraffic = switch (product) {
            case SHARED_WEB, SHARED_RESELLER -> 1.0;
            case SHARED_MAIL -> 0.4;
            case SHARED_GAME -> 1.5;
            case VPS -> 1.2;
            case COLOCATION -> 0.6;
        };
        double share = HostingRates.era(date, LINE_SHARE) * productTraffic * Math.max(0.0, trafficFactor);
        return Math.max(0.2, Math.min(1.0, 1.0 - share));
    }
}
