package com.example.datacenter.simulation;

import com.example.datacenter.machine.BlockEntityMenu;
import com.example.datacenter.net.LoadStepControl;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Base of every simulation console: the nine output slots (take only) in a 3×3 block on the left,
 * then the player inventory and hotbar, the sim's data and its link's view, and the load-step bar.
 */
public abstract class SimConsoleMenu<T extends SimulationBlockEntity> extends BlockEntityMenu<T> {

    private static final int OUTPUT_SLOTS = SimulationBlockEntity.OUTPUT_SLOTS;
    /** Top of the player inventory. */
    public static final int PLAYER_INV_TOP = 120;

    protected SimConsoleMenu(MenuType<?> type, int containerId, Inventory playerInventory, T blockEntity) {
        super(type, containerId, blockEntity);

        // Menu slots 0..8: the outputs, x 8..62 and y 20..74, left of the network panel.
        var handler = blockEntity.getInventory();
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            addSlot(new SlotItemHandler(handler, i, 8 + (i % 3) * 18, 20 + (i / 3) * 18));
        }
        // Menu slots 9..44: the player grid, then the hotbar 4 px below it.
        addPlayerInventory(playerInventory, PLAYER_INV_TOP);

        // Progress and link reason, then the link's view; both sides register them in this order.
        addDataSlots(blockEntity.getDataAccess());
        addDataSlots(blockEntity.netLink().syncData());
    }

    /** Screen → server: the load-step bar, see {@link LoadStepControl}. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        return LoadStepControl.click(player, blockEntity, id);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Only outputs move (into the player inventory, hotbar end first); nothing goes in.
        return quickMove(index, OUTPUT_SLOTS, stack -> false);
    }
}
