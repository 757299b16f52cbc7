package com.example.datacenter.room;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import net.minecraft.core.BlockPos;

/** A flooded indoor region: its open cells, the passable blocks bordering them and the machines in its shell. */
public final class RoomSpace {
    /**
     * Breadth-first flood order, starting with the start cell. view and changedNear read it.
     */
    final LongArrayList order;
    /**
     * Open cells that are not passable blocks.
     */
    final LongOpenHashSet members;
    /**
     * Passable blocks bordering the members; never flooded through and never machines.
     */
    final LongOpenHashSet leaves;
    /** Block-entity positions inside the shell. */
    final LongOpenHashSet machines;
    /**
     * Smallest packed position among the members.
     */
    final long anchor;
    /** Index into {@code order} of the first sky-visible cell, or -1. */
    final int skyAt;
    /** The cell cap was reached before the flood finished. */
    final boolean truncated;
    /** Neighbours lay in chunks that were not loaded and were not flooded. */
    final boolean incomplete;
    /** A thermal build that stopped early, at the first sky cell or at the cap; not handed to
     * callers that need the whole room. */
    final boolean cut;
    /** Unloaded chunks whose loading drops this region; read by {@link RoomGraph}. */
    final LongOpenHashSet pendingChunks;
    final long builtAt;
    /** Sky-exposed and built while nearby blocks or light were still changing; shortens its life. */
    boolean skyDoubt;
    long lastUsed;
    /** Set once the region is removed from the registry. */
    boolean dropped;
    /** Cells this region currently owns in the registry: all of {@code order} for a plain region,
     * only the cells won uncontested for a cut. */
    int indexed;
    /** Sky cell of a cut, or {@code Long.MIN_VALUE}; a change in its column at or above it drops the cut. */
    long skyCell = Long.MIN_VALUE;
    /**
     * Caches one prefix limit at a time.
     */
    private LongOpenHashSet prefix;
    private int prefixLimit = -1;


    /**
     * Classes invalidateAround computes for a changed cell; they must match build's
     * classification.
     */
    static final int CELL_MEMBER = 0, CELL_LEAF = 1, CELL_WALL = 2;

    RoomSpace(LongArrayList order, LongOpenHashSet members, LongOpenHashSet leaves,
              LongOpenHashSet machines, long anchor, int skyAt, boolean truncated,
              boolean incomplete, boolean cut, LongOpenHashSet pendingChunks, long builtAt) {
        this.order = order;
        this.members = members;
        this.leaves = leaves;
        this.cut = cut;
        this.pendingChunks = pendingChunks;
        this.machines = machines;
        this.anchor = anchor;
        this.skyAt = skyAt;
        this.truncated = truncated;
        this.incomplete = incomplete;
        this.builtAt = builtAt;
        this.lastUsed = builtAt;
    }

    /**
     * Never registered and has no cells. Callers recognise it by identity, not by its size of 0.
     */
    static RoomSpace pendingMarker() {
        return new RoomSpace(new LongArrayList(), new LongOpenHashSet(), new LongOpenHashSet(),
                new LongOpenHashSet(), 0L, -1, false, false, false, new LongOpenHashSet(), 0L);
    }

    public int size() {
        return order.size();
    }

    public BlockPos anchor() {
        return BlockPos.of(anchor);
    }

    public int skyAt() {
        return skyAt;
    }

    public boolean truncated() {
        return truncated;
    }

    public boolean incomplete() {
        return incomplete;
    }

    /** Whether {@code pos} lies in the column at or above a cut's sky cell. */
    boolean skyColumnTouched(BlockPos pos) {
        if (skyCell == Long.MIN_VALUE) {
            return false;
        }
        // The cell must share x and z with the sky cell and sit at or above it. With the sky cell
        // at y 64, a change at y 80 in that column matches and one at y 63 does not.
        return BlockPos.getX(skyCell) == pos.getX() && BlockPos.getZ(skyCell) == pos.getZ()
                && pos.getY() >= BlockPos.getY(skyCell);
    }

    /**
     * Whether the cell at {@code pos}, now of class {@code nowClass}, differs from what this region
     * recorded for it, or its block-entity status differs.
     */
    boolean changedAt(long pos, int nowClass, boolean nowBlockEntity) {
        // A cell in neither set was a wall or lay outside the region.
        int was = members.contains(pos) ? MEMBER : leaves.contains(pos) ? LEAF : WALL;
        if (was != nowClass) {
            if (was == WALL && nowClass == MEMBER && (truncated || cut || incomplete)) {
                // A capped, cut or incomplete region never covered the whole room, so newly open
                // space is not treated as a change to it.
                return false;
            }
            return true;
        }
        // A passable block that stays passable is ignored even if its block entity changes, since
        // leaves are never recorded as machines.
        if (was == LEAF) {
            return false;
        }
        // For a member this tracks machines inside the room. For a shell wall it tracks machines
        // in the shell.
        return machines.contains(pos) != nowBlockEntity;
    }

    private static final int MEMBER = CELL_MEMBER, LEAF = CELL_LEAF, WALL = CELL_WALL;

    public boolean contains(BlockPos pos) {
        return members.contains(pos.asLong());
    }

    /** Positions of block entities inside the region, minus {@code exclude}, nearest to {@code near}
     * first. */
    public List<BlockPos> machinesNear(BlockPos near, BlockPos exclude) {
        List<BlockPos> out = new ArrayList<>(machines.size());
        for (long l : machines) {
            BlockPos p = BlockPos.of(l);
            if (!p.equals(exclude)) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparingDouble(p -> p.distSqr(near)));
        return out;
    }

    /**
     * The first {@code limit} cells (clamped to size) in flood order, as a read-only set. Membership
     * tests against a partial view build the prefix set once.
     */
    public Set<BlockPos> view(int limit) {
        return new CellView(Math.min(limit, order.size()));
    }

    private synchronized LongOpenHashSet prefix(int limit) {
        // Rebuilt only when the limit changes, so alternating between two limits rebuilds the set
        // each time.
        if (prefixLimit != limit) {
            LongOpenHashSet set = new LongOpenHashSet(limit);
            for (int i = 0; i < limit; i++) {
                set.add(order.getLong(i));
            }
            prefix = set;
            prefixLimit = limit;
        }
        return prefix;
    }

    private final class CellView extends AbstractSet<BlockPos> {
        private final int limit;

        CellView(int limit) {
            this.limit = limit;
        }

        @Override
        public int size() {
            return limit;
        }

        @Override
        public boolean contains(Object o) {
            if (o instanceof BlockPos pos) {
                // A full-size view tests members directly and builds no prefix set.
                return limit == order.size() ? members.contains(pos.asLong())
                        : RoomSpace.this.prefix(limit).contains(pos.asLong());
            }
            return false;
        }

        @Override
        public Iterator<BlockPos> iterator() {
            return new Iterator<BlockPos>() {
                private int next;

                @Override
                public boolean hasNext() {
                    return next < limit;
                }

                @Override
                public BlockPos next() {
                    if (next >= limit) {
                        throw new NoSuchElementException();
                    }
                    // Yields cells in flood order, nearest the start first by step count.
                    return BlockPos.of(order.getLong(next++));
                }
            };
        }
    }
}
