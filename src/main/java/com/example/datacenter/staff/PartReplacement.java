package com.example.datacenter.staff;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.ComponentCondition;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.rack.BladeCabinet;
import com.example.datacenter.server.ServerCompatibility;
import com.example.datacenter.server.ServerLayout;

import java.util.Arrays;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Finds defective, nearly worn-out or upgradable parts in a blade cabinet's servers and has
 * a technician replace them from the shelf or the shop.
 */
public final class PartReplacement {

    /** A part with at least this share of its durability used up is changed out before it fails. */
    public static final float DOOMED_FRACTION = 0.9f;

    private PartReplacement() {}

    /** The part that needs changing, and where it is fitted. */
    public record Target(int bay, int role, ItemStack dead, MainboardSpec board) {}

    /**
     * The first defective part in any server of this cabinet.
     *
     * @return the bay, role and a copy of the part, or {@code null} if nothing is defective.
     */
    public static Target findDefective(BladeCabinet cabinet) {
        ItemStackHandler inventory = cabinet.getInventory();
        for (int bay = 0; bay < cabinet.getBayCount(); bay++) {
            ItemStack server = inventory.getStackInSlot(bay);
            if (server.isEmpty()) continue;
            ItemContainerContents contents =
                    server.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
            ItemStack boardStack = slot(contents, 0);
            if (!(PartPacks.spec(boardStack) instanceof MainboardSpec board)) continue;

            for (int role : replaceableRoles(board)) {
                ItemStack part = slot(contents, role);
                if (part.isEmpty() || !ComponentCondition.isDefective(part)) continue;
                // The part is copied so the target keeps its state as found; install compares
                // against that copy.
                return new Target(bay, role, part.copy(), board);
            }
        }
        return null;
    }

    /**
     * The first part in this cabinet that still works but is near the end of its rated life,
     * or {@code null}.
     */
    public static Target findDoomed(BladeCabinet cabinet) {
        return findMatching(cabinet, PartReplacement::isDoomed);
    }

    /** Whether a working part has used up at least {@link #DOOMED_FRACTION} of its durability. */
    public static boolean isDoomed(ItemStack part) {
        // Defective parts and parts without durability are never doomed. Example: with a max
        // damage of 100, a part is doomed from damage 90.
        return !ComponentCondition.isDefective(part)
                && part.isDamageableItem()
                && part.getMaxDamage() > 0
                && part.getDamageValue() >= part.getMaxDamage() * DOOMED_FRACTION;
    }

    /** The share of a part's durability that remains; 1 for parts without durability. */
    static float lifeLeft(ItemStack part) {
        if (!part.isDamageableItem() || part.getMaxDamage() <= 0) return 1f;
        // The cast comes before dividing to avoid integer division. Example: damage 30 of 120
        // leaves 0.75.
        return 1f - (float) part.getDamageValue() / part.getMaxDamage();
    }

    /** Whether |spare| is worth fitting in place of |installed|: always for a defective
     *  installed part, otherwise only if the spare is not doomed and has more life left. */
    public static boolean worthFitting(ItemStack installed, ItemStack spare) {
        if (spare.isEmpty() || ComponentCondition.isDefective(spare)) return false;
        // A defective installed part takes any working spare, even a doomed one; otherwise the
        // spare must have strictly more life left.
        return ComponentCondition.isDefective(installed)
                || (!isDoomed(spare) && lifeLeft(spare) > lifeLeft(installed));
    }

    /** Whether |spare| is a different, strictly better part than |installed|, working, not
     *  doomed, and with at least as much life left. */
    public static boolean isUpgrade(ItemStack installed, ItemStack spare) {
        if (spare.isEmpty() || ComponentCondition.isDefective(spare)
                || isDoomed(spare)) return false;
        // The same item never counts as an upgrade, however much more life it has.
        if (spare.getItem() == installed.getItem()) return false;
        // Strictly better: the spare is at least as good as the installed part, but not the other
        // way round.
        return ServerCompatibility.atLeastAsGood(installed, spare)
                && !ServerCompatibility.atLeastAsGood(spare, installed)
                && lifeLeft(spare) >= lifeLeft(installed);
    }

