package com.example.datacenter.machine;

import com.example.datacenter.net.NetLink;
import com.example.datacenter.net.NetMachine;
import com.example.datacenter.power.Busway;
import com.example.datacenter.power.BuswayMachine;
import com.example.datacenter.wallet.OwnedMachine;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The common shape of a machine block, as {@code asic/AsicMinerBlock} does it: it faces the
 * placing player ({@link FacingBlock}), the placer becomes the owner, the block entity ticks through its static
 * {@code tick}, a click opens the block entity's menu with the block position as the extra data,
 * and breaking the block drops what {@link #contents} names.
 */
public abstract class MachineBlock extends FacingBlock implements EntityBlock {

    protected MachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide) return;
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof NetMachine) {
            // Sets the owner and re-keys the machine's compute link at once.
            NetLink.placedBy(level, pos, placer);
        } else if (be instanceof OwnedMachine machine) {
            machine.getOwner().setFrom(placer);
            be.setChanged();
        }
        if (be instanceof BuswayMachine) {
            Busway.changed(level, pos);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // An ownerless net machine (placed by a dispenser, or from an old world) goes to the
        // first player who opens it.
        NetLink.claimByUse(level, pos, player);
        if (level.getBlockEntity(pos) instanceof MenuProvider menu) {
            // The position is what the menu's client constructor reads back.
            player.openMenu(menu, pos);
        }
        return InteractionResult.SUCCESS;
    }

    /** The inventories dropped when the block is broken; none by default. */
    protected List<IItemHandler> contents(BlockEntity be) {
        return List.of();
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only when the block itself goes, not on a state change such as a new facing.
        if (!state.is(newState.getBlock())) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) {
                for (IItemHandler items : contents(be)) {
                    for (int i = 0; i < items.getSlots(); i++) {
                        Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), items.getStackInSlot(i));
                    }
                }
            }
            if (be instanceof BuswayMachine) {
                Busway.changed(level, pos);
            }
        }
        // After the drops, because the superclass call removes the block entity.
        super.onRemove(state, level, pos, newState, moved);
    }

    /** A ticker for {@code expected} only; the cast holds once the type has matched. */
    @Nullable
    @SuppressWarnings("unchecked")
    protected static <T extends BlockEntity, E extends BlockEntity> BlockEntityTicker<T> ticker(
            BlockEntityType<T> type, BlockEntityType<E> expected, BlockEntityTicker<? super E> ticker) {
        return type == expected ? (BlockEntityTicker<T>) ticker : null;
    }

    /** As {@link #ticker}, on the server only: the client gets no ticker. */
    @Nullable
    public static <T extends BlockEntity, E extends BlockEntity> BlockEntityTicker<T> serverTicker(
            Level level, BlockEntityType<T> type, Supplier<BlockEntityType<E>> expected,
            BlockEntityTicker<? super E> ticker) {
        return level.isClientSide ? null : ticker(type, expected.get(), ticker);
    }
}
