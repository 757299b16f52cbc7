/*
 * Places an ASIC miner block and builds its hover tooltip from the AsicSpec read off that block at
 * construction, so one item class serves every unit. The tooltip adds lines in a fixed order: unit
 * kind, hashrate, liquid-cooling flow when cooled, power draw as adjusted for the stack, the grade
 * lines, any wear carried on the stack, and for programmable units one line per supported
 * algorithm.
 */
package com.example.datacenter.asic;

import com.example.datacenter.component.Grade;
import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.registry.ModDataComponents;
import com.example.datacenter.util.HashrateFormat;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Tooltip (block item) for {@link AsicMinerBlock}. All hash-specific fields come
 * from the concrete block's {@link AsicSpec}, so one class powers every unit.
 * FPGA units are flagged and list their selectable bitstreams.
 */
public class AsicMinerBlockItem extends BlockItem {

    private final AsicSpec spec;

    /** Stats of the unit this item places. */
    public AsicSpec getSpec() {
        return spec;
    }

    public AsicMinerBlockItem(AsicMinerBlock block, Item.Properties properties) {
        super(block, properties);
        this.spec = block.getSpec();
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);

        tooltip.add(Component.translatable(spec.isProgrammable()
                        ? "tooltip.datacenter.kind_fpga" : "tooltip.datacenter.kind_asic")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.datacenter.hashrate",
                        HashrateFormat.format(spec.hashesPerSecond()))
                .withStyle(ChatFormatting.GOLD));
        if (spec.liquidCooled()) {
            tooltip.add(Component.translatable("tooltip.datacenter.asic_hydro", spec.ratedFlowMb())
                    .withStyle(ChatFormatting.AQUA));
        }
        // Grade.minerWatts receives the stack as well as the spec's base draw, so the watts shown
        // follow the stack's grade and not only the spec.
        tooltip.add(Component.translatable("tooltip.datacenter.power_draw",
                        Grade.minerWatts(spec.powerDrawWatts(), stack))
                .withStyle(ChatFormatting.GRAY));

        Grade.appendTooltip(stack, tooltip);

        // Wear carried on the item, shown as remaining condition in percent.
        Integer wear = stack.get(ModDataComponents.WEAR.get());
        // Wear is counted out of 1000, and condition is max(0, 1000 - wear) / 10 in whole percent.
        // For example, wear 250 gives 75, and wear 1200 clamps to 0. A missing or zero component
        // adds no line. At 700 or more, which is 30% or less remaining, the line turns red.
        if (wear != null && wear > 0) {
            tooltip.add(Component.translatable("tooltip.datacenter.prebuilt_wear",
                            Math.max(0, 1000 - wear) / 10)
                    .withStyle(wear >= 700 ? ChatFormatting.RED : ChatFormatting.YELLOW));
        }

        // Only programmable units list per-algorithm rates, each taken from hashesPerSecondFor and
        // not from the headline hashrate above.
        if (spec.isProgrammable()) {
            for (MiningAlgorithm algo : spec.supportedAlgorithms()) {
                tooltip.add(Component.translatable("tooltip.datacenter.bitstream",
                                algo.getLabel(), HashrateFormat.format(spec.hashesPerSecondFor(algo)))
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
        }
    }
}
