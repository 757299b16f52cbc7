package com.example.datacenter.trading;

import com.example.datacenter.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Trading Terminal. It keeps no state of its own: every trade works on the trading player's
 * wallet, so the block entity only opens {@link TradingTerminalMenu}. The block opens it with the
 * position as extra data, which the menu's client constructor reads back.
 */
public class TradingTerminalBlockEntity extends BlockEntity implements MenuProvider {

    public TradingTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRADING_TERMINAL.get(), pos, state);
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player) {
        return new TradingTerminalMenu(id, playerInventory, this);
    }
}
