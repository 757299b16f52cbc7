package com.example.datacenter.hosting;

import com.example.datacenter.certification.CertificationTier;

import java.util.Locale;

/**
 * Who a hosting owner's reputation attracts. Declared in ascending threshold order: a class is
 * unlocked at {@link #threshold} reputation points, pays {@link #incomeMultiplier} on hosting
 * income, and is only served from a room certified at {@link #minCertificationLevel} or above.
 */
public enum CustomerClass {

    HOBBYISTS(0, 1.00, 0),
    SMALL_BUSINESS(100, 1.10, 0),
    AGENCIES(250, 1.25, 1),
    ENTERPRISE(500, 1.45, 2),
    FINANCE(800, 1.70, 3);

    /** Reputation points needed to unlock the class. */
    public final int threshold;
    /** Factor on hosting income while this class is served. */
    public final double incomeMultiplier;
    /** Certification level the room needs before this class will move in. */
    public final int minCertificationLevel;

    CustomerClass(int threshold, double incomeMultiplier, int minCertificationLevel) {
        this.threshold = threshold;
        this.incomeMultiplier = incomeMultiplier;
        this.minCertificationLevel = minCertificationLevel;
    }

    /** The translation key ({@code hosting.customer_class.<name>}). */
    public String translationKey() {
        return "hosting.customer_class." + name().toLowerCase(Locale.ROOT);
    }

    /** Bounds-safe lookup by ordinal; falls back to {@link #HOBBYISTS}. */
    public static CustomerClass ofOrdinal(int ordinal) {
        CustomerClass[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : HOBBYISTS;
    }

    /**
     * The class actually served: the highest class up to {@code unlocked} whose certification
     * requirement the room's tier meets.
     */
    public static CustomerClass effective(CustomerClass unlocked, CertificationTier tier) {
        int level = tier == null ? 0 : tier.level;
        CustomerClass best = HOBBYISTS;
        for (CustomerClass cls : values()) {
            if (cls.ordinal() > unlocked.ordinal()) break;
            if (cls.minCertificationLevel <= level) best = cls;
        }
        return best;
    }
}
