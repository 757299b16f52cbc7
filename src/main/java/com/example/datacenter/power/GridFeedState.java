package com.example.datacenter.power;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * The latest reason reported for each site's power feed, per server. A report is good for
 * {@link #VALID_TICKS} ticks of overworld game time.
 */
public final class GridFeedState {

    /**
     * 40 ticks of overworld game time.
     */
    public static final long VALID_TICKS = 40L;

    /** Server-keyed and weak, so a stopped server takes its state with it. */
    private static final Map<MinecraftServer, Map<UUID, Report>> REPORTS = new WeakHashMap<>();

    /** The key used when the site has no resolved owner. */
    private static final UUID NOBODY = new UUID(0, 0);

    private GridFeedState() {}

    private record Report(PowerReason reason, long tick) {}

    public static void report(ServerLevel level, @Nullable UUID siteOwner, PowerReason reason) {
        MinecraftServer server = level.getServer();
        // Stamped with overworld time whatever dimension reports, so every report is aged on one
        // clock. All ownerless sites share the NOBODY entry.
        REPORTS.computeIfAbsent(server, s -> new HashMap<>())
                .put(siteOwner == null ? NOBODY : siteOwner, new Report(reason, server.overworld().getGameTime()));
    }

    /**
     * The reason last reported for the site, or {@code null} when nothing has been reported within
     * {@link #VALID_TICKS}.
     */
    @Nullable
    public static PowerReason current(ServerLevel level, @Nullable UUID siteOwner) {
        MinecraftServer server = level.getServer();
        Map<UUID, Report> byOwner = REPORTS.get(server);
        if (byOwner == null) return null;
        Report report = byOwner.get(siteOwner == null ? NOBODY : siteOwner);
        // Only older than 40 ticks counts as stale; a report exactly 40 ticks old still counts.
        if (report == null || server.overworld().getGameTime() - report.tick() > VALID_TICKS) return null;
        return report.reason();
    }

    public static void clear() {
        // Drops the state of every server at once.
        REPORTS.clear();
    }
}
