/*
 * Holds a dashboard state ready to draw and turns it into packet bytes and back. write and read
 * must handle the fields in exactly the same order: scalars first, then the algorithm, coin and
 * device lists, then the totals, then the totals, series and solo-block lists. Each list is sent
 * as a varint size followed by its rows. Enums travel as ordinals, and the -1 "none" values of
 * since and nextHalvingEpochDay are shifted by one on the wire.
 */
package com.example.datacenter.mining.dashboard;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Instantánea del estado de minado de un jugador, lista para pintar, con
 * serialización manual para la red.
 */
public final class DashboardSnapshot {
    /** Resumen por algoritmo. */
    public record AlgRow(int algorithm, double hashrate, double watts, int units,
            double share, double network) {}

    /** Ingreso de una cadena para el hashrate dedicado a ella. */
    public record CoinRow(int coin, int algorithm, double hashrate, double network, double share,
            double coinsPerHour, double centsPerHour, double price, double soloSeconds,
            boolean mergeMined) {}

    /**
     * One row per collected miner line; netCentsPerHour is the line's share of its group income
     * minus its own power cost.
     */
    public record DeviceRow(String nameKey, int algorithm, int chain, int count, int idle,
            int failed, double hashrate, double watts, float tempC, float throttle,
            double netCentsPerHour, boolean unprofitable) {}

    /**
     * Cents mined on one epoch day, used for the 14-day chart.
     */
    public record DayRow(int epochDay, double centsMined) {}

    /**
     * Lifetime amount for one coin ordinal, stored as a long count of units.
     */
    public record CoinTotal(int coin, long units) {}

    /**
     * Solo blocks found on one epoch day and the BTC they paid.
     */
    public record SoloBlock(int epochDay, int blocks, double btc) {}

    /**
     * Current in-world day; the series ends on it.
     */
    public int epochDay;
    /**
     * -1 means the player has no stored stats.
     */
    public int since = -1;
    public boolean solo;
    public double centsPerKwh;

    public final List<AlgRow> algorithms = new ArrayList<>();
    public final List<CoinRow> coins = new ArrayList<>();
    public final List<DeviceRow> devices = new ArrayList<>();
    public double wattsTotal;
    public double powerCentsPerHour;
    public double incomeCentsPerHour;
    public double totalCents;
    public double todayCents;
    public double last7Cents;
    public final List<CoinTotal> totals = new ArrayList<>();
    /** Centavos minados por día de época. */
    public final List<DayRow> series = new ArrayList<>();
    public final List<SoloBlock> soloBlocks = new ArrayList<>();
    /**
     * -1 means no halving is ahead.
     */
    public int nextHalvingEpochDay = -1;

