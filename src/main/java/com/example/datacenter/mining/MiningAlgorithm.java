package com.example.datacenter.mining;

/**
 * The proof-of-work (and proof-of-space) families a miner can run. Ordinals go over the network
 * and double as menu button ids, so the order is fixed.
 */
public enum MiningAlgorithm {
    SHA256("SHA-256 (Bitcoin)"),
    ETHASH("Ethash (Ethereum)"),
    KHEAVYHASH("kHeavyHash (Kaspa)"),
    RANDOMX("RandomX (Monero)"),
    SCRYPT("Scrypt (Litecoin)"),
    EQUIHASH("Equihash (Zcash)"),
    KAWPOW("KawPow (Ravencoin)"),
    AUTOLYKOS("Autolykos (Ergo)"),
    CHIA("Proof of Space (Chia)");

    private final String label;

    MiningAlgorithm(String label) {
        this.label = label;
    }

    /** Display text; the part in parentheses names the coin the algorithm is known for. */
    public String getLabel() {
        return label;
    }
}
