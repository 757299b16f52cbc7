package com.example.datacenter.server;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.MainboardSpec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * A server "pattern": a chassis with a mainboard in the board slot plus fixed
 * parts compatible with that mainboard. A workpiece chassis matches the
 * pattern when every part it holds sits on the pattern's slot for it.
 */
public final class ServerBlueprint {

    /** One part belonging to the blueprint on a known server slot. */
    public record Part(int slot, Item item, ResourceLocation partId) {
        /**
         * Builds a part with no part id, so a null id is passed to PartPacks.isModel.
         */
        public Part(int slot, Item item) {
            this(slot, item, null);
        }

        public boolean matches(ItemStack stack) {
            return PartPacks.isModel(stack, item, partId);
        }
    }

    private final MainboardSpec mainboard;
    private final List<Part> parts;

    private ServerBlueprint(MainboardSpec mainboard, List<Part> parts) {
        this.mainboard = mainboard;
        // The copy is immutable, so callers of parts() cannot alter the blueprint.
        this.parts = List.copyOf(parts);
    }

    /**
     * Blueprint of a chassis: the mainboard in slot 0 and compatible
     * fixed parts elsewhere, or null if the chassis is not a valid pattern.
     */
    public static ServerBlueprint of(ItemStack chassis) {
        if (!(chassis.getItem() instanceof ServerItem)) return null;
        ItemContainerContents contents = contents(chassis);
        // Slot 0 must hold a mainboard, and its spec decides what every other slot may hold.
        if (!(PartPacks.spec(slot(contents, 0))
                instanceof MainboardSpec mb)) return null;
        // Parts are added in ascending slot order, and nextMissing and missingParts report parts
        // in that order.
        List<Part> parts = new ArrayList<>();
        for (int i = 0; i < contents.getSlots(); i++) {
            ItemStack stack = contents.getStackInSlot(i);
            if (stack.isEmpty()) continue;
            // One occupied slot at index 71 or above, or one part the board rejects, invalidates
            // the whole pattern; such slots are never just skipped. install writes a container of
            // the same 71 slots.
            if (i >= ServerLayout.SIZE
                    || !ServerCompatibility.isValidFor(mb, i, stack)) return null;
            parts.add(new Part(i, stack.getItem(), PartPacks.partId(stack)));
        }
        return new ServerBlueprint(mb, parts);
    }

    /** A plain chassis: a server item with no parts installed. */
    public static boolean isEmptyChassis(ItemStack chassis) {
        if (!(chassis.getItem() instanceof ServerItem)) return false;
        ItemContainerContents contents = contents(chassis);
        for (int i = 0; i < contents.getSlots(); i++) {
            if (!contents.getStackInSlot(i).isEmpty()) return false;
        }
        return true;
    }

    public MainboardSpec mainboard() {
        return mainboard;
    }

    public List<Part> parts() {
        return parts;
    }

    /** Whether `model` is one of this blueprint's scheme items. */
    public boolean uses(ItemStack model) {
        for (Part part : parts) {
            if (part.matches(model)) return true;
        }
        return false;
    }

    public boolean uses(Item item) {
        for (Part part : parts) {
            if (part.item() == item) return true;
        }
        return false;
    }

    /** Whether every part in a workpiece chassis matches this blueprint at its slot. */
    public boolean matches(ItemStack chassis) {
        if (!(chassis.getItem() instanceof ServerItem)) return false;
        ItemContainerContents contents = contents(chassis);
        for (int i = 0; i < contents.getSlots(); i++) {
            ItemStack stack = contents.getStackInSlot(i);
            // Empty slots are ignored, so a bare chassis matches every blueprint. An occupied slot
            // that has no blueprint part fails.
            if (!stack.isEmpty() && !matchesAt(i, stack)) return false;
        }
        return true;
    }

    /** The next uninstalled part in slot order, or null when complete. */
    public Part nextMissing(ItemStack chassis) {
        ItemContainerContents contents = contents(chassis);
        for (Part part : parts) {
            if (slot(contents, part.slot()).isEmpty()) return part;
        }
        return null;
    }

    /** Scheme parts not installed, in chassis order. */
    public List<Part> missingParts(ItemStack chassis) {
        ItemContainerContents contents = contents(chassis);
        List<Part> missing = new ArrayList<>();
        for (Part part : parts) {
            if (slot(contents, part.slot()).isEmpty()) missing.add(part);
        }
        return missing;
    }

    /** Scheme parts matching `item` not installed yet. */
    public int missing(ItemStack chassis, Item item) {
        // The item is wrapped in a one-count stack so that the stack-based matching applies.
        return missing(chassis, new ItemStack(item));
    }

    public int missing(ItemStack chassis, ItemStack model) {
        ItemContainerContents contents = contents(chassis);
        int missing = 0;
        for (Part part : parts) {
            // Counts every matching part. For example, four identical RAM parts with one installed
            // gives 3.
            if (part.matches(model) && slot(contents, part.slot()).isEmpty()) missing++;
        }
        return missing;
    }

    /** How many scheme parts are installed. */
    public int installed(ItemStack chassis) {
        ItemContainerContents contents = contents(chassis);
        int installed = 0;
        for (Part part : parts) {
            // Only occupancy is counted; the item in the slot is not compared with the part.
            if (!slot(contents, part.slot()).isEmpty()) installed++;
        }
        return installed;
    }

    /**
     * Installs one part into its empty slot if it matches the blueprint and
     * is valid for the blueprint's mainboard.
     */
    public boolean install(ItemStack chassis, Part part, ItemStack model) {
        if (!(chassis.getItem() instanceof ServerItem)) return false;
        // The model must match the part and also be the blueprint's own part for that slot, so a
        // part taken from another blueprint is refused.
        if (model.isEmpty() || !part.matches(model)
                || !matchesAt(part.slot(), model)) return false;
        ItemContainerContents contents = contents(chassis);
        // An occupied slot is never overwritten, and board validity is checked again here.
        if (!slot(contents, part.slot()).isEmpty()
                || !ServerCompatibility.isValidFor(mainboard, part.slot(), model)) return false;
        // The container is rebuilt at 71 slots from copies of the existing stacks, so stacks held
        // by the old component are not modified.
        NonNullList<ItemStack> items = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        for (int i = 0; i < Math.min(items.size(), contents.getSlots()); i++) {
            items.set(i, contents.getStackInSlot(i).copy());
        }
        // Exactly one item is installed; the model stack's own count is not changed here.
        items.set(part.slot(), model.copyWithCount(1));
        // Container data is replaced as a whole component rather than edited in place.
        chassis.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
        return true;
    }

    private boolean matchesAt(int slot, ItemStack stack) {
        for (Part part : parts) {
            // of() adds at most one part per slot, so the first hit decides.
            if (part.slot() == slot) return part.matches(stack);
        }
        // A slot with no blueprint part never matches.
        return false;
    }

    private Item itemAt(int slot) {
        for (Part part : parts) {
            if (part.slot() == slot) return part.item();
        }
        return null;
    }

    private static ItemContainerContents contents(ItemStack chassis) {
        // Both an empty stack and a stack without container data read as an empty container.
        return chassis.isEmpty() ? ItemContainerContents.EMPTY
                : chassis.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
    }

    private static ItemStack slot(ItemContainerContents contents, int index) {
        return index < contents.getSlots() ? contents.getStackInSlot(index) : ItemStack.EMPTY;
    }
}
