/*
 * Builds the synthesizer's container menu: one output slot per job row, taken from the block
 * entity's item handler, then 27 main player-inventory slots and 9 hotbar slots, placed on screen
 * according to the job count. The stream constructor reads a block position and looks the block
 * entity up in the player's level. Shift-clicks move stacks between the output slots and the
 * player slots. Button clicks go to LoadStepControl, and the block entity's data access and
 * net-link sync data are added as data slots.
 */
package com.example.datacenter.synthesizer;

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
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Slots = output slots, stacked one per job row, followed by the player
 * inventory and hotbar.
 */
public class SynthesizerMenu extends AbstractContainerMenu {
    /**
     * Each job row is 54 pixels tall and starts at y 28, so with 3 jobs the output slots sit at y
     * 36, 90 and 144.
     */
    public static final int ROW_HEIGHT = 54;
    public static final int FIRST_ROW_Y = 28;
    private static final int TRAILING_GAP = 60;

    private final int jobSlots;
    private final int synthSlots;
    private final int playerInvStart;
    private final int playerInvEnd;
    private final int playerInvTop;
    private final SynthesizerBlockEntity blockEntity;
    private final ContainerLevelAccess access;

    public SynthesizerMenu(int containerId, Inventory playerInventory, SynthesizerBlockEntity blockEntity) {
        super(ModMenuTypes.SYNTHESIZER.get(), containerId);
        this.blockEntity = blockEntity;
        this.jobSlots = blockEntity.getJobSlots();
        // Output slots take menu indices 0 to jobSlots - 1, so the player slots start right after
        // them and span 36 indices, main grid first, then hotbar.
        this.synthSlots = jobSlots;
        this.playerInvStart = synthSlots;
        this.playerInvEnd = synthSlots + 36;
        this.access = blockEntity.getLevel() != null
                ? ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
                : ContainerLevelAccess.NULL;

        var handler = blockEntity.getInventory();
        for (int job = 0; job < jobSlots; job++) {
            int y = FIRST_ROW_Y + job * ROW_HEIGHT + 8; // slot offset within the job's row
            this.addSlot(new SlotItemHandler(handler, SynthesizerBlockEntity.outputSlot(job), 140, y));
        }

        // The player inventory starts a 60-pixel gap below the last job row. With 3 jobs that is
        // 28 + 162 + 60 = 250, and the hotbar row then lands at 250 + 58 = 308.
        this.playerInvTop = FIRST_ROW_Y + jobSlots * ROW_HEIGHT + TRAILING_GAP;
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory indices 9 to 35 form the main grid; indices 0 to 8, the hotbar, are
                // added after the data slots so they follow this grid in menu order.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, playerInvTop + row * 18));
            }
        }
        // Job progress and network link status, synced to the client.
        this.addDataSlots(blockEntity.getDataAccess());
        this.addDataSlots(blockEntity.netLink().syncData());
        for (int col = 0; col < 9; ++col) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, playerInvTop + 54 + 4));
        }
    }

    // Client-side constructor from stream
    public SynthesizerMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, data.readBlockPos()));
    }

    private static SynthesizerBlockEntity resolveBlockEntity(Inventory playerInventory, BlockPos pos) {
        var be = playerInventory.player.level().getBlockEntity(pos);
        if (be instanceof SynthesizerBlockEntity synthesizer) {
            return synthesizer;
        }
        throw new IllegalStateException("No SynthesizerBlockEntity found at " + pos);
    }

    public SynthesizerBlockEntity getBlockEntity() {
        return blockEntity;
    }

    /** Slot count — one job lane / output row per slot. */
    public int getJobSlots() {
        return jobSlots;
    }

    /** Screen-space Y of the first player-inventory row. */
    public int getPlayerInvTop() {
        return playerInvTop;
    }

    /** Screen → server: see {@link LoadStepControl}. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        return LoadStepControl.click(player, blockEntity, id);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();

        // Stacks from output slots go into the player range, and with reverse set, moveItemStackTo
        // tries its end (the hotbar) first. Any other index tries the output slots in order.
        if (index < synthSlots) {
            // Synthesizer slot -> player inventory
            if (!this.moveItemStackTo(original, playerInvStart, playerInvEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Player inventory -> synthesizer slots
            if (!this.moveItemStackTo(original, 0, synthSlots, false)) {
                return ItemStack.EMPTY;
            }
        }

        // moveItemStackTo shrinks original in place, so an emptied stack clears the slot and a
        // partly moved one only marks it changed.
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
