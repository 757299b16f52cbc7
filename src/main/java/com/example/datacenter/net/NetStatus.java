package com.example.datacenter.net;

import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A net's verdict, as read by the diagnostics.
 */
public record NetStatus(
        int blocks,
        int cables,
        int producers,
        int consumers,
        long produced,
        long demanded,
        long capacity,
        long delivered,
        double supply,
        double utilisation,
        NetReason reason,
        /** The grade of the limiting cable, if any. */
        @Nullable CableGrade limitingGrade,
        int limitingCount,
        boolean openEdge,
        /** Per-owner figures, keyed by owner. */
        Map<UUID, long[]> byOwner,
        /** Set on a device that touches more than one net. */
        boolean sharedDevice) {

    /**
     * All counts zero, no limiting grade, an empty owner map and no shared flag. Returned for
     * every node outside a net.
     */
    public static final NetStatus NOT_CONNECTED = new NetStatus(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NetReason.NOT_CONNECTED, null, 0, false, Map.of(), false);

    /** This verdict, with the shared-device flag set. */
    public NetStatus withSharedDevice() {
        // Copies every field and sets only sharedDevice, so the original verdict is not changed.
        return new NetStatus(blocks, cables, producers, consumers, produced, demanded,
                capacity, delivered, supply, utilisation, reason, limitingGrade, limitingCount, openEdge, byOwner, true);
    }

    /**
     * Null when no cable limits the net; NetAnalysis then reports a capacity of 0.
     */
    @Nullable
    public CableGrade limitingGrade() {
        return limitingGrade;
    }
}
