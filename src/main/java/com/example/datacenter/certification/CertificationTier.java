package com.example.datacenter.certification;

/**
 * The certification a room earns from its {@link CertificationAudit}. Each tier raises the income
 * of the hosting racks in the room.
 */
public enum CertificationTier {
    NONE(0, 1.0),
    TIER_I(1, 1.05),
    TIER_II(2, 1.10),
    TIER_III(3, 1.20),
    TIER_IV(4, 1.35);

    /** 0 for none, 1 to 4 for Tier I to IV. */
    public final int level;
    /** Multiplier on hosting income in a room of this tier. */
    public final double hostingIncomeMultiplier;

    CertificationTier(int level, double hostingIncomeMultiplier) {
        this.level = level;
        this.hostingIncomeMultiplier = hostingIncomeMultiplier;
    }
}
