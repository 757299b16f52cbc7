package com.example.datacenter.net;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/**
 * The compute network of one level: cables, connectors and devices as
 * nodes, grouped into {@link ComputeNet nets}.
 *
 * <p>Re-adding an identical part is a no-op, and removing an unknown
 * position is a no-op.
 */
public final class ComputeGrid {

    /** The four horizontal directions, used to find chunk borders. */
    private static final Direction[] HORIZONTAL = {
            Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};

    /** Port list of a node with no cells beyond its anchor. */
    private static final BlockPos[] NO_PORTS = new BlockPos[0];

    private final NetLimits limits;
    /**
     * Keyed by the packed anchor position and by each port, so one node can appear under several
     * keys.
     */
    private final Map<Long, NetNode> nodes = new HashMap<>();
    /**
     * Indexed by the anchor's chunk only. Ports lying in other chunks are not listed there.
     */
    private final Map<Long, Set<NetNode>> byChunk = new HashMap<>();
    /** Keys of the chunks currently marked loaded. */
    private final Set<Long> loaded = new HashSet<>();
    private int rebuilds;

    /** Bumped on every structural change. */
    private int structureVersion;

    public ComputeGrid(NetLimits limits) {
        this.limits = limits;
    }

    int structureVersion() {
        return structureVersion;
    }

    public NetLimits limits() {
        return limits;
    }

    /** Diagnostic: how many net rebuilds have run. */
    public int rebuilds() {
        return rebuilds;
    }

    public int nodeCount() {
        return nodes.size();
    }

    @Nullable
    public NetNode nodeAt(BlockPos pos) {
        return nodes.get(pos.asLong());
    }

    /** The net of the node at a position (its anchor or any of its ports),
     *  or null if there is none. */
    @Nullable
    public ComputeNet netAt(BlockPos pos) {
        NetNode n = nodes.get(pos.asLong());
        return n == null ? null : n.net;
    }

    public NetNode addCable(BlockPos pos, CableGrade grade) {
        return add(new NetNode(this, pos, grade, false, null, NO_PORTS));
    }

    public NetNode addConnector(BlockPos pos) {
        return add(new NetNode(this, pos, null, true, null, NO_PORTS));
    }

    /** A device whose only port is its anchor cell. */
    public NetNode addDevice(BlockPos pos, NetPart part) {
        return add(new NetNode(this, pos, null, false, part, NO_PORTS));
    }

    /** A node with terminals beyond the anchor: each port is occupied by
     *  the same part and resolves to this node, so a cable touching any
     *  of them joins the net. */
    public NetNode addDevice(BlockPos pos, NetPart part, BlockPos... ports) {
        BlockPos[] copy = new BlockPos[ports.length];
        for (int i = 0; i < ports.length; i++) copy[i] = ports[i].immutable();
        return add(new NetNode(this, pos, null, false, part, copy));
    }

    private NetNode add(NetNode n) {
        // Bumped even when the re-add turns out to be identical and is a no-op.
        structureVersion++;
        NetNode old = nodes.get(n.key);
        if (old != null) {
            // The part is compared by identity. Ports are compared by position, in order.
            if (old.grade == n.grade && old.connector == n.connector
                    && old.part == n.part && Arrays.equals(old.ports, n.ports)) {
                return old;
            }
            // A different node at the same anchor is fully removed first, which may split or
            // re-flood its net.
            remove(old.pos);
        }
        nodes.put(n.key, n);
        // A port that overlaps another node's key takes over that key.
        for (BlockPos port : n.ports) nodes.put(port.asLong(), n);
        byChunk.computeIfAbsent(chunkKey(n.pos), k -> new HashSet<>()).add(n);
        n.open = computeOpen(n);

        // Devices never merge nets. They only join the net of one adjacent cable.
        if (n.isDevice()) {
            attach(n);
            return n;
        }
        List<NetNode> cables = neighbours(n, true);
        ComputeNet target = null;
        for (NetNode nb : cables) {
            // Joins the largest neighbouring net so absorb moves the fewest members.
            if (target == null || nb.net.size() > target.size()) target = nb.net;
        }
        if (target == null) target = new ComputeNet();
        for (NetNode nb : cables) if (nb.net != target) absorb(target, nb.net);
        target.add(n);
        // A new cable may be the first one touching a device, or may change which net the device
        // sees first.
        for (NetNode dev : neighbours(n, false)) attach(dev);
        return n;
    }

