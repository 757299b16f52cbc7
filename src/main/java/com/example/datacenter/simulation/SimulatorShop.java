/*
 * Lists the simulator block in the shop catalog under infrastructure at 25000 cents, available
 * from the start of the world, once registerAll is called.
 */
package com.example.datacenter.simulation;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;

import net.minecraft.world.item.ItemStack;

/**
 * Registers the simulator's shop entry.
 */
public final class SimulatorShop {

    /** Price of the simulator in cents (250.00). */
    public static final long SIMULATOR_CENTS = 25000L;

    private SimulatorShop() {
    }

    public static void registerAll() {
        // The stack is built by a supplier, so ModBlocks.SIMULATOR is read only when the catalog
        // asks for the item, not at registration.
        ShopCatalog.register(new ShopEntry(
                ShopCategory.INFRASTRUCTURE,
                () -> new ItemStack(ModBlocks.SIMULATOR.get()),
                SIMULATOR_CENTS,
                MiningEra.FROM_WORLD_START));
    }
}