    /**
     * Any field added here must be read at the same point in read, or every later value will be
     * misread.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(epochDay);
        // Shifted by one so the -1 "none" value travels as 0.
        buf.writeVarInt(since + 1);
        buf.writeBoolean(solo);
        buf.writeDouble(centsPerKwh);
        buf.writeVarInt(algorithms.size());
        for (AlgRow a : algorithms) {
            buf.writeVarInt(a.algorithm());
            buf.writeDouble(a.hashrate());
            buf.writeDouble(a.watts());
            buf.writeVarInt(a.units());
            buf.writeDouble(a.share());
            buf.writeDouble(a.network());
        }
        buf.writeVarInt(coins.size());
        for (CoinRow c : coins) {
            buf.writeVarInt(c.coin());
            buf.writeVarInt(c.algorithm());
            buf.writeDouble(c.hashrate());
            buf.writeDouble(c.network());
            buf.writeDouble(c.share());
            buf.writeDouble(c.coinsPerHour());
            buf.writeDouble(c.centsPerHour());
            buf.writeDouble(c.price());
            buf.writeDouble(c.soloSeconds());
            buf.writeBoolean(c.mergeMined());
        }
        buf.writeVarInt(devices.size());
        for (DeviceRow d : devices) {
            // Uses the same 128-character limit as readUtf in read.
            buf.writeUtf(d.nameKey(), 128);
            buf.writeVarInt(d.algorithm());
            buf.writeVarInt(d.chain());
            buf.writeVarInt(d.count());
            buf.writeVarInt(d.idle());
            buf.writeVarInt(d.failed());
            buf.writeDouble(d.hashrate());
            buf.writeDouble(d.watts());
            buf.writeFloat(d.tempC());
            buf.writeFloat(d.throttle());
            buf.writeDouble(d.netCentsPerHour());
            buf.writeBoolean(d.unprofitable());
        }
        buf.writeDouble(wattsTotal);
        buf.writeDouble(powerCentsPerHour);
        buf.writeDouble(incomeCentsPerHour);
        buf.writeDouble(totalCents);
        buf.writeDouble(todayCents);
        buf.writeDouble(last7Cents);
        buf.writeVarInt(totals.size());
        for (CoinTotal t : totals) {
            buf.writeVarInt(t.coin());
            buf.writeVarLong(t.units());
        }
        buf.writeVarInt(series.size());
        for (DayRow d : series) {
            buf.writeVarInt(d.epochDay());
            buf.writeDouble(d.centsMined());
        }
        buf.writeVarInt(soloBlocks.size());
        for (SoloBlock b : soloBlocks) {
            buf.writeVarInt(b.epochDay());
            buf.writeVarInt(b.blocks());
            buf.writeDouble(b.btc());
        }
        // Same one-step shift as since, undone in read.
        buf.writeVarInt(nextHalvingEpochDay + 1);
    }

    /**
     * Builds a fresh snapshot by mirroring write step by step.
     */
    public static DashboardSnapshot read(FriendlyByteBuf buf) {
        DashboardSnapshot s = new DashboardSnapshot();
        s.epochDay = buf.readVarInt();
        // Undoes the +1 shift applied in write.
        s.since = buf.readVarInt() - 1;
        s.solo = buf.readBoolean();
        s.centsPerKwh = buf.readDouble();
        int na = buf.readVarInt();
        for (int i = 0; i < na; i++) {
            // Java evaluates constructor arguments from left to right, so the reads follow the
            // record component order that write used.
            s.algorithms.add(new AlgRow(buf.readVarInt(), buf.readDouble(), buf.readDouble(),
                    buf.readVarInt(), buf.readDouble(), buf.readDouble()));
        }
        int nc = buf.readVarInt();
        for (int i = 0; i < nc; i++) {
            s.coins.add(new CoinRow(buf.readVarInt(), buf.readVarInt(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readBoolean()));
        }
        int nd = buf.readVarInt();
        for (int i = 0; i < nd; i++) {
            s.devices.add(new DeviceRow(buf.readUtf(128), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readDouble(),
                    buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readDouble(),
                    buf.readBoolean()));
        }
        s.wattsTotal = buf.readDouble();
        s.powerCentsPerHour = buf.readDouble();
        s.incomeCentsPerHour = buf.readDouble();
        s.totalCents = buf.readDouble();
        s.todayCents = buf.readDouble();
        s.last7Cents = buf.readDouble();
        int nt = buf.readVarInt();
        for (int i = 0; i < nt; i++) s.totals.add(new CoinTotal(buf.readVarInt(), buf.readVarLong()));
        int nser = buf.readVarInt();
        for (int i = 0; i < nser; i++) s.series.add(new DayRow(buf.readVarInt(), buf.readDouble()));
        int nb = buf.readVarInt();
        for (int i = 0; i < nb; i++) s.soloBlocks.add(new SoloBlock(buf.readVarInt(), buf.readVarInt(), buf.readDouble()));
        // Undoes the shift, bringing a wire 0 back to -1.
        s.nextHalvingEpochDay = buf.readVarInt() - 1;
        return s;
    }
}
