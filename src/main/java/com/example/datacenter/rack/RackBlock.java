package com.example.datacenter.rack;

import com.example.datacenter.machine.FacingBlock;
import com.example.datacenter.power.Busway;
import com.example.datacenter.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The server rack (and the AI rack, which also publishes its accelerator cards). Air goes in at the
 * front, which faces the player who placed it, and out at the back.
 */
public class RackBlock extends FacingBlock implements EntityBlock {

    private final boolean aiRack;
    private final MapCodec<RackBlock> codec;

    public RackBlock(BlockBehaviour.Properties properties) {
        this(properties, false);
    }

    public RackBlock(BlockBehaviour.Properties properties, boolean aiRack) {
        super(properties);
        this.aiRack = aiRack;
        this.codec = simpleCodec(p -> new RackBlock(p, aiRack));
    }

    /** An AI rack publishes its general-purpose accelerators to the site network. */
    public boolean isAiRack() {
        return aiRack;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return codec;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RackBlockEntity rack) {
            rack.getOwner().setFrom(placer);
            rack.netLink().ownerChanged();
            rack.setChanged();
            Busway.changed(level, pos);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RackBlockEntity(pos, state);
    }

    /** Ticks on both sides: the server runs the rack, the client drives its sounds. */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return type == ModBlockEntities.RACK.get()
                ? castTicker(RackBlockEntity::tick)
                : null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> BlockEntityTicker<T> castTicker(BlockEntityTicker<RackBlockEntity> ticker) {
        return (BlockEntityTicker<T>) ticker;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        if (level.getBlockEntity(pos) instanceof RackBlockEntity rack && !level.isClientSide) {
            // RackMenu's client constructor reads this position back.
            player.openMenu(rack, pos);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only when the block itself goes, not on a state change; before super removes the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof RackBlockEntity rack) {
            drop(level, pos, rack.getInventory());
            drop(level, pos, rack.getFanBay());
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    /** Drops every stack of {@code handler} at {@code pos}; also used by the hosting rack. */
    public static void drop(Level level, BlockPos pos, IItemHandler handler) {
        for (int i = 0; i < handler.getSlots(); i++) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), handler.getStackInSlot(i));
        }
    }
}
