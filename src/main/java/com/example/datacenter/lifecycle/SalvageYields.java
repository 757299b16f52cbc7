/*
 * Turns one rack part into a list of recycled material stacks. yieldsFor checks the part with
 * isSalvageable and reads its price band from the shop catalog. It then picks the row of counts
 * for the part's type, indexes that row by the band, may add one extra gold nugget from the passed
 * RandomSource, and merges the stacks so each material appears once. The class keeps no state of
 * its own.
 */
package com.example.datacenter.lifecycle;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.FanSpec;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.ProcessorKind;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.component.PsuSpec;
import com.example.datacenter.component.RamSpec;
import com.example.datacenter.component.StorageSpec;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Salvage table: the recyclable materials (gold/copper/iron/redstone/quartz) recovered from a
 * rack component. Quantity scales with the part's market-price band, read from the shop catalog,
 * giving a deterministic per-part base plus a small luck roll so individual pulls vary.
 */
public final class SalvageYields {
    private SalvageYields() {
    }

    /** True if this item is a rack component (processor, RAM, PSU, fan, storage or mainboard). */
    public static boolean isSalvageable(ItemStack stack) {
        // An empty stack is rejected before any spec lookup.
        if (stack.isEmpty()) return false;
        Object s = PartPacks.spec(stack);
        return s instanceof ProcessorSpec || s instanceof RamSpec || s instanceof PsuSpec
                || s instanceof FanSpec || s instanceof StorageSpec || s instanceof MainboardSpec;
    }

    /** 0 cheap .. 3 costly, from the item's catalog price. */
    public static int priceBand(ItemStack stack) {
        Optional<ShopEntry> entry = ShopCatalog.findEntryFor(stack);
        // An item with no catalog entry counts as price 0, so it falls in band 0. For example,
        // 60_000 cents fails the first check, passes the second, and gives band 2.
        long c = entry.map(ShopEntry::priceUsdCents).orElse(0L);
        if (c >= 150_000) return 3; // $1500+
        if (c >= 50_000) return 2;  // $500+
        if (c >= 10_000) return 1;  // $100+
        return 0;
    }

    /** The deterministic-plus-luck yield of pulling one salvageable part. */
    public static List<ItemStack> yieldsFor(ItemStack stack, RandomSource rng) {
        List<ItemStack> out = new ArrayList<>();
        if (!isSalvageable(stack)) return out;
        // The band is 0..3 and indexes every four-element table below. For example, a band-2 GPU
        // gives 4 gold nuggets, 3 copper, 2 redstone and 1 quartz.
        int b = priceBand(stack);
        Object s = PartPacks.spec(stack);

        // Only one branch runs. isSalvageable has already guaranteed that the spec is one of these
        // six types.
        if (s instanceof ProcessorSpec proc) {
            if (proc.getKind() == ProcessorKind.GPU) {
                add(out, Items.GOLD_NUGGET, new int[] {1, 2, 4, 6}[b]);
                add(out, Items.COPPER_INGOT, new int[] {1, 2, 3, 4}[b]);
                add(out, Items.REDSTONE, new int[] {0, 1, 2, 3}[b]);
                add(out, Items.QUARTZ, new int[] {0, 0, 1, 2}[b]);
            } else {
                add(out, Items.GOLD_NUGGET, new int[] {1, 2, 3, 4}[b]);
                // Non-GPU processors give one copper whatever their band.
                add(out, Items.COPPER_INGOT, 1);
                add(out, Items.REDSTONE, new int[] {0, 0, 1, 2}[b]);
            }
        } else if (s instanceof RamSpec) {
            add(out, Items.GOLD_NUGGET, new int[] {1, 1, 2, 2}[b]);
            add(out, Items.COPPER_INGOT, 1);
        } else if (s instanceof PsuSpec) {
            add(out, Items.COPPER_INGOT, new int[] {2, 3, 4, 5}[b]);
            add(out, Items.IRON_INGOT, new int[] {1, 1, 2, 2}[b]);
        } else if (s instanceof FanSpec) {
            add(out, Items.IRON_NUGGET, 3);
            add(out, Items.COPPER_INGOT, 1);
        } else if (s instanceof StorageSpec st) {
            if (st.isSolidState()) {
                add(out, Items.GOLD_NUGGET, 1);
                add(out, Items.REDSTONE, new int[] {1, 1, 2, 2}[b]);
                add(out, Items.QUARTZ, 1);
            } else { // spinning disk: mostly iron
                add(out, Items.IRON_INGOT, 2);
                add(out, Items.GOLD_NUGGET, 1);
            }
        } else if (s instanceof MainboardSpec) {
            add(out, Items.COPPER_INGOT, new int[] {2, 2, 3, 4}[b]);
            add(out, Items.GOLD_NUGGET, new int[] {1, 2, 2, 3}[b]);
            add(out, Items.REDSTONE, 1);
        }

        // Small luck bonus so individual pulls vary around the deterministic base.
        if (rng.nextInt(4) == 0) add(out, Items.GOLD_NUGGET, 1);
        // Merging folds the luck nugget into any gold entry already present, so 4 nuggets plus 1
        // become a single stack of 5.
        return merge(out);
    }

    private static void add(List<ItemStack> out, Item item, int count) {
        // A zero entry in a band table adds nothing, so no empty stacks reach the result.
        if (count > 0) out.add(new ItemStack(item, count));
    }

    /**
     * Combines stacks of the same item and components, keeping first-seen order. A linear scan
     * over the few entries is enough here.
     */
    private static List<ItemStack> merge(List<ItemStack> in) {
        List<ItemStack> merged = new ArrayList<>();
        for (ItemStack s : in) {
            boolean joined = false;
            for (ItemStack m : merged) {
                if (ItemStack.isSameItemSameComponents(m, s)) {
                    m.grow(s.getCount());
                    joined = true;
                    break;
                }
            }
            // The first stack of each kind is copied, so the grow calls on later matches change
            // only the merged list and never the input stacks.
            if (!joined) merged.add(s.copy());
        }
        return merged;
    }
}
