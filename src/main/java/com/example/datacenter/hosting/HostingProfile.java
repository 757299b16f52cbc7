/*
 * A stateless singleton that tells the shared machine code how a hosting rack behaves: its bay
 * count comes from the rack block entity, it uses the rack bus family and rack sound, it draws
 * full power at all times, and it accepts output whose yield is then discarded.
 */
package com.example.datacenter.hosting;

import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.machine.MachineProfile;
import com.example.datacenter.machine.MachineYield;
import com.example.datacenter.power.BuswayMachine;
import com.example.datacenter.rack.MachineSoundSource;

/**
 * The machine profile of the hosting rack: five bays, rack bus family and
 * sound, and no item output.
 */
public final class HostingProfile implements MachineProfile {

    public static final HostingProfile INSTANCE = new HostingProfile();

    /**
     * Private so that INSTANCE stays the only profile object.
     */
    private HostingProfile() {
    }

    @Override
    public String id() {
        return "hosting_rack";
    }

    @Override
    public int bayCount() {
        // Reads the same constant the menu uses to lay out its bay slots.
        return HostingRackBlockEntity.BAY_COUNT;
    }

    /** Full draw even when idle. */
    @Override
    public float idleDemandFraction() {
        return 1.0f;
    }

    @Override
    public BuswayMachine.Family busFamily() {
        return BuswayMachine.Family.RACK;
    }

    @Override
    public MachineSoundSource.Kind soundKind() {
        return MachineSoundSource.Kind.RACK;
    }

    @Override
    public String nameKey() {
        return "block.datacenter.hosting_rack";
    }

    @Override
    public boolean downstreamWantsOutput(MachineBlockEntity machine) {
        // Answers true for any machine without inspecting it.
        return true;
    }

    /** Delivers no items. */
    @Override
    public void deliver(MachineBlockEntity machine, MachineYield yield) {
    }
}
