package com.example.datacenter.power;

import com.example.datacenter.Config;

import net.neoforged.neoforge.energy.EnergyStorage;

/**
 * A pool of energy sized by its block's kind. One class serves the rack, the hosting
 * terminal and the UPS — the difference is the numbers, all of which live in {@link Config}.
 */
public class MachineEnergy extends EnergyStorage {

    /**
     * Argument order is capacity, then receive rate, then extract rate.
     */
    public MachineEnergy(int capacity, int maxReceive, int maxExtract) {
        super(capacity, maxReceive, maxExtract);
    }

    public static MachineEnergy forRack() {
        return new MachineEnergy(
                Config.POWER_RACK_BUFFER_FE.get(),
                Config.POWER_RACK_RECEIVE_FE.get(),
                Config.POWER_RACK_EXTRACT_FE.get());
    }

    public static MachineEnergy forHosting() {
        return new MachineEnergy(
                Config.POWER_HOSTING_BUFFER_FE.get(),
                Config.POWER_HOSTING_RECEIVE_FE.get(),
                Config.POWER_HOSTING_EXTRACT_FE.get());
    }

    public static MachineEnergy forUps() {
        // The UPS charges and discharges at one rate. Config is read when the pool is built, so
        // later changes reach only newly built pools.
        int rate = Config.POWER_UPS_TRANSFER_FE.get();
        return new MachineEnergy(Config.POWER_UPS_CAPACITY_FE.get(), rate, rate);
    }
}
