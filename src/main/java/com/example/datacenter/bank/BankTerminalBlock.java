package com.example.datacenter.bank;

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
 * The bank terminal, where USD is moved between the wallet and savings. It keeps no state: a click opens a {@link BankTerminalMenu} bound to this
 * block.
 */
public class BankTerminalBlock extends PanelBlock {

    private static final MapCodec<BankTerminalBlock> CODEC = simpleCodec(BankTerminalBlock::new);

    public BankTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory, Level level, BlockPos pos) {
        // The client constructor reads the position back from the buffer.
        return new BankTerminalMenu(containerId, inventory, pos);
    }

    @Override
    protected Component title() {
        return Component.translatable("block.datacenter.bank_terminal");
    }
}
