// Stand-in for SkyWorlds' island registry: each owner's island centre and radius, kept per server.
package com.rhille.skyworlds.skyblock;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;

public final class IslandData {
    private static final Map<MinecraftServer, IslandData> BY_SERVER = new WeakHashMap<>();

    private final Map<UUID, Island> islands = new LinkedHashMap<>();

    public static IslandData get(MinecraftServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.computeIfAbsent(server, s -> new IslandData());
        }
    }

    public void put(UUID owner, BlockPos centre, int radius) {
        islands.put(owner, new Island(centre, radius));
    }

    /** The owner and island whose square (centre ± radius on x and z) covers the position. */
    public Optional<Map.Entry<UUID, Island>> at(BlockPos pos) {
        for (Map.Entry<UUID, Island> e : islands.entrySet()) {
            if (e.getValue().contains(pos)) return Optional.of(e);
        }
        return Optional.empty();
    }

    public record Island(BlockPos centre, int radius) {
        public boolean contains(BlockPos pos) {
            return Math.abs(pos.getX() - centre.getX()) <= radius && Math.abs(pos.getZ() - centre.getZ()) <= radius;
        }
    }
}
