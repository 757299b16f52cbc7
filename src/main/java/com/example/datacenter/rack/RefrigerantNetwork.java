package com.example.datacenter.rack;

import com.example.datacenter.Config;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Refrigerant loops between AC units. A flood starts at a unit, winds through
 * {@link RefrigerantPipeBlock} pipes and {@link RefrigerantWallSealBlock} pass-throughs,
 * and collects every indoor and outdoor unit it reaches.
 *
 * <p>A global generation counter lets callers notice when network geometry may have changed.
 */
public final class RefrigerantNetwork {

    /** One discovered loop: the indoor and outdoor units plus the count of pipe/seal cells
     *  it flooded, and whether the flood hit the block limit. */
    public record Net(List<BlockPos> indoors, List<BlockPos> outdoors, int blocks, boolean truncated) {}

    /**
     * Only compared between reads to spot a change; the absolute value means nothing. Atomic so
     * bumps from any thread are never lost.
     */
    private static final AtomicInteger GENERATION = new AtomicInteger();

    private RefrigerantNetwork() {}

    /** Bump whenever network geometry or any flooded cell changes. */
    public static void changed() {
        GENERATION.incrementAndGet();
    }

    public static int generation() {
        return GENERATION.get();
    }

    private static int maxBlocks() {
        try {
            return Config.REFRIGERANT_MAX_BLOCKS.get();
        } catch (IllegalStateException notLoaded) {
            return 1024;
        }
    }

    /** The network's nearest indoor unit, or null when none is wired. */
    static BlockPos findPairedIndoorUnit(Level level, BlockPos outdoorPos) {
        List<BlockPos> indoors = find(level, outdoorPos).indoors();
        // find sorts indoors by distance from outdoorPos, so index 0 is the nearest.
        return indoors.isEmpty() ? null : indoors.get(0);
    }

    /** Flood from one unit through external pipes/seals to every network unit. Includes the
     *  seed unit when it is itself a unit block. Nearest units first. */
    public static Net find(Level level, BlockPos unitPos) {
        int max = maxBlocks();
        Set<BlockPos> seen = new HashSet<>();
        List<BlockPos> indoors = new ArrayList<>();
        List<BlockPos> outdoors = new ArrayList<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();

        BlockState start = level.getBlockState(unitPos);
        if (start.getBlock() instanceof AcOutdoorUnitBlock) outdoors.add(unitPos.immutable());
        else if (start.getBlock() instanceof AcIndoorUnitBlock) indoors.add(unitPos.immutable());
        // Marked seen even when it is not a unit, so the flood can never loop back through the
        // seed.
        seen.add(unitPos.immutable());

        // Neighbours of the seed must connect back toward it.
        for (Direction dir : Direction.values()) {
            BlockPos next = unitPos.relative(dir);
            // Only pipes and seals pass this test; a unit touching the seed directly is not
            // collected.
            if (acceptsFromUnit(level.getBlockState(next), dir)) {
                visit(level, next, seen, queue, indoors, outdoors);
            }
        }

        boolean truncated = false;
        int blocks = 0;
        while (!queue.isEmpty()) {
            BlockPos current = queue.poll();
            // Counts cells taken off the queue, so with the default cap of 1024 a truncated flood
            // reports blocks = 1025.
            if (++blocks > max) { truncated = true; break; }
            BlockState here = level.getBlockState(current);
            if (here.getBlock() instanceof RefrigerantWallSealBlock) {
                // A seal forwards along its own axis only.
                Direction.Axis axis = here.getValue(RotatedPillarBlock.AXIS);
                for (Direction dir : Direction.values()) {
                    if (dir.getAxis() != axis) continue;
                    BlockPos next = current.relative(dir);
                    BlockState nextState = level.getBlockState(next);
                    // A unit on the seal's axis is always accepted and gets recorded in visit.
                    if (leadsBack(nextState, dir)) visit(level, next, seen, queue, indoors, outdoors);
                }
            } else if (here.getBlock() instanceof RefrigerantPipeBlock) {
                for (Direction dir : Direction.values()) {
                    if (!here.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir))) continue;
                    BlockPos next = current.relative(dir);
                    BlockState nextState = level.getBlockState(next);
                    if (nextState.getBlock() instanceof RefrigerantPipeBlock) {
                        // Only a mutual connection is a real connection.
                        if (!nextState.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir.getOpposite()))) continue;
                    } else if (nextState.getBlock() instanceof RefrigerantWallSealBlock) {
                        if (nextState.getValue(RotatedPillarBlock.AXIS) != dir.getAxis()) continue;
                    }
                    // Any other neighbour, such as a unit, reaches visit, which records units and
                    // ignores unrelated blocks.
                    visit(level, next, seen, queue, indoors, outdoors);
                }
            }
        }

        // Squared distance orders the same as true distance; List.sort is stable, so ties keep
        // discovery order.
        indoors.sort(Comparator.comparingDouble(p -> p.distSqr(unitPos)));
        outdoors.sort(Comparator.comparingDouble(p -> p.distSqr(unitPos)));
        return new Net(indoors, outdoors, blocks, truncated);
    }

    private static boolean acceptsFromUnit(BlockState neighbour, Direction fromUnit) {
        if (neighbour.getBlock() instanceof RefrigerantWallSealBlock) {
            return neighbour.getValue(RotatedPillarBlock.AXIS) == fromUnit.getAxis();
        }
        return neighbour.getBlock() instanceof RefrigerantPipeBlock
                && neighbour.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(fromUnit.getOpposite()));
    }

    /** Would the block {@code neighbour} accept a connection arriving along {@code dir}?
     *  Units always accept; seals accept on their own axis; pipes accept only from a
     *  mutual connection. */
    private static boolean leadsBack(BlockState neighbour, Direction dir) {
        if (neighbour.getBlock() instanceof AcIndoorUnitBlock || neighbour.getBlock() instanceof AcOutdoorUnitBlock) {
            return true;
        }
        if (neighbour.getBlock() instanceof RefrigerantWallSealBlock) {
            return neighbour.getValue(RotatedPillarBlock.AXIS) == dir.getAxis();
        }
        return neighbour.getBlock() instanceof RefrigerantPipeBlock
                && neighbour.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir.getOpposite()));
    }

    private static void visit(Level level, BlockPos pos, Set<BlockPos> seen, ArrayDeque<BlockPos> queue,
                              List<BlockPos> indoors, List<BlockPos> outdoors) {
        BlockPos p = pos.immutable();
        // Positions are stored immutable so set membership stays valid if a caller reuses a
        // mutable position.
        if (!seen.add(p)) return;
        BlockState state = level.getBlockState(p);
        // Units are recorded but never queued, so the flood stops at a unit and does not pass
        // through it to pipes beyond.
        if (state.getBlock() instanceof AcIndoorUnitBlock) indoors.add(p);
        else if (state.getBlock() instanceof AcOutdoorUnitBlock) outdoors.add(p);
        else if (state.getBlock() instanceof RefrigerantPipeBlock
                || state.getBlock() instanceof RefrigerantWallSealBlock) queue.add(p);
    }
}
