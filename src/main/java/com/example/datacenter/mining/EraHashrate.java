package com.example.datacenter.mining;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.ProcessorKind;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.util.HashrateFormat;

import java.time.LocalDate;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

/**
 * The date-aware hashrate figure for a mining part: the first candidate, in the order for
 * the part's kind and the date, that the part has a rate for, whose coin is minable on that
 * date and whose DAG fits the part's memory.
 */
public final class EraHashrate {

    /** An algorithm paired with the coin it is priced against. */
    private record Candidate(MiningAlgorithm algorithm, CoinMarket coin) {}

    /** One figure worth printing: which algorithm, on which coin, at how many. */
    public record Figure(MiningAlgorithm algorithm, CoinMarket coin, long rate) {
        /** The tooltip line; Equihash figures are shown in Sol. */
        public String text() {
            // Equihash rates count solutions, so the unit is Sol instead of hashes.
            String value = algorithm == MiningAlgorithm.EQUIHASH ? HashrateFormat.compact(rate, "Sol")
                    : HashrateFormat.compact(rate);
            return value + " " + shortName();
        }

        /** Short algorithm name to sit beside the hashrate. */
        public String shortName() {
            // The switch covers every constant of the enum, so a new algorithm will not compile
            // until it is named here.
            return switch (algorithm) {
                case SHA256     -> "SHA-256";
                case ETHASH     -> "Ethash";
                case KHEAVYHASH -> "kHeavyHash";
                case RANDOMX    -> "RandomX";
                case SCRYPT     -> "Scrypt";
                case EQUIHASH   -> "Equihash";
                case KAWPOW     -> "KawPow";
                case AUTOLYKOS  -> "Autolykos";
                case CHIA       -> "Proof-of-Space";
            };
        }
    }

    private static final Candidate SHA = new Candidate(MiningAlgorithm.SHA256, CoinMarket.BTC);
    private static final Candidate SCRYPT = new Candidate(MiningAlgorithm.SCRYPT, CoinMarket.LTC);
    private static final Candidate ETH    = new Candidate(MiningAlgorithm.ETHASH, CoinMarket.ETH);
    private static final Candidate ETC    = new Candidate(MiningAlgorithm.ETHASH, CoinMarket.ETC);
    private static final Candidate ZEC    = new Candidate(MiningAlgorithm.EQUIHASH, CoinMarket.ZEC);
    private static final Candidate RVN    = new Candidate(MiningAlgorithm.KAWPOW, CoinMarket.RVN);
    private static final Candidate KAS    = new Candidate(MiningAlgorithm.KHEAVYHASH, CoinMarket.KAS);
    private static final Candidate ERG    = new Candidate(MiningAlgorithm.AUTOLYKOS, CoinMarket.ERG);
    private static final Candidate XMR    = new Candidate(MiningAlgorithm.RANDOMX, CoinMarket.XMR);

    /** Start of the SHA-256 ASIC era; from this date non-CPU parts try Scrypt before SHA-256. */
    static final LocalDate SHA256_ASICS = LocalDate.of(2013, 1, 31);

    /** The figure to print, or {@code null} when the part is no processor or nothing is runnable. */
    public static @Nullable Figure on(ItemStack stack, LocalDate date) {
        if (!(PartPacks.spec(stack) instanceof ProcessorSpec p)) return null;
        // Order matters: the first candidate that passes every check wins, and later ones are
        // never looked at.
        for (var candidate : candidates(p.getKind(), date)) {
            long rate = rate(p, candidate.algorithm());
            // A zero or negative rate means the part does not run this algorithm.
            if (rate <= 0) continue;
            if (!ChainSpec.of(candidate.coin()).minableOn(date)) continue;
            // A card that cannot hold the DAG gets no line.
            if (DagMemoryLimit.check(stack, candidate.coin(), date) != null) continue;
            return new Figure(candidate.algorithm(), candidate.coin(), rate);
        }
        return null;
    }

    /**
     * The position of {@code figure} in the candidate order for this kind and date. Lower is
     * better; {@code candidates(kind, date).size()} when it is not among them.
     */
    public static int rank(ProcessorKind kind, Figure figure, LocalDate date) {
        List<Candidate> list = candidates(kind, date);
        for (int i = 0; i < list.size(); i++) {
            Candidate candidate = list.get(i);
            if (candidate.algorithm() == figure.algorithm() && candidate.coin() == figure.coin()) return i;
        }
        // A figure that is not among the candidates ranks after all of them.
        return list.size();
    }

    private static List<Candidate> candidates(ProcessorKind kind, LocalDate date) {
        // CPU parts get the same order on every date.
        if (kind == ProcessorKind.CPU) return List.of(XMR, SHA);
        // Before 2013-01-31 non-CPU parts try SHA-256 first.
        if (date.isBefore(SHA256_ASICS)) return List.of(SHA, SCRYPT);
        // Until 2015-07-30, the first date in the ETH block table, Scrypt comes first.
        if (date.isBefore(LocalDate.of(2015, 7, 30))) return List.of(SCRYPT, SHA);
        // While ETH is minable its list applies; after that the ETC list replaces it.
        if (ChainSpec.of(CoinMarket.ETH).minableOn(date))
            return List.of(ETH, ZEC, RVN, SCRYPT);
        return List.of(ETC, KAS, RVN, ERG);
    }

    /** The raw figure this {@code algorithm} answers to. */
    public static long rate(ProcessorSpec p, MiningAlgorithm algorithm) {
        return switch (algorithm) {
            case SHA256 -> p.getHashesPerSecond();
            case ETHASH -> p.getEthashHashesPerSecond();
            case KHEAVYHASH -> p.getKHeavyHashHashesPerSecond();
            case RANDOMX -> p.getRandomXHashesPerSecond();
            case SCRYPT -> p.getScryptHashesPerSecond();
            case EQUIHASH -> p.getEquihashSolutionsPerSecond();
            case KAWPOW -> p.getKawPowHashesPerSecond();
            case AUTOLYKOS -> p.getAutolykosHashesPerSecond();
            // Processors carry no proof-of-space figure.
            case CHIA -> 0L;
        };
    }

    private EraHashrate() {}
}
