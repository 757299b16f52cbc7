/*
 * Container menu for a rack: a row of server bays, a row of fan modules, then the player inventory
 * and hotbar. Shift-click moves stacks between the player grid and all block slots. On the client
 * the rack is found from a position read from the network buffer. The menu stays open only while a
 * rack block sits at that position within reach.
 */
package com.example.datacenter.rack;

import com.example.datacenter.machine.MachineMenu;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class RackMenu extends MachineMenu<RackBlockEntity> {

    private static final int RACK_SLOTS = RackBlockEntity.BAY_COUNT;
    private static final int FAN_SLOTS = FanBayInventory.SLOT_COUNT;
    private static final int BLOCK_SLOTS = RACK_SLOTS + FAN_SLOTS;
    // Player inventory follows the block's server-bay and fan-bay slots;
    // shift-click moves between the player grid and all block slots.
    private static final int PLAYER_INV_START = BLOCK_SLOTS;
    /**
     * 36 is the 27 main slots plus the 9 hotbar slots. The end index is exclusive.
     */
    private static final int PLAYER_INV_END = BLOCK_SLOTS + 36;

    public static final int FAN_SLOT_Y = 40;

    /** Height of the diagnostics strip in the rack screen. */
    public static final int DIAGNOSTICS_HEIGHT = 180;
    /** Top of the player inventory. */
    public static final int PLAYER_INV_TOP = 218;

    // Button ids for the overclock down/up controls.
    public static final int OVERCLOCK_DOWN_BUTTON = 200;
    public static final int OVERCLOCK_UP_BUTTON = 201;

    public RackMenu(int containerId, Inventory playerInventory, RackBlockEntity blockEntity) {
        super(ModMenuTypes.RACK.get(), containerId, blockEntity);

        // Menu slot indices:
        //   0..4: server slots (0..4)
        //   5..8: fan-bay slots (0..3)
        //   9..44: player inventory + hotbar (shift-click targets)
        IItemHandler handler = blockEntity.getInventory();
        for (int i = 0; i < RACK_SLOTS; i++) {
            // Bays sit 18 pixels apart from x = 8, so bay 4 is at x = 80, with fans on the row
            // below at y = 40.
            int x = 8 + i * 18;
            int y = 20;
            addSlot(new SlotItemHandler(handler, i, x, y));
        }
        IItemHandler fanHandler = blockEntity.getFanBay();
        for (int i = 0; i < FAN_SLOTS; i++) {
            addSlot(new SlotItemHandler(fanHandler, i, 8 + i * 18, FAN_SLOT_Y));
        }

        // Block slots are added before the player inventory, which the index ranges in
        // quickMoveStack depend on.
        addPlayerInventory(playerInventory, PLAYER_INV_TOP);
        addMachineData();
    }

    public RackMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, buf.readBlockPos()));
    }

    private static RackBlockEntity resolveBlockEntity(Inventory playerInventory, BlockPos pos) {
        BlockEntity be = playerInventory.player.level().getBlockEntity(pos);
        if (be instanceof RackBlockEntity rack) return rack;
        // A client whose position no longer holds a rack cannot build the menu and fails here.
        throw new IllegalStateException("No RackBlockEntity found at " + pos);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // Returning EMPTY tells the caller nothing moved and ends repeated shift-click transfers.
        if (!slot.hasItem()) return net.minecraft.world.item.ItemStack.EMPTY;

        net.minecraft.world.item.ItemStack original = slot.getItem();
        net.minecraft.world.item.ItemStack copy = original.copy();

        if (index < PLAYER_INV_START) {
            // Block slot to player: fills from the end of the range, so the hotbar is tried first.
            if (!moveItemStackTo(original, PLAYER_INV_START, PLAYER_INV_END, true)) {
                return net.minecraft.world.item.ItemStack.EMPTY;
            }
        } else {
            // Player to block: each target slot's validity and its one-item limit decide which bay
            // or fan slot takes the stack.
            if (!moveItemStackTo(original, 0, PLAYER_INV_START, false)) {
                return net.minecraft.world.item.ItemStack.EMPTY;
            }
        }

        if (original.isEmpty()) {
            slot.set(net.minecraft.world.item.ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return copy;
    }

    @Override
    protected Block block() {
        return ModBlocks.RACK.get();
    }

    @Override
    public boolean stillValid(Player player) {
        // Evaluates to true when the menu has no level and position to check. Otherwise the block
        // must still be a rack and the player within 4 blocks.
        return access.evaluate((level, pos) ->
                level.getBlockState(pos).getBlock() instanceof RackBlock &&
                        player.canInteractWithBlock(pos, 4.0), true);
    }
}
