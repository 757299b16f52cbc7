package com.example.datacenter.component;

import com.example.datacenter.registry.ModAdvancements;
import com.example.datacenter.registry.ModDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * The state of a fitted part, read from its durability: a part whose durability is used up is
 * defective. It stays in its slot, contributes nothing and waits to be replaced.
 */
public final class ComponentCondition {

    private ComponentCondition() {
    }

    /** Whether the part has failed: a damageable part with no durability left. */
    public static boolean isDefective(ItemStack stack) {
        return !stack.isEmpty() && stack.isDamageableItem() && stack.getMaxDamage() > 0
                && stack.getDamageValue() >= stack.getMaxDamage();
    }

    /** Whether a working part has lost some of its durability. */
    public static boolean isWorn(ItemStack stack) {
        return !stack.isEmpty() && stack.isDamageableItem() && stack.getDamageValue() > 0
                && !isDefective(stack);
    }

    /** The defective copy of a part that failed in the machine at {@code pos}. */
    public static ItemStack fail(ItemStack stack, ServerLevel level, BlockPos pos) {
        ItemStack failed = stack.copy();
        if (failed.isDamageableItem() && failed.getMaxDamage() > 0) {
            failed.setDamageValue(failed.getMaxDamage());
        }
        ModAdvancements.awardAt(level, pos, "operations/part_failed");
        return failed;
    }

    /**
     * The part after {@code wear} more damage. A part worn to the end of its durability becomes
     * defective; a defective part keeps its state.
     */
    public static ItemStack wear(ItemStack stack, int wear, ServerLevel level, BlockPos pos) {
        ItemStack worn = stack.copy();
        if (wear <= 0 || !worn.isDamageableItem() || worn.getMaxDamage() <= 0) return worn;
        boolean wasDefective = isDefective(worn);
        worn.setDamageValue((int) Math.min(worn.getMaxDamage(), (long) worn.getDamageValue() + wear));
        if (!wasDefective && isDefective(worn)) {
            ModAdvancements.awardAt(level, pos, "operations/part_failed");
        }
        return worn;
    }

    /** How often the part was refurbished before it was sold; 0 for a part bought new. */
    public static int refurbishCount(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.REFURBISHED.get(), 0);
    }
}
