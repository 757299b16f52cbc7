package com.example.datacenter.rack;

import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The room fan's panel: its level, power and intake reading, and two buttons for the level. */
public class RoomFanMenu extends AbstractContainerMenu {

    public static final int LEVEL_DOWN_BUTTON = 0;
    public static final int LEVEL_UP_BUTTON = 1;
    public static final int PLAYER_INV_TOP = 84;

    private final RoomFanBlockEntity blockEntity;
    private final ContainerLevelAccess access;

    public RoomFanMenu(int containerId, Inventory playerInventory, RoomFanBlockEntity blockEntity) {
        super(ModMenuTypes.ROOM_FAN.get(), containerId);
        this.blockEntity = blockEntity;
        this.access = blockEntity.getLevel() != null
                ? ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
                : ContainerLevelAccess.NULL;
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, PLAYER_INV_TOP + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInventory, col, 8 + col * 18, PLAYER_INV_TOP + 58));
        addDataSlots(blockEntity.getDataAccess());
    }

    public RoomFanMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, buf.readBlockPos()));
    }

    private static RoomFanBlockEntity resolveBlockEntity(Inventory playerInventory, BlockPos pos) {
        BlockEntity be = playerInventory.player.level().getBlockEntity(pos);
        if (be instanceof RoomFanBlockEntity fan) return fan;
        throw new IllegalStateException("No RoomFanBlockEntity found at " + pos);
    }

    public RoomFanBlockEntity getBlockEntity() {
        return blockEntity;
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

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, blockEntity.getBlockState().getBlock());
    }
}
