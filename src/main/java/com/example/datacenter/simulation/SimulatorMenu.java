package com.example.datacenter.simulation;

import com.example.datacenter.net.LoadStepControl;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/**
 * The Simulator: the nine output slots (take only) in a 3×3 block on the left, then the player
 * inventory and hotbar. Two buttons step through the program roster.
 */
public class SimulatorMenu extends SimConsoleMenu<SimulatorBlockEntity> {

    /** Button ids that step to the previous and next program. */
    public static final int PROGRAM_PREV_BUTTON = 100;
    public static final int PROGRAM_NEXT_BUTTON = 101;

    public SimulatorMenu(int containerId, Inventory playerInventory, SimulatorBlockEntity blockEntity) {
        super(ModMenuTypes.SIMULATOR.get(), containerId, playerInventory, blockEntity);
    }

    public SimulatorMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The client opens the menu from the position the server wrote into the buffer.
        this(containerId, playerInventory,
                resolveBlockEntity(playerInventory, buf.readBlockPos(), SimulatorBlockEntity.class));
    }

    /**
     * Screen → server: the program buttons step the roster (owner only); everything else is the
     * load-step bar, see {@link LoadStepControl}.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == PROGRAM_PREV_BUTTON || id == PROGRAM_NEXT_BUTTON) {
            // Applied on the server only; the press is consumed on both sides, even when refused.
            if (player.level().isClientSide) return true;
            if (!getBlockEntity().netMachineOwner().mayControlOrTell(player.level(), player)) return true;
            getBlockEntity().stepProgram(id == PROGRAM_NEXT_BUTTON ? 1 : -1);
            return true;
        }
        return super.clickMenuButton(player, id);
    }
}
