package com.example.datacenter.asic;

import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;

import java.time.LocalDate;

import net.minecraft.world.item.ItemStack;

/**
 * Ethash-tier ASIC shop entries. Each line registers its own ShopEntry with
 * its own release date.
 */
public final class EthashAsicShop {

    private EthashAsicShop() {}

    /** MillHash E3 price and shop release date. */
    public static final long MILLHASH_E3_CENTS = 80_000L;   // $800
    /**
     * Release date passed to the entry alongside the price.
     */
    public static final LocalDate MILLHASH_E3_RELEASE = LocalDate.of(2018, 7, 16);

    /**
     * The supplier builds a fresh ItemStack each time it is called.
     */
    public static void registerAll() {
        // --- MillHash E3. ---
        ShopCatalog.register(new ShopEntry(ShopCategory.ASIC,
                () -> new ItemStack(ModBlocks.MILLHASH_E3.get()),
                MILLHASH_E3_CENTS, MILLHASH_E3_RELEASE));
    }
}
