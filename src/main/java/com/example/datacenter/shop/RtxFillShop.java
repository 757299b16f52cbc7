package com.example.datacenter.shop;

import com.example.datacenter.catalog.PartCatalog;

import java.util.List;

/**
 * Registers the {@code rtx01} run from
 * {@code /datacenter_data/catalog/parts.json} and a used-market twin for
 * each entry that run added.
 */
public final class RtxFillShop {

    private RtxFillShop() {
    }

    /** Registers the rtx01 catalog run plus a used twin of each of its entries. */
    public static void registerAll() {
        // Entries from this index on are the ones the run adds.
        int before = ShopCatalog.entries().size();
        PartCatalog.registerShopRun("/datacenter_data/catalog/parts.json", "rtx01");
        // Iterate a snapshot of only the run's additions: registering mutates
        // the catalog the sublist views.
        List<ShopEntry> added = List.copyOf(ShopCatalog.entries().subList(before, ShopCatalog.entries().size()));
        // Twins are registered only after the whole run, one per run entry, in the run's order.
        for (ShopEntry run : added) {
            ShopCatalog.register(UsedMarket.usedTwin(run));
        }
    }
}
