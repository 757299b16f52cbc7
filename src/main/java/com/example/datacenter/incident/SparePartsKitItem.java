package com.example.datacenter.incident;

import com.example.datacenter.wallet.OwnedMachine;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The spare parts kit ({@code datacenter:spare_parts_kit}): used on a machine, it fixes what is
 * open there (a seized fan, a tripped supply, a coolant leak, a crashed system) and is used up.
 * Only someone allowed to control the machine may use it.
 */
public class SparePartsKitItem extends Item {

    private static final IncidentType[] FIXES = {
            IncidentType.FAN_SEIZURE, IncidentType.PSU_TRIP, IncidentType.COOLANT_LEAK, IncidentType.SOFTWARE_CRASH};

    public SparePartsKitItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (player != null && level.getBlockEntity(pos) instanceof OwnedMachine machine
                && !machine.getOwner().mayControlOrTell(level, player)) {
            return InteractionResult.FAIL;
        }
        IncidentManager manager = IncidentManager.get(level);
        if (!manager.anyOpen(level, pos)) {
            if (player != null) {
                player.displayClientMessage(Component.translatable("message.datacenter.spare_parts_kit.nothing"), true);
            }
            return InteractionResult.PASS;
        }
        for (IncidentType type : FIXES) {
            if (manager.isOpen(level, pos, type)) manager.resolve(level, type, pos, -1);
        }
        if (player != null) {
            player.displayClientMessage(Component.translatable("message.datacenter.spare_parts_kit.fixed"), true);
            if (!player.getAbilities().instabuild) context.getItemInHand().shrink(1);
        } else {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
