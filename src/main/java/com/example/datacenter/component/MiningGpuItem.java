/*
 * A ProcessorItem fixed to the GPU kind that reports itself as not general purpose. Its tooltip is
 * ProcessorItem's lines followed by two mining-only lines. The static helper that writes those two
 * lines is shared with PartItem.
 */
package com.example.datacenter.component;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A mining-only GPU: not general purpose and without display outputs. */
public class MiningGpuItem extends ProcessorItem implements MiningGpuSpec {

    public MiningGpuItem(
            Properties properties,
            long computePerTick,
            int powerDrawPerTick,
            long hashesPerSecond,
            long ethashHashesPerSecond,
            long kHeavyHashHashesPerSecond) {
        super(
                properties,
                ProcessorKind.GPU,
                computePerTick,
                powerDrawPerTick,
                hashesPerSecond,
                ethashHashesPerSecond,
                kHeavyHashHashesPerSecond);
    }

    @Override
    public boolean isGeneralPurpose() {
        // Java prefers a method inherited from a superclass over an interface default, so this
        // explicit delegation makes the item report false.
        return MiningGpuSpec.super.isGeneralPurpose();
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltip,
            TooltipFlag flag) {
        // The processor lines are added first, so the mining-only notes always end the tooltip.
        super.appendHoverText(stack, context, tooltip, flag);
        appendMiningLines(tooltip);
    }

    /** The mining-only lines, also used by PartItem. */
    public static void appendMiningLines(
            List<Component> tooltip) {
        // Two fixed lines: the gold mining-only notice, then the dark gray no-display-outputs
        // note.
        tooltip.add(Component.translatable("tooltip.datacenter.mining_only")
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.datacenter.no_display_outputs")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
