// Stand-in for Minecraft's Enchantment: a described enchantment with the items and the levels it supports.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, EnchantmentDefinition definition) {
    public int getMinLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return definition.maxLevel();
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

    /** Which items take the enchantment and its highest level. */
    public record EnchantmentDefinition(HolderSet<Item> supportedItems, int maxLevel) {
    }
}
