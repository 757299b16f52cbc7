package com.example.datacenter.component;

/**
 * Contract for a mainboard part: its slot geometry (PSU, CPU, GPU, RAM, storage, fan),
 * socket and supported RAM generations. GPU slots above the native count are fed by
 * riser kits.
 */
public interface MainboardSpec {

    /** GPU slots opened by one installed riser kit. */
    int GPU_SLOTS_PER_RISER_KIT = 6;

    /** PSU slots on the board. */
    int getPsuSlots();

    /** CPU slots on the board. */
    int getCpuSlots();

    /** GPU slots on the board, including riser-fed ones. */
    int getGpuSlots();

    /** RAM slots on the board. */
    int getRamSlots();

    /** Storage slots on the board. */
    int getStorageSlots();

    /** Fan slots on the board. */
    int getFanSlots();

    /** GPU slots open on a bare mainboard, before any riser kit installs. */
    int getNativeGpuSlots();

    /** Riser kits needed for the riser-fed GPU slots (0 when all are native). */
    default int getRiserKitSlots() {
        // Ceiling division. For example, 13 riser-fed slots at 6 per kit need 3 kits, and 0
        // riser-fed slots need 0.
        int riserFed = getGpuSlots() - getNativeGpuSlots();
        return (riserFed + GPU_SLOTS_PER_RISER_KIT - 1) / GPU_SLOTS_PER_RISER_KIT;
    }

    /** GPU slots open with this many riser kits installed, capped at the board's GPU slots. */
    default int gpuSlotsWithRisers(int kitsInstalled) {
        // For example, with 2 native slots, 8 total and 2 kits, this is min(8, 2 + 12), which is
        // 8.
        return Math.min(getGpuSlots(), getNativeGpuSlots() + kitsInstalled * GPU_SLOTS_PER_RISER_KIT);
    }

    /** Socket required by this board. */
    Socket getSocket();

    /** Whether this board accepts one RAM generation. */
    boolean supportsRam(RamGeneration generation);

    /** RAM generations this board accepts. */
    RamGeneration[] getRamGenerations();
}
