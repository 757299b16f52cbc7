// Stand-in for SkyWorlds' block freezer: stages machines in a frozen area and says what keeps running there.
package com.rhille.skyworlds.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockFreezer {
    /** Prepares the blocks between the two corners (inclusive) and returns how many were staged. */
    int stage(ServerLevel level, BlockPos min, BlockPos max, Purpose purpose);

    boolean ticksWhileFrozen(BlockEntity blockEntity);

    boolean removeOnDisplay(Entity entity);

    enum Purpose {
        SPAWN_CAMPUS,
        DISPLAY
    }
}
