package com.example.datacenter.incident;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * Which owners ran a grid-fed or hosting site during the current tick. Machines report while they
 * tick; {@link Incidents#tickSite} reads and clears the sets at the end of the tick, so grid
 * outages and DDoS attacks are only rolled for owners who have such a site.
 */
public final class SiteActivity {

    /** Key used for machines without an owner. */
    static final UUID NOBODY = new UUID(0L, 0L);

    private static final Set<UUID> GRID = new HashSet<>();
    private static final Set<UUID> HOSTING = new HashSet<>();

    private SiteActivity() {
    }

    /** The site drew grid power this tick. */
    public static synchronized void reportGrid(ServerLevel level, @Nullable UUID ownerKey) {
        GRID.add(ownerKey == null ? NOBODY : ownerKey);
    }

    /** The site served hosting customers this tick. */
    public static synchronized void reportHosting(ServerLevel level, @Nullable UUID ownerKey) {
        HOSTING.add(ownerKey == null ? NOBODY : ownerKey);
    }

    /** The owners that drew grid power this tick; the set is emptied for the next tick. */
    static synchronized Set<UUID> drainGrid() {
        Set<UUID> out = new HashSet<>(GRID);
        GRID.clear();
        return out;
    }

    /** The owners that served hosting this tick; the set is emptied for the next tick. */
    static synchronized Set<UUID> drainHosting() {
        Set<UUID> out = new HashSet<>(HOSTING);
        HOSTING.clear();
        return out;
    }

    static synchronized void clear() {
        GRID.clear();
        HOSTING.clear();
    }
}
