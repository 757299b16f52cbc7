package com.example.datacenter.rack;

import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * The energy face of a consumer: cables and generators may push energy in and read the charge,
 * but nothing can be pulled out, so the block never acts as a source.
 */
public class ReceiveOnlyEnergyView implements IEnergyStorage {

    private final EnergyStorage storage;

    public ReceiveOnlyEnergyView(EnergyStorage storage) {
        this.storage = storage;
    }

    @Override
    public int receiveEnergy(int maxReceive, boolean simulate) {
        return storage.receiveEnergy(maxReceive, simulate);
    }

    @Override
    public int extractEnergy(int maxExtract, boolean simulate) {
        return 0;
    }

    @Override
    public int getEnergyStored() {
        return storage.getEnergyStored();
    }

    @Override
    public int getMaxEnergyStored() {
        return storage.getMaxEnergyStored();
    }

    @Override
    public boolean canExtract() {
        return false;
    }

    @Override
    public boolean canReceive() {
        return storage.canReceive();
    }
}
