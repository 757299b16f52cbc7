/*
 * Builds the workstation terminal: nine shelf slots from the bench's item handler, then the
 * player's 27 main slots and 9 hotbar slots, giving menu indices 0–8, 9–35 and 36–44. The server
 * passes the block entity directly, while the client finds it from the position in the open
 * buffer. Shift-clicks move stacks between the shelf and the player's slots. Menu buttons edit and
 * run the bench's swap order, acting on the technician bound to that bench, and changes are pushed
 * to clients.
 */
package com.example.datacenter.staff;

import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The terminal. Three zones, top to bottom: the bench's shelf (a 3×3 that only thermal paste may
 * enter), the swap order (set from what the cursor carries), and the player's own 36.
 */
public class WorkstationMenu extends AbstractContainerMenu {
    /** Top of the shelf grid. */
    private static final int GRID_TOP = 20;

    /** Screen layout and menu button ids. */
    public static final int ORDER_Y = 78;
    public static final int ORDER_HEIGHT = 38;
    public static final int DIAGNOSTICS_HEIGHT = 126;
    public static final int BUTTON_FROM = 0;
    public static final int BUTTON_TO = 1;
    public static final int BUTTON_START = 2;
    public static final int BUTTON_STOP = 3;
    public static final int PLAYER_INV_TOP = 146;

    private static final int SHELF_SLOTS = 9;

    private final WorkstationBlockEntity blockEntity;
    private final ContainerLevelAccess access;

    public WorkstationMenu(int containerId, Inventory playerInventory, WorkstationBlockEntity blockEntity) {
        super(ModMenuTypes.WORKSTATION.get(), containerId);
        this.blockEntity = blockEntity;
        // With no level the NULL access is used, and its evaluate falls back to the default, so
        // stillValid then returns true.
        this.access = blockEntity.getLevel() != null
                ? ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
                : ContainerLevelAccess.NULL;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Shelf slots fill in row order, so row 1, col 2 is shelf index 5, drawn at (44,
                // 38).
                addSlot(new SlotItemHandler(blockEntity.getShelf(), row * 3 + col,
                        8 + col * 18, GRID_TOP + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        // Only insertion is filtered; taking any stack out stays allowed.
                        return stack.is(ModItems.THERMAL_PASTE.get());
                    }
                });
            }
        }

        // Player inventory rows, then the hotbar.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9–35 are the main rows, so row 0, col 0 maps to inventory slot
                // 9 and menu slot 9.
                addSlot(new Slot(playerInventory, col + row * 9 + 9,
                        8 + col * 18, PLAYER_INV_TOP + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar inventory slots 0–8 become menu slots 36–44, drawn at y = 146 + 54 + 4 = 204,
            // a small gap below the main rows.
            addSlot(new Slot(playerInventory, col, 8 + col * 18, PLAYER_INV_TOP + 3 * 18 + 4));
        }
    }

    /** Client-side: resolve the BE from the buffer the opener wrote. */
    public WorkstationMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The block position must be the first value the opener wrote into the buffer.
        this(containerId, playerInventory, resolve(playerInventory, buf.readBlockPos()));
    }

    private static WorkstationBlockEntity resolve(Inventory playerInventory, BlockPos pos) {
        BlockEntity be = playerInventory.player.level().getBlockEntity(pos);
        if (be instanceof WorkstationBlockEntity entity) {
            return entity;
        }
        // Happens if the client has no workstation entity at that position, for example when it is
        // not loaded.
        throw new IllegalStateException("No WorkstationBlockEntity found at " + pos);
    }

    public WorkstationBlockEntity getBlockEntity() {
        return blockEntity;
    }

    /**
     * Buttons read the CURSOR: FROM and TO set the swap order's items from what the cursor
     * carries (nothing clears them), START and STOP run or halt the order. Server side only, and
     * only for players allowed to control the workstation.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Client-side calls change nothing and report false.
        if (!(player.level() instanceof ServerLevel level)) {
            return false;
        }
        if (!blockEntity.getOwner().mayControlOrTell(level, player)) {
            return false;
        }
        SwapOrder order = blockEntity.getSwapOrder();
        TechnicianEntity tech = blockEntity.findTechnician(level);
        // An empty cursor passes null to setFrom and setTo.
        Item held = getCarried().isEmpty() ? null : getCarried().getItem();
        boolean changed = switch (id) {
            case BUTTON_FROM -> order.setFrom(held);
            case BUTTON_TO -> order.setTo(held);
            case BUTTON_START -> {
                boolean started = order.start();
                // Let the bound technician survey the new order at once.
                if (started && tech != null) {
                    // The last argument tells the survey whether the technician has any room
                    // machines.
                    SwapOrder.survey(level, tech, blockEntity, !tech.roomMachines().isEmpty());
                }
                yield started;
            }
            case BUTTON_STOP -> {
                boolean stopped = order.stop();
                if (stopped && tech != null) {
                    SwapOrder.release(level, tech, order);
                }
                yield stopped;
            }
            default -> false;
        };
        // Clients are only notified when the order actually changed.
        if (changed) {
            blockEntity.changedForClient();
        }
        return changed;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        // 45 is the exclusive end of the player range (9 + 36). The reverse search tries the
        // hotbar first. Moving from the player into the shelf goes through mayPlace, so stacks
        // other than thermal paste find no slot and return EMPTY.
        if (index < SHELF_SLOTS) {
            if (!moveItemStackTo(stack, SHELF_SLOTS, 45, true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, SHELF_SLOTS, false)) {
            return ItemStack.EMPTY;
        }
        // An emptied source slot is reset to EMPTY. Otherwise it is marked changed after the
        // partial move.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the block at the bench position is no longer a workstation or the
        // player is out of reach.
        return stillValid(access, player, ModBlocks.WORKSTATION.get());
    }
}
