/*
 * An item with no built-in stats. Each tooltip line comes from PartPacks.spec(stack), and the
 * spec's type picks the matching part class's static tooltip helper. A null or unrecognised spec
 * gets a red missing-part line.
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
 * A generic part whose tooltip comes from the spec the part catalog holds for its stack;
 * without a spec it shows a missing-part line.
 */
public class PartItem extends Item {

    public PartItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Object spec = PartPacks.spec(stack);
        // Must be checked before ProcessorSpec, because MiningGpuSpec extends it. In the other
        // order, mining GPUs would lose their mining-only lines.
        if (spec instanceof MiningGpuSpec) {
            ProcessorItem.appendSpecTooltip((ProcessorSpec) spec, stack, context, tooltip);
            MiningGpuItem.appendMiningLines(tooltip);
        } else if (spec instanceof ProcessorSpec p) {
            ProcessorItem.appendSpecTooltip(p, stack, context, tooltip);
        } else if (spec instanceof MainboardSpec mb) {
            MainboardItem.appendSpecTooltip(mb, tooltip);
        } else if (spec instanceof RamSpec ram) {
            RamItem.appendSpecTooltip(ram, tooltip);
        } else if (spec instanceof StorageSpec storage) {
            StorageItem.appendSpecTooltip(storage, tooltip);
        } else if (spec instanceof PsuSpec psu) {
            PsuItem.appendSpecTooltip(psu, tooltip);
        } else if (spec instanceof FanSpec fan) {
            FanItem.appendSpecTooltip(fan, tooltip);
        } else {
            // Reached when the catalog has no spec (instanceof is false for null) or the spec is
            // of any other type.
            tooltip.add(Component.translatable("tooltip.datacenter.part_missing").withStyle(ChatFormatting.RED));
        }
    }
}
