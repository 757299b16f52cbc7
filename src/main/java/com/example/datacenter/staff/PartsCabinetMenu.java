package com.example.datacenter.staff;

import com.example.datacenter.registry.ModBlocks;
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
import net.neoforged.neoforge.items.SlotItemHandler;

/** The Parts Cabinet: its 27 drawers (3×9) above the player's inventory. */
public class PartsCabinetMenu extends AbstractContainerMenu {

    public static final int CABINET_TOP = 18;
    public static final int PLAYER_INV_TOP = 84;

    private final PartsCabinetBlockEntity blockEntity;
    private final ContainerLevelAccess access;

    public PartsCabinetMenu(int containerId, Inventory playerInventory, PartsCabinetBlockEntity blockEntity) {
        super(ModMenuTypes.PARTS_CABINET.get(), containerId);
        this.blockEntity = blockEntity;
        this.access = blockEntity.getLevel() != null
                ? ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
                : ContainerLevelAccess.NULL;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new SlotItemHandler(blockEntity.getInventory(), col + row * 9,
                        8 + col * 18, CABINET_TOP + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, PLAYER_INV_TOP + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, PLAYER_INV_TOP + 3 * 18 + 4));
        }
    }

    /** Client side: the opener wrote the cabinet's position. */
    public PartsCabinetMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, resolve(playerInventory, buf.readBlockPos()));
    }

    private static PartsCabinetBlockEntity resolve(Inventory playerInventory, BlockPos pos) {
        BlockEntity be = playerInventory.player.level().getBlockEntity(pos);
        if (be instanceof PartsCabinetBlockEntity cabinet) return cabinet;
        throw new IllegalStateException("No PartsCabinetBlockEntity found at " + pos);
    }

    public PartsCabinetBlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        int cabinet = PartsCabinetBlockEntity.SLOTS;
        if (index < cabinet) {
            if (!moveItemStackTo(stack, cabinet, cabinet + 36, true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, cabinet, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.PARTS_CABINET.get());
    }
}
