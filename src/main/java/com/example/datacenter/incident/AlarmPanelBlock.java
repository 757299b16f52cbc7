package com.example.datacenter.incident;

import com.example.datacenter.machine.PanelBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The alarm panel: lists the open incidents at the owner's machines. It keeps no state: a click opens a {@link AlarmPanelMenu} bound to this
 * block.
 */
public class AlarmPanelBlock extends PanelBlock {

    private static final MapCodec<AlarmPanelBlock> CODEC = simpleCodec(AlarmPanelBlock::new);

    public AlarmPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory, Level level, BlockPos pos) {
        // The client constructor reads the position back from the buffer.
        return new AlarmPanelMenu(containerId, inventory, pos);
    }

    @Override
    protected Component title() {
        return Component.translatable("block.datacenter.alarm_panel");
    }
}
