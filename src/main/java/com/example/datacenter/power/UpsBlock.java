/*
 * Defines the UPS cabinet block: a facing block with a five-step charge display and a
 * UpsBlockEntity per placed block that ticks on the server. Its placement hook stamps the placer
 * as owner before the busway regroups.
 */
package com.example.datacenter.power;

import com.example.datacenter.machine.FacingBlock;
import com.example.datacenter.machine.MachineBlock;
import com.example.datacenter.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;

/**
 * The UPS cabinet. Its front shows the charge in five bands ({@link #CHARGE}); it joins the
 * busway of its placer's machines.
 */
public class UpsBlock extends FacingBlock implements EntityBlock {

    /**
     * Bands 0 to 4; code that sets it must map the stored charge into this range, as larger values
     * throw.
     */
    public static final IntegerProperty CHARGE = IntegerProperty.create("charge", 0, 4);

    private static final MapCodec<UpsBlock> CODEC = simpleCodec(UpsBlock::new);

    public UpsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts facing north with an empty display; CHARGE can be set here because
        // createBlockStateDefinition registers it.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(CHARGE, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(CHARGE);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The busway groups machines by owner, so the group is rebuilt with the owner known.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof UpsBlockEntity ups) {
            // The placer is handed on as given, even when no living entity placed the block.
            ups.getOwner().setFrom(placer);
            // Marks the entity dirty so the new owner is written out when the chunk saves.
            ups.setChanged();
            // Must follow setFrom; otherwise the rebuild would read the entity before its owner is
            // filled in.
            Busway.changed(level, pos);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new UpsBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // UpsBlock extends FacingBlock, not MachineBlock, so it reaches the static server ticker
        // helper through the class name. The helper is given the UPS entity type and its static
        // tick.
        return MachineBlock.serverTicker(level, type, ModBlockEntities.UPS, UpsBlockEntity::tick);
    }
}
