package com.example.datacenter.mining.dashboard;

import com.example.datacenter.machine.PanelBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The mining dashboard screen block. It keeps no state: a click opens a
 * {@link MiningDashboardMenu} bound to this block, which streams the owner's mining overview.
 */
public class MiningDashboardBlock extends PanelBlock {

    private static final MapCodec<MiningDashboardBlock> CODEC = simpleCodec(MiningDashboardBlock::new);

    public MiningDashboardBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory, Level level, BlockPos pos) {
        // The client constructor ignores the buffer; the position is written all the same.
        return new MiningDashboardMenu(containerId, inventory, ContainerLevelAccess.create(level, pos));
    }

    @Override
    protected Component title() {
        return Component.translatable("block.datacenter.mining_dashboard");
    }
}
