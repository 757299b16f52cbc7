package com.example.datacenter.component;

/**
 * Interface shared by all CPU and GPU item types.
 */
public interface ProcessorSpec {
    /** RandomX hashes per compute unit on a CPU. */
    double RANDOMX_HASHES_PER_COMPUTE_CPU = 0.125;
    /** RandomX hashes per compute unit on a GPU. */
    double RANDOMX_HASHES_PER_COMPUTE_GPU = 0.005;
    /** Scrypt hashes per compute unit on a GPU. */
    double SCRYPT_HASHES_PER_COMPUTE_GPU = 0.125;
    /** Scrypt hashes per compute unit on a CPU. */
    double SCRYPT_HASHES_PER_COMPUTE_CPU = 0.005;
    /** Equihash solutions per Ethash hash. */
    double EQUIHASH_SOLUTIONS_PER_ETHASH_HASH = 1.4999925000374999e-05;
    /** KawPoW hashes per Ethash hash. */
    double KAWPOW_PER_ETHASH_HASH = 0.5;
    /** Autolykos hashes per Ethash hash. */
    double AUTOLYKOS_PER_ETHASH_HASH = 1.8;

    ProcessorKind getKind();

    long getComputePerTick();

    int getPowerDrawPerTick();

    long getHashesPerSecond();

    long getEthashHashesPerSecond();

    long getKHeavyHashHashesPerSecond();

    Socket getSocket();

    float getStabilityBonus();

    float getMemoryBandwidthMultiplier();

    default boolean isGeneralPurpose() {
        return true;
    }

    /**
     * Whether this processor is a datacenter part rather than a consumer
     * part, i.e. whether it has a stability bonus.
     */
    default boolean isDatacenterGrade() {
        return getStabilityBonus() > 0;
    }

    /**
     * RandomX hashes/sec, estimated from the compute rate at the CPU or
     * GPU ratio.
     */
    default long getRandomXHashesPerSecond() {
        double perComputeUnit = getKind() == ProcessorKind.CPU
                ? RANDOMX_HASHES_PER_COMPUTE_CPU
                : RANDOMX_HASHES_PER_COMPUTE_GPU;
        return Math.round(getComputePerTick() * perComputeUnit);
    }

    /**
     * Equihash solutions/sec. Estimated from the Ethash
     * rate at the fixed {@link #EQUIHASH_SOLUTIONS_PER_ETHASH_HASH} ratio.
     */
    default long getEquihashSolutionsPerSecond() {
        if (getEthashHashesPerSecond() <= 0) {
            return 0L;
        }
        return Math.round(getEthashHashesPerSecond() * EQUIHASH_SOLUTIONS_PER_ETHASH_HASH);
    }

    /**
     * KawPoW (Ravencoin) hashes/sec at the fixed {@link #KAWPOW_PER_ETHASH_HASH}
     * ratio to the Ethash rate; zero without one.
     */
    default long getKawPowHashesPerSecond() {
        if (getEthashHashesPerSecond() <= 0) {
            return 0L;
        }
        return Math.round(getEthashHashesPerSecond() * KAWPOW_PER_ETHASH_HASH);
    }

    /**
     * Autolykos v2 (Ergo) hashes/sec at the fixed {@link #AUTOLYKOS_PER_ETHASH_HASH}
     * ratio to the Ethash rate; zero without one.
     */
    default long getAutolykosHashesPerSecond() {
        if (getEthashHashesPerSecond() <= 0) {
            return 0L;
        }
        return Math.round(getEthashHashesPerSecond() * AUTOLYKOS_PER_ETHASH_HASH);
    }

    /**
     * Scrypt hashes/sec, estimated from the compute rate at the GPU or
     * CPU ratio.
     */
    default long getScryptHashesPerSecond() {
        double perComputeUnit = getKind() == ProcessorKind.GPU
                ? SCRYPT_HASHES_PER_COMPUTE_GPU
                : SCRYPT_HASHES_PER_COMPUTE_CPU;
        return Math.round(getComputePerTick() * perComputeUnit);
    }
}
