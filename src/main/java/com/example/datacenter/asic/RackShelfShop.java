/*
 * Registers one infrastructure shop entry that sells the 12-bay shelf block for PRICE_CENTS,
 * available from MiningEra.FROM_WORLD_START.
 */
package com.example.datacenter.asic;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;

import net.minecraft.world.item.ItemStack;

/** Buys the 12-bay Rack Shelf at {@link ModBlocks#ASIC_SHELF_12}, available
 * from world start. */
public final class RackShelfShop {

    private RackShelfShop() {}

    /** $450. */
    public static final long PRICE_CENTS = 45_000L;

    public static void registerAll() {
        // The lambda delays ModBlocks.ASIC_SHELF_12.get() until a stack is needed, and it builds a
        // new ItemStack on every call.
        ShopCatalog.register(new ShopEntry(ShopCategory.INFRASTRUCTURE,
                () -> new ItemStack(ModBlocks.ASIC_SHELF_12.get()),
                PRICE_CENTS, MiningEra.FROM_WORLD_START));
    }
}
