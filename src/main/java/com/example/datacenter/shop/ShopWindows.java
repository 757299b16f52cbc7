package com.example.datacenter.shop;

import com.example.datacenter.mining.MiningEra;

import java.time.LocalDate;
import java.util.EnumSet;
import java.util.Set;

/**
 * Sale windows beyond a line's release date. Both checks depend only on the line and the date,
 * so client and server agree and the screen may ask every frame.
 */
public final class ShopWindows {

    /** Hardware that only mines: it waits for mining to start, even when listed from world start. */
    public static final Set<ShopCategory> MINING_ONLY = EnumSet.of(
            ShopCategory.GPU_MINING, ShopCategory.MAINBOARD_MINING, ShopCategory.ASIC, ShopCategory.FPGA);

    private ShopWindows() {
    }

    /** Whether a released line is still held back on this date. */
    public static boolean notYet(ShopEntry entry, LocalDate today) {
        return MINING_ONLY.contains(entry.category()) && !MiningEra.miningStartedOn(today);
    }

    /** Whether a line is no longer sold: a retired line keeps its place but sells nothing. */
    public static boolean discontinued(ShopEntry entry, LocalDate today) {
        return ShopCatalog.retired(entry);
    }
}
