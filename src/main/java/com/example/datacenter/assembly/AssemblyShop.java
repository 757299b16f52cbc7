/*
 * Registers one shop entry for each of the four Assembly Line blocks, all in the INFRASTRUCTURE
 * category and unlocked from world start. Prices are held in cents, so CONTROLLER_CENTS = 250,000
 * is $2,500.
 */
package com.example.datacenter.assembly;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;

import net.minecraft.world.item.ItemStack;

/** Sells the four Assembly Line blocks, available from world start. */
public final class AssemblyShop {

    /**
     * Static only; there is no instance.
     */
    private AssemblyShop() {}

    /** $2500. */
    public static final long CONTROLLER_CENTS = 250_000L;
    /** $20. */
    public static final long CONVEYOR_CENTS = 2_000L;
    /** $400. */
    public static final long ROBOT_ARM_CENTS = 40_000L;
    /** $100. */
    public static final long OUTPUT_CENTS = 10_000L;

    public static void registerAll() {
        // Each entry receives a supplier, so its ItemStack is built when the supplier is called
        // rather than when registerAll runs.
        ShopCatalog.register(new ShopEntry(ShopCategory.INFRASTRUCTURE,
                () -> new ItemStack(ModBlocks.ASSEMBLY_CONTROLLER_ITEM.get()), CONTROLLER_CENTS, MiningEra.FROM_WORLD_START));
        ShopCatalog.register(new ShopEntry(ShopCategory.INFRASTRUCTURE,
                () -> new ItemStack(ModBlocks.ASSEMBLY_CONVEYOR_ITEM.get()), CONVEYOR_CENTS, MiningEra.FROM_WORLD_START));
        ShopCatalog.register(new ShopEntry(ShopCategory.INFRASTRUCTURE,
                () -> new ItemStack(ModBlocks.ASSEMBLY_ROBOT_ARM_ITEM.get()), ROBOT_ARM_CENTS, MiningEra.FROM_WORLD_START));
        ShopCatalog.register(new ShopEntry(ShopCategory.INFRASTRUCTURE,
                () -> new ItemStack(ModBlocks.ASSEMBLY_OUTPUT_ITEM.get()), OUTPUT_CENTS, MiningEra.FROM_WORLD_START));
    }
}
