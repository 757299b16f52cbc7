package com.example.datacenter.net;

import com.example.datacenter.api.AcceleratorHost;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * One connected compute network: its members plus per-owner-group totals that are kept up to date
 * incrementally, evaluated lazily into a cached {@link NetStatus}.
 */
public final class ComputeNet {
    /** Pool key for an owner's AI machines: the owner's UUID XOR-ed with a fixed pattern, so AI demand
     *  and production are budgeted apart from the owner's other machines. */
    static UUID aiGroup(UUID owner) {
        // XOR with a fixed pattern maps distinct owners to distinct keys, and applying it twice
        // gives back the owner's UUID.
        return new UUID(owner.getMostSignificantBits() ^ 0x4149475241434B31L,
                owner.getLeastSignificantBits() ^ 0x4B494143_4B4F4E31L);
    }

    /** Owner key for parts that report no owner. */
    public static final UUID NO_OWNER = new UUID(0L, 0L);
    /** Owner key for parts waiting to be adopted; their demand joins the group of the single owner
     *  feeding the net, if there is exactly one. */
    public static final UUID UNOWNED = new UUID(0L, 1L);

    /**
     * Every member has its net field pointing back here; add and remove keep the two in step.
     */
    final Set<NetNode> members = new HashSet<>();

    /** Member count per {@link CableGrade}, kept by {@link #add}/{@link #remove}. */
    private final int[] gradeCount = new int[CableGrade.values().length];

    /** Members that are bare connector blocks (no {@link CableGrade}, no device). */
    private int connectors;

    /** Counted producer and consumer devices. */
    private int producers, consumers;

    /** Members whose {@link NetNode#open} is {@code true}. */
    private int openCount;
    /** Per-group totals: [production, demand, fixed demand]. Updated incrementally by
     *  {@link #readDevice} and {@link #drop}. */
    private final Map<UUID, long[]> sums = new HashMap<>();

    /** Counted nodes currently offering accelerators ({@link NetNode#reportedAccel} not empty). */
    private final Set<NetNode> accelSources = new LinkedHashSet<>();
    /** Counted {@link AcceleratorConsumer} nodes. */
    private final Set<NetNode> accelSinks = new LinkedHashSet<>();
    /** Counted nodes pooled in an AI group. */
    private final Set<NetNode> aiNodes = new LinkedHashSet<>();

    /** Last computed status; {@code null} when any member changed. */
    private NetStatus cached;
    /** {@link NetLimits#version()} the cache was computed against. */
    private int cachedVersion = Integer.MIN_VALUE;
    /** Per-group factors from the last {@link #compute}: [supply, utilisation, fixed-demand supply]. */
    private Map<UUID, double[]> factors = Map.of();

    /** Group that unowned demand was folded into by the last {@link #compute}, if any. */
    @Nullable
    private UUID adoptInto;

    void add(NetNode n) {
        // A node that is already a member is ignored, so its counters are never counted twice.
        if (!members.add(n)) return;
        n.net = this;
        if (n.grade != null) gradeCount[n.grade.ordinal()]++;
        else if (n.part == null) connectors++;
        if (n.open) openCount++;
        if (n.part != null) {
            // Recount from scratch so the device's totals land in this net's buckets.
            n.counted = false;
            readDevice(n);
        }
        cached = null;
    }

    void remove(NetNode n) {
        if (!members.remove(n)) return;
        if (n.grade != null) gradeCount[n.grade.ordinal()]--;
        else if (n.part == null) connectors--;
        // Drop runs before net is cleared, while the node's old report is still stored.
        if (n.part != null) drop(n);
        if (n.open) openCount--;
        n.net = null;
        cached = null;
    }

    /** A member's {@link NetNode#open} changed to {@code nowOpen}. */
    void openChanged(boolean nowOpen) {
        // The caller must report only a real change; a repeated call with the same value would
        // skew openCount.
        openCount += nowOpen ? 1 : -1;
        cached = null;
    }

