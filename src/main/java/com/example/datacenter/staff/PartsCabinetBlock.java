/*
 * Makes the parts cabinet a placeable machine block that gives each placement a new
 * PartsCabinetBlockEntity and reports that entity's inventory as the block's contents.
 */
package com.example.datacenter.staff;

import com.example.datacenter.machine.MachineBlock;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

/** A cabinet of 27 drawers for spare parts, within reach of a workstation. */
public class PartsCabinetBlock extends MachineBlock {

    /**
     * Properties are all the constructor needs, so this codec rebuilds the cabinet with nothing
     * lost.
     */
    private static final MapCodec<PartsCabinetBlock> CODEC = simpleCodec(PartsCabinetBlock::new);

    public PartsCabinetBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PartsCabinetBlockEntity(pos, state);
    }

    @Override
    protected List<IItemHandler> contents(BlockEntity be) {
        // A cabinet yields its one inventory; any other block entity yields an empty list, so the
        // base class finds no items here.
        return be instanceof PartsCabinetBlockEntity cabinet ? List.of(cabinet.getInventory()) : List.of();
    }
}
