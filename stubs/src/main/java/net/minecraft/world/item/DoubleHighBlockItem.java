// Stand-in for Minecraft's DoubleHighBlockItem: a block item that needs the block above free too (doors).
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /** Places like a block item, but only where the block above can be replaced as well. */
    @Override
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.getLevel().getBlockState(context.getClickedPos().above()).canBeReplaced(context)) {
            return InteractionResult.FAIL;
        }
        return super.place(context);
    }
}
