package com.example.datacenter.machine;

import com.example.datacenter.software.SoftwareSwitch;
import com.example.datacenter.staff.ServiceContract;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.block.Block;

/**
 * Base del menu di ogni macchina di calcolo: inventario del giocatore, sync dei dati della
 * macchina e gestione dei bottoni comuni (contratto di servizio, software, overclock).
 */
public abstract class MachineMenu<T extends MachineBlockEntity> extends AbstractContainerMenu {
    // Id dei bottoni di overclock.
    public static final int OVERCLOCK_DOWN_BUTTON = 200;
    public static final int OVERCLOCK_UP_BUTTON = 201;

    protected final T machine;
    protected final ContainerLevelAccess access;

    protected MachineMenu(MenuType<?> type, int id, T machine) {
        super(type, id);
        this.machine = machine;
        // Without a level there is no position, so stillValid has no block or distance to test
        // against.
        this.access = machine.getLevel() != null
                ? ContainerLevelAccess.create(machine.getLevel(), machine.getBlockPos())
                : ContainerLevelAccess.NULL;
    }

    public T getBlockEntity() {
        return machine;
    }

    /** Il blocco di questa macchina (validità del menu). */
    protected abstract Block block();

    /** I 27 (griglia) + 9 (hotbar) slot dell'inventario del giocatore a partire da x=8 con passo
     *  di 18px. */
    protected final void addPlayerInventory(Inventory playerInventory, int top) {
        // The grid uses inventory slots 9..35 and the hotbar uses 0..8, placed 4px below the grid.
        // For example, r=1, c=2 is slot 20 at x=44, y=top+18.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(playerInventory, c + r * 9 + 9, 8 + c * 18, top + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(playerInventory, c, 8 + c * 18, top + 54 + 4));
    }

    /** I dati della macchina ({@link MachineBlockEntity#getDataAccess()}), quelli del link di rete
     *  se presente, e lo stato power di {@link MachineBlockEntity#powerSyncData()}. */
    protected final void addMachineData() {
        // The order of these calls fixes the client data-slot indexes. The link's data is added
        // only when a link exists.
        addDataSlots(machine.getDataAccess());
        if (machine.netLinkOrNull() != null) addDataSlots(machine.netLinkOrNull().syncData());
        addDataSlots(machine.powerSyncData());
    }

    /** I bottoni che non richiedono il controllo del proprietario: di default solo il
     *  contratto di servizio (230). */
    protected boolean isOwnerFree(int id) {
        return id == ServiceContract.TOGGLE_BUTTON;
    }

    protected boolean hasSoftwareButtons() { return true; }

    /** Bottoni specifici della macchina, già passati dal controllo del proprietario; true se
     *  il click è stato consumato. */
    protected boolean clickProfileButton(Player player, int id) {
        return false;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Every button except the owner-free ones needs control rights. A refused click is not
        // consumed.
        if (!isOwnerFree(id) && !machine.getOwner().mayControlOrTell(player.level(), player)) return false;
        // Contratto di servizio: attiva/disattiva sul server.
        if (id == ServiceContract.TOGGLE_BUTTON) {
            // Only the server toggles, but the click counts as consumed on both sides.
            if (player.level() instanceof ServerLevel sl) {
                machine.getServiceContract().toggle(sl, machine, player);
            }
            return true;
        }
        if (hasSoftwareButtons() && player.level() instanceof ServerLevel sl
                && SoftwareSwitch.handleButton(
                        sl, machine.getBlockPos(), machine.getSoftware(), machine.getOwner(), player, id)) {
            return true;
        }
        if (id != OVERCLOCK_DOWN_BUTTON && id != OVERCLOCK_UP_BUTTON) return clickProfileButton(player, id);
        // Steps by one in either direction. setOverclockStep clamps the result, so clicks past a
        // limit have no effect.
        if (!player.level().isClientSide) machine.setOverclockStep(machine.getOverclockStep() + (id == OVERCLOCK_UP_BUTTON ? 1 : -1));
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, block());
    }
}
