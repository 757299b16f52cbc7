package com.example.datacenter.synthesizer;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * What the synthesizer can make and the bytes one item costs. Common earth is cheap, metals and gems
 * dear. The table is the same on both sides and iterates in a fixed order (the picker lists it as
 * is).
 */
public final class SynthesizerRecipes {

    private static final long K = 1_000L;
    private static final long M = 1_000_000L;

    /** Built on first use, after the item registry exists. */
    private static Map<Item, Long> table;

    private SynthesizerRecipes() {
    }

    private static Map<Item, Long> table() {
        Map<Item, Long> t = table;
        if (t == null) {
            t = new LinkedHashMap<>();
            t.put(Items.DIRT, 50 * K);
            t.put(Items.SAND, 50 * K);
            t.put(Items.GRAVEL, 50 * K);
            t.put(Items.COBBLESTONE, 50 * K);
            t.put(Items.STONE, 80 * K);
            t.put(Items.CLAY_BALL, 100 * K);
            t.put(Items.OAK_LOG, 150 * K);
            t.put(Items.GLASS, 150 * K);
            t.put(Items.COAL, 300 * K);
            t.put(Items.COPPER_INGOT, 400 * K);
            t.put(Items.REDSTONE, 500 * K);
            t.put(Items.IRON_INGOT, 1 * M);
            t.put(Items.LAPIS_LAZULI, 1 * M);
            t.put(Items.QUARTZ, 1 * M);
            t.put(Items.GOLD_INGOT, 2 * M);
            t.put(Items.AMETHYST_SHARD, 2 * M);
            t.put(Items.OBSIDIAN, 3 * M);
            t.put(Items.EMERALD, 8 * M);
            t.put(Items.DIAMOND, 20 * M);
            t.put(Items.NETHERITE_SCRAP, 80 * M);
            table = t = Collections.unmodifiableMap(t);
        }
        return t;
    }

    /** Whether {@code item} can be made; air never can. */
    public static boolean isSynthesizable(Item item) {
        return item != null && item != Items.AIR && table().containsKey(item);
    }

    /** Bytes one {@code item} costs, 0 when it cannot be made. */
    public static long costOf(Item item) {
        Long cost = item == null ? null : table().get(item);
        return cost == null ? 0L : cost;
    }

    /** Every recipe, cheapest group first, in a fixed order. */
    public static Collection<Map.Entry<Item, Long>> all() {
        return table().entrySet();
    }
}
