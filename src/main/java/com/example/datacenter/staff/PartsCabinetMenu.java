/*
 * Builds the container menu for a Parts Cabinet: the cabinet's item handler is laid out as three
 * rows of nine slots, with the player's inventory added after them. The server passes the block
 * entity in directly, while the client reads a block position from the buffer and resolves the
 * block entity from it. Shift-clicks go through the shared quickMove helper.
 */
package com.example.datacenter.staff;

import com.example.datacenter.machine.BlockEntityMenu;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/** The Parts Cabinet: its 27 drawers (3×9) above the player's inventory. */
public class PartsCabinetMenu extends BlockEntityMenu<PartsCabinetBlockEntity> {

    /**
     * Y offset of the first cabinet row. Each slot is 18 pixels apart, so row 2, column 8 is index
     * 26, drawn at (152, 54).
     */
    public static final int CABINET_TOP = 18;
    public static final int PLAYER_INV_TOP = 84;

    public PartsCabinetMenu(int containerId, Inventory playerInventory, PartsCabinetBlockEntity blockEntity) {
        super(ModMenuTypes.PARTS_CABINET.get(), containerId, blockEntity);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new SlotItemHandler(blockEntity.getInventory(), col + row * 9,
                        8 + col * 18, CABINET_TOP + row * 18));
            }
        }
        // The player's slots come after the cabinet's slots. This keeps the cabinet at menu
        // indices 0 up to SLOTS, which quickMoveStack relies on.
        addPlayerInventory(playerInventory, PLAYER_INV_TOP);
    }

    /** Client side: the opener wrote the cabinet's position. */
    public PartsCabinetMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // Reads exactly the block position the opener wrote into the buffer.
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, buf.readBlockPos(), PartsCabinetBlockEntity.class));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        int cabinet = PartsCabinetBlockEntity.SLOTS;
        // The lambda moves a stack into menu slots 0 up to SLOTS, the cabinet's range. Passing
        // false fills from the first drawer onward.
        return quickMove(index, cabinet, stack -> moveItemStackTo(stack, 0, cabinet, false));
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.PARTS_CABINET.get());
    }
}
