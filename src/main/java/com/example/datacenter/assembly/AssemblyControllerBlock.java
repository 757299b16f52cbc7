/*
 * Block for the assembly line's head. It creates an AssemblyControllerBlockEntity for its position
 * and registers that entity's static tick for the ASSEMBLY_CONTROLLER type through serverTicker.
 * It answers MachineBlock's contents hook with the entity's own handlers: the 27-slot inventory
 * and the one-slot workpiece.
 */
package com.example.datacenter.assembly;

import com.example.datacenter.machine.MachineBlock;
import com.example.datacenter.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/** The Assembly Line controller: the head of the line, holding the pattern, the parts and the output. */
public class AssemblyControllerBlock extends MachineBlock {

    /**
     * Built by simpleCodec from the properties constructor; codec() hands back this one shared
     * instance.
     */
    private static final MapCodec<AssemblyControllerBlock> CODEC = simpleCodec(AssemblyControllerBlock::new);

    public AssemblyControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AssemblyControllerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is returned for the ASSEMBLY_CONTROLLER type; the entity's tick also returns
        // at once on the client.
        return serverTicker(level, type, ModBlockEntities.ASSEMBLY_CONTROLLER, AssemblyControllerBlockEntity::tick);
    }

    @Override
    protected List<IItemHandler> contents(BlockEntity be) {
        // Any other block entity at this position yields an empty list, so no handlers are
        // reported.
        return be instanceof AssemblyControllerBlockEntity controller ? controller.contents() : List.of();
    }
}
