package com.example.datacenter.power;

import com.example.datacenter.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * The grid interconnect of each site (site = owner): how much its Grid Connections handed out
 * this tick and last tick, against {@code power.gridSiteCapacityKw}. Nothing ticks this class,
 * so the counters roll over lazily by overworld game time.
 */
public final class GridCapacity {

    /** Default of {@code power.gridSiteCapacityKw}, used before the config is loaded. */
    private static final int DEFAULT_SITE_KW = 10_000;
    private static final UUID NOBODY = new UUID(0, 0);

    private static final class Ledger {
        long tick = Long.MIN_VALUE;
        final Map<UUID, Long> thisTick = new HashMap<>();
        Map<UUID, Long> lastTick = new HashMap<>();
    }

    /** Per server, weak so a stopped server takes its ledger with it. */
    private static final Map<MinecraftServer, Ledger> LEDGERS = new WeakHashMap<>();

    private GridCapacity() {
    }

    /** FE the site drew from the grid during the previous tick. */
    public static synchronized long usedLastTick(ServerLevel level, @Nullable UUID owner) {
        return ledger(level).lastTick.getOrDefault(key(owner), 0L);
    }

    /** FE the site may still draw this tick; {@link Long#MAX_VALUE} when unlimited, never negative. */
    public static synchronized long remaining(ServerLevel level, @Nullable UUID owner) {
        if (isUnlimited()) return Long.MAX_VALUE;
        return Math.max(0L, siteCapacityFe() - ledger(level).thisTick.getOrDefault(key(owner), 0L));
    }

    /** Books {@code fe} drawn from the grid by the site this tick. */
    public static synchronized void consume(ServerLevel level, @Nullable UUID owner, int fe) {
        if (fe <= 0) return;
        ledger(level).thisTick.merge(key(owner), (long) fe, Long::sum);
    }

    /** Whether the site capacity is switched off (0 kW or less). */
    public static boolean isUnlimited() {
        return siteKw() <= 0;
    }

    /** The site capacity in FE per tick (1 kW = 1,000 FE/t); may exceed an int. */
    public static long siteCapacityFe() {
        return siteKw() * 1000L;
    }

    /** All grid draw of the server's sites during the previous tick. */
    static synchronized long totalUsedLastTick(ServerLevel level) {
        long total = 0;
        for (long v : ledger(level).lastTick.values()) total += v;
        return total;
    }

    private static int siteKw() {
        try {
            return Config.GRID_SITE_CAPACITY_KW.get();
        } catch (IllegalStateException notLoaded) {
            return DEFAULT_SITE_KW;
        }
    }

    private static UUID key(@Nullable UUID owner) {
        return owner == null ? NOBODY : owner;
    }

    /** The server's ledger, rolled over to the current overworld tick. */
    private static Ledger ledger(ServerLevel level) {
        MinecraftServer server = level.getServer();
        Ledger ledger = LEDGERS.computeIfAbsent(server, s -> new Ledger());
        long now = server.overworld().getGameTime();
        if (ledger.tick != now) {
            // What was drawn in the tick just before is last tick; after a gap nothing was.
            ledger.lastTick = ledger.tick == now - 1 ? new HashMap<>(ledger.thisTick) : new HashMap<>();
            ledger.thisTick.clear();
            ledger.tick = now;
        }
        return ledger;
    }
}
