/*
 * Builds, on the server, the mining dashboard snapshot for one player. It collects the miner lines
 * reported by every registered source whose owner key matches the player's wallet owner, and
 * groups them by algorithm and chain. Each group is then priced through coinRow, with an extra
 * Dogecoin row when Litecoin scrypt hashrate is merge-mined. The group totals feed the
 * per-algorithm summaries, the power cost and the totals, and each group's income is split among
 * its device lines by hashrate. Stored stats then add lifetime totals, solo blocks and a 14-day
 * series.
 */
package com.example.datacenter.mining.dashboard;

import com.example.datacenter.Config;
import com.example.datacenter.mining.BitcoinBlockReward;
import com.example.datacenter.mining.ChainSpec;
import com.example.datacenter.mining.DogecoinBlockReward;
import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.MiningIncome;
import com.example.datacenter.mining.MiningPolicy;
import com.example.datacenter.mining.NetworkShare;
import com.example.datacenter.power.GridPrices;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.wallet.WalletOwners;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Arma en el servidor un {@link DashboardSnapshot} con el estado de minado del
 * jugador: sus mineros registrados, el ingreso por moneda, el consumo y las
 * estadísticas acumuladas.
 */
public final class DashboardBuilder {
    /**
     * Turns per-second emission into coins per hour in coinRow.
     */
    private static final double SECONDS_PER_HOUR = 3600.0;

    private DashboardBuilder() {}

