package com.example.datacenter.rack;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;

import net.minecraft.world.item.ItemStack;

/**
 * The AI Rack's place in the store: one infrastructure entry, available from world start.
 */
public final class AiRackShop {

    /**
     * The price is in cents, so 30,000 is 300.00.
     */
    public static final long AI_RACK_CENTS = 30_000L;

    private AiRackShop() {}

    public static void registerAll() {
        // The supplier makes a fresh stack on each call, so the block is looked up only when a
        // stack is needed.
        ShopCatalog.register(new ShopEntry(ShopCategory.INFRASTRUCTURE,
                () -> new ItemStack(ModBlocks.AI_RACK.get()), AI_RACK_CENTS, MiningEra.FROM_WORLD_START));
    }
}
