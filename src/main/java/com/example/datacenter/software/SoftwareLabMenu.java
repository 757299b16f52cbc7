/*
 * Builds the Software Lab container on both sides: the server passes the block entity in directly,
 * and the client resolves it from a block position read off the network buffer. The menu holds
 * only the player's 36 inventory slots plus two data channels, so job progress, cost, unlock mask
 * and net state reach the client through data slots. Server-side button clicks cancel the job,
 * start a job by system ordinal, or change the load step.
 */
package com.example.datacenter.software;

import com.example.datacenter.net.LoadStepControl;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Software Lab menu: the system research list, the active job and the load-step
 * buttons.
 */
public class SoftwareLabMenu extends AbstractContainerMenu {
    /** Two columns of systems, showing VISIBLE_ROWS rows at a time. */
    public static final int WIDTH = 280;
    public static final int LIST_Y = 30;
    public static final int COL_W = 128;
    public static final int COL_LEFT_X = 8;
    public static final int COL_RIGHT_X = 144;
    public static final int ROW_H = 15;
    public static final int VISIBLE_ROWS = 11;
    public static final int LIST_H = VISIBLE_ROWS * ROW_H;

    /**
     * The progress bar sits 6 px under the list: 30 + 11 × 15 + 6 = 201.
     */
    public static final int PROGRESS_Y = LIST_Y + LIST_H + 6;
    public static final int PROGRESS_H = 26;

    /** Standard 3×9 player inventory below the panels. */
    public static final int PLAYER_INV_TOP = 289;
    public static final int PLAYER_INV_LEFT = 60;

    /** Button id that aborts the running job. */
    public static final int CANCEL_BUTTON = 900;

    private final SoftwareLabBlockEntity blockEntity;
    private final ContainerLevelAccess access;

    public SoftwareLabMenu(int containerId, Inventory playerInventory, SoftwareLabBlockEntity blockEntity) {
        super(ModMenuTypes.SOFTWARE_LAB.get(), containerId);
        this.blockEntity = blockEntity;
        this.access = blockEntity.getLevel() != null
            ? ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
            : ContainerLevelAccess.NULL;

        // Player inventory only — the lab has no storage slots.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Slot indices 9–35 are the main inventory, so row 1, col 2 maps to 2 + 9 + 9 =
                // 20.
                addSlot(new Slot(playerInventory, col + row * 9 + 9,
                    PLAYER_INV_LEFT + col * 18, PLAYER_INV_TOP + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar slots 0–8 sit 4 px below the third row, at y = 289 + 54 + 4 = 347.
            addSlot(new Slot(playerInventory, col, PLAYER_INV_LEFT + col * 18, PLAYER_INV_TOP + 3 * 18 + 4));
        }

        // Both sides add these channels in the same order, so their data slot indices line up.
        addDataSlots(blockEntity.getDataAccess());
        // NetLink's state rides the menu's own ContainerData sync channel.
        addDataSlots(blockEntity.netLink().syncData());
    }

    /** Client factory. */
    public SoftwareLabMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, data.readBlockPos()));
    }

    private static SoftwareLabBlockEntity resolveBlockEntity(Inventory playerInventory, BlockPos pos) {
        var be = playerInventory.player.level().getBlockEntity(pos);
        if (be instanceof SoftwareLabBlockEntity lab) return lab;
        // This fails at once instead of opening a menu with no lab behind it.
        throw new IllegalStateException("No SoftwareLabBlockEntity found at " + pos);
    }

    public SoftwareLabBlockEntity getBlockEntity() { return blockEntity; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client the click reports success without acting, and the server makes the change.
        if (player.level().isClientSide) return true;
        if (id == CANCEL_BUTTON) {
            blockEntity.cancelJob();
            return true;
        }
        // Cancel is checked first, then ids from 0 to the system count minus one pick an
        // OperatingSystem by ordinal, and startJob still applies canResearch.
        OperatingSystem[] all = OperatingSystem.values();
        if (id >= 0 && id < all.length) {
            blockEntity.startJob(all[id]);
            return true;
        }
        // Any other id goes to LoadStepControl, whose result is returned.
        return LoadStepControl.click(player, blockEntity, id);
    }

    /**
     * Shift-clicking moves nothing, since the lab has no slots of its own.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, blockEntity.getBlockState().getBlock());
    }
}
