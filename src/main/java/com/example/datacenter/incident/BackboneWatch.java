package com.example.datacenter.incident;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * Owners whose hosting runs in a room certified Tier III or higher. Such a site has a watched,
 * redundant backbone, so a DDoS attack on it is fought off in half the time. Hosting racks report
 * every tick they run; the set is renewed each tick by {@link Incidents#tickSite}.
 */
public final class BackboneWatch {

    private static final Set<UUID> THIS_TICK = new HashSet<>();
    private static final Set<UUID> WATCHED = new HashSet<>();

    private BackboneWatch() {
    }

    /** A hosting rack in a Tier III+ room ran this tick for this owner. */
    public static synchronized void report(ServerLevel level, @Nullable UUID ownerKey) {
        THIS_TICK.add(ownerKey == null ? SiteActivity.NOBODY : ownerKey);
    }

    /** Whether the owner's backbone was watched during the last closed tick. */
    static synchronized boolean watched(UUID ownerKey) {
        return WATCHED.contains(ownerKey);
    }

    /** Closes the tick: this tick's reports become the watched set. */
    static synchronized void endTick() {
        WATCHED.clear();
        WATCHED.addAll(THIS_TICK);
        THIS_TICK.clear();
    }

    static synchronized void clear() {
        THIS_TICK.clear();
        WATCHED.clear();
    }
}
