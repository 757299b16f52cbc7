package com.example.datacenter.mining.dashboard;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The mining dashboard screen block. It keeps no state: a click opens a
 * {@link MiningDashboardMenu} bound to this block, which streams the owner's mining overview.
 */
public class MiningDashboardBlock extends HorizontalDirectionalBlock {

    private static final MapCodec<MiningDashboardBlock> CODEC = simpleCodec(MiningDashboardBlock::new);

    public MiningDashboardBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        if (!level.isClientSide) {
            BlockPos here = pos.immutable();
            // The client constructor ignores the buffer; the position is written all the same.
            player.openMenu(new SimpleMenuProvider(
                            (containerId, inventory, p) -> new MiningDashboardMenu(containerId, inventory,
                                    ContainerLevelAccess.create(level, here)),
                            Component.translatable("block.datacenter.mining_dashboard")),
                    buf -> buf.writeBlockPos(here));
        }
        return InteractionResult.SUCCESS;
    }
}
