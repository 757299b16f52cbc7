/*
 * Block item for a cable block that keeps the block's tier and, on hover, appends a gray line
 * showing the capacity NetConfig reports for that tier's grade.
 */
package com.example.datacenter.cable;

import com.example.datacenter.net.NetConfig;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class CableBlockItem extends BlockItem {
	private final CableTier tier;

	public CableBlockItem(CableBlock block, Item.Properties properties) {
		super(block, properties);
		this.tier = block.getTier();
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		super.appendHoverText(stack, context, tooltip, flag);
		// Looked up by grade, not tier, so the four FIBRE tiers all show one figure.
		long capacity = NetConfig.INSTANCE.capacity(tier.grade());
		// Locale.ROOT with %,d renders 1600000 as "1,600,000" on every client.
		tooltip.add(Component.translatable("tooltip.datacenter.cable_bandwidth", String.format(Locale.ROOT, "%,d", capacity))
			.withStyle(ChatFormatting.GRAY));
	}
}