    /** Conductor blocks in the net: connectors plus every cable, per grade. */
    int conductors() {
        int c = connectors;
        for (int k : gradeCount) c += k;
        return c;
    }

    void readDevice(NetNode n) {
        NetPart p = n.part;
        long reportedOut = 0L;
        long reportedDemand = 0L;
        boolean reportedFixed = false;
        Map<AcceleratorHost, Long> reportedAccel = Map.of();
        UUID reportedOwner = p.netOwner() == null ? NO_OWNER : p.netOwner();
        // AI machines pool separately from the owner's other machines.
        boolean ai = p instanceof AcceleratorConsumer || p instanceof ComputeProducer rack && rack.netAcceleratorRack();
        UUID reportedGroup = ai ? aiGroup(reportedOwner) : reportedOwner;
        if (p instanceof ComputeProducer prod) {
            // Negative readings count as zero, so a device can never reduce its group's totals.
            reportedOut = Math.max(0L, prod.netOutput());
            reportedAccel = ai ? prod.netAcceleratorOutput() : Map.of();
        }
        if (p instanceof ComputeConsumer cons) {
            reportedDemand = Math.max(0L, cons.netDemand());
            reportedFixed = cons.fixedDemand();
        }
        // An unchanged report leaves the totals and counters as they are, so repeated reads per
        // tick stay cheap.
        if (n.counted
                && n.reportedOut == reportedOut && n.reportedDemand == reportedDemand
                && n.reportedFixed == reportedFixed
                && n.reportedOwner.equals(reportedOwner)
                && n.reportedGroup.equals(reportedGroup)) {
            // Totals are unchanged; only a new accelerator offer needs noting, and it matters to the
            // status only when the net has sinks.
            if (n.reportedAccel != reportedAccel) {
                n.reportedAccel = reportedAccel;
                noteAccelSource(n);
                if (!accelSinks.isEmpty()) cached = null;
            }
            return;
        }
        // Take the old contribution off its old group before adding the new one.
        drop(n);
        n.reportedAccel = reportedAccel;
        noteAccelSource(n);
        if (p instanceof AcceleratorConsumer) accelSinks.add(n);
        if (ai) aiNodes.add(n);
        n.reportedOut = reportedOut;
        n.reportedDemand = reportedDemand;
        n.reportedOwner = reportedOwner;
        n.reportedGroup = reportedGroup;
        n.reportedFixed = reportedFixed;
        // Example: a producer with output 50 and a fixed consumer with demand 20 in one group give
        // [50, 20, 20].
        long[] s = sums.computeIfAbsent(reportedGroup, k -> new long[3]);
        s[0] += reportedOut;
        s[1] += reportedDemand;
        if (reportedFixed) s[2] += reportedDemand;
        if (p instanceof ComputeProducer) producers++;
        if (p instanceof ComputeConsumer) consumers++;
        n.counted = true;
        cached = null;
    }

    /** Keep {@link #accelSources} in step with {@code n.reportedAccel}. */
    private void noteAccelSource(NetNode n) {
        if (n.reportedAccel.isEmpty()) accelSources.remove(n);
        else accelSources.add(n);
    }

    /** Drop the cached status without touching counters. */
    void invalidate() {
        cached = null;
    }

    private void drop(NetNode n) {
        if (!n.counted) return;
        accelSources.remove(n);
        accelSinks.remove(n);
        aiNodes.remove(n);
        long[] s = sums.get(n.reportedGroup);
        if (s != null) {
            s[0] -= n.reportedOut;
            s[1] -= n.reportedDemand;
            if (n.reportedFixed) s[2] -= n.reportedDemand;
            // Fixed demand never exceeds demand, so once production and demand are zero the whole
            // entry is empty and can go.
            if (s[0] == 0L && s[1] == 0L) sums.remove(n.reportedGroup);
        }
        if (n.part instanceof ComputeProducer) producers--;
        if (n.part instanceof ComputeConsumer) consumers--;
        n.counted = false;
        cached = null;
    }

