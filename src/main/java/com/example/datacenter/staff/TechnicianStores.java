package com.example.datacenter.staff;

import com.example.datacenter.component.ComponentCondition;
import com.example.datacenter.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.wrapper.CombinedInvWrapper;

/**
 * The parts a technician can reach.
 *
 * The bench is the {@code WorkstationBlockEntity} shelf. Around it, every
 * {@code PartsCabinetBlockEntity} within {@link #RANGE} blocks horizontally and {@link #HEIGHT}
 * blocks vertically adds its drawers, and each {@link PartsDepotBlockEntity} of the rooms the
 * technician serves adds its technician view.
 *
 * {@link #of} is the broad union of all of these; {@link #forPart} narrows it to the bench and
 * cabinets unless the installed part is defective or doomed.
 *
 * Cabinet drawers are exposed through {@link PartsCabinetBlockEntity#getTakeOnly()}, so a
 * technician can take from them but not put back. Spares return to an assigned depot or the
 * given stores.
 */
public final class TechnicianStores {

    /** Horizontal reach of the cabinet scan around the workstation, each way. */
    public static final int RANGE = 8;

    /** Vertical reach of the cabinet scan around the workstation, each way. */
    private static final int HEIGHT = 3;

    /**
     * Static helpers only; never instantiated.
     */
    private TechnicianStores() {
    }

    /**
     * Everything a technician can reach: the bench shelf, the cabinets, and the technician view
     * of each room depot. Unbound or not on the server: an empty union.
     */
    public static IItemHandlerModifiable of(TechnicianEntity technician) {
        WorkstationBlockEntity bench = technician.workstationEntity();
        // With no bound workstation, or off the server, the technician reaches nothing and gets an
        // empty union.
        if (bench == null || !(technician.level() instanceof ServerLevel level)) {
            return new CombinedInvWrapper();
        }
        // Order sets the combined slot indices: shelf slots first, then cabinet drawers, then
        // depot views appended last.
        List<IItemHandlerModifiable> parts = collect(level, technician.getWorkstation(), bench);
        for (PartsDepotBlockEntity depot : depots(level, technician)) {
            parts.add(depot.getTechnicianView());
        }
        return new CombinedInvWrapper(parts.toArray(new IItemHandlerModifiable[0]));
    }

    /** Bench then cabinet views. */
    public static IItemHandlerModifiable of(ServerLevel level, BlockPos bench,
            WorkstationBlockEntity entity) {
        return new CombinedInvWrapper(collect(level, bench, entity).toArray(new IItemHandlerModifiable[0]));
    }

    /** Home bench plus nearby cabinets. */
    public static IItemHandlerModifiable bench(TechnicianEntity technician) {
        WorkstationBlockEntity bench = technician.workstationEntity();
        if (bench == null || !(technician.level() instanceof ServerLevel level)) {
            return new CombinedInvWrapper();
        }
        return of(level, technician.getWorkstation(), bench);
    }

    /**
     * The broad store union for a defective or doomed installed part; otherwise only the bench
     * and its cabinets.
     */
    public static IItemHandlerModifiable forPart(TechnicianEntity technician, ItemStack installed) {
        // Only a defective or doomed part opens the room depots; a healthy one is limited to bench
        // and cabinets.
        boolean failing = ComponentCondition.isDefective(installed) || PartReplacement.isDoomed(installed);
        return failing ? of(technician) : bench(technician);
    }

    /** The parts depots among the given positions, preserving their order. */
    public static List<BlockPos> depotsAmong(Level level, List<BlockPos> devices) {
        List<BlockPos> depots = new ArrayList<>();
        for (BlockPos device : devices) {
            if (level.getBlockState(device).is(ModBlocks.PARTS_DEPOT.get())) {
                depots.add(device);
            }
        }
        // The empty result is the immutable List.of(), so only a non-empty result can be added to.
        return depots.isEmpty() ? List.of() : depots;
    }