    /** Attach a device to the net of its first adjacent cable, or detach it
     *  if no cable touches it. */
    private void attach(NetNode device) {
        ComputeNet best = null;
        // Takes the first cable found: anchor before ports, in Direction.values() order. A device
        // touching two nets joins only one, and adjacentNetCount reports how many it touches.
        for (NetNode c : neighbours(device, true)) {
            best = c.net;
            break;
        }
        // Leaves the version unchanged when the device stays in the same net.
        if (device.net == best) return;
        structureVersion++;
        if (device.net != null) device.net.remove(device);
        if (best != null) best.add(device);
    }

    /** How many distinct nets sit on this node's sides. */
    int adjacentNetCount(NetNode device) {
        Set<ComputeNet> seen = new HashSet<>();
        for (NetNode c : neighbours(device, true)) seen.add(c.net);
        return seen.size();
    }

    private static void absorb(ComputeNet into, ComputeNet from) {
        // Works on a copy because remove changes from.members during the loop.
        for (NetNode m : new ArrayList<>(from.members)) {
            from.remove(m);
            into.add(m);
        }
    }

    /**
     * Remove a position. A device just leaves its net; a net with no
     * conductors left dissolves. A cable with at least two cable neighbours
     * that are no longer connected to each other splits its net, which is
     * then re-flooded; otherwise the adjacent devices are re-attached.
     */
    public void remove(BlockPos pos) {
        NetNode n = nodes.get(pos.asLong());
        if (n == null) return;
        structureVersion++;
        nodes.remove(n.key);
        // The two-argument remove keeps keys that another node has since taken over.
        for (BlockPos port : n.ports) nodes.remove(port.asLong(), n);
        Set<NetNode> inChunk = byChunk.get(chunkKey(n.pos));
        if (inChunk != null) {
            inChunk.remove(n);
            if (inChunk.isEmpty()) byChunk.remove(chunkKey(n.pos));
        }
        ComputeNet net = n.net;
        // A device attached to no net only needs its map keys removed.
        if (net == null) return;
        if (n.isDevice()) {
            net.remove(n);
            return;
        }
        List<NetNode> cables = neighbours(n, true);
        List<NetNode> devices = neighbours(n, false);
        net.remove(n);
        // With no conductors left, the net is emptied, and each former neighbour device
        // re-attaches to any other cable it still touches.
        if (net.conductors() == 0) {
            dissolve(net);
            for (NetNode d : devices) attach(d);
            return;
        }
        // With fewer than two cable neighbours the removal cannot split the net. If all neighbours
        // still reach one another, a full rebuild is skipped.
        if (cables.size() < 2 || stillConnected(net, cables)) {
            for (NetNode d : devices) attach(d);
            return;
        }
        rebuild(net);
    }

    /** True when every former neighbour is still reachable within the net
     *  (so the removed cell was a redundant spur, not a pinch point). */
    private boolean stillConnected(ComputeNet net, List<NetNode> targets) {
        Set<NetNode> seen = new HashSet<>();
        ArrayDeque<NetNode> queue = new ArrayDeque<>();
        NetNode start = targets.get(0);
        seen.add(start);
        queue.add(start);
        int reached = 1;
        // Stops as soon as every target has been reached.
        while (!queue.isEmpty() && reached < targets.size()) {
            NetNode cur = queue.poll();
            for (NetNode nb : neighbours(cur, true)) {
                // Walks only through cells of the same net. The removed cell has left the node
                // map, so it cannot serve as a path.
                if (nb.net != net || !seen.add(nb)) continue;
                if (targets.contains(nb)) reached++;
                queue.add(nb);
            }
        }
        return reached >= targets.size();
    }

    private void dissolve(ComputeNet net) {
        for (NetNode m : new ArrayList<>(net.members)) net.remove(m);
    }

    /** Re-flood a net's surviving cells into fresh components. */
    private void rebuild(ComputeNet net) {
        structureVersion++;
        rebuilds++;
        List<NetNode> all = new ArrayList<>(net.members);
        // Every member is detached first so that each cell lands in exactly one fresh net.
        for (NetNode m : all) net.remove(m);
        Set<NetNode> pool = new HashSet<>();
        // Only the net's former conductors are flooded, so cables of other adjacent nets are never
        // pulled in.
        for (NetNode m : all) if (m.isConductor()) pool.add(m);
        Set<NetNode> done = new HashSet<>();
        // Each unvisited conductor seeds a new net, giving one net per connected component.
        for (NetNode seed : all) {
            if (!seed.isConductor() || done.contains(seed)) continue;
            ComputeNet fresh = new ComputeNet();
            ArrayDeque<NetNode> queue = new ArrayDeque<>();
            queue.add(seed);
            done.add(seed);
            while (!queue.isEmpty()) {
                NetNode cur = queue.poll();
                fresh.add(cur);
                for (NetNode nb : neighbours(cur, true)) {
                    if (pool.contains(nb) && done.add(nb)) queue.add(nb);
                }
            }
        }
        for (NetNode d : all) {
            // Devices whose key now maps to a different node, or to none, are left detached.
            if (d.isDevice() && nodes.get(d.key) == d) attach(d);
        }
    }

