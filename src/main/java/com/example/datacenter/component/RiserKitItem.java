package com.example.datacenter.component;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Riser Kit: seated in a server's riser slot, it feeds {@link MainboardSpec#GPU_SLOTS_PER_RISER_KIT}
 * more GPU slots of a mining board. It is no part spec of its own.
 */
public class RiserKitItem extends Item {

    public RiserKitItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.datacenter.riser_kit", MainboardSpec.GPU_SLOTS_PER_RISER_KIT)
                .withStyle(ChatFormatting.GRAY));
    }
}
