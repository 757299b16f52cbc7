package com.example.datacenter.asic;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.MiningPolicy;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The mining container core's menu: one slot per slice (a stack of ASIC units each), the player
 * inventory, the core's telemetry as data slots, and the solo/pool payout toggle.
 */
public class MiningContainerMenu extends AbstractContainerMenu {

    /** Same id as the rig's toggle: flips the clicking player's own payout policy. */
    public static final int PAYOUT_TOGGLE_BUTTON = 100;

    public static final int SLICE_SLOTS = 12;
    private static final int SLOT_COLUMNS = 6;
    private static final int SLICE_TOP = 18;
    private static final int PLAYER_INV_TOP = 84;

    private final MiningContainerBlockEntity core;
    private final ContainerLevelAccess access;

    /** Server side, from the core's {@code createMenu}. */
    public MiningContainerMenu(int containerId, Inventory playerInventory, MiningContainerBlockEntity core) {
        super(ModMenuTypes.MINING_CONTAINER.get(), containerId);
        this.core = core;
        this.access = core.getLevel() != null
                ? ContainerLevelAccess.create(core.getLevel(), core.getBlockPos())
                : ContainerLevelAccess.NULL;
        for (int i = 0; i < SLICE_SLOTS; i++) {
            // The handler itself refuses slots beyond the measured length.
            addSlot(new SlotItemHandler(core.getInventory(), i,
                    8 + (i % SLOT_COLUMNS) * 18, SLICE_TOP + (i / SLOT_COLUMNS) * 18));
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                addSlot(new Slot(playerInventory, c + r * 9 + 9, 8 + c * 18, PLAYER_INV_TOP + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            addSlot(new Slot(playerInventory, c, 8 + c * 18, PLAYER_INV_TOP + 58));
        }
        addDataSlots(core.getDataAccess());
    }

    /** Client side: reads the core position from the buffer. */
    public MiningContainerMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        this(containerId, playerInventory, resolve(playerInventory, data.readBlockPos()));
    }

    private static MiningContainerBlockEntity resolve(Inventory playerInventory, BlockPos pos) {
        BlockEntity be = playerInventory.player.level().getBlockEntity(pos);
        if (be instanceof MiningContainerBlockEntity c) return c;
        throw new IllegalStateException("No MiningContainerBlockEntity found at " + pos);
    }

    public MiningContainerBlockEntity getCore() {
        return core;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != PAYOUT_TOGGLE_BUTTON) return false;
        if (player.level() instanceof ServerLevel sl) {
            MiningPolicy.forPlayer(sl, player.getUUID()).toggle(MiningEra.currentDate(sl));
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int playerStart = SLICE_SLOTS;
        int end = this.slots.size();
        if (index < playerStart) {
            // Slice → player inventory.
            if (!moveItemStackTo(stack, playerStart, end, true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, playerStart, false)) {
            // Player → the first slices that take the unit.
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.MINING_CONTAINER.get());
    }
}