    public int size() {
        return members.size();
    }

    /** Positions of the net's limiting grade, nearest-first and capped at {@code max}; empty when the net
     *  carries no graded cable. */
    public List<BlockPos> limitingPositions(NetLimits limits, BlockPos near, int max) {
        NetStatus st = status(limits);
        List<BlockPos> out = new ArrayList<>();
        if (st.limitingGrade() == null) return out;
        for (NetNode m : members) {
            if (m.grade == st.limitingGrade()) {
                out.add(m.pos);
            }
        }
        // Distance ties are broken by packed position, so the order is the same on every call even
        // though members is a hash set.
        out.sort(Comparator.<BlockPos>comparingDouble(p -> p.distSqr(near))
                .thenComparingLong(BlockPos::asLong));
        // The sublist is copied so the caller does not get a view into the larger list.
        return out.size() > max ? new ArrayList<>(out.subList(0, max)) : out;
    }

    /**
     * Evaluate the whole net, returning the cached result when nothing changed and the limit snapshot's
     * {@link NetLimits#version()} is the same as when it was computed.
     */
    public NetStatus status(NetLimits limits) {
        // Both conditions are needed: member changes clear cached, and a new limits snapshot
        // changes the version.
        if (cached != null && cachedVersion == limits.version()) return cached;
        cachedVersion = limits.version();
        adoptInto = null;
        cached = compute(limits);
        if (adoptInto != null) {
            // Hand the unowned machines to the feeding owner; if that changed any report, recompute.
            adoptUnowned(adoptInto);
            if (cached == null) {
                cachedVersion = limits.version();
                adoptInto = null;
                cached = compute(limits);
            }
        }
        return cached;
    }

    /**
     * Let the owning player of a producing member of group {@code key} adopt every unowned device in the
     * net.
     */
    private void adoptUnowned(UUID key) {
        UUID owner = null;
        String ownerName = "";
        for (NetNode m : members) {
            if (m.counted && m.reportedOut > 0L && key.equals(m.reportedGroup)
                    && m.part.netOwnerPlayer() != null) {
                owner = m.part.netOwnerPlayer();
                ownerName = m.part.netOwnerName();
                break;
            }
        }
        if (owner == null) return;
        // The loop runs over a copy, so it is unaffected if adopting changes the member set.
        for (NetNode m : new ArrayList<>(members)) {
            if (m.counted && m.part != null && UNOWNED.equals(m.reportedOwner)) {
                m.part.netAdopt(owner, ownerName);
            }
        }
    }

    /**
     * One consumer's grant under the last {@link #status(NetLimits)}: its demand scaled by its group's
     * supply factor (the fixed-demand factor for fixed consumers), floored, and never above the demand.
     */
    long grantedTo(NetNode n, NetLimits limits) {
        status(limits);
        // Members that are not counted, and those with no demand, are granted nothing.
        if (!n.counted || n.reportedDemand <= 0) return 0L;
        double[] f = factors.get(n.reportedGroup);
        if (f == null) return 0L;
        // Accelerator consumers are granted only the part of their demand their accelerators cover.
        long draw = n.part instanceof AcceleratorConsumer ? n.accelDemand : n.reportedDemand;
        double share = n.reportedFixed ? f[2] : f[0];
        // A full share returns the exact draw without any floating-point rounding.
        if (share >= 1.0) return draw;
        // The small epsilon keeps a product such as 2.9999999999999996 flooring to 3 instead of 2.
        long granted = (long) Math.floor(draw * share + 1.0e-9);
        return Math.max(0L, Math.min(draw, granted));
    }

