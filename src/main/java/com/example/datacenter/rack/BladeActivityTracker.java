package com.example.datacenter.rack;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Which bays of a cabinet ran on the last tick and whether it shows a fault. The server publishes
 * every tick; only a change is saved and sent to clients, which read it for sounds and blade
 * lights.
 */
public class BladeActivityTracker {

    private int mask;
    private boolean faulted;

    /**
     * Records this tick's state. A change marks the owner dirty and pushes a block update, so the
     * client copy (rebuilt from the update tag) follows.
     */
    public void publish(BlockEntity owner, int activeBayMask, boolean faulted) {
        if (activeBayMask == mask && faulted == this.faulted) return;
        mask = activeBayMask;
        this.faulted = faulted;
        owner.setChanged();
        sendUpdate(owner);
    }

    /** Bit i set while bay i ran last tick. */
    public int mask() {
        return mask;
    }

    public boolean faulted() {
        return faulted;
    }

    public void save(CompoundTag tag) {
        tag.putInt("activeBays", mask);
        if (faulted) tag.putBoolean("faulted", true);
    }

    public void load(CompoundTag tag) {
        mask = tag.getInt("activeBays");
        faulted = tag.getBoolean("faulted");
    }

    /**
     * Sends a cabinet's bays and activity to clients after its contents changed (a server slid in
     * or out, or it became a demo). Does nothing before the cabinet has a level or on the client.
     */
    public static void sync(BlockEntity be) {
        Level level = be.getLevel();
        if (level == null || level.isClientSide) return;
        be.setChanged();
        sendUpdate(be);
    }

    private static void sendUpdate(BlockEntity be) {
        Level level = be.getLevel();
        if (level == null || level.isClientSide) return;
        BlockState state = be.getBlockState();
        level.sendBlockUpdated(be.getBlockPos(), state, state, Block.UPDATE_CLIENTS);
    }
}