    /**
     * Never returns null: with no server or no overworld the snapshot keeps its defaults (epochDay
     * 0, since -1, nextHalvingEpochDay -1, empty lists).
     */
    public static DashboardSnapshot build(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        DashboardSnapshot s = new DashboardSnapshot();
        if (server == null || server.overworld() == null) return s;
        ServerLevel overworld = server.overworld();
        LocalDate today = MiningEra.currentDate(overworld);
        // Sources are matched against this key rather than the raw player UUID, so every owner
        // check below compares against the same value.
        UUID owner = WalletOwners.keyFor(server, player.getUUID());
        s.epochDay = (int) today.toEpochDay();
        s.centsPerKwh = GridPrices.centsPerKwh(today);
        s.solo = MiningPolicy.get(overworld, owner).isSolo(today);

        // Hashrate + consumo de las fuentes del jugador.
        MinerCollector collector = new MinerCollector();
        // Iterates a copy of the registry, so sources added or removed while collecting do not
        // disturb the loop.
        for (MinerSource source : MinerRegistry.snapshot()) {
            // The cast to ServerLevel on the next line depends on this check, and removed block
            // entities are dropped even if they are still registered.
            if (!(source.asBlockEntity().getLevel() instanceof ServerLevel)
                    || source.asBlockEntity().isRemoved()) continue;
            UUID key = source.getOwner().key((ServerLevel) source.asBlockEntity().getLevel());
            // A source whose owner resolves to null is skipped rather than compared.
            if (key == null || !key.equals(owner)) continue;
            source.collectMiners(collector);
        }

        // Agrupado por (algoritmo, cadena) con su hashrate agregado.
        Map<String, Group> grouped = new LinkedHashMap<>();
        for (MinerCollector.Line line : collector.lines()) {
            // The key uses enum ordinals, so one algorithm on two chains gives two groups, and the
            // LinkedHashMap keeps first-seen order for the coin and device rows.
            String key = line.algorithm.ordinal() + "|" + line.chain.ordinal();
            Group g = grouped.computeIfAbsent(key, k -> new Group(line.algorithm, line.chain));
            g.lines.add(line);
            g.hashrate += line.hashrate;
            g.watts += line.watts;
        }

        // Resumen por algoritmo: share y red los aporta el grupo de mayor hashrate.
        Map<MiningAlgorithm, double[]> byAlg = new LinkedHashMap<>(); // hr, w, units, topShare, topNetwork
        // Tracks the largest group hashrate seen per algorithm; the -1 default lets even a first
        // group with zero hashrate set the share and network.
        Map<MiningAlgorithm, Double> topHr = new LinkedHashMap<>();
        for (Group g : grouped.values()) {
            DashboardSnapshot.CoinRow row = coinRow(g.chain, g.algorithm, g.hashrate, today, s.solo, false);
            s.coins.add(row);
            // The group's income starts with its own chain row and may grow with the merge-mined
            // row below.
            g.incomeCentsPerHour += row.centsPerHour();
            // Merge mining: el hashrate scrypt dedicado a LTC también mina DOGE.
            if (g.algorithm == MiningAlgorithm.SCRYPT && g.chain == CoinMarket.LTC && g.hashrate > 0
                    && !today.isBefore(DogecoinBlockReward.MERGE_MINING_WITH_LITECOIN_START)) {
                // The DOGE row reuses the full LTC hashrate and passes solo as false, since
                // coinRow only uses solo for bitcoin.
                DashboardSnapshot.CoinRow doge = coinRow(CoinMarket.DOGE, g.algorithm, g.hashrate, today, false,
                        true);
                s.coins.add(doge);
                g.incomeCentsPerHour += doge.centsPerHour();
            }
            // The snapshot income therefore includes merge-mined DOGE, and so do the device rows
            // that split this group income.
            s.incomeCentsPerHour += g.incomeCentsPerHour;
            s.wattsTotal += g.watts;
            double[] agg = byAlg.computeIfAbsent(g.algorithm, a -> new double[5]);
            agg[0] += g.hashrate;
            agg[1] += g.watts;
            // Units count every unit of the line, including idle and failed ones.
            for (MinerCollector.Line line : g.lines) agg[2] += line.count;
            // The comparison is strict, so on a tie the first group keeps the share; for example
            // scrypt LTC 500 then scrypt DOGE 500 keeps the LTC share and network.
            if (g.hashrate > topHr.getOrDefault(g.algorithm, -1.0)) {
                topHr.put(g.algorithm, g.hashrate);
                agg[3] = row.share();
                agg[4] = row.network();
            }
        }
        for (Map.Entry<MiningAlgorithm, double[]> e : byAlg.entrySet()) {
            double[] v = e.getValue();
            s.algorithms.add(new DashboardSnapshot.AlgRow(
                    e.getKey().ordinal(), v[0], v[1], (int) v[2], v[3], v[4]));
        }
        // Example: 3500 W at 12 cents per kWh gives 3.5 × 12 = 42 cents per hour.
        s.powerCentsPerHour = s.wattsTotal / 1000.0 * s.centsPerKwh;

        // Filas por familia: ingreso del grupo prorrateado por hashrate, menos su propio consumo.
        for (Group g : grouped.values()) {
            for (MinerCollector.Line line : g.lines) {
                double rigIncome = g.hashrate > 0 ? g.incomeCentsPerHour * (line.hashrate / g.hashrate) : 0;
                double net = rigIncome - line.watts / 1000.0 * s.centsPerKwh;
                // Lines with no hashrate are never flagged, even though their power cost makes net
                // negative.
                boolean unprofitable = line.hashrate > 0 && net < 0;
                s.devices.add(new DashboardSnapshot.DeviceRow(line.nameKey, line.algorithm.ordinal(),
                        line.chain.ordinal(), line.count, line.idle, line.failed,
                        line.hashrate, line.watts, line.maxTempC, line.minThrottle,
                        net, unprofitable));
            }
        }

        // Estadísticas acumuladas del jugador.
        MiningStats.Entry entry = MiningStats.get(server).entryOf(owner);
        // Without a stats entry, since stays -1 and totals stay empty, but the series below is
        // still filled with zeros.
        if (entry != null) {
            s.since = entry.since;
            s.totalCents = entry.totalUsdCents;
            for (Map.Entry<CoinMarket, Long> units : MiningStats.byCoin(entry.totalUnits).entrySet()) {
                s.totals.add(new DashboardSnapshot.CoinTotal(units.getKey().ordinal(), units.getValue()));
            }
            for (MiningStats.Block b : entry.blocks) {
                s.soloBlocks.add(new DashboardSnapshot.SoloBlock(b.epochDay(), b.blocks(), b.btc()));
            }
        }
        // Covers 14 days ending today; last7 sums only the final 7. Example: epochDay 100 gives
        // series days 87..100 and last7 over 94..100.
        for (int day = s.epochDay - 13; day <= s.epochDay; day++) {
            MiningStats.Day d = entry == null ? null : entry.days.get(day);
            double cents = d == null ? 0 : d.usdCents;
            s.series.add(new DashboardSnapshot.DayRow(day, cents));
            if (day == s.epochDay) s.todayCents = cents;
            if (day > s.epochDay - 7) s.last7Cents += cents;
        }
        LocalDate nextHalving = BitcoinBlockReward.nextHalvingAfter(today);
        // -1 means no later halving; write sends it shifted by one.
        s.nextHalvingEpochDay = nextHalving == null ? -1 : (int) nextHalving.toEpochDay();
        return s;
    }

