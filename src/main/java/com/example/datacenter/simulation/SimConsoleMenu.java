package com.example.datacenter.simulation;

import com.example.datacenter.net.LoadStepControl;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Base of every simulation console: the nine output slots (take only) in a 3×3 block on the left,
 * then the player inventory and hotbar, the sim's data and its link's view, and the load-step bar.
 */
public abstract class SimConsoleMenu<T extends SimulationBlockEntity> extends AbstractContainerMenu {

    private static final int OUTPUT_SLOTS = SimulationBlockEntity.OUTPUT_SLOTS;
    private static final int PLAYER_INV_START = OUTPUT_SLOTS;
    private static final int PLAYER_INV_END = OUTPUT_SLOTS + 36;
    /** Top of the player inventory. */
    public static final int PLAYER_INV_TOP = 120;

    private final T blockEntity;
    private final ContainerLevelAccess access;

    protected SimConsoleMenu(MenuType<?> type, int containerId, Inventory playerInventory, T blockEntity) {
        super(type, containerId);
        this.blockEntity = blockEntity;
        this.access = blockEntity.getLevel() != null
                ? ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
                : ContainerLevelAccess.NULL;

        // Menu slots 0..8: the outputs, x 8..62 and y 20..74, left of the network panel.
        var handler = blockEntity.getInventory();
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            addSlot(new SlotItemHandler(handler, i, 8 + (i % 3) * 18, 20 + (i / 3) * 18));
        }
        // Menu slots 9..44: the player grid, then the hotbar 4 px below it.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, PLAYER_INV_TOP + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInventory, col, 8 + col * 18, PLAYER_INV_TOP + 58));

        // Progress and link reason, then the link's view; both sides register them in this order.
        addDataSlots(blockEntity.getDataAccess());
        addDataSlots(blockEntity.netLink().syncData());
    }

    /** The client opens the menu from the position the server wrote into the buffer. */
    protected static <T extends SimulationBlockEntity> T resolveBlockEntity(Inventory playerInventory, BlockPos pos,
                                                                          Class<T> type) {
        BlockEntity be = playerInventory.player.level().getBlockEntity(pos);
        if (type.isInstance(be)) return type.cast(be);
        throw new IllegalStateException("No " + type.getSimpleName() + " found at " + pos);
    }

    public T getBlockEntity() {
        return blockEntity;
    }

    /** Screen → server: the load-step bar, see {@link LoadStepControl}. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        return LoadStepControl.click(player, blockEntity, id);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        // Only outputs move (into the player inventory, hotbar end first); nothing goes in.
        if (index >= PLAYER_INV_START) return ItemStack.EMPTY;
        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        if (!moveItemStackTo(original, PLAYER_INV_START, PLAYER_INV_END, true)) return ItemStack.EMPTY;
        if (original.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, blockEntity.getBlockState().getBlock());
    }
}
