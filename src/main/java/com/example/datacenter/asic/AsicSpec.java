package com.example.datacenter.asic;

import com.example.datacenter.mining.MiningAlgorithm;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The stats of one ASIC or FPGA miner model: what it hashes, how fast, what it draws, how it is
 * cooled and how big it is. {@link #of(String)} looks up the bundled table by model id (the ids of
 * {@link AsicShelfLayout#MODEL_SIZE}); figures are the makers' rated ones.
 */
public final class AsicSpec {

    /** Physical size class: small units fit every shelf, large ones only the 2- and 12-bay shelves. */
    public enum Form {
        SMALL,
        LARGE;

        /** Whether a unit of this size fits a shelf whose bays are laid out {@code bays} to a block. */
        public boolean fitsShelf(int bays) {
            return bays <= 2 || this == SMALL;
        }
    }

    private final String realModel;
    private final String brand;
    private final MiningAlgorithm algorithm;
    private final long hashesPerSecond;
    private final int powerDrawWatts;
    private final float coolingCfm;
    private final boolean liquidCooled;
    private final int ratedFlowMb;
    private final Form form;
    private final boolean programmable;
    /** Rate per supported algorithm; the main algorithm is always present. */
    private final Map<MiningAlgorithm, Long> rates;

    /** A fixed-function air-cooled unit with no size or airflow data. */
    public AsicSpec(String realModel, String brand, MiningAlgorithm algorithm, long hashesPerSecond, int powerDrawWatts) {
        this(realModel, brand, algorithm, hashesPerSecond, powerDrawWatts, 0f, false, 0, Form.LARGE, false, Map.of());
    }

    public AsicSpec(String realModel, String brand, MiningAlgorithm algorithm, long hashesPerSecond, int powerDrawWatts,
                    float coolingCfm, boolean liquidCooled, int ratedFlowMb, Form form, boolean programmable,
                    Map<MiningAlgorithm, Long> otherRates) {
        this.realModel = realModel;
        this.brand = brand;
        this.algorithm = algorithm;
        this.hashesPerSecond = hashesPerSecond;
        this.powerDrawWatts = powerDrawWatts;
        this.coolingCfm = coolingCfm;
        this.liquidCooled = liquidCooled;
        this.ratedFlowMb = ratedFlowMb;
        this.form = form;
        this.programmable = programmable;
        EnumMap<MiningAlgorithm, Long> rates = new EnumMap<>(MiningAlgorithm.class);
        rates.putAll(otherRates);
        rates.put(algorithm, hashesPerSecond);
        this.rates = Collections.unmodifiableMap(rates);
    }

    public String realModel() { return realModel; }

    public String brand() { return brand; }

    /** The algorithm the unit ships mining. */
    public MiningAlgorithm algorithm() { return algorithm; }

    /** Every algorithm the unit can run: one for an ASIC, one per bitstream for an FPGA. */
    public Collection<MiningAlgorithm> supportedAlgorithms() {
        Set<MiningAlgorithm> set = EnumSet.copyOf(rates.keySet());
        return Collections.unmodifiableSet(set);
    }

    /** An FPGA, which can be flashed to another algorithm. */
    public boolean isProgrammable() { return programmable; }

    /** Rated rate on the main algorithm, H/s. */
    public long hashesPerSecond() { return hashesPerSecond; }

    /** Rated rate on {@code algorithm}; 0 when the unit cannot run it. */
    public long hashesPerSecondFor(MiningAlgorithm algorithm) {
        Long rate = rates.get(algorithm);
        return rate != null ? rate : 0L;
    }

    public int powerDrawWatts() { return powerDrawWatts; }

    /** Airflow of the unit's own fans. */
    public float coolingCfm() { return coolingCfm; }

    /** Hydro unit: cooled by a water loop instead of fans. */
    public boolean liquidCooled() { return liquidCooled; }

    /** Water the loop needs per tick at full load, in mB; 0 for air-cooled units. */
    public int ratedFlowMb() { return ratedFlowMb; }

    public Form form() { return form; }

    // ---- The model table ---------------------------------------------------------------------

    private static final Map<String, AsicSpec> MODELS = new HashMap<>();

    private static final double GH = 1e9, TH = 1e12, MH = 1e6, KH = 1e3;
    /** Watts of heat one mB of loop water carries away per tick. */
    private static final double WATTS_PER_MB = 83.6;

    /** The spec of model {@code id}; throws for an unknown id. */
    public static AsicSpec of(String id) {
        AsicSpec spec = MODELS.get(id);
        if (spec == null) throw new IllegalArgumentException("Unknown ASIC model " + id);
        return spec;
    }

    private static void air(String id, String model, MiningAlgorithm algorithm, double rate, int watts, float cfm, Form form) {
        MODELS.put(id, new AsicSpec(model, brandOf(id), algorithm, Math.round(rate), watts, cfm, false, 0, form, false, Map.of()));
    }

    private static void hydro(String id, String model, MiningAlgorithm algorithm, double rate, int watts) {
        // Flow sized with a tenth to spare over the rated draw.
        int flow = (int) Math.ceil(watts * 1.1 / WATTS_PER_MB);
        MODELS.put(id, new AsicSpec(model, brandOf(id), algorithm, Math.round(rate), watts, 0f, true, flow, Form.LARGE, false, Map.of()));
    }

    private static void fpga(String id, String model, double sha, double scrypt, int watts, float cfm) {
        MODELS.put(id, new AsicSpec(model, brandOf(id), MiningAlgorithm.SHA256, Math.round(sha), watts, cfm, false, 0,
                Form.SMALL, true, Map.of(MiningAlgorithm.SCRYPT, Math.round(scrypt))));
    }

    private static String brandOf(String id) {
        return id.substring(0, id.indexOf('_'));
    }

    static {
        MiningAlgorithm sha = MiningAlgorithm.SHA256, scrypt = MiningAlgorithm.SCRYPT,
                kas = MiningAlgorithm.KHEAVYHASH, ethash = MiningAlgorithm.ETHASH;

        // FPGA boards (2011-2012): SHA-256 bitstream, plus a slow Scrypt one.
        fpga("gateforge_lc200", "GateForge LC200", 200 * MH, 100 * KH, 10, 8f);
        fpga("gateforge_ic380", "GateForge IC380", 380 * MH, 190 * KH, 19, 12f);
        fpga("gateforge_zx860", "GateForge ZX860", 860 * MH, 430 * KH, 36, 15f);

        // MillHash: SHA-256.
        air("millhash_s1", "MillHash S1", sha, 180 * GH, 360, 60f, Form.SMALL);
        air("millhash_s3", "MillHash S3", sha, 441 * GH, 340, 60f, Form.SMALL);
        air("millhash_s5", "MillHash S5", sha, 1155 * GH, 590, 80f, Form.SMALL);
        air("millhash_s7", "MillHash S7", sha, 4.73 * TH, 1293, 180f, Form.LARGE);
        air("millhash_s9", "MillHash S9", sha, 13.5 * TH, 1323, 200f, Form.LARGE);
        air("millhash_s9i", "MillHash S9i", sha, 14 * TH, 1320, 200f, Form.LARGE);
        air("millhash_s15", "MillHash S15", sha, 28 * TH, 1596, 220f, Form.LARGE);
        air("millhash_s17", "MillHash S17", sha, 56 * TH, 2520, 300f, Form.LARGE);
        air("millhash_s19", "MillHash S19", sha, 95 * TH, 3250, 330f, Form.LARGE);
        air("millhash_s19_pro", "MillHash S19 Pro", sha, 110 * TH, 3250, 330f, Form.LARGE);
        air("millhash_s19j_pro", "MillHash S19j Pro", sha, 100 * TH, 3050, 330f, Form.LARGE);
        air("millhash_s19_xp", "MillHash S19 XP", sha, 140 * TH, 3010, 330f, Form.LARGE);
        air("millhash_s21", "MillHash S21", sha, 200 * TH, 3500, 350f, Form.LARGE);
        air("millhash_s21_xp", "MillHash S21 XP", sha, 270 * TH, 3645, 360f, Form.LARGE);
        hydro("millhash_s21_xp_hydro", "MillHash S21 XP Hydro", sha, 473 * TH, 5676);
        hydro("millhash_s21e_xp_hydro", "MillHash S21e XP Hydro", sha, 430 * TH, 5590);
        hydro("millhash_s23_hydro", "MillHash S23 Hydro", sha, 580 * TH, 5510);
        hydro("millhash_s23_hyd_3u", "MillHash S23 Hyd 3U", sha, 1160 * TH, 11020);

        // MillHash: Scrypt, kHeavyHash and Ethash.
        air("millhash_l3_plus", "MillHash L3+", scrypt, 504 * MH, 800, 180f, Form.LARGE);
        air("millhash_l3_plus_plus", "MillHash L3++", scrypt, 580 * MH, 942, 180f, Form.LARGE);
        air("millhash_l7", "MillHash L7", scrypt, 9.5 * GH, 3425, 330f, Form.LARGE);
        air("millhash_ks3", "MillHash KS3", kas, 9.4 * TH, 3500, 330f, Form.LARGE);
        air("millhash_ks5", "MillHash KS5", kas, 20 * TH, 3000, 330f, Form.LARGE);
        air("millhash_ks5_pro", "MillHash KS5 Pro", kas, 21 * TH, 3150, 330f, Form.LARGE);
        air("millhash_ks7", "MillHash KS7", kas, 40 * TH, 3080, 330f, Form.LARGE);
        air("millhash_e3", "MillHash E3", ethash, 190 * MH, 760, 120f, Form.LARGE);

        // Elyria: SHA-256.
        air("elyria_1", "Elyria 1", sha, 66 * GH, 620, 120f, Form.LARGE);
        air("elyria_741", "Elyria 741", sha, 7.3 * TH, 1150, 160f, Form.SMALL);
        air("elyria_841", "Elyria 841", sha, 13.6 * TH, 1290, 170f, Form.SMALL);
        air("elyria_921", "Elyria 921", sha, 20 * TH, 1700, 200f, Form.SMALL);
        air("elyria_1066", "Elyria 1066", sha, 50 * TH, 3250, 300f, Form.LARGE);
        air("elyria_1166", "Elyria 1166", sha, 68 * TH, 3196, 300f, Form.LARGE);
        air("elyria_1166_pro", "Elyria 1166 Pro", sha, 81 * TH, 3400, 300f, Form.LARGE);
        air("elyria_1246", "Elyria 1246", sha, 90 * TH, 3420, 320f, Form.LARGE);
        air("elyria_1366", "Elyria 1366", sha, 130 * TH, 3250, 330f, Form.LARGE);
        air("elyria_q", "Elyria Q", sha, 90 * TH, 1674, 150f, Form.LARGE);

        // FrostFlow: kHeavyHash.
        air("frostflow_ks0", "FrostFlow KS0", kas, 100 * GH, 65, 10f, Form.SMALL);
        air("frostflow_ks0_pro", "FrostFlow KS0 Pro", kas, 200 * GH, 100, 12f, Form.SMALL);
        air("frostflow_ks0_ultra", "FrostFlow KS0 Ultra", kas, 400 * GH, 100, 12f, Form.SMALL);
        air("frostflow_ks1", "FrostFlow KS1", kas, 1 * TH, 600, 100f, Form.LARGE);
        air("frostflow_ks2", "FrostFlow KS2", kas, 2 * TH, 1200, 160f, Form.LARGE);
        air("frostflow_ks5l", "FrostFlow KS5L", kas, 12 * TH, 3400, 330f, Form.LARGE);
        air("frostflow_ks5m", "FrostFlow KS5M", kas, 15 * TH, 3400, 330f, Form.LARGE);
    }
}
