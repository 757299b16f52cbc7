/*
 * Record carrying one data-pack processor's figures, with each ProcessorSpec getter returning its
 * matching component unchanged. It does not override the interface defaults, so isGeneralPurpose
 * stays true, and the RandomX, Scrypt, Equihash, KawPoW and Autolykos rates are derived from the
 * compute and ethash components.
 */
package com.example.datacenter.component;

/**
 * Data-pack-driven {@link ProcessorSpec}: per-pack tuning over a part of
 * {@link ProcessorKind#CPU} or {@link ProcessorKind#GPU}. Pack processors
 * are always general-purpose — never ASIC-only.
 */
public record ProcessorData(ProcessorKind kind, long compute, int power,
        long sha256, long ethash, long kheavyhash,
        Socket socket, float stability, float memBandwidth) implements ProcessorSpec {

    @Override
    public ProcessorKind getKind() {
        return kind;
    }

    @Override
    public long getComputePerTick() {
        return compute;
    }

    @Override
    public int getPowerDrawPerTick() {
        return power;
    }

    /**
     * The sha256 component backs the generic hashes-per-second getter, which the shared tooltip
     * shows on the plain hashrate line.
     */
    @Override
    public long getHashesPerSecond() {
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
        return socket;
    }

    @Override
    public float getStabilityBonus() {
        return stability;
    }

    @Override
    public float getMemoryBandwidthMultiplier() {
        return memBandwidth;
    }
}
