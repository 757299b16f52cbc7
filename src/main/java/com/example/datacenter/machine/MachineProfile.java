package com.example.datacenter.machine;

import com.example.datacenter.power.BuswayMachine;
import com.example.datacenter.rack.MachineSoundSource;

/**
 * I dati dichiarativi di una macchina: identità, bay, famiglia del bus, suono, nome, e la
 * consegna dell'output.
 */
public interface MachineProfile {

    // ===== identità =====
    String id();
    /** Quanti vani la macchina ha: 0 per la miniera prebuilt. */
    int bayCount();
    /** Frazione della domanda di potenza quando nessuno a valle vuole l'output
     *  (vedi {@link #demandThrottle}); 1.0 = nessuna riduzione. */
    float idleDemandFraction();
    BuswayMachine.Family busFamily();
    MachineSoundSource.Kind soundKind();
    String nameKey();   // chiave lang del nome macchina

    // ===== capacità profilo-specifica =====
    /** Il GATE a valle: qualcuno a valle vuole l'output di questa macchina? */
    boolean downstreamWantsOutput(MachineBlockEntity be);

    /** Consegna l'output di uno step di produzione. */
    void deliver(MachineBlockEntity be, MachineYield y);

    /**
     * Moltiplicatore della domanda: 1.0 se qualcuno a valle vuole l'output,
     * altrimenti {@link #idleDemandFraction()}.
     */
    default float demandThrottle(MachineBlockEntity be) {
        // For example, with an idle fraction of 0.25 and nothing downstream, demand is a quarter
        // of the full value.
        return downstreamWantsOutput(be) ? 1.0F : idleDemandFraction();
    }
}
