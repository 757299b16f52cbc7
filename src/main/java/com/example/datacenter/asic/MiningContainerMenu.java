package com.example.datacenter.asic;

import com.example.datacenter.machine.BlockEntityMenu;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.MiningPolicy;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The mining container core's menu: one slot per slice (a stack of ASIC units each), the player
 * inventory, the core's telemetry as data slots, and the solo/pool payout toggle.
 */
public class MiningContainerMenu extends BlockEntityMenu<MiningContainerBlockEntity> {

    /** Same id as the rig's toggle: flips the clicking player's own payout policy. */
    public static final int PAYOUT_TOGGLE_BUTTON = 100;

    public static final int SLICE_SLOTS = 12;
    private static final int SLOT_COLUMNS = 6;
    private static final int SLICE_TOP = 18;
    private static final int PLAYER_INV_TOP = 84;

    /** Server side, from the core's {@code createMenu}. */
    public MiningContainerMenu(int containerId, Inventory playerInventory, MiningContainerBlockEntity core) {
        super(ModMenuTypes.MINING_CONTAINER.get(), containerId, core);
        for (int i = 0; i < SLICE_SLOTS; i++) {
            // The handler itself refuses slots beyond the measured length.
            addSlot(new SlotItemHandler(core.getInventory(), i,
                    8 + (i % SLOT_COLUMNS) * 18, SLICE_TOP + (i / SLOT_COLUMNS) * 18));
        }
        addPlayerInventory(playerInventory, PLAYER_INV_TOP);
        addDataSlots(core.getDataAccess());
    }

    /** Client side: reads the core position from the buffer. */
    public MiningContainerMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, data.readBlockPos(), MiningContainerBlockEntity.class));
    }

    public MiningContainerBlockEntity getCore() {
        return blockEntity;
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
        // Slices go to the player inventory; the player's units go to the first slices that take them.
        return quickMove(index, SLICE_SLOTS, stack -> moveItemStackTo(stack, 0, SLICE_SLOTS, false));
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.MINING_CONTAINER.get());
    }
}
