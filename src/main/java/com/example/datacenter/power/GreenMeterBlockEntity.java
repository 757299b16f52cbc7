package com.example.datacenter.power;

import com.example.datacenter.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * The green meter's energy faces. Energy offered at any face but the front goes straight on to
 * the block in front of it; the front itself takes nothing, so power only flows one way.
 */
public class GreenMeterBlockEntity extends BlockEntity {

    public GreenMeterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GREEN_METER.get(), pos, state);
    }

    /** The view for one face; {@code side} may be null (an unsided lookup counts as an input). */
    @Nullable
    public IEnergyStorage getFaceView(@Nullable Direction side) {
        Direction front = getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        return side == front ? null : new Input(front);
    }

    private final class Input implements IEnergyStorage {
        private final Direction front;

        Input(Direction front) {
            this.front = front;
        }

        @Nullable
        private IEnergyStorage target() {
            if (level == null) return null;
            return level.getCapability(Capabilities.EnergyStorage.BLOCK, worldPosition.relative(front), front.getOpposite());
        }

        @Override
        public int receiveEnergy(int amount, boolean simulate) {
            IEnergyStorage target = target();
            return target == null ? 0 : target.receiveEnergy(amount, simulate);
        }

        @Override
        public int extractEnergy(int amount, boolean simulate) {
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return 0;
        }

        @Override
        public int getMaxEnergyStored() {
            IEnergyStorage target = target();
            return target == null ? 0 : target.getMaxEnergyStored();
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return target() != null;
        }
    }
}
