/*
 * An item holding one RAM module's crash-chance reduction, base compute multiplier and DDR
 * generation. getComputeMultiplier adds the generation's bonus to the base on every call.
 * getSizeMb is not overridden, so these items report 0 MB. appendHoverText prefers a data-pack
 * spec attached to the stack, and appendSpecTooltip lists the generation, the crash reduction and
 * any non-neutral compute bonus.
 */
package com.example.datacenter.component;

import com.example.datacenter.catalog.PartPacks;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class RamItem extends Item implements RamSpec {
    private final float crashChanceReduction;
    private final float baseComputeMultiplier;
    private final RamGeneration generation;

    public RamItem(Properties properties, float crashChanceReduction, float computeMultiplier,
            RamGeneration generation) {
        super(properties);
        this.crashChanceReduction = crashChanceReduction;
        // The generation's bonus is added on top in getComputeMultiplier.
        this.baseComputeMultiplier = computeMultiplier;
        this.generation = generation;
    }

    @Override
    public float getCrashChanceReduction() {
        return crashChanceReduction;
    }

    @Override
    public float getComputeMultiplier() {
        // Computed on each call rather than stored. For example, a base of 1.0 plus a generation
        // bonus of 0.05 yields 1.05.
        return baseComputeMultiplier + generation.computeBonus();
    }

    @Override
    public RamGeneration getGeneration() {
        return generation;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
            TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltip, tooltipFlag);
        // A null or non-RAM pack spec fails the instanceof pattern, so the item's own figures are
        // used instead.
        appendSpecTooltip(
                PartPacks.spec(stack) instanceof RamSpec s ? s : this,
                tooltip);
    }

    /** Shared tuning readout for {@link RamSpec} items (pack parts too). */
    public static void appendSpecTooltip(RamSpec spec, List<Component> tooltip) {
        RamGeneration generation = spec.getGeneration();
        float crashChanceReduction = spec.getCrashChanceReduction();
        tooltip.add(Component.translatable("tooltip.datacenter.ram_generation",
                generation.displayName()).withStyle(ChatFormatting.DARK_AQUA));
        // The reduction fraction is shown as a whole percent, so 0.25 becomes 25.
        tooltip.add(Component.translatable("tooltip.datacenter.crash_reduction",
                Math.round(crashChanceReduction * 100f)).withStyle(ChatFormatting.GRAY));
        // Shows the spec's net multiplier, generation bonus included.
        float effectiveComputeMultiplier = spec.getComputeMultiplier();
        // An exact 1.0f means no bonus and adds no line. Otherwise the offset is shown as a signed
        // percent, so 1.05 gives 5 and 0.9 gives -10.
        if (effectiveComputeMultiplier != 1.0f) {
            int pct = Math.round((effectiveComputeMultiplier - 1.0f) * 100f);
            tooltip.add(Component.translatable("tooltip.datacenter.compute_bonus", pct)
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
