package com.example.datacenter.machine;

/**
 * L'output di uno step di produzione, consegnato tramite {@link MachineProfile#deliver}.
 */
public record MachineYield(long output, long datacenterOutput) {

    /**
     * Step senza output.
     */
    public static final MachineYield NONE = new MachineYield(0L, 0L);
}
