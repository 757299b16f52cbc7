// Stand-in for Minecraft's LevelReader: block reads plus chunk presence, sky and dimension facts.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    boolean hasChunk(int chunkX, int chunkZ);

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    boolean canSeeSky(BlockPos pos);

    RegistryAccess registryAccess();
}
