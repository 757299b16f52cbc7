// Stand-in for Ponder's block selection: a box of schematic positions.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

public record Selection(BlockPos min, BlockPos max) {
}
