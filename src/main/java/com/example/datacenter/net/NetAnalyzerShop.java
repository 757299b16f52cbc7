/*
 * Registers a single shop catalog entry offering the Network Analyzer item under the
 * infrastructure category, priced at 2500 cents and available from world start.
 */
package com.example.datacenter.net;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;

import net.minecraft.world.item.ItemStack;

/**
 * The Network Analyzer as a shop offer: infrastructure, available from world
 * start.
 */
public final class NetAnalyzerShop {

    /** 25.00, in cents. */
    public static final long ANALYZER_CENTS = 2500L;

    private NetAnalyzerShop() {
    }

    public static void registerAll() {
        // The stack is built inside a supplier, so ModItems.NETWORK_ANALYZER.get() runs only when
        // the lambda is called, not during registration.
        ShopCatalog.register(new ShopEntry(ShopCategory.INFRASTRUCTURE,
                () -> new ItemStack(ModItems.NETWORK_ANALYZER.get()),
                ANALYZER_CENTS, MiningEra.FROM_WORLD_START));
    }
}
