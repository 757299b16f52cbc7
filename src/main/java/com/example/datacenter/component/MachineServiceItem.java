package com.example.datacenter.component;

import com.example.datacenter.certification.ThermalMachine;
import com.example.datacenter.machine.MachineBlockEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A consumable used on a machine: one item is spent each time the machine takes the service, and
 * a machine that has no need of it leaves the item in hand. The player is told which it was.
 */
public abstract class MachineServiceItem extends Item {

    private final String doneKey;
    private final String notNeededKey;

    protected MachineServiceItem(Item.Properties properties, String doneKey, String notNeededKey) {
        super(properties);
        this.doneKey = doneKey;
        this.notNeededKey = notNeededKey;
    }

    /** Services the machine; true if it took the service. */
    protected abstract boolean service(BlockEntity be);

    /** Runs before the machine's own right-click, so the item works without opening its menu. */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.getLevel();
        BlockEntity be = level.getBlockEntity(context.getClickedPos());
        if (!isMachine(be)) return InteractionResult.PASS;
        if (level.isClientSide) return InteractionResult.SUCCESS;
        Player player = context.getPlayer();
        boolean done = service(be);
        if (done && (player == null || !player.getAbilities().instabuild)) {
            stack.shrink(1);
        }
        if (player != null) {
            player.displayClientMessage(Component.translatable(done ? doneKey : notNeededKey), true);
        }
        return InteractionResult.SUCCESS;
    }

    /** Machines that collect dust: every machine block entity and the ASIC shelves and containers. */
    private static boolean isMachine(BlockEntity be) {
        return be instanceof MachineBlockEntity || be instanceof ThermalMachine;
    }
}
