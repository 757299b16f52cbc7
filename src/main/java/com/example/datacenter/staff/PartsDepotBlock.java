/*
 * Defines the depot block: it creates its block entity, ticks it through the server ticker, and
 * scans the room whenever a player opens it. When the block is replaced by a different block, it
 * drops the stored contents first. Comparators read a signal computed by the block entity.
 */
package com.example.datacenter.staff;

import com.example.datacenter.machine.MachineBlock;
import com.example.datacenter.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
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

/** The Spare Parts Depot: keeps spares for the room in front of it; a comparator reads what is missing. */
public class PartsDepotBlock extends MachineBlock {

    /**
     * The codec rebuilds the block from its properties alone.
     */
    private static final MapCodec<PartsDepotBlock> CODEC = simpleCodec(PartsDepotBlock::new);

    public PartsDepotBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PartsDepotBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Binds PartsDepotBlockEntity::serverTick to the PARTS_DEPOT type through the shared
        // serverTicker helper.
        return serverTicker(level, type, ModBlockEntities.PARTS_DEPOT, PartsDepotBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The room is scanned before the menu opens.
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof PartsDepotBlockEntity be) {
            // The scan needs a ServerLevel, so the client skips it. The base use still runs on
            // both sides and opens the menu.
            be.scanOnOpen(server);
        }
        return super.useWithoutItem(state, level, pos, player, hit);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only when the block itself goes, not on a state change.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof PartsDepotBlockEntity be) {
            // Contents are dropped before calling super, which removes the block entity once the
            // block changes; dropping afterwards would find nothing.
            for (ItemStack stack : be.contents()) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Returning true makes comparators ask getAnalogOutputSignal for a value.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Gives 0 when the block entity is missing or of another type.
        return level.getBlockEntity(pos) instanceof PartsDepotBlockEntity be ? be.signal() : 0;
    }
}
