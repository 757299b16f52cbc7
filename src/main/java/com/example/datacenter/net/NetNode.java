package com.example.datacenter.net;

import com.example.datacenter.api.AcceleratorHost;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * One position in the infrastructure graph: a cable section (has a grade), a
 * switch (no grade, no device) or a device (has a part).
 */
public final class NetNode {

    /**
     * The position packed by BlockPos.asLong.
     */
    final long key;
    final BlockPos pos;
    /** Non-null only on a cable section. */
    @Nullable
    final CableGrade grade;
    /** Non-null only on devices. */
    @Nullable
    final NetPart part;
    final boolean connector;
    /** The device's port positions. */
    final BlockPos[] ports;

    /**
     * Devices and conductors alike hold null here until the grid places them in a net.
     */
    @Nullable
    ComputeNet net;        // null while not in a net
    boolean open;
    boolean counted;
    // ---- what the device reported (devices only) ----
    long reportedOut;
    long reportedDemand;
    boolean reportedFixed;          // fixed-demand consumer
    /**
     * Starts as the NO_OWNER sentinel rather than null, so the owner reads as not null before the
     * first report.
     */
    UUID reportedOwner = ComputeNet.NO_OWNER;
    UUID reportedGroup = ComputeNet.NO_OWNER;
    // Accelerator state:
    Map<AcceleratorHost, Long> reportedAccel = Map.of();
    long accelEligible;
    long accelDemand;

    private final ComputeGrid grid;
    @Nullable
    private NetStatus statusBase;
    private NetStatus statusShared;
    private int statusVersion = -1;

    NetNode(ComputeGrid grid, BlockPos pos, @Nullable CableGrade grade, boolean connector,
            @Nullable NetPart part, BlockPos[] ports) {
        this.grid = grid;
        this.ports = ports;
        // An immutable copy, so a mutable position passed in cannot later move the node.
        this.pos = pos.immutable();
        this.key = pos.asLong();
        this.grade = grade;
        this.connector = connector;
        this.part = part;
    }

    public BlockPos pos() {
        return pos;
    }

    public boolean isDevice() {
        return part != null;
    }

    /** A cable section or switch: no device part. */
    public boolean isConductor() {
        return part == null;
    }

    /** Null for switches and devices; a non-null grade marks a cable. */
    @Nullable
    public CableGrade grade() {
        return grade;
    }

    /** Null while not in a net. */
    @Nullable
    public ComputeNet net() {
        return net;
    }

    /** This node's net verdict. Devices touching more than one net get the
     *  shared-device flag on top of it, cached per verdict and structure
     *  version. */
    public NetStatus status() {
        // Outside a net every node gets the shared NOT_CONNECTED verdict.
        if (net == null) return NetStatus.NOT_CONNECTED;
        var base = net.status(grid.limits());
        // Conductors get the net's verdict unchanged and never carry the shared-device flag.
        if (part == null) return base;
        int version = grid.structureVersion();
        // The same status object is not enough: the structure version also
        // keys the cache.
        if (statusBase != base || statusVersion != version) {
            statusBase = base;
            statusVersion = version;
            // More than one adjacent net gives a copy with the shared flag set. It is recomputed
            // only when the verdict or the structure version changes.
            statusShared = grid.adjacentNetCount(this) > 1
                    ? base.withSharedDevice()
                    : base;
        }
        return statusShared;
    }

    /** The owner key this device last reported. */
    public UUID ownerKey() {
        return reportedOwner;
    }

    public long reportedDemand() {
        return reportedDemand;
    }

    public long reportedOutput() {
        return reportedOut;
    }

    public NetReason reason() {
        return status().reason();
    }

    /** What this device is granted right now. */
    public long granted() {
        // 0 for conductors and for devices outside a net.
        return net == null || part == null ? 0 : net.grantedTo(this, grid.limits());
    }

    public double satisfaction() {
        if (net == null || part == null) return 0;
        // Zero demand counts as fully satisfied.
        return reportedDemand <= 0 ? 1 : Math.min(1, (double) granted() / reportedDemand);
    }

    /** The fraction of this device's output the net is using right now. */
    public double utilisation() {
        return net == null || part == null ? 0 : net.utilisationOf(this, grid.limits());
    }

    public long acceleratorEligible() {
        if (net == null || part == null) return 0;
        net.status(grid.limits()); // brings the net's state up to date first
        return accelEligible;
    }

    public void acceleratorFilterChanged() {
        // Invalidates the whole net, so every node on it is recomputed.
        if (net != null) net.invalidate();
    }

    /** Asks the grid to re-read this node. */
    public void refresh() {
        // The grid decides what to re-read; this node only passes itself in.
        grid.refresh(this);
    }
}
