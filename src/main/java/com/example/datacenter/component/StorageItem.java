/*
 * Gives a storage item a fixed capacity and SSD flag from its constructor and turns them into two
 * tooltip lines. It does this through the public static appendSpecTooltip helper, which takes any
 * StorageSpec, so other spec holders can reuse the same lines.
 */
package com.example.datacenter.component;

import com.example.datacenter.catalog.PartPacks;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A data storage disk (tooltip: capacity + HDD/SSD; a pack's {@link StorageSpec} takes precedence over the item's own values).
 */
public class StorageItem extends Item implements StorageSpec {
    private final long capacityGb;
    private final boolean solidState;

    public StorageItem(Properties properties, long capacityGb, boolean solidState) {
        super(properties);
        this.capacityGb = capacityGb;
        this.solidState = solidState;
    }

    @Override
    public long getCapacityGb() {
        return capacityGb;
    }

    @Override
    public boolean isSolidState() {
        return solidState;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // The pattern match fails for a null or non-storage spec, so those stacks fall back to
        // this item's own constructor values.
        appendSpecTooltip(PartPacks.spec(stack) instanceof StorageSpec storage ? storage : this, tooltip);
    }

    /**
     * The shared tooltip lines for any {@link StorageSpec}: capacity in GRAY, HDD/SSD in DARK_AQUA.
     */
    public static void appendSpecTooltip(StorageSpec spec, List<Component> tooltip) {
        long capacityGb = spec.getCapacityGb();
        boolean solidState = spec.isSolidState();
        // Capacity is passed as the translation argument, so the language file decides how the
        // number and unit appear. The second line picks one of two keys from the SSD flag.
        tooltip.add(Component.translatable("tooltip.datacenter.storage_capacity", capacityGb)
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(solidState ? "tooltip.datacenter.storage_ssd" : "tooltip.datacenter.storage_hdd")
                .withStyle(ChatFormatting.DARK_AQUA));
    }
}
