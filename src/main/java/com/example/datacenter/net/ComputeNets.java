package com.example.datacenter.net;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Per-dimension holder of the compute grid, listener for conductor placement and removal, and lazy
 * loader: chunks that may hold conductors are queued on load and scanned a few per server tick.
 */
public final class ComputeNets {
    /** Chunk scans per server tick. */
    private static final int SCANS_PER_TICK = 2;

    /**
     * There is one holder per dimension key; holders are created on demand by of and dropped on
     * reset or level unload.
     */
    private static final Map<ResourceKey<Level>, ComputeNets> BY_LEVEL = new HashMap<>();

    private final ComputeGrid grid = new ComputeGrid(NetConfig.INSTANCE);

    private ComputeNets() {
    }

    public static ComputeGrid grid(Level level) {
        return of(level).grid;
    }

    private static ComputeNets of(Level level) {
        return BY_LEVEL.computeIfAbsent(level.dimension(), k -> new ComputeNets());
    }

    @Nullable
    private static ComputeNets existing(Level level) {
        return BY_LEVEL.get(level.dimension());
    }

    /** A conductor block was placed: connectors have no grade, cables carry one. */
    public static void conductorPlaced(Level level, BlockPos pos, Block block) {
        // Only the server side tracks nets; client-side placements are ignored.
        if (!level.isClientSide() && block instanceof NetConductor c) {
            CableGrade grade = c.cableGrade();
            if (grade == null) {
                grid(level).addConnector(pos);
            } else {
                grid(level).addCable(pos, grade);
            }
        }
    }

    /** A conductor left {@code pos}, whichever kind it was. */
    public static void conductorRemoved(Level level, BlockPos pos) {
        if (level.isClientSide()) return;
        ComputeNets nets = existing(level);
        // existing is used instead of of, so a removal never creates a holder for a dimension that
        // has none.
        if (nets != null) nets.grid.remove(pos);
    }

    /** Add a single-block device at {@code pos}. */
    public static NetNode registerDevice(Level level, BlockPos pos, NetPart part) {
        return of(level).grid.addDevice(pos, part);
    }

    /** Add a multi-block device whose controller is at {@code pos} and which touches the net at {@code ports}. */
    public static NetNode registerDevice(Level level, BlockPos pos, NetPart part, BlockPos... ports) {
        return of(level).grid.addDevice(pos, part, ports);
    }

    /** Remove the device registered at {@code pos}; conductors there are left alone. */
    public static void unregisterDevice(Level level, BlockPos pos) {
        ComputeNets nets = existing(level);
        if (nets != null) {
            NetNode n = nets.grid.nodeAt(pos);
            // Only devices are removed here; a conductor at the same position stays registered.
            if (n != null && n.isDevice()) {
                nets.grid.remove(pos);
            }
        }
    }

    /**
     * A chunk finished loading. Without any conductor it is marked loaded at once; otherwise it is held
     * pending and queued for a full scan.
     */
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) return;
        ComputeNets nets = of(level);
        ChunkPos cp = chunk.getPos();
        // maybeHas never misses a conductor, so a false answer here lets the chunk be marked
        // loaded without a scan.
        if (!hasConductors(chunk)) {
            nets.grid.chunkLoaded(cp.x, cp.z);
            return;
        }
        nets.grid.chunkPending(cp.x, cp.z);
        // The set keeps a chunk that loads again before its scan from being queued twice.
        nets.scanQueue.add(cp.toLong());
    }

    /** Chunks waiting for a full scan, as packed {@link ChunkPos} longs; FIFO without duplicates. */
    private final LinkedHashSet<Long> scanQueue = new LinkedHashSet<>();

    /** Drop a pending scan for a chunk being unloaded and tell the grid it is gone. */
    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ComputeNets nets = existing(level);
        if (nets == null) return;
        ChunkPos cp = event.getChunk().getPos();
        // A pending scan for an unloaded chunk is dropped so it is not scanned later.
        nets.scanQueue.remove(cp.toLong());
        nets.grid.chunkUnloaded(cp.x, cp.z);
    }

    /** Once per server tick: work off a few queued chunk scans. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (BY_LEVEL.isEmpty()) return;
        for (ServerLevel level : event.getServer().getAllLevels()) {
            ComputeNets nets = existing(level);
            if (nets == null || nets.scanQueue.isEmpty()) continue;
            for (int i = 0; i < SCANS_PER_TICK && !nets.scanQueue.isEmpty(); i++) {
                // The head of the queue is taken, keeping scans in load order.
                Iterator<Long> first = nets.scanQueue.iterator();
                long key = first.next();
                first.remove();
                ChunkPos cp = new ChunkPos(key);
                LevelChunk chunk = level.getChunkSource().getChunkNow(cp.x, cp.z);
                if (chunk == null) continue; // unloaded since it was queued
                nets.scan(chunk);
                // The chunk is marked loaded only after its conductors have been added.
                nets.grid.chunkLoaded(cp.x, cp.z);
            }
        }
    }

    /** Scan a loaded chunk right away and mark it loaded. */
    public static void rescanChunk(ServerLevel level, int cx, int cz) {
        LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
        if (chunk != null) {
            ComputeNets nets = of(level);
            nets.scan(chunk);
            nets.grid.chunkLoaded(cx, cz);
        }
    }

    /** Drop the whole dimension graph. */
    public static void reset(Level level) {
        BY_LEVEL.remove(level.dimension());
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof Level level && !level.isClientSide()) BY_LEVEL.remove(level.dimension());
    }

    /**
     * Whether any section of the chunk may hold a {@link NetConductor}. {@code maybeHas} is a conservative
     * palette check: it can answer true without a match, but never false when one is there.
     */
    static boolean hasConductors(LevelChunk chunk) {
        for (LevelChunkSection section : chunk.getSections()) {
            if (section == null || section.hasOnlyAir()) continue;
            if (section.maybeHas(s -> s.getBlock() instanceof NetConductor)) return true;
        }
        return false;
    }

    /** Full section scan adding every conductor found; already-registered positions are skipped. */
    void scan(LevelChunk chunk) {
        ChunkPos cp = chunk.getPos();
        LevelChunkSection[] sections = chunk.getSections();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            if (section == null || section.hasOnlyAir()) continue;
            if (!section.maybeHas(s -> s.getBlock() instanceof NetConductor)) continue;
            // The section index is turned into a block Y. Example: section Y of -4 gives -64.
            int baseY = chunk.getSectionYFromSectionIndex(i) << 4;
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                BlockState state = section.getBlockState(x, y, z);
                if (!(state.getBlock() instanceof NetConductor c)) continue;
                at.set(cp.getMinBlockX() + x, baseY + y, cp.getMinBlockZ() + z);
                // Positions already in the grid, such as those added by a placement before the
                // scan, are skipped.
                if (grid.nodeAt(at) != null) continue;
                CableGrade grade = c.cableGrade();
                if (grade == null) {
                    grid.addConnector(at);
                } else {
                    grid.addCable(at, grade);
                }
            }
        }
    }
}
