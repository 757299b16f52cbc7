package com.example.datacenter.sim;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What a {@link SimNode} is doing: whether it ran this tick, how far it is toward its cost, and how
 * fast bytes arrive (smoothed). Its owner reports every server tick; a start or stop is saved and
 * sent to clients with the block update.
 */
public class SimActivity {

    /** Weight of the newest tick in the smoothed rate. */
    private static final double RATE_SMOOTHING = 0.05;

    private boolean running;
    private long progressBytes;
    /** Smoothed bytes granted per tick. */
    private double bytesPerTick;
    /** Every byte ever granted. */
    private long totalBytes;

    /**
     * One tick of the node: {@code running} when it spent bytes this tick, its progress toward the
     * cost, and the bytes granted this tick.
     */
    public void tick(SimNode self, boolean running, long progressBytes, long grantedBytes) {
        long granted = Math.max(0L, grantedBytes);
        this.progressBytes = Math.max(0L, progressBytes);
        bytesPerTick += (granted - bytesPerTick) * RATE_SMOOTHING;
        if (bytesPerTick < 0.5 && granted == 0) bytesPerTick = 0;
        totalBytes += granted;
        if (running != this.running) {
            this.running = running;
            // A start or stop is worth a save and a client update; progress alone is not.
            if (self instanceof BlockEntity be) {
                be.setChanged();
                Level level = be.getLevel();
                if (level != null && !level.isClientSide) {
                    BlockState state = be.getBlockState();
                    level.sendBlockUpdated(be.getBlockPos(), state, state, Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Smoothed bytes per tick. */
    public double bytesPerTick() {
        return bytesPerTick;
    }

    public long totalBytes() {
        return totalBytes;
    }

    /** Progress toward {@code node}'s cost, 0..1; 0 with no cost. */
    public float progress(SimNode node) {
        long cost = node.getRollCostBytes();
        return cost <= 0 ? 0f : Math.min(1f, progressBytes / (float) cost);
    }

    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag t = new CompoundTag();
        t.putBoolean("running", running);
        t.putLong("progress", progressBytes);
        t.putDouble("rate", bytesPerTick);
        t.putLong("total", totalBytes);
        tag.put("activity", t);
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag t = tag.getCompound("activity");
        running = t.getBoolean("running");
        progressBytes = Math.max(0L, t.getLong("progress"));
        bytesPerTick = Math.max(0.0, t.getDouble("rate"));
        totalBytes = Math.max(0L, t.getLong("total"));
    }
}
