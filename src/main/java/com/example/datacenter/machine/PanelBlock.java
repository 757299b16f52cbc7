package com.example.datacenter.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A facing block that keeps no state: a click on the server opens the menu {@link #createMenu}
 * binds to this block's position, titled {@link #title}, and the client reads back what
 * {@link #writeOpenData} wrote.
 */
public abstract class PanelBlock extends FacingBlock {

    protected PanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The server menu for the block at {@code pos}. */
    protected abstract AbstractContainerMenu createMenu(int containerId, Inventory inventory, Level level, BlockPos pos);

    protected abstract Component title();

    /** What the menu's client constructor reads: the position by default. */
    protected void writeOpenData(RegistryFriendlyByteBuf buf, BlockPos pos) {
        buf.writeBlockPos(pos);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        if (!level.isClientSide) {
            BlockPos here = pos.immutable();
            player.openMenu(new SimpleMenuProvider(
                            (containerId, inventory, p) -> createMenu(containerId, inventory, level, here), title()),
                    buf -> writeOpenData(buf, here));
        }
        return InteractionResult.SUCCESS;
    }
}
