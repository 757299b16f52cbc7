package com.example.datacenter.shop;

import com.example.datacenter.machine.PanelBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The shop counter. It keeps no state: a click opens a {@link ShopMenu} bound to this block, so
 * the menu closes when the player walks away or the block goes.
 */
public class ShopBlock extends PanelBlock {

    private static final MapCodec<ShopBlock> CODEC = simpleCodec(ShopBlock::new);

    public ShopBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory, Level level, BlockPos pos) {
        return new ShopMenu(containerId, inventory, pos);
    }

    @Override
    protected Component title() {
        return Component.translatable("block.datacenter.shop");
    }

    @Override
    protected void writeOpenData(RegistryFriendlyByteBuf buf, BlockPos pos) {
        // What the client ShopMenu reads: the position, then the remote flag.
        buf.writeBlockPos(pos);
        buf.writeBoolean(false);
    }
}
