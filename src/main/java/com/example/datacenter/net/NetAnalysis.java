package com.example.datacenter.net;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Snapshot of a node for the GUIs: what the block is, its net's verdict, the
 * viewer's own figures, and (when line-limited) where the line is throttling.
 */
public record NetAnalysis(NetAnalysis.Kind kind, NetStatus status, long granted, long wanted,
                          long ownProduced, long ownUsed, List<BlockPos> limitingNear, long capacity) {

    /** What kind of node this is — the GUI words the facts accordingly. */
    public enum Kind { CABLE, SWITCH, MACHINE }

    /**
     * Upper bound passed to limitingPositions, so a GUI gets at most 12 throttling marks per
     * snapshot.
     */
    public static final int MAX_MARKS = 12;

    /** Live snapshot of {@code pos} from the grid, or null if it is no node. */
    @Nullable
    public static NetAnalysis of(ComputeGrid grid, BlockPos pos, @Nullable UUID viewerKey) {
        return of(grid, pos, viewerKey, true);
    }

    /**
     * Same as the three-argument form, but withMarks false skips the search for limiting positions
     * and leaves limitingNear empty. Null when pos holds no node.
     */
    public static NetAnalysis of(ComputeGrid grid, BlockPos pos, @Nullable UUID viewerKey, boolean withMarks) {
        var node = grid.nodeAt(pos);
        if (node == null) return null;
        var st = node.status();
        // A node with a part is a machine. Among conductors, a null grade marks a switch.
        var kind = node.isDevice() ? Kind.MACHINE
                : node.grade() == null ? Kind.SWITCH : Kind.CABLE;

        // The viewer's own figures, taken from the net's per-owner totals.
        long[] own = viewerKey == null ? null : st.byOwner().get(viewerKey);
        long granted = 0;
        long wanted = 0;
        if (node.isDevice()) {
            granted = node.granted();
            // The larger of the two, so a producer shows its output and a consumer its demand.
            wanted = Math.max(node.reportedDemand(), node.reportedOutput());
        }

        List<BlockPos> near = List.of();
        var net = node.net();
        if (withMarks && net != null && st.reason() == NetReason.LINE_LIMITED) {
            near = net.limitingPositions(grid.limits(), pos, MAX_MARKS);
        }

        // 0 when no cable grade limits the net.
        long cap = st.limitingGrade() == null ? 0 : grid.limits().capacity(st.limitingGrade());
        return new NetAnalysis(kind, st, granted, wanted,
                own == null ? 0 : own[0], own == null ? 0 : own[1], near, cap);
    }
}
