package com.example.datacenter.server;

/**
 * Slot numbers inside a server item's container. Slot 0 holds the mainboard; the part families
 * follow in a fixed order. These numbers are saved in every server item, so they never change.
 *
 * <pre>
 *   0        mainboard
 *   1 - 4    PSU      (4)
 *   5 - 6    CPU      (2)
 *   7 - 26   GPU      (20)
 *  27 - 50   RAM      (24)
 *  51 - 62   storage  (12)
 *  63 - 66   fan      (4)
 *  67 - 70   riser kit (4)
 * </pre>
 */
public final class ServerLayout {

    public static final int MAINBOARD = 0;
    public static final int PSU_START = 1;
    public static final int CPU_START = PSU_START + 4;
    public static final int GPU_START = CPU_START + 2;
    public static final int RAM_START = GPU_START + 20;
    public static final int STORAGE_START = RAM_START + 24;
    public static final int FAN_START = STORAGE_START + 12;
    public static final int RISER_START = FAN_START + 4;
    /** Container size of a server item. */
    public static final int SIZE = RISER_START + 4;

    private ServerLayout() {
    }

    /** Container slot of PSU {@code i} (0-3). */
    public static int psuSlot(int i) {
        return PSU_START + i;
    }

    /** Container slot of CPU {@code i} (0-1). */
    public static int cpuSlot(int i) {
        return CPU_START + i;
    }

    /** Container slot of GPU {@code i} (0-19). */
    public static int gpuSlot(int i) {
        return GPU_START + i;
    }

    /** Container slot of RAM module {@code i} (0-23). */
    public static int ramSlot(int i) {
        return RAM_START + i;
    }

    /** Container slot of drive {@code i} (0-11). */
    public static int storageSlot(int i) {
        return STORAGE_START + i;
    }

    /** Container slot of fan {@code i} (0-3). */
    public static int fanSlot(int i) {
        return FAN_START + i;
    }

    /** Container slot of riser kit {@code i} (0-3). */
    public static int riserSlot(int i) {
        return RISER_START + i;
    }
}
