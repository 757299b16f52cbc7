/*
 * Item for an assembled server whose parts live in the stack's container data. getName picks an
 * empty-chassis name when no slot holds anything, and use only shows a hint. The tooltip sums CPU
 * stats from both CPU slots, GPU stats only from GPU slots that ServerAssembly.poweredGpuSlots
 * counts as powered, and storage capacity from the storage slots. It also reports installed GPUs
 * beyond that powered limit as unfed.
 */
package com.example.datacenter.server;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.Grade;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.component.StorageSpec;
import com.example.datacenter.util.ByteFormat;
import com.example.datacenter.util.HashrateFormat;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/**
 * An assembled server. Its parts live in the item's container data, and the
 * tooltip sums up the installed parts' stats.
 */
public class ServerItem extends Item {

    public ServerItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // A stack with no container data gets the empty contents, which have no slots, so it takes
        // the empty-chassis name.
        ItemContainerContents contents = stack.getOrDefault(
                DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        for (int slot = 0; slot < contents.getSlots(); slot++) {
            if (!contents.getStackInSlot(slot).isEmpty()) {
                return super.getName(stack);
            }
        }
        // Every slot is empty here, so the name comes from the description key with a .empty
        // suffix.
        return Component.translatable(getDescriptionId(stack) + ".empty");
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The hint is sent only on the logical server, and true puts it on the action bar;
        // returning pass leaves the click unconsumed.
        if (!level.isClientSide) {
            player.displayClientMessage(
                    Component.translatable("item.datacenter.server.use_hint"), true);
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        ItemContainerContents contents = stack.getOrDefault(
                DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        long compute = 0;
        long hashes = 0;
        long etchash = 0;
        float drawPerTick = 0f;
        // Both CPU slots are summed whatever the board, and CPU compute always counts.
        for (int i = 0; i < 2; i++) {
            ItemStack cpu = component(contents, ServerLayout.cpuSlot(i));
            if (PartPacks.spec(cpu) instanceof ProcessorSpec p) {
                compute += p.getComputePerTick();
                hashes += p.getHashesPerSecond();
                etchash += p.getEthashHashesPerSecond();
                drawPerTick += Grade.powerDraw(cpu, p);
            }
        }
        // Without a recognised mainboard in slot 0, all 20 GPU slots are treated as powered and
        // none as unfed.
        int gpuSlots = 20;
        int unfed = 0;
        if (PartPacks.spec(component(contents, 0))
                instanceof MainboardSpec mb) {
            // The powered limit is the board's GPU count capped at 20 and, on boards with
            // riser-kit slots, by the kits installed; occupied GPU slots from that limit up to the
            // board's count are unfed, e.g. 8 board slots, 4 powered and GPUs at indices 5 and 6
            // give unfed = 2, and those two add nothing to the sums below.
            gpuSlots = ServerAssembly.poweredGpuSlots(contents, mb);
            for (int i = gpuSlots; i < Math.min(20, mb.getGpuSlots()); i++) {
                if (!component(contents, ServerLayout.gpuSlot(i)).isEmpty()) unfed++;
            }
        }
        for (int i = 0; i < gpuSlots; i++) {
            ItemStack gpu = component(contents, ServerLayout.gpuSlot(i));
            if (PartPacks.spec(gpu) instanceof ProcessorSpec p) {
                // Only general-purpose GPUs add compute; every powered GPU adds hashrates and
                // power draw.
                if (p.isGeneralPurpose()) compute += p.getComputePerTick();
                hashes += p.getHashesPerSecond();
                etchash += p.getEthashHashesPerSecond();
                drawPerTick += Grade.powerDraw(gpu, p);
            }
        }
        long storage = 0;
        for (int i = 0; i < 12; i++) {
            if (PartPacks.spec(component(contents, ServerLayout.storageSlot(i)))
                    instanceof StorageSpec s) {
                storage += s.getCapacityGb();
            }
        }
        // Each line is added only for a positive total, so an empty chassis shows no stat lines.
        if (drawPerTick > 0) {
            tooltipComponents.add(Component.translatable(
                    "tooltip.datacenter.power_draw", Math.round(drawPerTick))
                    .withStyle(ChatFormatting.GRAY));
        }
        if (compute > 0) {
            // compute is summed per tick, and 20 ticks make a second, so 50 per tick is formatted
            // as 1000 per second.
            tooltipComponents.add(Component.translatable(
                    "tooltip.datacenter.compute", ByteFormat.format(compute * 20) + "/s")
                    .withStyle(ChatFormatting.GRAY));
        }
        if (hashes > 0) {
            tooltipComponents.add(Component.translatable(
                    "tooltip.datacenter.hashrate", HashrateFormat.format(hashes))
                    .withStyle(ChatFormatting.GOLD));
        }
        if (etchash > 0) {
            tooltipComponents.add(Component.translatable(
                    "tooltip.datacenter.ethash_hashrate", HashrateFormat.format(etchash))
                    .withStyle(ChatFormatting.AQUA));
        }
        if (storage > 0) {
            tooltipComponents.add(Component.translatable(
                    "tooltip.datacenter.storage_capacity_total", storage)
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
        if (unfed > 0) {
            tooltipComponents.add(Component.translatable(
                    "tooltip.datacenter.unfed_gpus", unfed)
                    .withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Slots past the container's size read as empty, so a shorter container adds nothing for them.
     */
    private static ItemStack component(ItemContainerContents contents, int slot) {
        return slot < contents.getSlots() ? contents.getStackInSlot(slot) : ItemStack.EMPTY;
    }
}
