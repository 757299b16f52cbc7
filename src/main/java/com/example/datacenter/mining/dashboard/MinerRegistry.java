package com.example.datacenter.mining.dashboard;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Registro de los {@code BlockEntity} del servidor que implementan
 * {@link MinerSource}. El dashboard lo recorre para armar la granja de
 * cada jugador.
 */
public final class MinerRegistry {
    /**
     * Insertion-ordered, and adding the same source twice keeps a single entry.
     */
    private static final Set<MinerSource> MINERS = new LinkedHashSet<>();

    private MinerRegistry() {}

    public static void add(BlockEntity be) {
        // Only server-side block entities are registered, so client copies never appear in the
        // dashboard.
        if (be instanceof MinerSource source && be.getLevel() instanceof ServerLevel) {
            MINERS.add(source);
        }
    }

    public static void remove(BlockEntity be) {
        // Removal does not check the level, so it also covers entities whose level is already
        // gone.
        if (be instanceof MinerSource source) {
            MINERS.remove(source);
        }
    }

    public static void clear() {
        MINERS.clear();
    }

    public static int size() {
        return MINERS.size();
    }

    /**
     * Returns a copy, so callers can iterate while sources are added or removed.
     */
    public static List<MinerSource> snapshot() {
        return new ArrayList<>(MINERS);
    }
}
