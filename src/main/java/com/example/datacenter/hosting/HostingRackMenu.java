package com.example.datacenter.hosting;

import com.example.datacenter.machine.MachineMenu;
import com.example.datacenter.power.Busway;
import com.example.datacenter.rack.FanBayInventory;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Container + synced data for {@link HostingRackBlockEntity}: five bays, four
 * fan slots under them, and the player inventory.
 */
public class HostingRackMenu extends MachineMenu<HostingRackBlockEntity> {

    /**
     * Menu indices are bays 0–4, fans 5–8 and player inventory 9–44. PLAYER_INV_END (45) is
     * exclusive, and the 36 is the player's main rows plus hotbar.
     */
    private static final int RACK_SLOTS = HostingRackBlockEntity.BAY_COUNT;
    /** The rack's fan slots, following the bays. */
    private static final int FAN_SLOTS = FanBayInventory.SLOT_COUNT;
    private static final int BLOCK_SLOTS = RACK_SLOTS + FAN_SLOTS;
    private static final int PLAYER_INV_START = BLOCK_SLOTS;
    private static final int PLAYER_INV_END = PLAYER_INV_START + 36;

    /** Y of the fan slot row, one row under the bays. */
    public static final int FAN_SLOT_Y = 40;

    /** Diagnostics band height. */
    public static final int DIAGNOSTICS_HEIGHT = 200;

    /** Player-inventory top edge without the mode row. */
    public static final int PLAYER_INV_TOP = 238;

    /** Height of the mode row above the player inventory. */
    public static final int MODE_ROW_HEIGHT = 28;

    private final int playerInvTop;

    /** Overclock dial buttons; decrease left, increase right. */
    public static final int OVERCLOCK_DOWN_BUTTON = 200;
    public static final int OVERCLOCK_UP_BUTTON = 201;
    /** Fill dial buttons. Down left, up right. */
    public static final int FILL_DOWN_BUTTON = 220;
    public static final int FILL_UP_BUTTON = 221;
    /** Mode dial buttons — cycle through the modes (see
     *  {@code HostingRackBlockEntity#stepMode}). */
    public static final int MODE_PREV_BUTTON = 222;
    public static final int MODE_NEXT_BUTTON = 223;

    /** Builds the menu around a rack block entity. */
    public HostingRackMenu(int containerId, Inventory playerInventory, HostingRackBlockEntity blockEntity) {
        super(ModMenuTypes.HOSTING_RACK.get(), containerId, blockEntity);
        // Always 238 + 28 = 266 here, so showsModeRow() is true for every menu this constructor
        // builds.
        this.playerInvTop = PLAYER_INV_TOP + MODE_ROW_HEIGHT;

        IItemHandler handler = blockEntity.getInventory();
        for (int bay = 0; bay < RACK_SLOTS; bay++) {
            int x = 8 + bay * 18;
            int y = 20;
            // bays beyond the rack's current capacity are inactive, not absent
            boolean usable = bay < blockEntity.bayCapacity();
            // Capacity is read once, when the menu is built, and a slot keeps that activity until
            // the menu is reopened. Inactive bays are still added so the fan and player indices
            // stay fixed.
            addSlot(new SlotItemHandler(handler, bay, x, y) {
                @Override
                public boolean isActive() {
                    return usable;
                }
            });
        }

        IItemHandler fanHandler = blockEntity.getFanBay();
        for (int fan = 0; fan < FAN_SLOTS; fan++) {
            // Fan handler index 0–3 becomes menu index 5–8.
            addSlot(new SlotItemHandler(fanHandler, fan, 8 + fan * 18, FAN_SLOT_Y));
        }

        // Added after the block slots so that its slots start at PLAYER_INV_START.
        addPlayerInventory(playerInventory, playerInvTop);
        addMachineData();
    }

    /** Network constructor: resolves the rack from the block position in the buffer. */
    public HostingRackMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        // Must read exactly what the opening side writes, which is one block position.
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, data.readBlockPos()));
    }

    private static HostingRackBlockEntity resolveBlockEntity(Inventory playerInventory, BlockPos pos) {
        BlockEntity be = playerInventory.player.level().getBlockEntity(pos);
        if (be instanceof HostingRackBlockEntity rack) {
            return rack;
        }
        // Opening fails outright when the position no longer holds a rack, rather than building a
        // menu around null.
        throw new IllegalStateException("No HostingRackBlockEntity found at " + pos);
    }

    /** Player-inventory top — the screen positions it to match. */
    public int playerInvTop() {
        return playerInvTop;
    }

    /** Whether the player inventory sits below the mode row. */
    public boolean showsModeRow() {
        return playerInvTop != PLAYER_INV_TOP;
    }

    // Index layout: [0..5) bays → [5..9) fan slots → [9..45) player inventory.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();

        if (index < PLAYER_INV_START) {
            // rack slots → player inventory
            if (!moveItemStackTo(original, PLAYER_INV_START, PLAYER_INV_END, true)) {
                // EMPTY tells the caller nothing moved, which ends the shift-click.
                return ItemStack.EMPTY;
            }
        } else {
            // player inventory → rack slots
            if (!moveItemStackTo(original, 0, BLOCK_SLOTS, false)) {
                return ItemStack.EMPTY;
            }
        }

        // A partial move leaves the remainder in the slot. A fully drained slot is cleared
        // explicitly.
        if (original.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return copy;
    }

    @Override
    protected boolean clickProfileButton(Player player, int id) {
        if (id == MODE_PREV_BUTTON || id == MODE_NEXT_BUTTON) {
            // changing the mode claims an unowned rack
            if (!player.level().isClientSide()) {
                // The claim happens before the step, so the claimer owns the rack when the mode
                // changes.
                if (machine.getOwner().claimIfUnowned(player)) {
                    machine.netLink().ownerChanged();
                    Busway.changed(player.level(), machine.getBlockPos());
                }
                machine.stepMode(id == MODE_NEXT_BUTTON ? 1 : -1);
            }
            return true;
        }
        // Every other id, the overclock buttons included, returns false here.
        if (id != FILL_DOWN_BUTTON && id != FILL_UP_BUTTON) return false;
        if (!player.level().isClientSide()) {
            machine.stepFill(id == FILL_UP_BUTTON ? 1 : -1);
        }
        return true;
    }

    @Override
    protected Block block() {
        return ModBlocks.HOSTING_RACK.get();
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid while the block is still a hosting rack and the player is within 4.0 blocks.
        // Returns true when there is no level to check.
        return access.evaluate(
                (level, pos) -> level.getBlockState(pos).getBlock() instanceof HostingRackBlock
                        && player.canInteractWithBlock(pos, 4.0),
                true);
    }
}
