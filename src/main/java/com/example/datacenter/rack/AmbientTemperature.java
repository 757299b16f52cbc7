package com.example.datacenter.rack;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * The outdoor air temperature at a position, from the biome: a plains biome is 20 °C, a desert
 * 38 °C, snowy biomes near freezing. Ultra-warm dimensions (the Nether) are hot everywhere.
 */
public final class AmbientTemperature {

    /** °C of a biome with base temperature 0.8 (plains). */
    private static final float TEMPERATE_C = 20f;
    /** °C per unit of biome base temperature. */
    private static final float C_PER_BIOME_UNIT = 15f;
    private static final float ULTRA_WARM_C = 45f;

    private AmbientTemperature() {
    }

    public static float celsiusAt(Level level, BlockPos pos) {
        if (level.dimensionType().ultraWarm()) return ULTRA_WARM_C;
        float base = level.getBiome(pos).value().getBaseTemperature();
        float c = TEMPERATE_C + (base - 0.8f) * C_PER_BIOME_UNIT;
        return Math.max(-20f, Math.min(50f, c));
    }
}
