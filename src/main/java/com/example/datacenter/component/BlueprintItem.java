package com.example.datacenter.component;

import com.example.datacenter.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Blueprint: the licence the shop sells instead of a part whose category is made, not bought
 * ({@code shop.craftedCategories}). It names its product and carries the product's item id under
 * {@code product} in its custom data, for the mod that builds the part. It has no shop line of
 * its own, so the shop never buys it back.
 */
public class BlueprintItem extends Item {

    public BlueprintItem(Item.Properties properties) {
        super(properties);
    }

    /** A blueprint for {@code product}. */
    public static ItemStack forProduct(Item product) {
        ItemStack stack = new ItemStack(ModItems.BLUEPRINT.get());
        CompoundTag tag = new CompoundTag();
        tag.putString("product", BuiltInRegistries.ITEM.getKey(product).toString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.ITEM_NAME, Component.translatableWithFallback(
                "item.datacenter.blueprint.of", "Blueprint: %s", product.getDescription()));
        return stack;
    }
}
