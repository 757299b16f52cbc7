/*
 * Adds one shop entry for the mining dashboard block to the infrastructure category, priced at
 * MINING_DASHBOARD_CENTS and available from the start of the world.
 */
package com.example.datacenter.mining.dashboard;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;

import net.minecraft.world.item.ItemStack;

/**
 * Registra el dashboard de minado en la tienda, disponible desde el inicio del mundo.
 */
public final class MiningDashboardShop {
    /**
     * Price in cents, so 20000 is 200.00 in the shop's currency.
     */
    public static final long MINING_DASHBOARD_CENTS = 20000L;

    private MiningDashboardShop() {}

    public static void registerAll() {
        // The supplier creates a new ItemStack each time it is called, so no stack instance is
        // shared between purchases.
        ShopCatalog.register(new ShopEntry(
                ShopCategory.INFRASTRUCTURE,
                () -> new ItemStack(ModBlocks.MINING_DASHBOARD.get()),
                MINING_DASHBOARD_CENTS,
                MiningEra.FROM_WORLD_START));
    }
}
