package com.example.datacenter.power;

import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The cabinet's GUI. An inventory-free menu: the connection has no items or slots, so the only
 * registered slots are the client-synced data fields.
 */
public class GridConnectionMenu extends AbstractContainerMenu {

    private final GridConnectionBlockEntity blockEntity;
    private final ContainerLevelAccess access;

    public GridConnectionMenu(int containerId, Inventory playerInventory, GridConnectionBlockEntity blockEntity) {
        super(ModMenuTypes.GRID_CONNECTION.get(), containerId);
        this.blockEntity = blockEntity;
        this.access = blockEntity.getLevel() != null
                ? ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
                : ContainerLevelAccess.NULL;

        // On the server these slots read the entity's fields; on the client they fill its client
        // mirrors.
        addDataSlots(blockEntity.getDataAccess());
    }

    /** Client-side constructor, driven by the open-menu packet. */
    public GridConnectionMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        // The block position must be the first thing written into the open-menu buffer.
        this(containerId, playerInventory, resolve(playerInventory, data.readBlockPos()));
    }

    private static GridConnectionBlockEntity resolve(Inventory inv, BlockPos pos) {
        BlockEntity be = inv.player.level().getBlockEntity(pos);
        if (be instanceof GridConnectionBlockEntity g) return g;
        // Fails the menu open when the client has no grid connection at that position.
        throw new IllegalStateException("No GridConnectionBlockEntity at " + pos);
    }

    public GridConnectionBlockEntity getBlockEntity() {
        return blockEntity;
    }

    /** Button ids: {@code 0..5} step the limit by {@link #STEPS_KW}, {@code 6} = remove limit. */
    public static final int BUTTON_UNLIMITED = 6;

    /** The limit steps, in kW: negative = decrement, positive = increment. */
    private static final int[] STEPS_KW = {-100, -10, -1, 1, 10, 100};

    @Override public boolean clickMenuButton(Player player, int id) {
        // Changing the draw limit is an act on the machine; only those allowed to control it may press.
        if (!blockEntity.getOwner().mayControlOrTell(player.level(), player)) return false;
        // Checked before the range test, because 6 equals STEPS_KW.length and would otherwise be
        // rejected.
        if (id == BUTTON_UNLIMITED) { blockEntity.setDrawLimitKw(0); return true; }
        if (id < 0 || id >= STEPS_KW.length) return false;
        int current = blockEntity.getDrawLimitKw();
        if (current <= 0) {
            // From the unlimited state, a limit starts at the step's magnitude, any direction.
            blockEntity.setDrawLimitKw(STEPS_KW[id] < 0 ? Math.abs(STEPS_KW[id]) : STEPS_KW[id]);
        } else {
            // A set limit never steps below 1 kW; clearing it is the unlimited button's job.
            blockEntity.setDrawLimitKw(Math.max(1, current + STEPS_KW[id]));
        }
        return true;
    }

    /**
     * There are no slots, so shift-click has nothing to move.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.GRID_CONNECTION.get());
    }
}
