package com.example.datacenter.component;

import com.example.datacenter.certification.ThermalMachine;
import com.example.datacenter.hosting.HostingRackBlockEntity;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.mining.MiningRigBlockEntity;
import com.example.datacenter.rack.RackBlockEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Dust Filter: used on a machine, fits a fresh air filter that keeps dust out while it lasts. One
 * filter is spent per fitting; a machine that takes none leaves it in hand.
 */
public class DustFilterItem extends Item {

    public DustFilterItem(Item.Properties properties) {
        super(properties);
    }

    /** Runs before the machine's own right-click, so fitting works without opening its menu. */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.getLevel();
        BlockEntity be = level.getBlockEntity(context.getClickedPos());
        if (!AirDusterItem.isMachine(be)) return InteractionResult.PASS;
        if (level.isClientSide) return InteractionResult.SUCCESS;
        Player player = context.getPlayer();
        boolean fitted = installFilter(be);
        if (fitted && (player == null || !player.getAbilities().instabuild)) {
            stack.shrink(1);
        }
        if (player != null) {
            player.displayClientMessage(Component.translatable(fitted
                    ? "item.datacenter.dust_filter.installed" : "item.datacenter.dust_filter.not_needed"), true);
        }
        return InteractionResult.SUCCESS;
    }

    /** Fits a filter; true if the machine took it. */
    private static boolean installFilter(BlockEntity be) {
        if (be instanceof RackBlockEntity rack) return rack.installFilter();
        if (be instanceof MiningRigBlockEntity rig) return rig.installFilter();
        if (be instanceof HostingRackBlockEntity hosting) return hosting.installFilter();
        boolean changed = be instanceof MachineBlockEntity machine ? machine.getThermal().installFilter()
                : be instanceof ThermalMachine thermal && thermal.getThermal().installFilter();
        if (changed) be.setChanged();
        return changed;
    }
}
