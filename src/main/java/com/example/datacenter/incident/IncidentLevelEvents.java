package com.example.datacenter.incident;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/** Game-bus housekeeping for incidents: forget a broken machine's incidents, reset per-server state. */
public final class IncidentLevelEvents {

    private IncidentLevelEvents() {
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            IncidentManager.get(level).clearAt(level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The activity sets are static; a world opened next in the same game must start empty.
        SiteActivity.clear();
        BackboneWatch.clear();
    }
}
