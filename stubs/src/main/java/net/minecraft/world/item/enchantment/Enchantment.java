// Stand-in for Minecraft's Enchantment: a described enchantment with its items, levels, anvil cost and exclusive set.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, EnchantmentDefinition definition, HolderSet<Enchantment> exclusiveSet) {
    public int getMinLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return definition.maxLevel();
    }

    public int getAnvilCost() {
        return definition.anvilCost();
    }

    /** Two different enchantments go together unless either lists the other as exclusive. */
    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
        return !first.equals(second) && !first.value().exclusiveSet().contains(second)
                && !second.value().exclusiveSet().contains(first);
    }

    public boolean isSupportedItem(ItemStack stack) {
        return definition.supportedItems().contains(stack.getItemHolder());
    }

    public boolean canEnchant(ItemStack stack) {
        return isSupportedItem(stack);
    }

    /** The name with its level, e.g. "Sharpness III"; a single-level enchantment shows no level. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        Component name = enchantment.value().description();
        if (level == 1 && enchantment.value().getMaxLevel() == 1) return name;
        return Component.empty().append(name).append(" ").append(Component.translatable("enchantment.level." + level));
    }

    /** Which items take the enchantment, its highest level and its anvil cost per level. */
    public record EnchantmentDefinition(HolderSet<Item> supportedItems, int maxLevel, int anvilCost) {
    }
}
