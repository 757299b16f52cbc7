package com.example.datacenter.net;

import com.example.datacenter.wallet.MachineOwner;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * What a machine exposes to the network code: its {@link NetLink}, its owner,
 * its load step, and the claim on opening.
 */
public interface NetMachine {

    /** The machine's net link. */
    NetLink netLink();

    /** The machine's owner state. */
    MachineOwner netMachineOwner();

    /** -1 = the machine has no load step. */
    default int netLoadStep() {
        // -1 also makes the synced step count 0.
        return -1;
    }

    /**
     * Machines without a load step ignore the call.
     */
    default void setNetLoadStep(int step) {
    }

    /**
     * Claims an ownerless machine for the player who opens it.
     */
    default void claimForOpener(Player player) {
        // Claiming happens only on the server.
        if (player.level().isClientSide()) return;
        // The link is told and the block marked changed only if this call actually claimed it.
        if (netMachineOwner().claimIfUnowned(player)) {
            netLink().ownerChanged();
            if (this instanceof BlockEntity be) be.setChanged();
        }
    }
}
