// Stand-in for SkyWorlds' score provider: the scores its season leaderboard ranks.
package com.rhille.skyworlds.api;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

@FunctionalInterface
public interface ScoreProvider {
    List<Score> scores(MinecraftServer server);

    record Score(UUID owner, double computePerTick, double usdPerDay) {}
}
