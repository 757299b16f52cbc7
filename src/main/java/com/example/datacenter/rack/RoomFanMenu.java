package com.example.datacenter.rack;

import com.example.datacenter.machine.BlockEntityMenu;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The room fan's panel: its level, power and intake reading, and two buttons for the level. */
public class RoomFanMenu extends BlockEntityMenu<RoomFanBlockEntity> {

    public static final int LEVEL_DOWN_BUTTON = 0;
    public static final int LEVEL_UP_BUTTON = 1;
    public static final int PLAYER_INV_TOP = 84;

    public RoomFanMenu(int containerId, Inventory playerInventory, RoomFanBlockEntity blockEntity) {
        super(ModMenuTypes.ROOM_FAN.get(), containerId, blockEntity);
        addPlayerInventory(playerInventory, PLAYER_INV_TOP);
        addDataSlots(blockEntity.getDataAccess());
    }

    public RoomFanMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, buf.readBlockPos(), RoomFanBlockEntity.class));
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != LEVEL_DOWN_BUTTON && id != LEVEL_UP_BUTTON) return false;
        // Applied on the server; the click is consumed on both sides.
        if (!player.level().isClientSide) {
            blockEntity.setOverclockLevel(blockEntity.getOverclockLevel() + (id == LEVEL_UP_BUTTON ? 1 : -1));
        }
        return true;
    }

    /** Only player slots: nothing to move into the fan. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
