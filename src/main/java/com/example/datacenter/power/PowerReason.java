package com.example.datacenter.power;

import java.util.Locale;

/**
 * Why a machine is or isn't getting power — the reason, not just the green/red colour.
 *
 * <p>Looked up by ordinal through {@link #byOrdinal}, so the order of the constants matters.
 */
public enum PowerReason {
    /** Fed and untroubled. */
    OK,
    /** Nothing feeds the site. */
    NO_FEED,
    /** The connection's limit held the feed back. */
    LIMIT,
    /** The owner's wallet can't pay the grid bill. */
    WALLET_EMPTY,
    /** Grid connections are frozen. */
    MORATORIUM,
    /** A grid outage is in force. */
    OUTAGE,
    /** The site's grid capacity was used up. */
    SITE_LIMIT,
    /** Fed, but not fully. */
    WEAK_FEED,
    /** Running on UPS power. */
    ON_UPS;

    /**
     * Add new constants at the end so stored ordinals keep their meaning. Out-of-range ordinals
     * fall back to OK.
     */
    public static PowerReason byOrdinal(int ordinal) {
        PowerReason[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : OK;
    }

    /** The lang key for this reason. */
    public String key() {
        // SITE_LIMIT gives "power.datacenter.reason.site_limit"; renaming a constant changes its
        // lang key.
        return "power.datacenter.reason." + name().toLowerCase(Locale.ROOT);
    }
}
