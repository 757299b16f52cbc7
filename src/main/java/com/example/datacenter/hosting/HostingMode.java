package com.example.datacenter.hosting;

import java.time.LocalDate;
import java.util.Locale;

/**
 * How much of a server a hosting rack offers. A mode may have a start date
 * before which it does not exist. NBT carries the id rather than the ordinal.
 */
public enum HostingMode {

    DEDICATED("dedicated", null),

    SHARED("shared", null),

    /** Available from 2002. */
    VPS("vps", LocalDate.of(2002, 1, 1)),

    COLOCATION("colocation", null);

    /** NBT key the mode is stored under. */
    public static final String NBT_KEY = "hostingMode";

    private final String id;
    /** The start date, or {@code null} when always available. */
    private final LocalDate since;

    HostingMode(String id, LocalDate since) {
        this.id = id;
        this.since = since;
    }

    public String id() {
        return id;
    }

    /** The translation key ({@code hosting.mode.<id>}). */
    public String translationKey() {
        return "hosting.mode." + id;
    }

    public static HostingMode byId(String id) {
        // The stored id must match exactly, including case.
        if (id != null) {
            for (HostingMode m : values()) {
                if (m.id.equals(id)) {
                    return m;
                }
            }
        }
        // A null or unknown id loads as DEDICATED instead of failing.
        return DEDICATED;
    }

    /** Bounds-safe lookup by ordinal; falls back to {@link #DEDICATED}. */
    public static HostingMode ofOrdinal(int ordinal) {
        HostingMode[] all = values();
        // A negative or past-the-end ordinal (anything outside 0..3) gives DEDICATED.
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : DEDICATED;
    }

    /** Whether the mode exists on {@code date}. */
    public boolean existsOn(LocalDate date) {
        // The start date is inclusive, so a mode exists on its start date itself. date must be
        // non-null for a mode that has a start date.
        return since == null || !date.isBefore(since);
    }

    public LocalDate since() {
        return since;
    }

    /** The enum name in lower case. */
    public String lowerName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
