package com.example.datacenter.shop;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Historical component shortages: date windows that raise prices of specific shop categories only.
 *
 * <p>Prices climb to a peak while stock is tight, then retrace. Each window has a matching
 * {@code news.shortage.<id>.start|end} news key pair.
 */
public final class Scarcity {

    /**
     * One shortage episode: begin ramp → peak premium → end slack.
     *
     * @param peakPremium fractional markup at {@code peak} (0.35 = +35%); 0 = quiet window
     */
    public record Shortage(String id, Set<ShopCategory> categories, LocalDate start, LocalDate peak,
            LocalDate end, double peakPremium) {

        /** 1.0 = normal; rises to {@code 1 + peakPremium} at peak, then decays to 1 by {@code end}. */
        public double multiplier(LocalDate date) {
            // The window is half-open: the start date already counts, but on the end date the
            // multiplier is back to exactly 1.0.
            if (date.isBefore(start) || !date.isBefore(end)) return 1.0;
            double f;
            if (date.isBefore(peak)) {
                // Rising edge, as days since start over days from start to peak. For btc_gpu_2011
                // that span is 70 days, so on 2011-05-06 (day 35) f = 0.5 and the multiplier is
                // 1.175. The max(1, …) keeps a zero-length ramp from dividing by zero.
                f = (double) ChronoUnit.DAYS.between(start, date) / Math.max(1, ChronoUnit.DAYS.between(start, peak));
            } else {
                // Falling edge: 1 at the peak and near 0 on the last day before end. The same
                // max(1, …) guard applies.
                f = 1.0 - (double) ChronoUnit.DAYS.between(peak, date) / Math.max(1, ChronoUnit.DAYS.between(peak, end));
            }
            // The clamp keeps f within 0..1 even if peak lies outside start..end, so the markup
            // never exceeds peakPremium.
            return 1.0 + peakPremium * Math.max(0, Math.min(1, f));
        }

        /** News key for the start of the shortage. */
        public String startNewsKey() {
            return "news.shortage." + id + ".start";
        }

        /** News key for the end of the shortage. */
        public String endNewsKey() {
            return "news.shortage." + id + ".end";
        }
    }

    private static final Set<ShopCategory> GPUS = EnumSet.of(ShopCategory.GPU_NVIDIA, ShopCategory.GPU_AMD);

    /**
     * active() returns the first match in list order, so overlapping windows for one category are
     * never combined; the earlier element wins.
     */
    public static final List<Shortage> SHORTAGES = List.of(
            new Shortage("btc_gpu_2011", EnumSet.of(ShopCategory.GPU_AMD),
                    LocalDate.of(2011, 4, 1), LocalDate.of(2011, 6, 10),
                    LocalDate.of(2011, 9, 1), 0.35),
            new Shortage("thailand_floods_2011", EnumSet.of(ShopCategory.STORAGE),
                    LocalDate.of(2011, 10, 15), LocalDate.of(2011, 12, 1),
                    LocalDate.of(2012, 8, 1), 0.90),
            new Shortage("asic_preorders_2013", EnumSet.of(ShopCategory.ASIC),
                    LocalDate.of(2013, 1, 1), LocalDate.of(2013, 7, 1),
                    LocalDate.of(2014, 3, 1), 1.20),
            new Shortage("scrypt_gpu_2013", EnumSet.of(ShopCategory.GPU_AMD),
                    LocalDate.of(2013, 11, 15), LocalDate.of(2014, 1, 15),
                    LocalDate.of(2014, 5, 1), 0.60),
            new Shortage("dram_supercycle_2017", EnumSet.of(ShopCategory.RAM),
                    LocalDate.of(2016, 9, 1), LocalDate.of(2018, 3, 1),
                    LocalDate.of(2019, 3, 1), 0.70),
            new Shortage("eth_gpu_2017", GPUS,
                    LocalDate.of(2017, 5, 15), LocalDate.of(2018, 1, 15),
                    LocalDate.of(2018, 7, 1), 0.75),
            new Shortage("intel_14nm_2018", EnumSet.of(ShopCategory.CPU_INTEL),
                    LocalDate.of(2018, 9, 1), LocalDate.of(2018, 12, 1),
                    LocalDate.of(2019, 8, 1), 0.20),
            new Shortage("gpu_shortage_2020", GPUS,
                    LocalDate.of(2020, 9, 17), LocalDate.of(2021, 5, 1),
                    LocalDate.of(2022, 7, 1), 1.10),
            new Shortage("ai_accelerators_2023", EnumSet.of(ShopCategory.GPU_DATACENTER),
                    LocalDate.of(2023, 3, 1), LocalDate.of(2023, 11, 1),
                    LocalDate.of(2024, 12, 1), 0.50),
            new Shortage("ai_memory_2025", EnumSet.of(ShopCategory.RAM),
                    LocalDate.of(2025, 9, 1), LocalDate.of(2026, 3, 1),
                    LocalDate.of(2026, 12, 31), 0.90));

    private Scarcity() {
    }

    /** The shortage in effect for {@code category} on {@code date}, if any. */
    public static Optional<Shortage> active(ShopCategory category, LocalDate date) {
        for (Shortage s : SHORTAGES) {
            // Uses the same half-open window as Shortage.multiplier.
            if (s.categories().contains(category) && !date.isBefore(s.start()) && date.isBefore(s.end())) {
                return Optional.of(s);
            }
        }
        return Optional.empty();
    }

    /** Multiplier for a shop category (1.0 when no shortage applies). */
    public static double multiplier(ShopCategory category, LocalDate date) {
        return active(category, date).map(s -> s.multiplier(date)).orElse(1.0);
    }

    /**
     * The category whose shortage curve applies to a stocked line. {@link ShopCategory#USED}
     * entries borrow the category of the catalog line they resell; lines with no catalog match
     * keep {@link ShopCategory#USED}.
     */
    public static ShopCategory pricingCategory(ShopEntry entry) {
        // Non-used lines price on their own category.
        if (entry.category() != ShopCategory.USED) return entry.category();
        // Goes through the stack form of the lookup, so a stack with a part id resolves only to
        // the pack's new-condition line for that id.
        return ShopCatalog.findEntryFor(entry.createStack())
                .map(ShopEntry::category)
                .orElse(ShopCategory.USED);
    }
}
