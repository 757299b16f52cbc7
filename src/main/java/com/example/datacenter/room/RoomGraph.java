package com.example.datacenter.room;

import com.example.datacenter.Config;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The indoor region the cooling and environment logic reasons about.
 * <p>
 * Regions are flood-filled from a start cell and cached per dimension. Every member cell is
 * registered against the region that owns it, so a block change at a cell drops only the regions
 * it could affect, in constant time, whatever the region's size. The age limits are only an upper
 * bound on a region's life.
 * <p>
 * Truncated and incomplete regions live only briefly, and incomplete ones are dropped as soon as
 * a chunk they were waiting on loads.
 */
public final class RoomGraph {
    /** Blocks that do not stop the flood: cables and the like must not split or cap a room. */
    public static final TagKey<Block> ROOM_PASSABLE = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("datacenter", "room_passable"));

    /** Cells indexed per dimension before the least recently used regions are evicted. */
    static final int CACHE_CELLS = 400_000;
    /** Regions untouched for this long are dropped outright. */
    private static final long UNUSED_TICKS = 6_000L;
    /** Life of a region that crossed into unloaded chunks. */
    private static final long INCOMPLETE_TICKS = 100L;
    /** Upper bound on the life of a thermal cut. */
    private static final long CUT_TICKS = 200L;

    /** Life of a sky-exposed region built while nearby blocks or light were still changing. */
    private static final long DOUBT_TICKS = 20L;

    /** How long a chunk counts as recently changed. */
    private static final long LIGHT_SETTLE_TICKS = 40L;

    /** Real fills, net of cache hits. */
    private static final AtomicInteger FILLS = new AtomicInteger();

    /**
     * One registry per dimension, created on the first server-side lookup or block change and
     * removed when that level unloads. Client levels never reach it.
     */
    private static final Map<ResourceKey<Level>, Dim> DIMS = new HashMap<>();

    /**
     * Falls back to a built-in default while the config is not yet loaded, since reading it then
     * throws IllegalStateException. The other config getters below do the same.
     */
    public static int maxCells() {
        try {
            return Config.ROOM_MAX_CELLS.get();
        } catch (IllegalStateException notLoaded) {
            return 30_000;
        }
    }

    /** The tighter ceiling thermal fills apply. */
    public static int thermalMaxCells() {
        try {
            return Config.ROOM_THERMAL_MAX_CELLS.get();
        } catch (IllegalStateException notLoaded) {
            return 4096;
        }
    }

    /** Cells flooded per dimension per tick before a deferring request sees PENDING. */
    public static int fillBudget() {
        try {
            return Config.ROOM_FILL_BUDGET.get();
        } catch (IllegalStateException notLoaded) {
            return 20_000;
        }
    }

    /**
     * Life of a plain region. A cut lives at most the smaller of this and CUT_TICKS.
     */
    private static long recheckTicks() {
        try {
            return Config.ROOM_RECHECK_TICKS.get();
        } catch (IllegalStateException notLoaded) {
            return 1200L;
        }
    }

    /** Whether a cell lets the flood through: no collision shape, or a room-passable block. */
    public static boolean isOpen(Level level, BlockPos pos) {
        return isOpen(level, pos, level.getBlockState(pos));
    }

    /** The same, for a state the caller has already read. */
    public static boolean isOpen(Level level, BlockPos pos, BlockState state) {
        return state.getCollisionShape(level, pos).isEmpty() || state.is(ROOM_PASSABLE);
    }

    /**
     * The cached region containing {@code start}, built on a miss. Null when {@code start} is not
     * open, non-passable space. Never returns a thermal cut.
     */
    public static RoomSpace at(Level level, BlockPos start) {
        return lookup(level, start, false, false);
    }

    /**
     * As {@link #at}, but under the tighter thermal cell cap: the flood stops at the first
     * sky-visible cell or at the cap, and such cut regions are accepted.
     */
    public static RoomSpace atThermal(Level level, BlockPos start) {
        return lookup(level, start, true, false);
    }

    /** As {@link #at}, but returns {@link #PENDING} instead of flooding once this tick's fill budget is spent. */
    public static RoomSpace request(Level level, BlockPos start) {
        return lookup(level, start, false, true);
    }

    /**
     * The first open, non-passable cell reachable from {@code start} through up to
     * {@link #CABLE_DEPTH} layers of room-passable blocks; null when {@code start} is not a loaded
     * passable block or no such cell is found.
     */
    public static BlockPos airBehindCables(Level level, BlockPos start) {
        if (!level.isLoaded(start) || !level.getBlockState(start).is(ROOM_PASSABLE)) {
            return null;
        }
        LongOpenHashSet seen = new LongOpenHashSet();
        List<BlockPos> layer = List.of(start);
        seen.add(start.asLong());
        // Depth 0 already tests start's neighbours, so with CABLE_DEPTH 3 open cells up to three
        // steps away are found, behind start and at most two more cable blocks.
        for (int depth = 0; depth < CABLE_DEPTH && !layer.isEmpty(); depth++) {
            List<BlockPos> next = new ArrayList<>();
            for (BlockPos cable : layer) {
                for (Direction dir : Direction.values()) {
                    BlockPos candidate = cable.relative(dir);
                    // Marked seen before the load and state checks, so an unloaded or wall cell
                    // reached from a second cable is not read again.
                    if (!seen.add(candidate.asLong())) {
                        continue;
                    }
                    if (!level.isLoaded(candidate)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(candidate);
                    if (state.is(ROOM_PASSABLE)) {
                        next.add(candidate);
                    } else if (isOpen(level, candidate, state)) {
                        // The first hit returns, so a nearer layer always wins. Within a layer the
                        // winner follows cable order, then Direction.values() order.
                        return candidate;
                    }
                }
            }
            layer = next;
        }
        return null;
    }

    /** How far {@link #airBehindCables} looks. */
    static final int CABLE_DEPTH = 3;

    /** A flood may start only on open space that is not itself a passable block. */
    private static boolean isStartCell(Level level, BlockPos start) {
        BlockState state = level.getBlockState(start);
        return isOpen(level, start, state) && !state.is(ROOM_PASSABLE);
    }

    private static RoomSpace lookup(Level level, BlockPos start, boolean thermal, boolean defer) {
        // Client levels bypass the registry entirely. Every call floods afresh, nothing is cached,
        // and defer is ignored.
        if (level.isClientSide) {
            return isStartCell(level, start) ? build(level, start, thermal) : null;
        }

        Dim dim = DIMS.computeIfAbsent(level.dimension(), k -> new Dim());

        long now = level.getGameTime();

        RoomSpace room = dim.byCell.get(start.asLong());
        if (room != null) {
            // For example, with a recheck of 1200 ticks: a plain region lives 1200, a cut 200, an
            // incomplete region 100, and any of them under sky doubt at most 20.
            long life = room.incomplete ? INCOMPLETE_TICKS
                    : room.cut ? Math.min(CUT_TICKS, recheckTicks())
                    : recheckTicks();
            if (room.skyDoubt) {
                life = Math.min(life, DOUBT_TICKS);
            }
            // A fresh cut found by a non-thermal caller fails this test and is dropped, so the
            // full flood below replaces it. Thermal callers accept plain regions too.
            if (now - room.builtAt < life && (thermal || !room.cut)) {
                room.lastUsed = now;
                return room;
            }

            drop(dim, room);
        }
        // Cells that cannot start a flood are rejected before the budget is consulted.
        if (!isStartCell(level, start)) {
            return null;
        }

        // The budget resets on the first lookup of each tick.
        if (dim.budgetTick != now) {
            dim.budgetTick = now;
            dim.spent = 0;
        }
        // The budget is checked before flooding, so the build that crosses it still runs whole.
        // With a budget of 20000 and 19000 spent, a 30000-cell flood still happens and spent
        // becomes 49000. Non-deferring calls add to spent as well.
        if (defer && dim.spent >= fillBudget()) {
            return PENDING;
        }

        room = build(level, start, thermal);
        // Only sky-exposed regions can be in doubt. An enclosed region keeps its normal life even
        // when built during nearby changes.
        room.skyDoubt = room.skyAt >= 0 && (changedNear(dim, room, now) || level.getLightEngine().hasLightWork());
        dim.spent += room.size();
        // Registered before eviction so its cells count toward the cap, and passed as keep so the
        // region just returned is never the one evicted.
        register(dim, room);
        evict(dim, room);
        return room;
    }

    /** Machines sharing a region with {@code start}, minus {@code exclude}, nearest first; empty when
     * {@code start} is not open space. */
    public static List<BlockPos> machines(Level level, BlockPos start, BlockPos exclude) {
        RoomSpace room = at(level, start);
        return room == null ? List.of() : room.machinesNear(start, exclude);
    }

    /**
     * Records a block change at {@code pos} and drops every region owning {@code pos} or one of its
     * neighbours whose view of {@code pos} no longer holds, plus every cut whose sky column
     * {@code pos} lies in.
     */
    public static void invalidateAround(Level level, BlockPos pos) {
        // Recorded even when nothing is cached, so changedNear sees every edit.
        Dim dim = DIMS.computeIfAbsent(level.dimension(), k -> new Dim());
        noteChange(dim, pos, level.getGameTime());

        // With nothing cached, only the change record above matters.
        if (dim.rooms.isEmpty()) {
            return;
        }

        BlockState state = level.getBlockState(pos);
        // Same three-way classification as build uses, so RoomSpace.changedAt can compare it with
        // what the region recorded.
        int nowClass = !isOpen(level, pos, state) ? RoomSpace.CELL_WALL
                : state.is(ROOM_PASSABLE) ? RoomSpace.CELL_LEAF : RoomSpace.CELL_MEMBER;
        boolean blockEntity = state.hasBlockEntity();
        long key = pos.asLong();

        check(dim, dim.byCell.get(key), key, nowClass, blockEntity);

        // A change at or above a cut's sky cell can block its sky, which the cell index does not see.
        if (!dim.skyCuts.isEmpty()) {
            // Copied because drop removes from skyCuts during the loop.
            for (RoomSpace room : new ArrayList<>(dim.skyCuts)) {
                if (room.skyColumnTouched(pos)) {
                    drop(dim, room);
                }
            }
        }

        // Regions owning a neighbouring cell are checked against the changed cell too.
        for (Direction dir : Direction.values()) {
            // A wall cell on a room's boundary is owned by nobody, so opening it is only seen
            // through the region owning the member cell next to it.
            check(dim, dim.byCell.get(pos.relative(dir).asLong()), key, nowClass, blockEntity);
        }
    }

    /** Changed-chunk entries kept before stale ones are pruned. */
    private static final int MAX_CHANGED_CHUNKS = 4096;

    private static void noteChange(Dim dim, BlockPos pos, long now) {
        // The shift floors, so x = -1 falls in chunk -1, not chunk 0.
        dim.chunkChange.put(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4), now);

        if (dim.chunkChange.size() > MAX_CHANGED_CHUNKS) {
            // Prune entries that no longer count as recent first.
            dim.chunkChange.values().removeIf(t -> now - t >= LIGHT_SETTLE_TICKS);
            // Over 4096 entries, stale ones are pruned first. Only if more than 2048 remain is
            // everything forgotten, and changedNear then answers true for LIGHT_SETTLE_TICKS.
            if (dim.chunkChange.size() > MAX_CHANGED_CHUNKS / 2) {
                // Still too many: forget them all and treat every region as unsettled for a while.
                dim.chunkChange.clear();
                dim.overflowAt = now;
            }
        }
    }

    /** True when a chunk holding a cell of {@code room}, or a chunk next to one, changed recently, or
     * the change records overflowed recently. */
    private static boolean changedNear(Dim dim, RoomSpace room, long now) {
        if (now - dim.overflowAt < LIGHT_SETTLE_TICKS) {
            // Changes were forgotten recently; assume one was near.
            return true;
        }
        if (dim.chunkChange.isEmpty()) {
            return false;
        }
        LongOpenHashSet chunks = new LongOpenHashSet();
        long last = Long.MIN_VALUE;
        for (int i = 0; i < room.order.size(); i++) {
            BlockPos pos = BlockPos.of(room.order.getLong(i));
            long chunk = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
            if (chunk != last) {
                // Consecutive cells mostly share a chunk; repeats are skipped cheaply.
                chunks.add(chunk);
                last = chunk;
            }
        }
        for (long chunk : chunks) {
            int cx = ChunkPos.getX(chunk);
            int cz = ChunkPos.getZ(chunk);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The 3x3 chunk block around each region chunk is tested. Absent chunks read
                    // the far-past default and never count as recent.
                    if (now - dim.chunkChange.get(ChunkPos.asLong(cx + dx, cz + dz)) < LIGHT_SETTLE_TICKS) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Drops {@code room} on a classification change at {@code pos}; null is the common no-op. */
    private static void check(Dim dim, RoomSpace room, long pos, int nowClass, boolean blockEntity) {
        // The same region can be reached from several neighbours of one change. The dropped flag
        // skips changedAt after the first drop.
        if (room != null && !room.dropped && room.changedAt(pos, nowClass, blockEntity)) {
            drop(dim, room);
        }
    }

    /** Drops every incomplete region that was waiting on {@code chunk}, so the next lookup floods into it. */
    static void chunkLoaded(Level level, long chunk) {
        // Uses get, not computeIfAbsent, so chunk loads never create a registry.
        Dim dim = DIMS.get(level.dimension());
        if (dim == null) {
            return;
        }
        // Copied because drop removes from rooms. Every chunk load scans all cached regions.
        for (RoomSpace room : new ArrayList<>(dim.rooms)) {
            if (room.incomplete && room.pendingChunks.contains(chunk)) {
                drop(dim, room);
            }
        }
    }

    public static void clear(Level level) {
        DIMS.remove(level.dimension());
    }

    public static void clearAll() {
        DIMS.clear();
    }

    /** Every 200 ticks, prunes stale change records and drops regions unused for {@link #UNUSED_TICKS}. */
    public static void sweep(MinecraftServer server) {
        if (DIMS.isEmpty() || server.getTickCount() % 200 != 0) {
            return;
        }
        // drop only touches the Dim, so iterating DIMS here is unaffected.
        for (Map.Entry<ResourceKey<Level>, Dim> entry : DIMS.entrySet()) {
            ServerLevel level = server.getLevel(entry.getKey());
            if (level == null) {
                continue;
            }
            long now = level.getGameTime();
            Dim dim = entry.getValue();
            dim.chunkChange.values().removeIf(t -> now - t >= LIGHT_SETTLE_TICKS);
            for (RoomSpace room : new ArrayList<>(dim.rooms)) {
                if (now - room.lastUsed > UNUSED_TICKS) {
                    drop(dim, room);
                }
            }
        }
    }

    /** Cumulative floods. */
    public static int fillCount() {
        return FILLS.get();
    }

    /** Whether anything near {@code room} changed recently. */
    public static boolean changedNearRoom(Level level, RoomSpace room) {
        Dim dim = DIMS.get(level.dimension());
        return dim != null && changedNear(dim, room, level.getGameTime());
    }

    /** Number of cached regions in {@code level}. */
    public static int cachedRooms(Level level) {
        Dim dim = DIMS.get(level.dimension());
        return dim == null ? 0 : dim.rooms.size();
    }

    private static void register(Dim dim, RoomSpace room) {
        List<RoomSpace> displaced = null;
        int indexed = 0;
        for (int i = 0; i < room.order.size(); i++) {
            long cell = room.order.getLong(i);
            // Cuts are not displaced by, and do not displace, anything already indexed. A later
            // plain region that overwrites one of their cells drops them.
            if (room.cut) {
                // A cut only claims cells nobody owns; it never displaces another region.
                if (!dim.byCell.containsKey(cell)) {
                    dim.byCell.put(cell, room);
                    indexed++;
                }
                continue;
            }
            RoomSpace existing = dim.byCell.put(cell, room);
            indexed++;
            if (existing != null && existing != room && !existing.dropped) {
                if (displaced == null) {
                    displaced = new ArrayList<>();
                }
                if (!displaced.contains(existing)) {
                    displaced.add(existing);
                }
            }
        }
        room.indexed = indexed;
        if (room.cut && room.skyCell != Long.MIN_VALUE) {
            dim.skyCuts.add(room);
        }
        if (indexed > 0) {
            dim.rooms.add(room);
            dim.cells += indexed;
        }
        // Displaced regions are dropped only after the index pass. drop then sees the new owner on
        // shared cells and leaves them, removing only the displaced region's other cells.
        // Subtracting its whole indexed count keeps cells matching the owned cells.
        if (displaced != null) {
            for (RoomSpace other : displaced) {
                drop(dim, other);
            }
        }
    }

    /** Unregisters a region from every index. Only removes cells it actually owns: a displaced region
     * points at cells that now belong to its displacer. */
    private static void drop(Dim dim, RoomSpace room) {
        // Idempotent, so repeated drops from checks, sweeps and displacement are harmless.
        if (room.dropped) {
            return;
        }
        room.dropped = true;
        dim.skyCuts.remove(room);
        for (int i = 0; i < room.order.size(); i++) {
            long cell = room.order.getLong(i);
            if (dim.byCell.get(cell) == room) {
                dim.byCell.remove(cell);
            }
        }
        // A cut that won no cell was never added to rooms, so nothing is subtracted for it.
        if (dim.rooms.remove(room)) {
            dim.cells -= room.indexed;
        }
    }

    private static void evict(Dim dim, RoomSpace keep) {
        // Each round scans all regions for the least recently used one. keep survives even when it
        // alone exceeds the cap.
        while (dim.cells > CACHE_CELLS && dim.rooms.size() > 1) {
            RoomSpace victim = null;
            for (RoomSpace candidate : dim.rooms) {
                if (candidate == keep) {
                    continue;
                }
                if (victim == null || candidate.lastUsed < victim.lastUsed) {
                    victim = candidate;
                }
            }
            if (victim == null) {
                return;
            }

            drop(dim, victim);
        }
    }

    private static RoomSpace build(Level level, BlockPos start, boolean approximate) {
        FILLS.incrementAndGet();
        int max = maxCells();
        if (approximate) {
            max = Math.min(max, thermalMaxCells());
        }
        LongArrayList order = new LongArrayList();
        LongOpenHashSet members = new LongOpenHashSet();
        LongOpenHashSet leaves = new LongOpenHashSet();
        LongOpenHashSet machines = new LongOpenHashSet();
        LongOpenHashSet pendingChunks = new LongOpenHashSet();
        LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
        long anchor = start.asLong();

        order.add(anchor);
        members.add(anchor);
        queue.enqueue(anchor);

        int skyAt = -1;
        long skyCellLong = Long.MIN_VALUE;
        boolean truncated = false;
        boolean incomplete = false;
        boolean cut = false;

        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos next = new BlockPos.MutableBlockPos();
        flood:
        while (!queue.isEmpty()) {
            long curLong = queue.dequeueLong();
            cur.set(curLong);

            // Sky is tested as a cell is dequeued. In a thermal fill the break leaves cells
            // already queued in order but never expanded.
            if (skyAt < 0 && level.canSeeSky(cur)) {
                skyAt = order.size();
                skyCellLong = curLong;
                if (approximate) {
                    // A thermal fill only needs the first sky cell; stop here.
                    cut = true;
                    break;
                }
            }

            for (Direction dir : Direction.values()) {
                next.setWithOffset(cur, dir);
                long nextLong = next.asLong();
                // Leaves are remembered so a passable block bordering several members is recorded
                // once. Walls are not remembered and are read again from each neighbour.
                if (members.contains(nextLong) || leaves.contains(nextLong)) {
                    continue;
                }

                // Unloaded neighbours are not flooded; the region stays incomplete until their chunk loads.
                if (!level.isLoaded(next)) {
                    incomplete = true;
                    // Keyed like ChunkPos.toLong, which chunkLoaded receives from the load event.
                    pendingChunks.add(ChunkPos.asLong(next));
                    continue;
                }

                BlockState state = level.getBlockState(next);
                if (isOpen(level, next, state)) {
                    if (state.is(ROOM_PASSABLE)) {
                        leaves.add(nextLong);
                    } else if (order.size() >= max) {
                        truncated = true;
                        if (approximate) {
                            // A thermal fill stops at the cap.
                            cut = true;
                            break flood;
                        }
                    } else {
                        members.add(nextLong);
                        order.add(nextLong);
                        queue.enqueue(nextLong);
                        // anchor ends as the smallest packed position among the members, so a
                        // complete, untruncated flood gives the same anchor from any start cell.
                        if (nextLong < anchor) {
                            anchor = nextLong;
                        }
                        if (state.hasBlockEntity()) {
                            machines.add(nextLong);
                        }
                    }
                } else if (state.hasBlockEntity()) {
                    // Block entities in the shell count as the room's machines.
                    machines.add(nextLong);
                }
            }
        }

        RoomSpace built = new RoomSpace(order, members, leaves, machines,
                anchor, skyAt, truncated, incomplete, cut, pendingChunks, level.getGameTime());
        // Only a sky-stopped cut gets a sky cell. A cut stopped by the cap has skyAt -1 and is
        // never listed in skyCuts.
        if (cut && skyAt >= 0) {
            built.skyCell = skyCellLong;
        }
        return built;
    }

    /** Per-dimension registry; see the class javadoc. */
    private static final class Dim {
        /**
         * Cell to its single owning region. Cuts own only cells that were unowned when they
         * registered.
         */
        final Long2ObjectOpenHashMap<RoomSpace> byCell = new Long2ObjectOpenHashMap<>();
        final List<RoomSpace> rooms = new ArrayList<>();
        /** Cuts with a sky cell, checked on every block change. */
        final List<RoomSpace> skyCuts = new ArrayList<>();
        /**
         * Sum of indexed over rooms, compared against CACHE_CELLS by evict.
         */
        int cells;
        /**
         * Starts at a value no game time equals, so the first lookup resets spent.
         */
        long budgetTick = Long.MIN_VALUE;
        /** Last recorded block change per chunk; fed by {@link #invalidateAround}. Absent chunks read
         * as long quiet. */
        final Long2LongOpenHashMap chunkChange = new Long2LongOpenHashMap();
        /** When the change records were last cleared wholesale. */
        long overflowAt = -4611686018427387904L;
        int spent;

        Dim() {
            // Sits so far in the past that now minus it stays far above LIGHT_SETTLE_TICKS without
            // the subtraction wrapping around.
            chunkChange.defaultReturnValue(-4611686018427387904L);
        }
    }

    /** Returned by {@link #request} when this tick's fill budget is spent; compare by identity. */
    public static final RoomSpace PENDING = RoomSpace.pendingMarker();

    private RoomGraph() {
    }
}
