package com.example.datacenter.component;

/**
 * Data-pack-driven {@link RamSpec} with arbitrary tuning and a
 * DDR generation.
 */
public record RamData(float crashChanceReduction, float computeMultiplier,
        RamGeneration generation, int sizeMb) implements RamSpec {

    @Override
    public float getCrashChanceReduction() {
        return crashChanceReduction;
    }

    @Override
    public float getComputeMultiplier() {
        // Mirrors RamItem: the base multiplier plus the generation's bonus.
        return computeMultiplier + generation.computeBonus();
    }

    @Override
    public RamGeneration getGeneration() {
        return generation;
    }

    @Override
    public int getSizeMb() {
        return sizeMb;
    }
}
