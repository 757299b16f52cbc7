package com.example.datacenter.hosting;

import java.time.LocalDate;

/**
 * The economics of shared, VPS and colocation hosting: how many customers one bay holds, how
 * many of them a bay can actually serve, what each pays, and what a colocated server costs in
 * power and earns in rent.
 *
 * <p>A customer's needs are a share of the era's typical hosting server (see
 * {@link HostingRates}), so customers grow with the hardware of their time.
 */
public final class HostingModeRates {

    /** Fill levels in percent; above 100 is overselling. Must contain 100 and fit 4 bits. */
    public static final int[] FILL_STEPS = {25, 50, 75, 100, 125, 150, 200};

    /** Share of their allocation that customers use at the same time. */
    static final double ACTIVE_SHARE = 0.6;

    public static final int LIMIT_COMPUTE = 0;
    public static final int LIMIT_RAM = 1;
    public static final int LIMIT_DISK = 2;

    /** Colocated server draw in W and monthly colocation rent in USD, per era anchor. */
    private static final double[] COLO_WATTS = {150, 180, 220, 250, 280, 320, 350, 450};
    private static final double[] COLO_USD = {200, 130, 100, 80, 75, 65, 60, 70};

    private HostingModeRates() {
    }

    /** Customers of {@code product} per typical server, by compute, RAM and disk; and monthly net USD per customer. */
    private record Needs(double perCompute, double perRam, double perDisk, double[] usd) {}

    private static Needs needs(HostingProduct product) {
        return switch (product) {
            case SHARED_WEB -> new Needs(150, 120, 150, new double[]{20, 12, 8, 6, 5, 4.5, 4, 4});
            case SHARED_MAIL -> new Needs(400, 300, 100, new double[]{6, 4, 3, 2.5, 2.5, 3, 3.5, 4});
            case SHARED_RESELLER -> new Needs(20, 16, 20, new double[]{60, 45, 35, 30, 28, 26, 25, 25});
            case SHARED_GAME -> new Needs(12, 8, 40, new double[]{40, 30, 25, 20, 18, 16, 15, 15});
            case VPS -> new Needs(16, 12, 12, new double[]{60, 45, 35, 25, 18, 12, 10, 8});
            case COLOCATION -> new Needs(0, 0, 0, COLO_USD);
        };
    }

    /** Watts bought per colocated customer server. */
    public static double coloWattsPerServer(LocalDate date) {
        return HostingRates.era(date, COLO_WATTS);
    }

    /** Monthly USD per colocated customer server. */
    public static double coloUsdPerServer(LocalDate date) {
        return HostingRates.era(date, COLO_USD);
    }

    /** Monthly net USD per paying customer of {@code product}. */
    public static double unitNet(HostingProduct product, LocalDate date) {
        return product == null ? 0.0 : HostingRates.era(date, needs(product).usd());
    }

    /** Customer places that compute, RAM and disk each allow; index as the LIMIT_ constants. */
    private static double[] limits(HostingProduct product, LocalDate date, double compute, double guestRamMb,
                                   double guestDiskGb, double computeFactor, double diskFactor) {
        Needs n = needs(product);
        if (n.perCompute() <= 0) return new double[]{0, 0, 0};
        double computeEach = HostingRates.era(date, HostingRates.TYPICAL_COMPUTE) / n.perCompute() * Math.max(1e-6, computeFactor);
        double ramEach = HostingRates.era(date, HostingRates.TYPICAL_RAM_MB) / n.perRam();
        double diskEach = HostingRates.era(date, HostingRates.TYPICAL_DISK_GB) / n.perDisk() * Math.max(1e-6, diskFactor);
        return new double[]{Math.max(0, compute) / computeEach, Math.max(0, guestRamMb) / ramEach,
                Math.max(0, guestDiskGb) / diskEach};
    }

    /** Customer places one bay holds: the tightest of compute, RAM and disk. 0 for colocation. */
    public static double capacity(HostingProduct product, LocalDate date, double compute, double guestRamMb,
                                  double guestDiskGb, double computeFactor, double diskFactor) {
        if (product == null) return 0.0;
        double[] l = limits(product, date, compute, guestRamMb, guestDiskGb, computeFactor, diskFactor);
        return Math.min(l[LIMIT_COMPUTE], Math.min(l[LIMIT_RAM], l[LIMIT_DISK]));
    }

    /** Which resource limits {@link #capacity}; -1 when the bay has no compute or no product. */
    public static int bottleneck(HostingProduct product, LocalDate date, double compute, double guestRamMb,
                                 double guestDiskGb, double computeFactor, double diskFactor) {
        if (product == null || compute <= 0) return -1;
        double[] l = limits(product, date, compute, guestRamMb, guestDiskGb, computeFactor, diskFactor);
        int worst = LIMIT_COMPUTE;
        for (int i = 1; i < l.length; i++) if (l[i] < l[worst]) worst = i;
        return worst;
    }

    /**
     * Customers a bay serves. Only {@link #ACTIVE_SHARE} of them load it at once, so a bay
     * serves everyone while that load fits its actual capacity, and a proportional part beyond.
     */
    public static double paying(double customers, double actualCapacity) {
        if (customers <= 0) return 0.0;
        double load = customers * ACTIVE_SHARE;
        if (load <= actualCapacity) return customers;
        return customers * Math.max(0.0, actualCapacity) / load;
    }

    /** Overloaded share of a bay (0..1): the part of the customers' load it cannot serve. */
    public static double complaintWeight(double customers, double actualCapacity) {
        if (customers <= 0) return 0.0;
        double load = customers * ACTIVE_SHARE;
        if (load <= actualCapacity) return 0.0;
        return 1.0 - Math.max(0.0, actualCapacity) / load;
    }
}