    /** Re-read a device's intrinsics without tearing the node out of its net. */
    void refresh(NetNode n) {
        if (n.net != null && nodes.get(n.key) == n) n.net.readDevice(n);
    }

    // ---- chunks ----

    public static long chunkKey(BlockPos pos) {
        // The arithmetic shift floors negative coordinates, so x = -1 gives chunk -1 and x = -16
        // also gives chunk -1.
        return ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** True when the chunk is not marked loaded. */
    public boolean isUnloaded(int cx, int cz) {
        return !loaded.contains(ChunkPos.asLong(cx, cz));
    }

    /** A chunk is about to load but has no data yet: mark it not loaded
     *  and re-derive the open flags around it. */
    public void chunkPending(int cx, int cz) {
        // Only a chunk that was marked loaded causes a border refresh.
        if (loaded.remove(ChunkPos.asLong(cx, cz))) refreshBorders(cx, cz);
    }

    // ---- chunk lifecycle ----

    /** A chunk went away: depopulate it (a dead slot must not act as a
     *  route) and re-flood every net that lost members in it. */
    public void chunkUnloaded(int cx, int cz) {
        long key = ChunkPos.asLong(cx, cz);
        loaded.remove(key);
        // Bumped on every unload, even for a chunk that holds no nodes.
        structureVersion++;
        Set<NetNode> inChunk = byChunk.remove(key);
        if (inChunk != null) {
            Set<ComputeNet> affected = new HashSet<>();
            for (NetNode n : inChunk) {
                nodes.remove(n.key);
                for (BlockPos port : n.ports) nodes.remove(port.asLong(), n);
                if (n.net != null) {
                    affected.add(n.net);
                    n.net.remove(n);
                }
            }
            for (ComputeNet net : affected) {
                // A net that lost all its members has nothing left to re-flood.
                if (net.members.isEmpty()) continue;
                rebuild(net);
            }
        }
        // Nodes next to this chunk now border an unloaded chunk and may become open.
        refreshBorders(cx, cz);
    }

    /** A chunk came back: re-derive the open flags around it. */
    public void chunkLoaded(int cx, int cz) {
        if (loaded.add(ChunkPos.asLong(cx, cz))) refreshBorders(cx, cz);
    }

    private void refreshBorders(int cx, int cz) {
        // Only the four side chunks are refreshed. A node's open flag depends on other chunks,
        // never on its own chunk.
        int[][] around = {{cx + 1, cz}, {cx - 1, cz}, {cx, cz + 1}, {cx, cz - 1}};
        for (int[] c : around) {
            Set<NetNode> set = byChunk.get(ChunkPos.asLong(c[0], c[1]));
            if (set == null) continue;
            for (NetNode n : set) {
                boolean now = computeOpen(n);
                if (now == n.open) continue;
                n.open = now;
                // The net is told only about actual flips, so it sees each change exactly once.
                if (n.net != null) n.net.openChanged(now);
            }
        }
    }

    /** True when a horizontal neighbour of the node lies in another chunk that is not loaded. */
    private boolean computeOpen(NetNode n) {
        long own = chunkKey(n.pos);
        for (Direction d : HORIZONTAL) {
            BlockPos nb = n.pos.relative(d);
            long k = chunkKey(nb);
            // Only anchors at a chunk edge can be open, because neighbours in the same chunk never
            // count.
            if (k == own) continue;
            if (!loaded.contains(k)) return true;
        }
        return false;
    }

    // ---- walk ----

    /** Node-level adjacency: the distinct conductor (or non-conductor) nodes
     *  touching any face of the node's anchor cell or ports. */
    private List<NetNode> neighbours(NetNode n, boolean conductors) {
        List<NetNode> out = new ArrayList<>(6);
        // Starting at -1 visits the anchor cell before the ports.
        for (int i = -1; i < n.ports.length; i++) {
            BlockPos at = i < 0 ? n.pos : n.ports[i];
            for (Direction d : Direction.values()) {
                NetNode nb = nodes.get(at.relative(d).asLong());
                // A node's own ports resolve to the node itself and are skipped here.
                if (nb == null || nb == n) continue;
                if (nb.isConductor() != conductors) continue;
                // Deduplicated because several ports can touch the same neighbouring node.
                if (!out.contains(nb)) out.add(nb);
            }
        }
        return out;
    }
}
