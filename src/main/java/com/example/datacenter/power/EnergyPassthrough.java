package com.example.datacenter.power;

import com.example.datacenter.Config;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Passing energy between machines that are not on a busway: down into the block below (when
 * {@code machines.passEnergyDown} is on), and sideways into matching neighbours until both hold
 * the same share of their capacity.
 */
public final class EnergyPassthrough {

    private EnergyPassthrough() {
    }

    /** Pushes as much stored energy as the block below accepts. */
    public static void pushDown(Level level, BlockPos pos, IEnergyStorage storage) {
        if (level.isClientSide || !passEnergyDown() || storage.getEnergyStored() <= 0) return;
        IEnergyStorage below = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos.below(), Direction.UP);
        if (below == null || below == storage || !below.canReceive()) return;
        // Simulate first, so only what the block below takes is extracted.
        int accepted = below.receiveEnergy(storage.getEnergyStored(), true);
        if (accepted <= 0) return;
        int extracted = storage.extractEnergy(accepted, false);
        if (extracted > 0) below.receiveEnergy(extracted, false);
    }

    /**
     * Evens out the charge with each horizontal neighbour that {@code accepts}: energy flows only
     * from the fuller to the emptier side, until both are at the same fill fraction.
     */
    public static void shareWithNeighbours(Level level, BlockPos pos, IEnergyStorage storage,
                                           Predicate<BlockState> accepts) {
        if (level.isClientSide) return;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos other = pos.relative(dir);
            if (!accepts.test(level.getBlockState(other))) continue;
            IEnergyStorage neighbour = level.getCapability(Capabilities.EnergyStorage.BLOCK, other, dir.getOpposite());
            if (neighbour == null || neighbour == storage || !neighbour.canReceive()) continue;
            long mine = storage.getEnergyStored();
            long theirs = neighbour.getEnergyStored();
            long myMax = storage.getMaxEnergyStored();
            long theirMax = neighbour.getMaxEnergyStored();
            if (mine <= 0 || myMax + theirMax <= 0) continue;
            // The level both would hold at an equal fill fraction.
            double fraction = (double) (mine + theirs) / (myMax + theirMax);
            int give = (int) Math.min(Integer.MAX_VALUE, Math.floor(mine - fraction * myMax));
            if (give <= 0) continue;
            int accepted = neighbour.receiveEnergy(give, true);
            if (accepted <= 0) continue;
            int extracted = storage.extractEnergy(accepted, false);
            if (extracted > 0) neighbour.receiveEnergy(extracted, false);
        }
    }

    private static boolean passEnergyDown() {
        try {
            return Config.PASS_ENERGY_DOWN.get();
        } catch (IllegalStateException notLoaded) {
            return true;
        }
    }
}
