package com.example.datacenter.hosting;

import com.example.datacenter.software.OperatingSystem;

import java.time.LocalDate;

/**
 * What a shared-hosting rack sells: web space, mailboxes, reseller accounts or game servers.
 * Each offer may have a start date; NBT carries the id.
 */
public enum SharedOffer {

    WEB("web", null),
    MAIL("mail", null),
    /** Reseller accounts came with the control panels that could carve one account into many. */
    RESELLER("reseller", LocalDate.of(2000, 1, 1)),
    /** Rented game servers, from the first commercial game-server hosts. */
    GAME("game", LocalDate.of(1999, 6, 1));

    private final String id;
    private final LocalDate since;

    SharedOffer(String id, LocalDate since) {
        this.id = id;
        this.since = since;
    }

    public String id() {
        return id;
    }

    /** The translation key ({@code hosting.offer.<id>}). */
    public String translationKey() {
        return "hosting.offer." + id;
    }

    /** Whether the offer exists on {@code date}; the start date is inclusive. */
    public boolean existsOn(LocalDate date) {
        return since == null || date == null || !date.isBefore(since);
    }

    /**
     * Whether a server running {@code os} can serve this offer on {@code date}. A game server runs
     * on any general-purpose system but not on a bare hypervisor; the other offers need a control
     * panel for that system.
     */
    public boolean runsOn(OperatingSystem os, LocalDate date) {
        if (os == null) return false;
        if (this == GAME) return !os.isHypervisor();
        return ControlPanel.forSystem(os, date) != null;
    }

    /** Bounds-safe lookup by ordinal; falls back to {@link #WEB}. */
    public static SharedOffer ofOrdinal(int ordinal) {
        SharedOffer[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : WEB;
    }

    /** Exact id match; a null or unknown id gives {@link #WEB}. */
    public static SharedOffer byId(String id) {
        if (id != null) {
            for (SharedOffer offer : values()) {
                if (offer.id.equals(id)) return offer;
            }
        }
        return WEB;
    }
}
