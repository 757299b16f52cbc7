package com.example.datacenter.component;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

/**
 * Overclock math shared by every machine dial: ten steps of +5 % each, the power and output
 * they cost and give, and the chance of burning a part that runs past its safe headroom.
 *
 * <p>A part's upgrade level is the level of the {@code datacenter:overclock} enchantment on
 * it; each level widens the safe headroom by {@link #HEADROOM_PER_LEVEL}.
 */
public final class Overclock {

    /** Highest dial step. */
    public static final int MAX_STEP = 10;
    /** Extra throughput per dial step: step 10 is +50 %. */
    public static final float FRACTION_PER_STEP = 0.05f;
    /** Extra power per unit of extra throughput: +50 % output costs +75 % power. */
    public static final float POWER_PER_OUTPUT = 1.5f;
    /** Safe headroom of a part without upgrade. */
    public static final float BASE_HEADROOM = 0.10f;
    /** Headroom each upgrade level adds. */
    public static final float HEADROOM_PER_LEVEL = 0.10f;
    /** Burn chance per tick one step past the headroom, at {@link #REFERENCE_C}. */
    public static final double BASE_BURN_PER_TICK = 1.0E-6;
    /** Temperature at which the burn chance has its base value; it doubles every 10 K above. */
    public static final float REFERENCE_C = 60f;

    /** The enchantment whose level is a part's upgrade level. */
    public static final ResourceKey<Enchantment> UPGRADE = ResourceKey.create(Registries.ENCHANTMENT,
            ResourceLocation.fromNamespaceAndPath("datacenter", "overclock"));

    private Overclock() {
    }

    /** A dial step held to 0..{@link #MAX_STEP}. */
    public static int clampStep(int step) {
        return Math.max(0, Math.min(MAX_STEP, step));
    }

    /** Extra throughput of a step: 0 at step 0, 0.25 at step 5. */
    public static float fraction(int step) {
        return clampStep(step) * FRACTION_PER_STEP;
    }

    /** Power demand scale at this overclock. */
    public static float powerMultiplier(float fraction) {
        return 1f + Math.max(0f, fraction) * POWER_PER_OUTPUT;
    }

    /** Compute and hash scale at this overclock. */
    public static float outputMultiplier(float fraction) {
        return 1f + Math.max(0f, fraction);
    }

    /** The overclock a part at this upgrade level runs without any burn risk. */
    public static float safeHeadroom(int level) {
        return BASE_HEADROOM + Math.max(0, level) * HEADROOM_PER_LEVEL;
    }

    /** Whether this overclock stays within the part's safe headroom. */
    public static boolean isSafe(float fraction, int level) {
        // A small epsilon, so step 2 (0.1 as a float sum) counts as within a 0.1 headroom.
        return fraction <= safeHeadroom(level) + 1e-4f;
    }

    /**
     * Chance per tick that a part burns: none within the headroom, then growing with the square
     * of the steps past it and doubling every 10 K above {@link #REFERENCE_C} (a quarter at
     * most below, sixteen times at most above).
     */
    public static double burnChancePerTick(float fraction, int level, float tempC) {
        if (isSafe(fraction, level)) return 0.0;
        double stepsOver = (fraction - safeHeadroom(level)) / FRACTION_PER_STEP;
        double heat = Math.pow(2.0, (tempC - REFERENCE_C) / 10.0);
        heat = Math.max(0.25, Math.min(16.0, heat));
        return BASE_BURN_PER_TICK * stepsOver * stepsOver * heat;
    }

    /** The part's upgrade level in this world. */
    public static int level(Level level, ItemStack stack) {
        return level == null ? 0 : level(level.registryAccess(), stack);
    }

    /** The part's upgrade level; 0 without registries or without the enchantment. */
    public static int level(HolderLookup.Provider registries, ItemStack stack) {
        if (registries == null || stack.isEmpty()) return 0;
        return registries.lookup(Registries.ENCHANTMENT)
                .flatMap(lookup -> lookup.get(UPGRADE))
                .map(holder -> stack.getEnchantments().getLevel(holder))
                .orElse(0);
    }
}
