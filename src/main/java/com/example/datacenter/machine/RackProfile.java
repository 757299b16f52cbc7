package com.example.datacenter.machine;

import com.example.datacenter.endgame.ComputeCensus;
import com.example.datacenter.power.BuswayMachine;
import com.example.datacenter.rack.MachineSoundSource;
import com.example.datacenter.rack.RackBlockEntity;

/**
 * The server rack. Five bays; its power demand grows with how busy its
 * network link is, and its output is reported to the {@link ComputeCensus}.
 */
public final class RackProfile implements MachineProfile {

    public static final RackProfile INSTANCE = new RackProfile();

    /** Number of bays in a rack. */
    public static final int BAY_COUNT = 5;

    /** An idle rack still draws a fifth of its demand. */
    private static final float IDLE_DEMAND_FRACTION = 0.2f;

    private RackProfile() {}

    @Override public String id() { return "rack"; }

    @Override public int bayCount() { return BAY_COUNT; }

    @Override public float idleDemandFraction() { return IDLE_DEMAND_FRACTION; }

    @Override public BuswayMachine.Family busFamily() { return BuswayMachine.Family.RACK; }

    @Override public MachineSoundSource.Kind soundKind() {
        return MachineSoundSource.Kind.RACK;
    }

    @Override public String nameKey() { return "block.datacenter.rack"; }

    /** Wants output only while its network link carries traffic. */
    @Override public boolean downstreamWantsOutput(MachineBlockEntity machine) {
        // Any machine that is not a RackBlockEntity never wants output.
        return machine instanceof RackBlockEntity rack && rack.netUtilisation() > 0;
    }

    /** The idle floor, plus a share that grows with how busy the rack is. */
    @Override public float demandThrottle(MachineBlockEntity machine) {
        if (machine instanceof RackBlockEntity rack) {
            float idle = idleDemandFraction();
            // Clamped to [0, 1] so a reading outside that range can't push demand below the idle
            // floor or above full. Example: idle 0.2, utilisation 0.5 gives 0.2 + 0.8 × 0.5 = 0.6.
            double util = Math.max(0, Math.min(1, rack.netUtilisation()));
            return (float) (idle + (1.0 - idle) * util);
        }
        // Any machine that is not a RackBlockEntity draws only the idle floor.
        return idleDemandFraction();
    }

    /** Records the raw output and reports it to the {@link ComputeCensus}. */
    @Override public void deliver(MachineBlockEntity machine, MachineYield yield) {
        // The raw output is stored before reporting. The census gets both outputs separately.
        machine.setLastOutput(yield.output());
        ComputeCensus.report(machine.getLevel(), machine.getOwner(),
                yield.output(), yield.datacenterOutput());
    }
}
