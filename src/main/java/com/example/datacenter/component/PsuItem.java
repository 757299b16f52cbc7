/*
 * An item holding one PSU's fixed throughput, waste heat, efficiency and 12V-only flag.
 * appendHoverText prefers a data-pack spec attached to the stack and falls back to the item
 * itself. appendSpecTooltip then lists throughput, efficiency as a percent and, when set, the
 * 12V-only note.
 */
package com.example.datacenter.component;

import com.example.datacenter.catalog.PartPacks;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class PsuItem extends Item implements PsuSpec {
    private final int maxPowerThroughput;
    private final float wasteHeatPerFe;
    private final float efficiency;
    private final boolean twelveVoltOnly;

    /**
     * This shorter form leaves the PSU able to supply more than the 12V rail.
     */
    public PsuItem(Properties properties, int maxPowerThroughput, float wasteHeatPerFe,
            float efficiency) {
        this(properties, maxPowerThroughput, wasteHeatPerFe, efficiency, false);
    }

    public PsuItem(Properties properties, int maxPowerThroughput, float wasteHeatPerFe, float efficiency,
            boolean twelveVoltOnly) {
        super(properties);
        this.maxPowerThroughput = maxPowerThroughput;
        this.wasteHeatPerFe = wasteHeatPerFe;
        this.efficiency = efficiency;
        this.twelveVoltOnly = twelveVoltOnly;
    }

    @Override
    public boolean isTwelveVoltOnly() {
        return twelveVoltOnly;
    }

    @Override
    public int getMaxPowerThroughput() {
        return maxPowerThroughput;
    }

    @Override
    public float getWasteHeatPerFe() {
        return wasteHeatPerFe;
    }

    @Override
    public float getEfficiency() {
        return efficiency;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
            TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltip, tooltipFlag);
        // A null or non-PSU pack spec fails the instanceof pattern, so the item's own figures are
        // shown instead.
        appendSpecTooltip(
                PartPacks.spec(stack) instanceof PsuSpec s ? s : this,
                tooltip);
    }

    /** Shared tuning readout for {@link PsuSpec} items (pack parts too). */
    public static void appendSpecTooltip(PsuSpec spec, List<Component> tooltip) {
        int maxPower = spec.getMaxPowerThroughput();
        float efficiency = spec.getEfficiency();
        boolean twelveVoltOnly = spec.isTwelveVoltOnly();
        tooltip.add(Component.translatable("tooltip.datacenter.psu_throughput", maxPower)
                .withStyle(ChatFormatting.GRAY));
        // Efficiency is a fraction shown as a whole percent, so 0.92 becomes 92.
        tooltip.add(Component.translatable("tooltip.datacenter.psu_efficiency",
                Math.round(efficiency * 100f)).withStyle(ChatFormatting.GRAY));
        // The gold 12V-only warning is added only for PSUs flagged as such.
        if (twelveVoltOnly) {
            tooltip.add(Component.translatable("tooltip.datacenter.psu_12v_only")
                    .withStyle(ChatFormatting.GOLD));
        }
    }
}
