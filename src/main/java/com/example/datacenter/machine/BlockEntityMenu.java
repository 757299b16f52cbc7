package com.example.datacenter.machine;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Base of a menu opened on one block entity: the entity and its level access, the client-side
 * lookup of the entity from the opener's position, the player's 36 slots, and the usual
 * shift-click between the block's slots and the player's.
 */
public abstract class BlockEntityMenu<T extends BlockEntity> extends AbstractContainerMenu {

    protected final T blockEntity;
    protected final ContainerLevelAccess access;

    protected BlockEntityMenu(MenuType<?> type, int containerId, T blockEntity) {
        super(type, containerId);
        this.blockEntity = blockEntity;
        this.access = blockEntity.getLevel() != null
                ? ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
                : ContainerLevelAccess.NULL;
    }

    /** Client side: the block entity of the given type at the position the opener wrote. */
    protected static <B extends BlockEntity> B resolveBlockEntity(Inventory playerInventory, BlockPos pos, Class<B> type) {
        BlockEntity be = playerInventory.player.level().getBlockEntity(pos);
        if (type.isInstance(be)) return type.cast(be);
        throw new IllegalStateException("No " + type.getSimpleName() + " found at " + pos);
    }

    public T getBlockEntity() {
        return blockEntity;
    }

    /** The player's 27 grid slots from {@code top}, then the hotbar 4px below them. */
    protected final void addPlayerInventory(Inventory playerInventory, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, top + 3 * 18 + 4));
        }
    }

    /**
     * Shift-click for a menu whose first {@code blockSlots} slots are the block's and the next 36
     * the player's: the block's go to the player (hotbar end first), the player's go through
     * {@code moveIn}.
     */
    protected final ItemStack quickMove(int index, int blockSlots, Predicate<ItemStack> moveIn) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < blockSlots) {
            if (!moveItemStackTo(stack, blockSlots, blockSlots + 36, true)) return ItemStack.EMPTY;
        } else if (!moveIn.test(stack)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, blockEntity.getBlockState().getBlock());
    }
}
