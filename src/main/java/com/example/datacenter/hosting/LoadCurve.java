package com.example.datacenter.hosting;

import com.example.datacenter.Config;
import com.example.datacenter.mining.MiningEra;

import net.minecraft.world.level.Level;

/**
 * The daily load curve: hosting demand swings +/-15% and the electricity tariff +/-25% over the
 * fictional day, both peaking at 18:00 and lowest at 06:00. The hour comes from the same clock
 * as the calendar ({@link MiningEra}). Both factors are 1.0 when {@code features.loadCurve} is
 * off or the config is not loaded yet.
 */
public final class LoadCurve {

    public static final double DEMAND_SWING = 0.15;
    public static final double TARIFF_SWING = 0.25;
    public static final double PEAK_HOUR = 18.0;

    private LoadCurve() {
    }

    /** Factor on hosting rent and customer net load. */
    public static double demandFactor(Level level) {
        return 1.0 + DEMAND_SWING * wave(level);
    }

    /** Factor on the grid price. */
    public static double tariffFactor(Level level) {
        return 1.0 + TARIFF_SWING * wave(level);
    }

    /** The fictional hour of day, 0 (inclusive) to 24 (exclusive). */
    public static double hourOfDay(Level level) {
        double days = (double) (level.getDayTime() + 6000L) * MiningEra.fictionalDaysPerMcDay() / 24000.0;
        return (days - Math.floor(days)) * 24.0;
    }

    /** +1 at the peak hour, -1 twelve hours later; 0 when the curve is off. */
    private static double wave(Level level) {
        if (level == null || !enabled()) return 0.0;
        return Math.cos(2.0 * Math.PI * (hourOfDay(level) - PEAK_HOUR) / 24.0);
    }

    private static boolean enabled() {
        try {
            return Config.LOAD_CURVE_ENABLED.get();
        } catch (IllegalStateException notLoaded) {
            return false;
        }
    }
}
