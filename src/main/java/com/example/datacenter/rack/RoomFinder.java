package com.example.datacenter.rack;

import com.example.datacenter.room.RoomGraph;
import com.example.datacenter.room.RoomSpace;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Thin adapter over the shared {@link RoomGraph}: projects a {@link RoomSpace} into the
 * small {@link Result} its callers consume.
 */
public final class RoomFinder {

    public enum Kind { SEALED, OPEN, LARGE_INTERIOR, BLOCKED }

    public record Result(Kind kind, BlockPos anchor, int volumeBlocks, Set<BlockPos> cells) {

        /** Result for a seed that has no room. */
        static final Result BLOCKED = new Result(Kind.BLOCKED, null, 0, null);

        boolean covers(BlockPos pos) {
            return cells != null && cells.contains(pos);
        }
    }

    private RoomFinder() {}

    /** Room analysis from a seed. Tries the seed's own cell first and only falls back to
     *  the {@link RoomGraph#airBehindCables} hop when that is not a room cell. */
    public static Result find(Level level, BlockPos start) {
        RoomSpace room = RoomGraph.atThermal(level, start);
        // A cable block on the seed has no room cell of its own, hence the hop to the air behind
        // it.
        if (room == null) {
            BlockPos behind = RoomGraph.airBehindCables(level, start);
            room = behind == null ? null : RoomGraph.atThermal(level, behind);
        }
        if (room == null) return Result.BLOCKED;

        int max = RoomGraph.thermalMaxCells();
        int sky = room.skyAt();
        // Reachable sky within the cell limit wins before the truncation check, and its view holds
        // only the first sky cells.
        if (sky >= 0 && sky <= max) {
            return new Result(Kind.OPEN, null, 0, room.view(sky));
        }
        if (room.truncated() || room.size() > max || room.incomplete()) {
            // Truncated or incomplete floods are unknown, never a sealed verdict.
            return new Result(Kind.LARGE_INTERIOR, null, 0, room.view(Math.min(max, room.size())));
        }
        // Only a complete flood within the limit gets SEALED, the anchor and a real volume.
        return new Result(Kind.SEALED, room.anchor(), room.size(), room.view(room.size()));
    }
}
