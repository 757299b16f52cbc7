package com.example.datacenter.hosting;

import java.time.LocalDate;
import java.util.Locale;

/**
 * The kinds of customer a hosting market is made of. Each has its own appetite for compute,
 * disk and traffic, pays its own price, and is drawn to each product in its own measure; that
 * measure drifts over the years (personal homepages fade, shops and developers grow).
 */
public enum CustomerSegment {

    //             compute disk  pay  traffic   web mail resl game vps colo   1999 2024
    PERSONAL(      0.6, 0.7, 0.8, 0.5, new double[]{3, 3, 0, 1, 0.5, 0}, 3.0, 0.8),
    BLOGGER(       0.8, 1.0, 0.9, 1.2, new double[]{2, 0.5, 0, 0, 0.5, 0}, 0.3, 1.0),
    SMALL_BUSINESS(1.0, 1.0, 1.1, 0.8, new double[]{3, 4, 0.5, 0, 1, 1}, 1.0, 1.2),
    ONLINE_SHOP(   1.5, 1.2, 1.4, 1.3, new double[]{2, 1, 0, 0, 1.5, 1}, 0.4, 1.5),
    AGENCY(        1.2, 1.3, 1.3, 1.0, new double[]{1, 1, 4, 0, 1, 1}, 0.8, 1.0),
    DEVELOPER(     1.3, 1.1, 1.0, 0.9, new double[]{0.5, 0.5, 1, 0.5, 3, 1.5}, 0.5, 1.5),
    GAMING_CLAN(   1.2, 0.8, 0.9, 1.5, new double[]{0.5, 0, 0, 5, 1, 0.2}, 1.0, 0.8),
    MEDIA(         1.4, 2.5, 1.2, 2.5, new double[]{0.5, 0, 0.5, 0, 1, 1.5}, 0.2, 1.5),
    STARTUP(       1.6, 1.2, 1.3, 1.4, new double[]{0.3, 0.5, 0.5, 0.3, 2, 2}, 0.5, 1.3);

    private final double compute;
    private final double disk;
    private final double pay;
    private final double traffic;
    /** Base attraction per {@link HostingProduct} ordinal. */
    private final double[] productWeight;
    private final double trend1999;
    private final double trend2024;

    CustomerSegment(double compute, double disk, double pay, double traffic, double[] productWeight,
                    double trend1999, double trend2024) {
        this.compute = compute;
        this.disk = disk;
        this.pay = pay;
        this.traffic = traffic;
        this.productWeight = productWeight;
        this.trend1999 = trend1999;
        this.trend2024 = trend2024;
    }

    /** The translation key ({@code hosting.segment.<name>}). */
    public String translationKey() {
        return "hosting.segment." + name().toLowerCase(Locale.ROOT);
    }

    /** This segment's value of a growth factor (1.0 = an average customer). */
    public double factor(HostingGrowth.Factor factor) {
        return switch (factor) {
            case COMPUTE -> compute;
            case DISK -> disk;
            case PAY -> pay;
            case TRAFFIC -> traffic;
        };
    }

    /** How strongly new orders for {@code product} come from this segment on {@code date}. */
    public double orderWeight(HostingProduct product, LocalDate date) {
        double base = productWeight[product.ordinal()];
        if (base <= 0) return 0.0;
        double t = date == null ? 1.0 : Math.max(0.0, Math.min(1.0, (date.getYear() - 1999) / 25.0));
        // Log-linear drift between the two anchor years.
        return base * Math.exp(Math.log(trend1999) + t * (Math.log(trend2024) - Math.log(trend1999)));
    }
}
