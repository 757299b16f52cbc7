package com.example.datacenter.enchant;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * The rules of the enchant downloader: what an item can take, what it already has, and what a level
 * costs in network bytes. Runs on both sides (the screen lists and prices with the client registry).
 */
public final class EnchantDownloads {

    /** Bytes per cost unit; a unit is level² × the enchantment's anvil cost. */
    private static final long BYTES_PER_UNIT = 250_000L;
    /** Every enchantment already on the item makes the next one this much dearer. */
    private static final double PER_EXISTING_ENCHANTMENT = 0.25;
    /** Enchantability at which the price is halved. */
    private static final double ENCHANTABILITY_HALF = 20.0;

    private EnchantDownloads() {
    }

    /**
     * Every enchantment the item could take at some level, sorted by id (a stable order on both
     * sides). A book takes any enchantment.
     */
    public static List<Holder<Enchantment>> applicableEnchantments(RegistryAccess access, ItemStack stack) {
        List<Holder<Enchantment>> out = new ArrayList<>();
        if (stack.isEmpty() || !acceptsItem(stack)) return out;
        Registry<Enchantment> registry = access.registryOrThrow(Registries.ENCHANTMENT);
        List<Holder.Reference<Enchantment>> all = new ArrayList<>(registry.holders().toList());
        all.sort(Comparator.comparing(h -> h.key().location().toString()));
        for (Holder.Reference<Enchantment> holder : all) {
            if (isBook(stack) || holder.value().canEnchant(stack)) out.add(holder);
        }
        return out;
    }

    /** The level of {@code enchantment} on the item (stored enchantments for books), 0 if none. */
    public static int currentLevel(ItemStack stack, Holder<Enchantment> enchantment) {
        int applied = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
        int stored = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
        return Math.max(applied, stored);
    }

    /**
     * Whether {@code level} of {@code enchantment} can be downloaded onto the item: the item takes
     * it, the level is above what it has and within the enchantment's range, and nothing already on
     * the item conflicts with it.
     */
    public static boolean canDownload(ItemStack stack, Holder<Enchantment> enchantment, int level) {
        if (stack.isEmpty() || !acceptsItem(stack)) return false;
        if (level < 1 || level > enchantment.value().getMaxLevel()) return false;
        if (currentLevel(stack, enchantment) >= level) return false;
        if (!isBook(stack) && !enchantment.value().canEnchant(stack)) return false;
        for (Holder<Enchantment> other : present(stack).keySet()) {
            if (other.equals(enchantment)) continue;
            if (!Enchantment.areCompatible(enchantment, other)) return false;
        }
        return true;
    }

    /**
     * Bytes to raise the item from its current level to {@code level}. Rarer enchantments (higher
     * anvil cost) and higher levels cost more, an item that enchants well costs less, and every
     * enchantment already on the item adds a quarter.
     */
    public static long costBytes(ItemStack stack, Holder<Enchantment> enchantment, int level) {
        int current = Math.min(currentLevel(stack, enchantment), level);
        long anvil = Math.max(1, enchantment.value().getAnvilCost());
        long units = ((long) level * level - (long) current * current) * anvil;
        if (units <= 0) return 0L;
        int others = 0;
        for (Holder<Enchantment> other : present(stack).keySet()) {
            if (!other.equals(enchantment)) others++;
        }
        double enchantability = isBook(stack) ? 1 : Math.max(0, stack.getItem().getEnchantmentValue());
        double factor = (1.0 + PER_EXISTING_ENCHANTMENT * others)
                * ENCHANTABILITY_HALF / (ENCHANTABILITY_HALF + enchantability);
        return Math.max(1L, Math.round(units * BYTES_PER_UNIT * factor));
    }

    /** The slot filter: books, enchanted books and single, damageable items (tools, weapons, armour). */
    public static boolean acceptsItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (isBook(stack)) return true;
        if (!stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty()) return true;
        return stack.getMaxStackSize() == 1 && stack.has(DataComponents.MAX_DAMAGE);
    }

    private static boolean isBook(ItemStack stack) {
        return stack.is(Items.BOOK) || stack.is(Items.ENCHANTED_BOOK);
    }

    /** What is on the item: applied enchantments, or stored ones for an enchanted book. */
    private static ItemEnchantments present(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK)
                ? stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY)
                : stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }
}