    /** Accelerator units offered to {@code owner} on this net, by model. */
    public Map<AcceleratorHost, Long> acceleratorSupply(UUID owner) {
        Map<AcceleratorHost, Long> out = new HashMap<>();
        for (NetNode src : accelSources) {
            if (!src.counted || !src.reportedOwner.equals(owner)) continue;
            for (Map.Entry<AcceleratorHost, Long> e : src.reportedAccel.entrySet()) {
                out.merge(e.getKey(), e.getValue(), Long::sum);
            }
        }
        return out;
    }

    /**
     * Share each group's accelerator banks among its sinks in proportion to their demand, store each
     * sink's {@link NetNode#accelEligible} and {@link NetNode#accelDemand}, and return the group totals
     * with the uncovered part of each sink's demand removed.
     */
    private Map<UUID, long[]> clampAccelerators() {
        // Banks per (group, model); a source offers at most its reported output in total.
        Map<UUID, Map<AcceleratorHost, Long>> banks = new HashMap<>();
        for (NetNode src : accelSources) {
            if (!src.counted) continue;
            Map<AcceleratorHost, Long> mine = banks.computeIfAbsent(src.reportedGroup, k -> new HashMap<>());
            // A source's offers are capped in total by its output, in the map's iteration order.
            // Example: output 50 with offers of 40 and 30 yields 40 and 10.
            long left = src.reportedOut;
            for (Map.Entry<AcceleratorHost, Long> e : src.reportedAccel.entrySet()) {
                long v = Math.max(0L, Math.min(left, e.getValue()));
                left -= v;
                if (v > 0L) mine.merge(e.getKey(), v, Long::sum);
            }
        }
        // Sinks with demand in a group that has a bank.
        Map<NetNode, double[]> eligibleSum = new HashMap<>();
        for (NetNode sink : accelSinks) {
            if (!sink.counted || sink.reportedDemand <= 0L) continue;
            if (!banks.containsKey(sink.reportedGroup)) continue;
            eligibleSum.put(sink, new double[1]);
        }
        List<NetNode> takers = new ArrayList<>();
        for (Map.Entry<UUID, Map<AcceleratorHost, Long>> g : banks.entrySet()) {
            for (Map.Entry<AcceleratorHost, Long> bank : g.getValue().entrySet()) {
                takers.clear();
                double dg = 0.0;
                for (NetNode sink : eligibleSum.keySet()) {
                    if (sink.reportedGroup.equals(g.getKey())
                            && ((AcceleratorConsumer) sink.part).acceptsAccelerator(bank.getKey())) {
                        takers.add(sink);
                        dg += sink.reportedDemand;
                    }
                }
                for (NetNode sink : takers) {
                    // Takers all have positive demand, so dg is above zero. Example: a bank of 100
                    // split between demands of 30 and 70 gives 30 and 70.
                    eligibleSum.get(sink)[0] += bank.getValue() * (sink.reportedDemand / dg);
                }
            }
        }
        // Demand beyond a sink's eligible share is taken out of its group's demand, on a copy.
        Map<UUID, long[]> out = new HashMap<>(sums);
        for (NetNode sink : accelSinks) {
            double[] e = eligibleSum.get(sink);
            // The tolerance keeps a share of 29.9999999 from flooring to 29.
            sink.accelEligible = e == null ? 0L : (long) Math.floor(e[0] + DRAIN_EPS);
            sink.accelDemand = sink.counted ? Math.max(0L, Math.min(sink.reportedDemand, sink.accelEligible)) : 0L;
            // Demand that accelerators do not cover is removed from the group's demand for this
            // evaluation only.
            long plain = sink.counted ? sink.reportedDemand - sink.accelDemand : 0L;
            long[] s = sums.get(sink.reportedGroup);
            if (plain > 0L && s != null) {
                long[] copy = out.get(sink.reportedGroup);
                // The array is cloned before its first subtraction so the running totals in sums
                // are never altered; later sinks of the same group reuse the clone.
                if (copy == s) {
                    copy = s.clone();
                    out.put(sink.reportedGroup, copy);
                }
                copy[1] -= plain;
            }
        }
        return out;
    }

