/*
 * Defines the AC condenser block: a facing block whose AcOutdoorUnitBlockEntity ticks on the
 * server only. Like the indoor unit, its placement and removal call RefrigerantNetwork.changed(),
 * so the refrigerant loop joining condensers to evaporators is worked out again.
 */
package com.example.datacenter.rack;

import com.example.datacenter.machine.FacingBlock;
import com.example.datacenter.machine.MachineBlock;
import com.example.datacenter.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The AC <b>condenser</b>, the outdoor half of a split system; see {@link AcOutdoorUnitBlockEntity}.
 * It rejects its heat toward {@code pos.relative(FACING)}.
 */
public class AcOutdoorUnitBlock extends FacingBlock implements EntityBlock {

    /**
     * Public, as on the indoor unit; simpleCodec builds the block from its properties alone.
     */
    public static final MapCodec<AcOutdoorUnitBlock> CODEC = simpleCodec(AcOutdoorUnitBlock::new);

    public AcOutdoorUnitBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AcOutdoorUnitBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The unit does nothing on the client.
        return MachineBlock.serverTicker(level, type, ModBlockEntities.AC_OUTDOOR_UNIT, AcOutdoorUnitBlockEntity::tick);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.onPlace(state, level, pos, oldState, moved);
        // Called after super, so the block is already in place. The call takes no position, so a
        // unit placed anywhere flags the whole network as changed.
        RefrigerantNetwork.changed();
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        super.onRemove(state, level, pos, newState, moved);
        // Removal flags the network the same way, so a loop that lost its condenser is recomputed.
        RefrigerantNetwork.changed();
    }
}
