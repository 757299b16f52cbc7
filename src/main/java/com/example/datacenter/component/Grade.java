package com.example.datacenter.component;

import com.example.datacenter.ConfigSync;
import com.example.datacenter.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The quality grade stored on a part's stack. Higher grades scale the power draw by a
 * configured factor.
 */
public final class Grade {

    /**
     * Grades are stored as 0..2. clamp uses STANDARD and PRIME as its bounds, so these values must
     * stay ordered.
     */
    public static final int STANDARD = 0;
    public static final int SELECT = 1;
    public static final int PRIME = 2;

    private Grade() {
    }

    /** The stack's grade, clamped to 0..2; bare/ungraded stacks are {@link #STANDARD}. */
    public static int of(ItemStack stack) {
        // An empty stack is treated as STANDARD without reading its components.
        if (stack.isEmpty()) {
            return STANDARD;
        }
        Integer grade = stack.get(ModDataComponents.GRADE.get());
        // Stored values outside the range are clamped. For example, 5 becomes PRIME and -1 becomes
        // STANDARD.
        return grade == null ? STANDARD : clamp(grade);
    }

    public static int clamp(int grade) {
        return Math.max(STANDARD, Math.min(PRIME, grade));
    }

    /** The power draw multiplier for a grade, read from {@link ConfigSync}. */
    public static float powerFactor(int grade) {
        // Clamping first means the default branch is reached only by STANDARD, which has a factor
        // of 1.
        return switch (clamp(grade)) {
            case SELECT -> (float) ConfigSync.gradePowerFactorSelect();
            case PRIME -> (float) ConfigSync.gradePowerFactorPrime();
            default -> 1.0f;
        };
    }

    /** A processor's catalogued draw scaled by the stack's grade. */
    public static float powerDraw(ItemStack stack, ProcessorSpec processor) {
        int base = processor.getPowerDrawPerTick();
        int grade = of(stack);
        // STANDARD returns the catalogued draw exactly, without reading config or doing a float
        // multiply.
        return grade == STANDARD ? base : base * powerFactor(grade);
    }

    /**
     * A miner's draw at a grade: the grade factor scales the base watts, clamped to at
     * least 1 W so no grade zeroes a miner out.
     */
    public static int minerWatts(int baseWatts, int grade) {
        // Non-positive base watts pass through unchanged, so the 1 W floor never lifts a 0 W
        // miner.
        if (grade == STANDARD || baseWatts <= 0) {
            return baseWatts;
        }
        // For example, 100 W at factor 0.85 gives 85 W. 1 W at factor 0.4 rounds to 0 and is
        // lifted back to 1.
        return Math.max(1, Math.round(baseWatts * powerFactor(grade)));
    }

    /** Stack form: the grade is read from the miner's ItemStack. */
    public static int minerWatts(int baseWatts, ItemStack stack) {
        return minerWatts(baseWatts, of(stack));
    }

    /** Grade-adjusted draw rounded to whole watts. */
    public static int powerDrawRounded(ItemStack stack, ProcessorSpec processor) {
        return Math.round(powerDraw(stack, processor));
    }

    /** The grade tooltip line with its power saving; nothing for standard stacks. */
    public static void appendTooltip(ItemStack stack, List<Component> tooltip) {
        int grade = of(stack);
        if (grade == STANDARD) {
            return;
        }
        // Saving shown as a percentage. A factor of 0.85 gives 15; a factor above 1 would give a
        // negative number.
        int percent = Math.round((1.0f - powerFactor(grade)) * 100);
        tooltip.add(Component.translatable(grade == PRIME
                        ? "tooltip.datacenter.grade_prime" : "tooltip.datacenter.grade_select", percent)
                .withStyle(grade == PRIME ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA));
    }
}
