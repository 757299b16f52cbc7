package com.example.datacenter.shop;

import java.util.List;
import java.util.Locale;

/**
 * The shop sidebar's groups, in sidebar order. Each holds the category tabs shown under it;
 * the first is the tab a group opens on.
 */
public enum ShopGroup {
    PROCESSORS(ShopCategory.CPU_AMD, ShopCategory.CPU_INTEL, ShopCategory.CPU_SERVER,
            ShopCategory.GPU_NVIDIA, ShopCategory.GPU_AMD, ShopCategory.GPU_DATACENTER),
    COMPONENTS(ShopCategory.MAINBOARD, ShopCategory.RAM, ShopCategory.STORAGE, ShopCategory.PSU,
            ShopCategory.FAN),
    MINING(ShopCategory.GPU_MINING, ShopCategory.MAINBOARD_MINING, ShopCategory.ASIC, ShopCategory.FPGA),
    SERVERS(ShopCategory.PREBUILT, ShopCategory.USED),
    // Infrastructure comes last: where its facility tabs replace the category tabs, the tabs
    // before it are still reached by opening the group.
    FACILITY(ShopCategory.SOLAR, ShopCategory.TRANSPORT, ShopCategory.INFRASTRUCTURE);

    private final List<ShopCategory> categories;

    ShopGroup(ShopCategory... categories) {
        this.categories = List.of(categories);
    }

    /** The group's tabs in display order; never empty. */
    public List<ShopCategory> categories() {
        return categories;
    }

    /** Sidebar icon, {@code textures/gui/shop/<icon>.png}. */
    public String iconName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Translation key of the sidebar label, {@code shop.group.<name>}. */
    public String getTranslationKey() {
        return "shop.group." + name().toLowerCase(Locale.ROOT);
    }
}
