package com.example.datacenter.machine;

import com.example.datacenter.power.BuswayMachine;
import com.example.datacenter.rack.MachineSoundSource;

/**
 * Profilo della miniera prebuilt: nessun bay, famiglia ASIC, nessuna riduzione in idle e
 * nessuna consegna di output.
 */
public final class PrebuiltProfile implements MachineProfile {
    public static final PrebuiltProfile INSTANCE = new PrebuiltProfile();

    /**
     * The only instance is INSTANCE.
     */
    private PrebuiltProfile() { /* singleton via INSTANCE */ }

    @Override public String id() { return "prebuilt"; }

    // ===== varianza della logica =====
    @Override public int bayCount() { return 0; }   // case PREBUILT: niente bay
    @Override public float idleDemandFraction() { return 1.0F; }   // nessuna riduzione in idle
    @Override public BuswayMachine.Family busFamily() { return BuswayMachine.Family.ASIC; }
    @Override public MachineSoundSource.Kind soundKind() { return MachineSoundSource.Kind.ASIC; }
    @Override public String nameKey() { return "block.datacenter.asic_miner"; }

    /**
     * Nessun gate: la miniera prebuilt vuole sempre produrre.
     */
    @Override public boolean downstreamWantsOutput(MachineBlockEntity be) {
        // Always true, so demandThrottle is always 1.0, which matches the idle fraction of 1.0
        // anyway.
        return true;
    }

    /**
     * Nothing is delivered, so any yield passed in is dropped.
     */
    @Override public void deliver(MachineBlockEntity be, MachineYield y) {
    }
}
