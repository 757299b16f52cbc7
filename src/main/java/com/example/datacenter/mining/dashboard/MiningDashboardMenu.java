package com.example.datacenter.mining.dashboard;

import com.example.datacenter.network.DashboardPayload;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

/**
 * Menú sin slots del dashboard de minado: mientras está abierto, el servidor
 * envía periódicamente un {@link DashboardSnapshot} al jugador.
 */
public class MiningDashboardMenu extends AbstractContainerMenu {
    // Cada cuántos ticks se envía un snapshot
    public static final int SEND_EVERY_TICKS = 20; 
    
    private final ContainerLevelAccess access;
    private final Player player;
    private int ticks;

    public MiningDashboardMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(ModMenuTypes.MINING_DASHBOARD.get(), containerId);
        this.access = access;
        this.player = inventory.player;
    }

    /**
     * Constructor del lado cliente, a partir del buffer de apertura.
     */
    public MiningDashboardMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The opening buffer is ignored. The client has no block position, so it uses
        // ContainerLevelAccess.NULL.
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    /**
     * Runs on the server each tick while the menu is open. It sends snapshots instead of syncing
     * slots.
     */
    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        
        // Solo en el servidor
        if (!(this.player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Post-increment, so the first call sends right away, then every 20 ticks (about once a
        // second at 20 ticks per second).
        if (this.ticks++ % SEND_EVERY_TICKS == 0) {
            var snapshot = DashboardBuilder.build(serverPlayer);
            DashboardPayload.send(serverPlayer, snapshot);
        }
    }

    /**
     * Sin slots: no hay nada que mover.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // On the server this closes the menu once the player leaves the dashboard block's range or
        // the block is gone.
        return stillValid(this.access, player, ModBlocks.MINING_DASHBOARD.get());
    }
}