    // -- Working-part upgrade swap --

    /** The first worn part in this cabinet that a part on |shelf| would upgrade, or null. */
    public static Target findUpgradable(BladeCabinet cabinet, IItemHandler shelf) {
        // Only worn parts are candidates; a worn part with no upgrade on the shelf is passed over,
        // and the scan goes on to later parts.
        return findMatching(cabinet, ComponentCondition::isWorn, (target, part) -> {
            for (int i = 0; i < shelf.getSlots(); i++) {
                ItemStack spare = shelf.getStackInSlot(i);
                if (!spare.isEmpty()
                        && ServerCompatibility.isValidFor(target.board(), target.role(), spare)
                        && isUpgrade(part, spare)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static Target findMatching(BladeCabinet cabinet, Predicate<ItemStack> wanted) {
        // Accepts every match, so the first part that passes wanted is returned.
        return findMatching(cabinet, wanted, (t, p) -> true);
    }

    /** The first part that matches |wanted| and that |accept| takes, in servers whose board
     *  is a mainboard; or null. */
    private static Target findMatching(BladeCabinet cabinet, Predicate<ItemStack> wanted,
                                       BiPredicate<Target, ItemStack> accept) {
        ItemStackHandler inventory = cabinet.getInventory();
        for (int bay = 0; bay < cabinet.getBayCount(); bay++) {
            ItemStack server = inventory.getStackInSlot(bay);
            if (server.isEmpty()) continue;
            ItemContainerContents contents =
                    server.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
            if (!(PartPacks.spec(slot(contents, 0))
                    instanceof MainboardSpec board)) continue;
            for (int role : replaceableRoles(board)) {
                ItemStack part = slot(contents, role);
                if (!part.isEmpty() && wanted.test(part)) {
                    Target target = new Target(bay, role, part.copy(), board);
                    // accept sees the live part, while the returned target holds a copy.
                    if (accept.test(target, part)) return target;
                }
            }
        }
        return null;
    }

    /**
     * The roles this board has sockets for, each kind capped at the layout's count, in the
     * order PSUs, CPUs, GPUs, RAM, storage, fans.
     */
    public static int[] replaceableRoles(MainboardSpec board) {
        // The caps add up to 66, so 71 entries always hold every role; the array is trimmed to the
        // number used.
        int[] roles = new int[ServerLayout.SIZE];
        int n = 0;
        for (int psu = 0; psu < Math.min(4, board.getPsuSlots()); psu++)
            roles[n++] = ServerLayout.psuSlot(psu);
        for (int cpu = 0; cpu < Math.min(2, board.getCpuSlots()); cpu++)
            roles[n++] = ServerLayout.cpuSlot(cpu);
        for (int gpu = 0; gpu < Math.min(20, board.getGpuSlots()); gpu++)
            roles[n++] = ServerLayout.gpuSlot(gpu);
        for (int ram = 0; ram < Math.min(24, board.getRamSlots()); ram++)
            roles[n++] = ServerLayout.ramSlot(ram);
        for (int storage = 0; storage < Math.min(12, board.getStorageSlots()); storage++)
            roles[n++] = ServerLayout.storageSlot(storage);
        for (int fan = 0; fan < Math.min(4, board.getFanSlots()); fan++)
            roles[n++] = ServerLayout.fanSlot(fan);
        return Arrays.copyOf(roles, n);
    }

    // -- The visit --

    /** How a repair went. */
    public enum Outcome {
        /** Nothing to do. */
        NONE,
        /** Fitted from the shelf. */
        FROM_SHELF,
        /** Bought in the shop. */
        BOUGHT,
        /** A successor part was bought. */
        BOUGHT_SUCCESSOR,
        /** A used part was bought. */
        BOUGHT_USED,
        /** A weaker part was bought. */
        BOUGHT_WEAKER,
        /** No suitable part was found. */
        NO_PART,
        /** A part was needed and there was not enough money. */
        NO_MONEY;

        /** Whether a part was fitted. */
        public boolean repaired() {
            // NONE, NO_PART and NO_MONEY mean nothing was fitted.
            return this == FROM_SHELF || this == BOUGHT
                    || this == BOUGHT_SUCCESSOR || this == BOUGHT_USED
                    || this == BOUGHT_WEAKER;
        }
    }

    /**
     * Replaces the first defective part in the cabinet, buying one if needed and allowed.
     */
    public static Outcome repair(ServerLevel level, TechnicianEntity technician,
                                 BlockPos workstation, BladeCabinet cabinet,
                                 WorkstationBlockEntity entity) {
        // Buying is requested here, but the other overload still requires the purchasing skill.
        return repair(level, technician, workstation, cabinet, entity, findDefective(cabinet), true);
    }

    /** Replaces the part named by |target|, from the technician's shelf for that part, a part
     *  already picked for an order, or, when allowed, the shop. */
    public static Outcome repair(ServerLevel level, TechnicianEntity technician,
                                 BlockPos workstation, BladeCabinet cabinet,
                                 WorkstationBlockEntity entity, Target target,
                                 boolean mayBuy) {
        if (target == null) return Outcome.NONE;
        // The shelf is picked from the dead part itself.
        IItemHandlerModifiable shelf = TechnicianStores.forPart(technician, target.dead());
        ItemStack preselected = SwapOrder.newPartFor(technician, target, false);
        Repair.Supply supply = Repair.technicianSupply(level, technician, workstation, entity,
                shelf);
        // Buying needs both the caller's permission and the technician's purchasing skill.
        return Repair.part(level, cabinet, target, supply,
                mayBuy && technician.has(TechnicianSkill.PURCHASING), preselected).outcome();
    }

    /** Puts |fresh| into the target's socket if the recorded part is still there, and returns
     *  the removed part, or empty. */
    static ItemStack install(BladeCabinet cabinet, Target target, ItemStack fresh) {
        ItemStack server = cabinet.getInventory().getStackInSlot(target.bay());
        if (server.isEmpty()) return ItemStack.EMPTY;
        ItemContainerContents contents =
                server.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        contents.copyInto(parts);

        ItemStack current = parts.get(target.role());
        // Item and damage value must both match what was recorded. Example: a part that took more
        // damage since it was found no longer matches, and nothing is fitted.
        if (current.isEmpty() || current.getItem() != target.dead().getItem()
                || current.getDamageValue() != target.dead().getDamageValue()) {
            // It has been changed or moved since it was found; do not overwrite it.
            return ItemStack.EMPTY;
        }
        parts.set(target.role(), fresh);
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        // The removed part is returned; what becomes of it is left to the caller.
        return current;
    }

    // -- Feedback --

    public static Component message(Outcome outcome, TechnicianEntity technician,
                                    Component machine, ItemStack fitted) {
        return switch (outcome) {
            case FROM_SHELF, BOUGHT -> Component.translatable("staff.datacenter.did.replaced",
                    technician.getName(), fitted.getHoverName(), machine);
            case BOUGHT_SUCCESSOR -> Component.translatable("staff.datacenter.did.replaced_successor",
                    technician.getName(), fitted.getHoverName(), machine);
            case BOUGHT_USED -> Component.translatable("staff.datacenter.did.replaced_used",
                    technician.getName(), fitted.getHoverName(), machine);
            case BOUGHT_WEAKER -> Component.translatable("staff.datacenter.did.replaced_weaker",
                    technician.getName(), fitted.getHoverName(), machine);
            case NO_PART -> Component.translatable("staff.datacenter.no_part",
                    technician.getName(), machine);
            case NO_MONEY -> Component.translatable("staff.datacenter.no_money",
                    technician.getName());
            // NONE yields null, so callers must not show a message for it.
            case NONE -> null;
        };
    }

    // -- Helpers --

    private static ItemStack slot(ItemContainerContents contents, int index) {
        return index < contents.getSlots() ? contents.getStackInSlot(index) : ItemStack.EMPTY;
    }
}
