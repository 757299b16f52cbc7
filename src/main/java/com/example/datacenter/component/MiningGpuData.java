/*
 * A record holding a mining GPU's compute, power and three hash rates, answering the ProcessorSpec
 * getters from its components. The processor kind is always GPU, and isGeneralPurpose comes from
 * MiningGpuSpec as false.
 */
package com.example.datacenter.component;

// Record-backed implementation of the MiningGpuSpec contract.
public record MiningGpuData(
        long compute,
        int power,
        long sha256,
        long ethash,
        long kheavyhash) implements MiningGpuSpec {

    @Override
    public ProcessorKind getKind() {
        return ProcessorKind.GPU;
    }

    @Override
    public long getComputePerTick() {
        return compute;
    }

    @Override
    public int getPowerDrawPerTick() {
        return power;
    }

    @Override
    public long getHashesPerSecond() {
        // The sha256 component is the value returned as the plain hashes-per-second rate.
        return sha256;
    }

    @Override
    public long getEthashHashesPerSecond() {
        return ethash;
    }

    @Override
    public long getKHeavyHashHashesPerSecond() {
        return kheavyhash;
    }

    @Override
    public Socket getSocket() {
        // A mining GPU has no socket, so this always returns null.
        return null;
    }

    @Override
    public float getStabilityBonus() {
        // Fixed neutral values: no stability bonus and a bandwidth multiplier of 1.0.
        return 0.0F;
    }

    @Override
    public float getMemoryBandwidthMultiplier() {
        return 1.0F;
    }
}