    /** The loaded depots of the technician's rooms that are not foreign to it. */
    public static List<PartsDepotBlockEntity> depots(ServerLevel level,
            TechnicianEntity technician) {
        List<BlockPos> posList = technician.roomDepots();
        if (posList.isEmpty()) {
            // An empty result here is immutable; only the filled list is a fresh ArrayList.
            return List.of();
        }
        List<PartsDepotBlockEntity> depots = new ArrayList<>(posList.size());
        for (BlockPos pos : posList) {
            // Checks isLoaded first so positions in unloaded chunks are skipped. Depots that are
            // foreign to this technician are left out.
            if (level.isLoaded(pos) && level.getBlockEntity(pos) instanceof PartsDepotBlockEntity depot
                    && !TechnicianJobs.foreign(level, technician, depot)) {
                depots.add(depot);
            }
        }
        return depots;
    }

    /**
     * Offers defective hardware to each assigned depot in turn. Whatever no depot accepts is
     * returned to the caller; it never falls back into the bench.
     */
    public static ItemStack toDepot(ServerLevel level, TechnicianEntity technician,
            ItemStack stack) {
        ItemStack remaining = stack;
        for (PartsDepotBlockEntity depot : depots(level, technician)) {
            // Stops offering once a depot has taken the last of the stack.
            if (remaining.isEmpty()) break;
            remaining = depot.offerDefective(remaining);
        }
        return remaining;
    }

    /**
     * Puts a spare back: into the assigned depots first, then whatever is left into the given
     * stores.
     */
    public static ItemStack returnSpare(ServerLevel level, TechnicianEntity technician,
            IItemHandlerModifiable fallback, ItemStack stack) {
        ItemStack remaining = stack;
        for (PartsDepotBlockEntity depot : depots(level, technician)) {
            // Once the depots absorb everything, the fallback stores are never touched.
            if (remaining.isEmpty()) return remaining;
            remaining = depot.insert(remaining, false);
        }
        // Whatever the fallback cannot hold is handed back to the caller.
        return ItemHandlerHelper.insertItemStacked(fallback, remaining, false);
    }

    private static List<IItemHandlerModifiable> collect(ServerLevel level, BlockPos bench,
            WorkstationBlockEntity entity) {
        List<IItemHandlerModifiable> stores = new ArrayList<>();
        stores.add(entity.getShelf());
        // Without a bench position there is no scan centre, so only the shelf is reachable.
        if (bench == null) {
            return stores;
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Scans 17 × 17 × 7 = 2023 positions (RANGE 8 each way horizontally, HEIGHT 3 each way
        // vertically). One mutable cursor is reused, so no position is allocated per step.
        for (int dx = -RANGE; dx <= RANGE; dx++) {
            for (int dz = -RANGE; dz <= RANGE; dz++) {
                for (int dy = -HEIGHT; dy <= HEIGHT; dy++) {
                    cursor.set(bench.getX() + dx, bench.getY() + dy, bench.getZ() + dz);
                    // Both the cabinet block and its block entity must be present; a bare cabinet
                    // block adds no drawers.
                    if (level.getBlockState(cursor).is(ModBlocks.PARTS_CABINET.get())
                            && level.getBlockEntity(cursor) instanceof PartsCabinetBlockEntity cabinet) {
                        stores.add(cabinet.getTakeOnly());
                    }
                }
            }
        }
        return stores;
    }

    /** How many cabinets are within reach of this bench. */
    public static int cabinetCount(ServerLevel level, BlockPos bench) {
        int count = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -RANGE; dx <= RANGE; dx++) {
            for (int dz = -RANGE; dz <= RANGE; dz++) {
                for (int dy = -HEIGHT; dy <= HEIGHT; dy++) {
                    cursor.set(bench.getX() + dx, bench.getY() + dy, bench.getZ() + dz);
                    // Counts by block state alone, so a cabinet block without its entity still
                    // counts here although collect adds no drawers for it.
                    if (level.getBlockState(cursor).is(ModBlocks.PARTS_CABINET.get())) {
                        count++;
                    }
                }
            }
        }
        return count;
    }
}
