/*
 * A fan item with a fixed airflow. Its tooltip uses the FanSpec the part catalog returns for the
 * stack if there is one, and otherwise this item's own rating. The static helper lets PartItem
 * render the same airflow line for any FanSpec.
 */
package com.example.datacenter.component;

import com.example.datacenter.catalog.PartPacks;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A cooling fan part with a fixed airflow rating. */
public class FanItem extends Item implements FanSpec {

    private final int airflowCfm;

    public FanItem(Properties properties, int airflowCfm) {
        super(properties);
        this.airflowCfm = airflowCfm;
    }

    @Override
    public int getAirflowCfm() {
        return airflowCfm;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // A spec that is not a FanSpec, or a missing one, falls back to this item, so the line
        // always shows some airflow value.
        FanSpec spec = PartPacks.spec(stack) instanceof FanSpec realized ? realized : this;
        appendSpecTooltip(spec, tooltip);
    }

    /** The translated airflow line, also used by PartItem. */
    public static void appendSpecTooltip(
            FanSpec fan,
            List<Component> tooltip) {
        tooltip.add(Component.translatable("tooltip.datacenter.fan_airflow", fan.getAirflowCfm())
                .withStyle(ChatFormatting.GRAY));
    }
}