    /** Un (algoritmo × cadena) con sus líneas y totales. */
    private static final class Group {
        final MiningAlgorithm algorithm;
        final CoinMarket chain;
        final List<MinerCollector.Line> lines = new ArrayList<>();
        /**
         * hashrate and watts are summed from the lines as they are grouped; incomeCentsPerHour is
         * filled in later by build.
         */
        double hashrate;
        double watts;
        double incomeCentsPerHour;

        Group(MiningAlgorithm algorithm, CoinMarket chain) {
            this.algorithm = algorithm;
            this.chain = chain;
        }
    }

    /**
     * Fila de ingreso de UNA cadena para un hashrate dado: share de la red,
     * monedas y centavos por hora y, en modo solo de bitcoin, el tiempo
     * esperado hasta un bloque.
     */
    private static DashboardSnapshot.CoinRow coinRow(
            CoinMarket coin, MiningAlgorithm algorithm, double hashrate,
            LocalDate today, boolean solo, boolean mergeMined) {
        OptionalDouble network = NetworkShare.historicalOn(coin, today);
        ChainSpec chain = ChainSpec.of(coin);
        // An unknown price becomes -1, which leaves centsPerHour at 0 further down.
        double price = coin.priceOn(today).orElse(-1);
        // With no network data, a chain not minable today, or no hashrate, the row has zero share
        // and income and soloSeconds -1, but still shows the network when it is known.
        if (network.isEmpty() || !chain.minableOn(today) || hashrate <= 0) {
            return new DashboardSnapshot.CoinRow(coin.ordinal(), algorithm.ordinal(), hashrate,
                    network.isPresent() ? NetworkShare.effectiveNetwork(coin, algorithm, network.getAsDouble()) : 0,
                    0, 0, 0, price, -1, mergeMined);
        }
        double networkHashrate = NetworkShare.effectiveNetwork(coin, algorithm, network.getAsDouble());
        double share = NetworkShare.share(coin, algorithm, network.getAsDouble(), hashrate);
        boolean isBitcoin = coin == CoinMarket.BTC;
        double emissionPerSecond;
        if (isBitcoin) {
            // Valor del bloque cada 600 s, menos la comisión del pool si no se mina en solo.
            double perSecond = BitcoinBlockReward.blockValueOn(today) / 600.0;
            if (!solo) perSecond *= 1.0 - Config.POOL_FEE_PERCENT.get() / 100.0;
            emissionPerSecond = perSecond;
        } else {
            emissionPerSecond = chain.emissionPerSecond(today);
        }
        // The amount is scaled in the coin's smallest units (unitsPerCoin) and then converted back
        // to whole coins.
        double coinsPerHour = MiningIncome.scale(share * emissionPerSecond * SECONDS_PER_HOUR
                * coin.unitsPerCoin) / coin.unitsPerCoin;
        double centsPerHour = price > 0 ? coinsPerHour * price * 100.0 : 0;
        // Solo bitcoin: segundos reales esperados (20 ticks/s) hasta hallar un bloque.
        double soloSeconds = -1;
        if (isBitcoin && solo && share > 0) {
            // The first division gives ticks to a block, and dividing by 20 gives real seconds.
            // Example: share 0.001 and 60 fictional seconds per tick give 600 / 0.06 = 10000
            // ticks, which is 500 s.
            soloSeconds = 600.0 / (share * MiningEra.fictionalSecondsPerTick()) / 20.0;
        }
        return new DashboardSnapshot.CoinRow(coin.ordinal(), algorithm.ordinal(), hashrate,
                networkHashrate, share, coinsPerHour, centsPerHour, price, soloSeconds, mergeMined);
    }
}
