// Stand-in for SkyWorlds' public API: holds the installed providers and island listeners, and creates islands.
package com.rhille.skyworlds.api;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.rhille.skyworlds.skyblock.IslandData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class SkyWorldsApi {
    private static final List<IslandListener> LISTENERS = new ArrayList<>();
    @Nullable private static ScoreProvider scoreProvider;
    @Nullable private static SeasonClock seasonClock;
    @Nullable private static BlockFreezer blockFreezer;
    private static boolean leaderboards = true;
    private static BlockPos spawnCentre = BlockPos.ZERO;

    private SkyWorldsApi() {
    }

    public static void setScoreProvider(ScoreProvider provider) {
        scoreProvider = provider;
    }

    public static void setSeasonClock(SeasonClock clock) {
        seasonClock = clock;
    }

    public static void setBlockFreezer(BlockFreezer freezer) {
        blockFreezer = freezer;
    }

    public static void addIslandListener(IslandListener listener) {
        LISTENERS.add(listener);
    }

    /** Whether the server runs season leaderboards (a SkyWorlds server setting). */
    public static boolean leaderboardsWanted(MinecraftServer server) {
        return leaderboards;
    }

    /** Centre of the spawn campus. */
    public static BlockPos spawnCentre() {
        return spawnCentre;
    }

    /**
     * Creates the player's island around {@code centre} (as "island create" does): records it in
     * {@link IslandData} and tells every island listener.
     */
    public static void createIsland(ServerPlayer player, BlockPos centre, int radius) {
        IslandData.get(player.getServer()).put(player.getUUID(), centre, radius);
        for (IslandListener listener : List.copyOf(LISTENERS)) {
            listener.onIslandCreated(player, centre);
        }
    }
}
