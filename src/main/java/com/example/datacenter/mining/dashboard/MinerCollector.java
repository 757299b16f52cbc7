package com.example.datacenter.mining.dashboard;

import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.trading.CoinMarket;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Acumula los mineros reportados por las fuentes, agregados por
 * {@code (nameKey × algorithm × chain)}: conteos por estado, hashrate,
 * watts, temperatura máxima y throttle mínimo.
 */
public final class MinerCollector {
    /** Estado de una unidad individual. */
    public static final int RUNNING = 0;
    /**
     * Any state other than IDLE or FAILED counts only toward count, as running.
     */
    public static final int IDLE = 1;
    public static final int FAILED = 2;

    public static final class Line {
        public final String nameKey;
        public final MiningAlgorithm algorithm;
        public final CoinMarket chain;
        public int count;
        public int idle;
        public int failed;
        public double hashrate;
        public double watts;
        /** Temperatura más alta entre las unidades reportadas (grados C). */
        public float maxTempC;
        /** Throttle mínimo entre las unidades reportadas; 1.0 = sin throttle. */
        public float minThrottle = 1.0f;

        Line(String nameKey, MiningAlgorithm algorithm, CoinMarket chain) {
            this.nameKey = nameKey;
            this.algorithm = algorithm;
            this.chain = chain;
        }
    }

    private final Map<String, Line> lines = new LinkedHashMap<>();

    public void add(String nameKey, MiningAlgorithm algorithm, CoinMarket chain,
                    int count, int state, double hashrate, double watts,
                    float tempC, float throttle) {
        // Non-positive counts are ignored and never create a line.
        if (count <= 0) return;

        // The same nameKey mining a different algorithm or chain gets its own line.
        Line line = lines.computeIfAbsent(
                nameKey + "|" + algorithm.ordinal() + "|" + chain.ordinal(),
                key -> new Line(nameKey, algorithm, chain));
        line.count += count;
        if (state == IDLE) line.idle += count;
        else if (state == FAILED) line.failed += count;
        // Negative hashrate or watts are clamped to 0 and never subtract.
        line.hashrate += Math.max(0, hashrate);
        line.watts += Math.max(0, watts);
        // maxTempC starts at 0, so only positive temperatures show. minThrottle starts at 1.0, so
        // values above 1 never raise it.
        line.maxTempC = Math.max(line.maxTempC, tempC);
        line.minThrottle = Math.min(line.minThrottle, throttle);
    }

    /** Líneas agregadas, en orden de primera aparición. */
    public Iterable<Line> lines() {
        return lines.values();
    }
}
