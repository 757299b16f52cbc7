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
 * Air Duster: used on a machine, blows the dust out of it. One can is spent per cleaning; a
 * machine without dust leaves the can untouched.
 */
public class AirDusterItem extends Item {

    public AirDusterItem(Item.Properties properties) {
        super(properties);
    }

    /** Runs before the machine's own right-click, so the duster works without opening its menu. */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.getLevel();
        BlockEntity be = level.getBlockEntity(context.getClickedPos());
        if (!isMachine(be)) return InteractionResult.PASS;
        if (level.isClientSide) return InteractionResult.SUCCESS;
        Player player = context.getPlayer();
        boolean cleaned = blowDust(be);
        if (cleaned && (player == null || !player.getAbilities().instabuild)) {
            stack.shrink(1);
        }
        if (player != null) {
            player.displayClientMessage(Component.translatable(cleaned
                    ? "item.datacenter.air_duster.cleaned" : "item.datacenter.air_duster.no_dust"), true);
        }
        return InteractionResult.SUCCESS;
    }

    /** Machines that collect dust: every machine block entity and the ASIC shelves and containers. */
    static boolean isMachine(BlockEntity be) {
        return be instanceof MachineBlockEntity || be instanceof ThermalMachine;
    }

    /** Clears the machine's dust; true if there was any. */
    private static boolean blowDust(BlockEntity be) {
        if (be instanceof RackBlockEntity rack) return rack.blowDust();
        if (be instanceof MiningRigBlockEntity rig) return rig.blowDust();
        if (be instanceof HostingRackBlockEntity hosting) return hosting.blowDust();
        boolean changed = be instanceof MachineBlockEntity machine ? machine.getThermal().blowDust()
                : be instanceof ThermalMachine thermal && thermal.getThermal().blowDust();
        if (changed) be.setChanged();
        return changed;
    }
}