    /** Rounding tolerance when flooring a sink's eligible accelerator share. */
    private static final double DRAIN_EPS = 1e-6;

    /** Utilisation of one producing member under {@code limits}, 0..1. */
    double utilisationOf(NetNode n, NetLimits limits) {
        status(limits);
        if (!n.counted || n.reportedOut <= 0L) return 0.0;
        double[] f = factors.get(n.reportedGroup);
        return f == null ? 0.0 : f[1];
    }

    private NetStatus compute(NetLimits limits) {
        int blocks = members.size();
        int cables = 0;
        for (int k : gradeCount) cables += k;
        // Without sinks the live totals are used directly, so any change below must work on a
        // copy.
        Map<UUID, long[]> base = accelSinks.isEmpty() ? sums : clampAccelerators();
        long production = 0L;
        long demand = 0L;
        for (long[] v : base.values()) {
            production += v[0];
            demand += v[1];
        }

        // The weakest grade present sets the line capacity.
        CableGrade limiting = null;
        // With no graded cable the cap stays at Long.MAX_VALUE, so a net made only of connectors
        // is never line-limited.
        long cap = Long.MAX_VALUE;
        for (CableGrade g : CableGrade.values()) {
            if (gradeCount[g.ordinal()] > 0) {
                long c = Math.max(0L, limits.capacity(g));
                // The strict comparison means that when two grades tie, the one declared first
                // stays limiting.
                if (c < cap) {
                    cap = c;
                    limiting = g;
                }
            }
        }
        int limitingCount = limiting == null ? 0 : gradeCount[limiting.ordinal()];
        boolean open = openCount > 0;

        Map<UUID, double[]> fac = new HashMap<>();
        // An oversized net delivers nothing, and its empty factor map makes grantedTo and
        // utilisationOf return zero for every member.
        if (blocks > limits.maxBlocks()) {
            factors = fac;
            return new NetStatus(blocks, cables, producers, consumers,
                    production, demand, cap, 0L, 0.0, 0.0, NetReason.TOO_LARGE, limiting, limitingCount, open, snapshot(), false);
        }

        // Unowned demand joins the group of the single non-AI owner feeding the net, if there is exactly one.
        Map<UUID, long[]> eff = base;
        long[] unowned = base.get(UNOWNED);
        UUID joined = null;
        if (unowned != null && unowned[1] > 0L) {
            int feeding = 0;
            // AI groups are left out, so unowned demand never joins an AI pool.
            Set<UUID> aiKeys = aiNodes.isEmpty() ? Set.of() : aiGroupOwners().keySet();
            for (Map.Entry<UUID, long[]> e : base.entrySet()) {
                if (!e.getKey().equals(UNOWNED) && !aiKeys.contains(e.getKey()) && e.getValue()[0] > 0L) {
                    feeding++;
                    joined = e.getKey();
                }
            }
            if (feeding == 1) {
                eff = new HashMap<>(base);
                eff.remove(UNOWNED);
                // The group's array is cloned because base may be sums itself.
                long[] g = eff.get(joined).clone();
                g[1] += unowned[1];
                g[2] += unowned[2];
                eff.put(joined, g);
                adoptInto = joined;
            } else {
                // With no feeder or several feeders, unowned demand stays in its own group, which
                // has no production to match it.
                joined = null;
            }
        }

        // Each group can use only its own production; the line cap scales every group alike.
        long matchedTotal = 0L;
        Map<UUID, Long> matched = new HashMap<>();
        for (Map.Entry<UUID, long[]> e : eff.entrySet()) {
            // Example: group A has production 100 and demand 60, so it matches 60; group B has 20
            // and 50, so it matches 20. The total is 80.
            long groupMatched = Math.min(e.getValue()[0], e.getValue()[1]);
            matched.put(e.getKey(), groupMatched);
            matchedTotal += groupMatched;
        }
        long delivered = Math.min(matchedTotal, cap);
        // Continuing the example, a cap of 40 delivers 40 and gives a scale of 0.5 for every
        // group.
        double scale = matchedTotal <= 0L ? 0.0 : delivered >= matchedTotal ? 1.0 : (double) delivered / matchedTotal;
        for (Map.Entry<UUID, long[]> e : eff.entrySet()) {
            long groupMatched = matched.get(e.getKey());
            long groupProduction = e.getValue()[0];
            long groupDemand = e.getValue()[1];
            long groupFixed = e.getValue()[2];
            double got = groupMatched * scale;
            // Fixed demand is served first; the flexible rest shares what remains.
            double fixedShare = groupFixed <= 0L ? 1.0 : Math.min(1.0, got / groupFixed);
            double supplyShare;
            if (groupDemand - groupFixed <= 0L) {
                supplyShare = 1.0;
            } else {
                supplyShare = Math.min(1.0, Math.max(0.0, got - groupFixed) / (groupDemand - groupFixed));
            }
            // Continuing the group A example: 60 / 100 * 0.5 gives a utilisation of 0.3.
            double use = groupProduction <= 0L ? 0.0 : (groupMatched >= groupProduction ? 1.0 : (double) groupMatched / groupProduction) * scale;
            fac.put(e.getKey(), new double[]{supplyShare, use, fixedShare});
        }
        if (joined != null) {
            double[] g = fac.get(joined);
            // Unowned consumers still report the UNOWNED group, so it is given the joined group's
            // supply factors; its utilisation is zero.
            fac.put(UNOWNED, new double[]{g[0], 0.0, g[2]});
        }
        factors = fac;

        // A net without demand counts as fully supplied.
        double avgSupply = demand <= 0L ? 1.0 : (double) delivered / demand;
        double util = production <= 0L ? 0.0 : (double) delivered / production;
        NetReason reason;
        // The order of the checks matters: a missing consumer is reported before any shortfall,
        // and the line cap before a production shortage.
        if (producers != 0 && production > 0L) {
            if (consumers == 0) {
                reason = NetReason.NO_CONSUMER;
            } else if (demand <= 0L) {
                reason = NetReason.OK;
            } else if (matchedTotal <= 0L) {
                reason = NetReason.OWNER_MISMATCH;
            } else if (delivered < matchedTotal) {
                reason = NetReason.LINE_LIMITED;
            } else if (production < demand) {
                reason = NetReason.PRODUCTION_SHORT;
            } else {
                reason = NetReason.OK;
            }
        } else {
            reason = NetReason.NO_PRODUCER;
        }
        return new NetStatus(blocks, cables, producers, consumers,
                production, demand, cap, delivered, avgSupply, util,
                reason, limiting, limitingCount, open, snapshot(), false);
    }

    /** Each counted AI group mapped to the owner it was derived from. */
    private Map<UUID, UUID> aiGroupOwners() {
        Map<UUID, UUID> out = new HashMap<>();
        for (NetNode n : aiNodes) if (n.counted) out.put(n.reportedGroup, n.reportedOwner);
        return out;
    }

    /** Per-owner [production, demand] totals, with each AI group folded into its owner. */
    private Map<UUID, long[]> snapshot() {
        Map<UUID, UUID> aiOwner = aiNodes.isEmpty() ? Map.of() : aiGroupOwners();
        Map<UUID, long[]> out = new HashMap<>();
        for (Map.Entry<UUID, long[]> e : sums.entrySet()) {
            // AI group keys are folded back into their owner, so the snapshot shows one entry per
            // owner.
            long[] v = out.computeIfAbsent(aiOwner.getOrDefault(e.getKey(), e.getKey()), k -> new long[2]);
            v[0] += e.getValue()[0];
            v[1] += e.getValue()[1];
        }
        return Map.copyOf(out);
    }
}
