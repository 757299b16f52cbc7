package com.example.datacenter.shop;

import java.util.Locale;

/**
 * The shop's categories, one tab each. Constant names are the strings the catalogue files and
 * the {@code shop.craftedCategories} setting use. Vendor categories sell other mods' goods: they
 * show only when those mods are installed, and get no scarcity, no trade-in and no part role.
 */
public enum ShopCategory {
    CPU_AMD,
    CPU_INTEL,
    CPU_SERVER,
    GPU_NVIDIA,
    GPU_AMD,
    GPU_DATACENTER,
    GPU_MINING,
    FPGA,
    ASIC,
    RAM,
    STORAGE,
    PSU,
    FAN,
    MAINBOARD,
    MAINBOARD_MINING,
    INFRASTRUCTURE,
    PREBUILT,
    USED,
    /** Solar Flux panels. */
    SOLAR(true),
    /** Mekanism cables, pipes, tubes, transporters and conductors. */
    TRANSPORT(true);

    private final boolean vendor;

    ShopCategory() {
        this(false);
    }

    ShopCategory(boolean vendor) {
        this.vendor = vendor;
    }

    /** Whether the category sells another mod's goods. */
    public boolean isVendor() {
        return vendor;
    }

    /** Translation key of the category's tab, {@code shop.tab.<name>}. */
    public String getTabKey() {
        return "shop.tab." + name().toLowerCase(Locale.ROOT);
    }
}
