package com.example.datacenter.hosting;

import com.example.datacenter.machine.FacingBlock;
import com.example.datacenter.power.Busway;
import com.example.datacenter.rack.RackBlock;
import com.example.datacenter.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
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

import org.jetbrains.annotations.Nullable;

/**
 * The hosting rack: five server bays, colocation allowed, every customer class. Subclasses
 * offer fewer bays, no colocation or a lower class cap. The placer owns the rack; breaking it
 * drops its servers and fans.
 */
public class HostingRackBlock extends FacingBlock implements EntityBlock {

    private static final MapCodec<HostingRackBlock> CODEC = simpleCodec(HostingRackBlock::new);

    private final int bayCapacity;
    private final boolean allowsColocation;
    private final CustomerClass maxCustomerClass;

    public HostingRackBlock(BlockBehaviour.Properties properties) {
        this(properties, HostingRackBlockEntity.BAY_COUNT, true, CustomerClass.values()[CustomerClass.values().length - 1]);
    }

    public HostingRackBlock(BlockBehaviour.Properties properties, int bayCapacity, boolean allowsColocation,
                            CustomerClass maxCustomerClass) {
        super(properties);
        this.bayCapacity = Math.max(1, Math.min(HostingRackBlockEntity.BAY_COUNT, bayCapacity));
        this.allowsColocation = allowsColocation;
        this.maxCustomerClass = maxCustomerClass;
    }

    /** Bays that take servers (at most five). */
    public int bayCapacity() {
        return bayCapacity;
    }

    /** Whether the rack may rent its empty bays to colocation customers. */
    public boolean allowsColocation() {
        return allowsColocation;
    }

    /** The best customer class this rack can serve, whatever the reputation. */
    public CustomerClass maxCustomerClass() {
        return maxCustomerClass;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    /** Where the rack's block entity lives; the block itself for a one-block rack. */
    public BlockPos controllerPos(BlockState state, BlockPos pos) {
        return pos;
    }

    /** The block entity type this block's racks are built with. */
    protected BlockEntityType<?> blockEntityType() {
        return ModBlockEntities.HOSTING_RACK.get();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The rack earns for whoever placed it; the net link and the busway learn the owner now.
        if (!level.isClientSide && level.getBlockEntity(controllerPos(state, pos)) instanceof HostingRackBlockEntity rack) {
            rack.getOwner().setFrom(placer);
            rack.netLink().ownerChanged();
            rack.setChanged();
            Busway.changed(level, rack.getBlockPos());
        }
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HostingRackBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Both sides: the client ticks the machine sounds.
        return type == blockEntityType() ? castTicker(HostingRackBlockEntity::tick) : null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> BlockEntityTicker<T> castTicker(BlockEntityTicker<HostingRackBlockEntity> ticker) {
        // Reached only after the type check in getTicker.
        return (BlockEntityTicker<T>) ticker;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (!level.isClientSide && level.getBlockEntity(controllerPos(state, pos)) instanceof HostingRackBlockEntity rack) {
            // The rack's position is what the HostingRackMenu client constructor reads back.
            player.openMenu(rack, rack.getBlockPos());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only a real removal drops the contents, not a state change such as the server flag.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof HostingRackBlockEntity rack) {
            RackBlock.drop(level, pos, rack.getInventory());
            RackBlock.drop(level, pos, rack.getFanBay());
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
