package com.example.datacenter.mining;

import com.example.datacenter.DataCenterMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/**
 * A dated figure read from a bundled CSV ({@code /datacenter/series/<name>}, lines of
 * {@code YYYY-MM-DD,value}; a header line and lines starting with {@code #} are skipped).
 * Days between two rows are filled in geometrically (linearly where a row is zero or negative),
 * since prices and hashrates move by ratios. Outside the first and last row there is no figure.
 */
public final class DailySeries {
    private static final String ROOT = "/datacenter/series/";
    private static final Map<String, DailySeries> CACHE = new ConcurrentHashMap<>();

    private final String name;
    private final long[] days;
    private final double[] values;

    private DailySeries(String name, long[] days, double[] values) {
        this.name = name;
        this.days = days;
        this.values = values;
    }

    /** The series in {@code csvName}, loaded once; a missing file gives an empty series. */
    public static DailySeries of(String csvName) {
        return CACHE.computeIfAbsent(csvName, DailySeries::load);
    }

    private static DailySeries load(String csvName) {
        TreeMap<Long, Double> rows = new TreeMap<>();
        try (InputStream in = DailySeries.class.getResourceAsStream(ROOT + csvName)) {
            if (in == null) {
                DataCenterMod.LOGGER.warn("Data Center: no daily series {}", csvName);
            } else {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    int comma = line.indexOf(',');
                    if (comma < 0) continue;
                    try {
                        long day = LocalDate.parse(line.substring(0, comma).trim()).toEpochDay();
                        rows.put(day, Double.parseDouble(line.substring(comma + 1).trim()));
                    } catch (DateTimeParseException | NumberFormatException header) {
                        // The header line (and anything else that is not a dated number) is skipped.
                    }
                }
            }
        } catch (IOException e) {
            DataCenterMod.LOGGER.warn("Data Center: could not read daily series {}", csvName, e);
        }
        long[] days = new long[rows.size()];
        double[] values = new double[rows.size()];
        int i = 0;
        for (Map.Entry<Long, Double> row : rows.entrySet()) {
            days[i] = row.getKey();
            values[i] = row.getValue();
            i++;
        }
        return new DailySeries(csvName, days, values);
    }

    /** The figure on {@code date}; empty before the first row, after the last, or with no file. */
    public OptionalDouble on(LocalDate date) {
        if (days.length == 0) return OptionalDouble.empty();
        long day = date.toEpochDay();
        if (day < days[0] || day > days[days.length - 1]) return OptionalDouble.empty();
        int hi = java.util.Arrays.binarySearch(days, day);
        if (hi >= 0) return OptionalDouble.of(values[hi]);
        hi = -hi - 1;
        int lo = hi - 1;
        double t = (double) (day - days[lo]) / (days[hi] - days[lo]);
        double a = values[lo], b = values[hi];
        // Ratios for positive neighbours: halfway between 10 and 1000 reads 100.
        if (a > 0 && b > 0) return OptionalDouble.of(a * Math.pow(b / a, t));
        return OptionalDouble.of(a + (b - a) * t);
    }

    /** The first dated row, or {@code null} for an empty series. */
    public @Nullable LocalDate firstDate() {
        return days.length == 0 ? null : LocalDate.ofEpochDay(days[0]);
    }

    /** The last dated row, or {@code null} for an empty series. */
    public @Nullable LocalDate lastDate() {
        return days.length == 0 ? null : LocalDate.ofEpochDay(days[days.length - 1]);
    }

    @Override
    public String toString() {
        return "DailySeries[" + name + ", " + days.length + " rows]";
    }
}
