// Stand-in for Minecraft's ServerChunkCache: access to a server level's loaded chunks.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk if it is loaded, else null (never loads). */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getChunkNow(chunkX, chunkZ);
    }
}
