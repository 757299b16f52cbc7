package com.example.datacenter.certification;

import com.example.datacenter.rack.RackThermalSimulation;
import com.example.datacenter.rack.RoomFinder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The tier each machine's room was last certified at. A Certification Terminal audits its room and
 * files the result here for every machine on the room's shell, keyed by the machine's thermal state;
 * a filing runs out unless the terminal renews it, so a machine carried out of the room, or a room
 * whose terminal is gone, falls back to {@link CertificationTier#NONE}.
 */
public final class CertificationRegistry {

    private record Filing(CertificationTier tier, long until) {}

    private static final Map<ResourceKey<Level>, Map<RackThermalSimulation, Filing>> BY_LEVEL = new WeakHashMap<>();

    private CertificationRegistry() {}

    /** The tier the machine with this thermal state was last certified at, NONE when none holds. */
    public static CertificationTier tierFor(Level level, RackThermalSimulation thermal) {
        if (level == null || thermal == null) return CertificationTier.NONE;
        Filing filing;
        synchronized (BY_LEVEL) {
            Map<RackThermalSimulation, Filing> filings = BY_LEVEL.get(level.dimension());
            filing = filings == null ? null : filings.get(thermal);
        }
        return filing != null && filing.until() >= level.getGameTime() ? filing.tier() : CertificationTier.NONE;
    }

    /**
     * Files {@code tier} for every thermal machine on the shell of the room around {@code probe},
     * valid for {@code validTicks}. A higher tier another terminal filed for the same machine is
     * kept while it holds.
     */
    public static int certify(Level level, BlockPos probe, CertificationTier tier, long validTicks) {
        RoomFinder.Result room = RoomFinder.find(level, probe);
        if (room.kind() != RoomFinder.Kind.SEALED || room.cells().isEmpty()) return 0;
        long now = level.getGameTime();
        Filing filing = new Filing(tier, now + validTicks);
        Set<BlockPos> seen = new HashSet<>();
        int count = 0;
        synchronized (BY_LEVEL) {
            Map<RackThermalSimulation, Filing> filings = BY_LEVEL.computeIfAbsent(level.dimension(), k -> new WeakHashMap<>());
            for (BlockPos cell : room.cells()) {
                for (Direction dir : Direction.values()) {
                    BlockPos n = cell.relative(dir);
                    if (room.cells().contains(n) || !seen.add(n)) continue;
                    BlockEntity be = level.getBlockEntity(n);
                    if (!(be instanceof ThermalMachine machine) || machine.getThermal() == null) continue;
                    Filing old = filings.get(machine.getThermal());
                    if (old == null || old.until() < now || old.tier().level <= tier.level) {
                        filings.put(machine.getThermal(), filing);
                    }
                    count++;
                }
            }
        }
        return count;
    }
}
