/*
 * Registers the depot and the cabinet as infrastructure entries in the shop, each priced in cents
 * and available from the start of the world.
 */
package com.example.datacenter.staff;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;

import net.minecraft.world.item.ItemStack;

/** Sells the workshop's parts storage: the Spare Parts Depot and the Parts Cabinet. */
public final class PartsDepotShop {

    /**
     * Holds only constants and a static method, so it has no instances.
     */
    private PartsDepotShop() {}

    /** $400. */
    public static final long DEPOT_CENTS = 40_000L;
    /** $150. */
    public static final long CABINET_CENTS = 15_000L;

    public static void registerAll() {
        // The supplier calls ModBlocks only when the shop builds a stack, not at registration
        // time.
        ShopCatalog.register(new ShopEntry(ShopCategory.INFRASTRUCTURE,
                () -> new ItemStack(ModBlocks.PARTS_DEPOT.get()), DEPOT_CENTS, MiningEra.FROM_WORLD_START));
        ShopCatalog.register(new ShopEntry(ShopCategory.INFRASTRUCTURE,
                () -> new ItemStack(ModBlocks.PARTS_CABINET.get()), CABINET_CENTS, MiningEra.FROM_WORLD_START));
    }
}
