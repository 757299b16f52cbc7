package com.example.datacenter.synthesizer;

/** The synthesizer models: how many independent jobs (target, progress, output slot) each runs. */
public enum SynthesizerTier {
    BASIC(2),
    ADVANCED(3);

    private final int jobSlots;

    SynthesizerTier(int jobSlots) {
        this.jobSlots = jobSlots;
    }

    public int getJobSlots() {
        return jobSlots;
    }
}
