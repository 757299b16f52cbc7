/*
 * Buys logs for the world's timber market. A right-click with a stack in the logs tag sells the
 * whole stack through the server's TimberMarket and pays the clicking player. An empty hand
 * reports the current price of one log. The block entity ticks on the server and sells hopper-fed
 * logs into the owner's wallet. Breaking the block drops any logs still waiting in its input slot.
 */
package com.example.datacenter.trading;

import com.example.datacenter.machine.MachineBlock;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.util.UsdFormat;
import com.example.datacenter.wallet.Wallet;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The Log Buyer ({@code datacenter:log_buyer}): the world's timber market. Right-click with logs
 * sells the held stack at the {@link TimberMarket} price into the player's wallet; an empty hand
 * shows the price one log fetches now. Hoppers may feed it too; those logs pay the owner.
 */
public class LogBuyerBlock extends MachineBlock {

    /**
     * simpleCodec rebuilds the block from its properties alone, which is all the constructor
     * takes.
     */
    private static final MapCodec<LogBuyerBlock> CODEC = simpleCodec(LogBuyerBlock::new);

    public LogBuyerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LogBuyerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker sells whatever sits in the block entity's input slot, so hopper deliveries
        // are paid without any click.
        return serverTicker(level, type, ModBlockEntities.LOG_BUYER, LogBuyerBlockEntity::tick);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything that is not a log passes on to the default interaction, so an empty hand
        // reaches useWithoutItem and other items keep their usual behaviour.
        if (!LogBuyerBlockEntity.isLog(held)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client answers SUCCESS without selling; the market, the stack and the wallet change
        // only in the server branch.
        if (!(level instanceof ServerLevel server)) return ItemInteractionResult.SUCCESS;
        // The count is read before shrink, which empties the stack; with 64 oak logs, sell(64)
        // prices all of them, the held stack drops to 0 and the message still reports 64.
        int count = held.getCount();
        long cents = TimberMarket.get(server.getServer()).sell(count);
        held.shrink(count);
        // A hand sale pays the player who clicked, not the block's owner as hopper sales do.
        Wallet.of(player).addUsdCents(cents);
        player.displayClientMessage(Component.translatable("message.datacenter.log_buyer.sold",
                count, UsdFormat.format(cents)), true);
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server) {
            // This reports the price of one log and sells nothing.
            long price = TimberMarket.get(server.getServer()).logPriceCents();
            player.displayClientMessage(Component.translatable("message.datacenter.log_buyer.price",
                    UsdFormat.format(price)), true);
        }
        // Both sides report success; only the server sends the price message.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only when the block itself goes; before super removes the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof LogBuyerBlockEntity buyer) {
            // Unsold input falls out at the block's position, for example logs held back because
            // the owner had no wallet when the block entity ticked.
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), buyer.getInput());
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
