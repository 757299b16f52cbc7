package com.example.datacenter.mining;

import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.machine.MachineProfile;
import com.example.datacenter.machine.MachineYield;
import com.example.datacenter.power.BuswayMachine;
import com.example.datacenter.rack.MachineSoundSource;

/** Mining rig: 5 bays, full power demand even when idle. */
public final class MiningRigProfile implements MachineProfile {
    public static final MiningRigProfile INSTANCE = new MiningRigProfile();

    private MiningRigProfile() {}

    @Override public String id() { return "mining_rig"; }

    /**
     * Kept equal to the 5 card bays the menu builds.
     */
    @Override public int bayCount() { return MiningRigBlockEntity.BAY_COUNT; }

    // The rig draws its full demand whether or not it is doing useful work.
    @Override public float idleDemandFraction() { return 1.0f; }

    @Override public BuswayMachine.Family busFamily() {
        return BuswayMachine.Family.RACK;
    }
    @Override public MachineSoundSource.Kind soundKind() {
        return MachineSoundSource.Kind.RACK;
    }

    @Override
    public String nameKey() {
        return "block.datacenter.mining_rig";
    }

    @Override
    public boolean downstreamWantsOutput(MachineBlockEntity entity) {
        // Always true, so output is never held back for lack of a taker.
        return true;
    }

    @Override
    public void deliver(MachineBlockEntity entity, MachineYield yield) {
        // Nothing to deliver: the rig keeps no buffered output.
    }
}
