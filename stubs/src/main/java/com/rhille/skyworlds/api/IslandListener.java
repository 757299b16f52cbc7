// Stand-in for SkyWorlds' island listener: told when a player's island has been created.
package com.rhille.skyworlds.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface IslandListener {
    void onIslandCreated(ServerPlayer player, BlockPos centre);
}
