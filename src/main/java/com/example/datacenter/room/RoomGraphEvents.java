package com.example.datacenter.room;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Feeds the room index from world events: block changes invalidate regions, chunk loads release
 * regions waiting on them, and level unloads free a dimension's cache.
 */
public final class RoomGraphEvents {
    private RoomGraphEvents() {
    }

    @SubscribeEvent
    public static void onNeighbourNotify(BlockEvent.NeighborNotifyEvent event) {
        // The registry is server-side only; client block changes would otherwise create entries
        // for client levels.
        if (event.getLevel() instanceof Level level && !level.isClientSide()) {
            RoomGraph.invalidateAround(level, event.getPos());
        }
    }

    /** Drops incomplete regions that were waiting on the loaded chunk. */
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof Level level && !level.isClientSide()) {
            // The chunk key matches the one build records in pendingChunks.
            RoomGraph.chunkLoaded(level, event.getChunk().getPos().toLong());
        }
    }

    /** Frees a dimension's regions when it unloads. */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof Level level && !level.isClientSide()) {
            // Drops the whole dimension registry, including its change records and budget.
            RoomGraph.clear(level);
        }
    }
}
