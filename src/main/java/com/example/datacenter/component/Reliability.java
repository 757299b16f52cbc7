package com.example.datacenter.component;

import com.example.datacenter.Config;
import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.mining.MiningEra;

import java.util.Random;

import net.minecraft.world.item.ItemStack;

/**
 * Failure model: a part can WEAR (lose durability) or outright FAIL,
 * with the hazard scaling with temperature. Rates are measured per
 * fictional year, converted to ticks via
 * {@link MiningEra#fictionalHoursPerTick()}.
 *
 * <p>Wear and failure scale with temperature per the Arrhenius rule of
 * thumb (2× per +10 °C, clamped between 0.25× and 16×).
 */
public final class Reliability {

    /** Wear temperature factor of 1 at this point. */
    public static final float REFERENCE_C = 40f;

    /**
     * Years of continuous operation at {@link #REFERENCE_C} over which a
     * part's full durability wears away, whatever its maximum durability.
     */
    public static final double REFERENCE_LIFE_YEARS = 5.0;

    /*
     * Ticks per fictional year of 8766 hours (365.25 days).
     */
    private static double ticksPerYear() {
        return 8766D / MiningEra.fictionalHoursPerTick();
    }

    /** Part class — a broad proxy for how hard it wears. */
    public enum Kind {
        /** Durable. */
        CPU(0.7, 0.003),
        GPU(1.0, 0.015),
        PSU(1.3, 0.025),
        RAM(0.8, 0.008),
        /** Spinning rust fails young. */
        STORAGE(1.5, 0.02),
        /** PCB traces: low but nonzero field-failure rate. */
        MAINBOARD(0.9, 0.008),
        /** Bearings: the shortest-lived thing in the rack. */
        FAN(1.6, 0.04),
        OTHER(1.0, 0.01);

        public final double wearFactor;
        /** Failures per year of full-tilt operation at the reference temperature. */
        public final double annualFailureRate;

        Kind(double wearFactor, double annualFailureRate) {
            this.wearFactor = wearFactor;
            this.annualFailureRate = annualFailureRate;
        }
    }

    private Reliability() {
    }

    /** Wear class for {@code stack}. */
    public static Kind kindOf(ItemStack stack) {
        if (PartPacks.spec(stack) instanceof ProcessorSpec p) {
            return p.getKind() == ProcessorKind.CPU ? Kind.CPU : Kind.GPU;
        }
        if (PartPacks.spec(stack) instanceof PsuSpec) {
            return Kind.PSU;
        }
        if (PartPacks.spec(stack) instanceof RamSpec) {
            return Kind.RAM;
        }
        if (PartPacks.spec(stack) instanceof StorageSpec) {
            return Kind.STORAGE;
        }
        if (PartPacks.spec(stack) instanceof MainboardSpec) {
            return Kind.MAINBOARD;
        }
        if (PartPacks.spec(stack) instanceof FanSpec) {
            return Kind.FAN;
        }
        return Kind.OTHER;
    }

    /** Arrhenius factor: 2× per +10 °C, 0.5× per -10 °C, clamped. */
    public static double heatFactor(float tempC) {
        return Math.max(0.25D, Math.min(16D, Math.pow(2D, (tempC - REFERENCE_C) / 10D)));
    }

    /**
     * Per-tick chance that wear takes one point of durability. A part
     * wears through its {@code maxDurability} over
     * {@link #REFERENCE_LIFE_YEARS}, shortened by {@link Kind#wearFactor}
     * and {@link #heatFactor}. Unbreakable parts don't wear.
     *
     * @param tempC the component's actual temperature this tick
     */
    public static double wearChance(Kind kind, float tempC, int maxDurability) {
        if (maxDurability <= 0) {
            return 0D;
        }
        double life = REFERENCE_LIFE_YEARS * ticksPerYear() /
                (kind.wearFactor * heatFactor(tempC));
        return maxDurability / life;
    }

