// Stand-in for the level renderer's light lookup; the headless host has no light engine, so every block is fully lit.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelRenderer {
    /** Block light 15 and sky light 15, packed as the renderer expects. */
    private static final int FULL_BRIGHT = 15 << 4 | 15 << 20;

    public static int getLightColor(BlockGetter level, BlockPos pos) {
        return FULL_BRIGHT;
    }
}
