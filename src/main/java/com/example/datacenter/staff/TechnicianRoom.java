package com.example.datacenter.staff;

import com.example.datacenter.room.RoomGraph;
import com.example.datacenter.room.RoomSpace;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads a room's machine list for a technician standing in it.
 *
 * <p>This is the tech-facing face of {@link RoomGraph}, which owns the definition of a room; this
 * class asks RoomGraph for the room and then asks the room what is there.</p>
 */
public final class TechnicianRoom {

    private TechnicianRoom() {
    }

    /**
     * Requests the room at a start position until {@link RoomGraph} has an answer, then reads its
     * machines.
     */
    public static final class Walk {
        private final BlockPos start;
        private final BlockPos exclude;
        private RoomSpace room;
        private boolean done;

        public Walk(net.minecraft.world.level.Level level, BlockPos start, BlockPos exclude) {
            this.start = behindCables(level, start).immutable();
            this.exclude = exclude;
        }

        /**
         * Ask again for the room.
         * @return true once the room has been read.
         */
        public boolean step(net.minecraft.world.level.Level level, int budget) {
            // Once read, the room is fixed: later calls neither ask again nor see changes.
            if (done) return true;
            // A start that is not open space ends the walk with no room, without asking RoomGraph.
            RoomSpace found = open(level, start) ? RoomGraph.request(level, start) : null;
            // PENDING is a marker value, compared by identity.
            if (found == RoomGraph.PENDING) return false;          // not answered yet
            room = found;                                          // null: no room here
            done = true;
            return true;
        }

        /** What is in the room, as of the tick {@link #step} returned true. */
        public List<BlockPos> machines() {
            // Empty before the room is read, and when there is no room.
            return room == null ? List.of() : room.machinesNear(start, exclude);
        }
    }

    /**
     * Whether {@code pos} is open room space, as {@link RoomGraph#isOpen} defines it.
     */
    static boolean open(net.minecraft.world.level.Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return RoomGraph.isOpen(level, pos, state)
                // Blocks with a block entity only count when tagged passable.
                && (!state.hasBlockEntity() || state.is(RoomGraph.ROOM_PASSABLE));
    }

    /**
     * The machines in {@code start}'s room, skipping {@code exclude}.
     */
    public static List<BlockPos> machines(net.minecraft.world.level.Level level, BlockPos start, BlockPos exclude) {
        // Unlike Walk, this does not check that start is open space.
        return RoomGraph.machines(level, behindCables(level, start), exclude);
    }

    /** A cable on the start has no room cell of its own: the room starts in the air behind it. */
    private static BlockPos behindCables(net.minecraft.world.level.Level level, BlockPos start) {
        BlockPos behind = RoomGraph.airBehindCables(level, start);
        return behind == null ? start : behind;
    }
}