    /**
     * Per-tick chance that a part fails outright: its annual failure rate,
     * scaled by {@link #heatFactor}, spread over a year of ticks.
     */
    public static double failureChance(Kind kind, float tempC) {
        return kind.annualFailureRate * heatFactor(tempC) / ticksPerYear();
    }

    /** What one {@link #roll} decided. */
    public enum Outcome {
        /** Nothing happened this tick. */
        NONE,
        /** The part lost one point of durability. */
        WEAR,
        /** The part failed outright. */
        FAIL
    }

    /**
     * Rolls outright failure and then wear for {@code stack} this tick, at
     * {@link #heatFactor}-scaled rates. The stack itself is not changed.
     */
    public static Outcome roll(ItemStack stack, float tempC, Random random) {
        return roll(stack, tempC, random, 1D);
    }

    /**
     * {@link #roll} with both hazards scaled by {@code factor}; a factor
     * of 1 rolls exactly the baseline chances. Empty, undamageable and
     * defective stacks never roll.
     */
    public static Outcome roll(ItemStack stack, float tempC, Random random, double factor) {
        if (stack.isEmpty() || !stack.isDamageableItem()
                || ComponentCondition.isDefective(stack)) {
            return Outcome.NONE;
        }
        Kind kind = kindOf(stack);
        if (random.nextDouble() < failureChance(kind, tempC) * factor) {
            return Outcome.FAIL;
        }
        if (random.nextDouble() < wearChance(kind, tempC, stack.getMaxDamage()) * factor) {
            return Outcome.WEAR;
        }
        return Outcome.NONE;
    }

    /**
     * A machine's hazard discount in percent: each source, plus their
     * capped total.
     */
    public record Discount(int cooling, int care, int skill, int total) {
        public static final Discount NONE = new Discount(0, 0, 0, 0);

        /** Multiplier on the hazards: 1 minus the total percent. */
        public double factor() {
            return total <= 0 ? 1D : 1D - total / 100D;
        }

        /*
         * Packs the four fields into one int, seven bits each.
         */
        public int pack() {
            return cooling | (care << 7) | (skill << 14) | (total << 21);
        }

        public static Discount unpack(int packed) {
            return new Discount(
                    packed & 127,
                    (packed >> 7) & 127,
                    (packed >> 14) & 127,
                    (packed >> 21) & 127);
        }
    }

    /**
     * How much a machine's parts age, and why: cooling plus the care and
     * skill factors from the config, their sum capped at
     * {@code RELIABILITY_MAX_TOTAL_PERCENT}.
     *
     * @param tempC        component temperature (only consulted when modelled)
     * @param tempModelled whether temperature gameplay is on for the world;
     *                     off, only the care and skill factors apply
     */
    public static Discount discount(float tempC, boolean tempModelled, boolean care, boolean skill) {
        int cooling = tempModelled ? coolingPercent(tempC) : 0;
        int carePart = care ? Config.RELIABILITY_CARE_PERCENT.get() : 0;
        int skillPart = skill ? Config.RELIABILITY_SKILL_PERCENT.get() : 0;
        int total = cooling + carePart + skillPart;
        if (total <= 0) {
            return Discount.NONE;
        }
        return new Discount(cooling, carePart, skillPart,
                Math.min(total, Config.RELIABILITY_MAX_TOTAL_PERCENT.get()));
    }

    /**
     * The cooling factor alone — {@code 0} for a part at or above
     * {@code START_C}, rising linearly to the cap at {@code FULL_C} and
     * below. A zero cap turns it off and a reversed span gives the full
     * cap below start.
     */
    public static int coolingPercent(float tempC) {
        int cap = Config.RELIABILITY_COOLING_MAX_PERCENT.get();
        double full = Config.RELIABILITY_COOLING_FULL_C.get();
        double start = Config.RELIABILITY_COOLING_START_C.get();
        if (cap <= 0 || tempC >= start) {
            return 0;
        }
        if (tempC <= full || start <= full) {
            return cap;
        }
        return (int) Math.floor(cap * (start - tempC) / (start - full));
    }

}
