/*
 * Runs the assembly line on the server tick. Every 20 ticks it rescans the line shape through
 * AssemblyLine.scan, only to count robot arms. On each tick, step() does four things: it moves one
 * chassis from the chassis slots into a one-slot workpiece handler, finds the blueprint's next
 * missing part in the parts store, pays energy, and installs the part after ticksPerPart paid
 * ticks. A finished chassis, or one that no longer matches the pattern, goes to the first empty
 * output slot. One 27-slot handler holds everything; pipes and the output port see it through two
 * restricted views, and five values sync to the menu through ContainerData.
 */
package com.example.datacenter.assembly;

import com.example.datacenter.Config;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.server.ServerBlueprint;
import com.example.datacenter.server.ServerItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The Assembly Line controller. Its pattern slot holds a built server: the {@link ServerBlueprint}.
 * Empty chassis go onto the belt one at a time and the robot arms fit the pattern's parts from the
 * parts store, one part per {@code machines.assemblyLineTicksPerPart / arms} ticks, drawing
 * {@code machines.assemblyLineEnergyPerTick × arms} FE per tick while fitting. Finished servers
 * wait in the output for the output port.
 */
public class AssemblyControllerBlockEntity extends BlockEntity implements MenuProvider {

    public static final int PATTERN_SLOT = 0;
    public static final int CHASSIS_SLOT = 1;
    public static final int CHASSIS_SLOTS = 4;
    /**
     * Layout: 0 pattern, 1–4 chassis, 5–22 parts, 23–26 output, 27 slots in all. Each range starts
     * where the previous one ends, so changing a count shifts every later index, the menu's slot
     * positions and the slot numbers stored in saved inventories.
     */
    public static final int PARTS_SLOT = CHASSIS_SLOT + CHASSIS_SLOTS;
    public static final int PARTS_SLOTS = 18;
    public static final int OUTPUT_SLOT = PARTS_SLOT + PARTS_SLOTS;
    public static final int OUTPUT_SLOTS = 4;
    public static final int SLOTS = OUTPUT_SLOT + OUTPUT_SLOTS;

    /** Why the line stands still, for the screen. */
    public static final int STATUS_RUNNING = 0;
    /**
     * The status codes reach the screen as data index 3; step() returns exactly one of them each
     * tick.
     */
    public static final int STATUS_NO_LINE = 1;
    public static final int STATUS_NO_PATTERN = 2;
    public static final int STATUS_NO_CHASSIS = 3;
    public static final int STATUS_NO_PART = 4;
    public static final int STATUS_NO_POWER = 5;
    public static final int STATUS_OUTPUT_FULL = 6;

    /**
     * Until the next rescan, arms keeps its last scanned count, so changes to the line take effect
     * up to 20 ticks late.
     */
    private static final int SCAN_INTERVAL = 20;

    private final ItemStackHandler inventory = new ItemStackHandler(SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // The pattern slot takes only stacks that ServerBlueprint.of recognises, slots 1–4
            // only empty chassis, and slots 5–22 anything but a ServerItem. Output slots refuse
            // everything through insertItem, which is why deliver writes them with setStackInSlot.
            if (slot == PATTERN_SLOT) return ServerBlueprint.of(stack) != null;
            if (slot < PARTS_SLOT) return ServerBlueprint.isEmptyChassis(stack);
            if (slot < OUTPUT_SLOT) return !(stack.getItem() instanceof ServerItem);
            return false;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Marks the block entity for saving whenever any slot changes, whether by a player, a
            // pipe or the line itself.
            setChanged();
        }
    };
    /** The chassis on the belt. */
    private final ItemStackHandler workpiece = new ItemStackHandler(1);
    /**
     * Holds 40,000 FE, accepts at most 4,000 FE per insert call, and has no extraction cap.
     */
    private final EnergyStorage energy = new EnergyStorage(40_000, 4_000, Integer.MAX_VALUE);

    /**
     * Paid ticks spent on the current part; it returns to 0 when a part is attempted, a new
     * chassis is loaded or a workpiece is delivered.
     */
    private int progress;
    /**
     * Zero until step() first finds both arms and a pattern, and recomputed on every such tick
     * after that.
     */
    private int ticksPerPart;
    private int arms;
    private int status = STATUS_NO_LINE;
    /**
     * Starts at 0 and is not saved, so the first tick after placement or loading scans at once.
     */
    private int scanCooldown;

    /**
     * Read by the menu on the server side; values are indexed as progress, ticksPerPart, arms,
     * status and energy.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> ticksPerPart;
                case 2 -> arms;
                case 3 -> status;
                // Energy is sent in hundreds and clamped to Short.MAX_VALUE, because container
                // data slots travel as shorts. For example, 12,345 FE is sent as 123.
                case 4 -> Math.min(Short.MAX_VALUE, energy.getEnergyStored() / 100);
                default -> 0;
            };
        }

        // Writes are ignored; the client's menu keeps its own SimpleContainerData, which the sync
        // fills.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            // Must match the SimpleContainerData(5) that AssemblyLineMenu builds on the client.
            return 5;
        }
    };

    public AssemblyControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ASSEMBLY_CONTROLLER.get(), pos, state);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public EnergyStorage getEnergyStorage() {
        return energy;
    }

    public ContainerData getDataAccess() {
        return data;
    }

    /** For pipes: chassis and parts go in, nothing comes out (that is the output port's job). */
    public IItemHandler getAutomation() {
        return new IItemHandler() {
            @Override
            public int getSlots() {
                // Exposes handler slots 1–22 as 0–21, that is, chassis then parts. Insertion goes
                // through the inventory's validity rules, so a pipe can only put empty chassis
                // into chassis slots and non-server items into parts slots.
                return OUTPUT_SLOT - CHASSIS_SLOT;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return inventory.getStackInSlot(CHASSIS_SLOT + slot);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                return inventory.insertItem(CHASSIS_SLOT + slot, stack, simulate);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                // Nothing can be pulled out through this view.
                return ItemStack.EMPTY;
            }

            @Override
            public int getSlotLimit(int slot) {
                return inventory.getSlotLimit(CHASSIS_SLOT + slot);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return inventory.isItemValid(CHASSIS_SLOT + slot, stack);
            }
        };
    }

    /** For the output port: finished servers come out, nothing goes in. */
    public IItemHandler getOutputView() {
        // Maps port slots 0–3 onto handler slots 23–26.
        return new IItemHandler() {
            @Override
            public int getSlots() {
                return OUTPUT_SLOTS;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return inventory.getStackInSlot(OUTPUT_SLOT + slot);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                // Returning the whole stack tells the caller that none of it was inserted.
                return stack;
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return inventory.extractItem(OUTPUT_SLOT + slot, amount, simulate);
            }

            @Override
            public int getSlotLimit(int slot) {
                return inventory.getSlotLimit(OUTPUT_SLOT + slot);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return false;
            }
        };
    }

    public static void tick(Level level, BlockPos pos, BlockState state, AssemblyControllerBlockEntity be) {
        // The ticker also runs on the client side; all line state is changed only on the server.
        if (level.isClientSide) return;
        be.serverTick(level);
    }

    private void serverTick(Level level) {
        // The pre-decrement makes a cooldown of 0 scan immediately and then every SCAN_INTERVAL
        // ticks. An incomplete line sets arms to 0, and step() then reports NO_LINE.
        if (--scanCooldown <= 0) {
            scanCooldown = SCAN_INTERVAL;
            AssemblyLine line = AssemblyLine.scan(level, worldPosition);
            arms = line == null ? 0 : line.arms();
        }
        int before = status;
        status = step();
        // Only a status change marks the entity changed here; each per-tick progress step does
        // not.
        if (status != before) setChanged();
    }

    /** One tick of the line; returns the status. */
    private int step() {
        // Without arms the line stops before looking at the pattern, and any chassis already on
        // the belt stays there.
        if (arms <= 0) return STATUS_NO_LINE;
        ServerBlueprint blueprint = ServerBlueprint.of(inventory.getStackInSlot(PATTERN_SLOT));
        if (blueprint == null) return STATUS_NO_PATTERN;
        // Integer division spreads the work over the arms. For example, 200 configured ticks with
        // 3 arms gives 66; with more arms than configured ticks, the result is clamped to 1.
        ticksPerPart = Math.max(1, Config.ASSEMBLY_TICKS_PER_PART.get() / arms);

        ItemStack chassis = workpiece.getStackInSlot(0);
        // A workpiece that fails the new pattern is delivered unfinished. If the output is full,
        // the status is OUTPUT_FULL and the same check repeats each tick.
        if (!chassis.isEmpty() && !blueprint.matches(chassis)) {
            // The pattern changed under a half-built server: finish it as it is.
            return deliver(chassis);
        }
        if (chassis.isEmpty()) {
            int slot = firstChassis();
            if (slot < 0) return STATUS_NO_CHASSIS;
            // Takes exactly one chassis from the first qualifying slot, and restarts progress for
            // it.
            workpiece.setStackInSlot(0, inventory.extractItem(slot, 1, false));
            progress = 0;
            chassis = workpiece.getStackInSlot(0);
        }
        ServerBlueprint.Part next = blueprint.nextMissing(chassis);
        // A null result means the blueprint has no part left to fit, so the chassis is complete.
        if (next == null) return deliver(chassis);
        int partSlot = findPart(next);
        // Progress is kept while a part is missing, so fitting resumes where it stopped once the
        // part arrives.
        if (partSlot < 0) return STATUS_NO_PART;

        int perTick = Config.ASSEMBLY_ENERGY_PER_TICK.get() * arms;
        if (perTick > 0) {
            // The simulated draw makes sure the full amount is there before any energy is taken; a
            // partial draw would leave energy spent with no tick paid. For example, 50 FE per tick
            // with 3 arms bills 150 FE. A config value of zero or less skips billing.
            if (energy.extractEnergy(perTick, true) < perTick) return STATUS_NO_POWER;
            energy.extractEnergy(perTick, false);
        }
        // With ticksPerPart 66, the part is fitted on the 66th paid tick. The tick that fits it is
        // paid too.
        if (++progress < ticksPerPart) return STATUS_RUNNING;
        progress = 0;
        ItemStack part = inventory.getStackInSlot(partSlot);
        // install works on the stacks passed in. Only when it reports success is one part taken
        // from its slot and the chassis written back. On failure, progress was already reset and
        // the energy spent, so the attempt repeats after another full cycle.
        if (blueprint.install(chassis, next, part)) {
            inventory.extractItem(partSlot, 1, false);
            workpiece.setStackInSlot(0, chassis);
        }
        setChanged();
        return STATUS_RUNNING;
    }

    /** Moves the workpiece to the output; OUTPUT_FULL when there is no room. */
    private int deliver(ItemStack chassis) {
        // Only an empty output slot is used, never an existing stack, so each finished server
        // occupies its own slot. setStackInSlot bypasses the output slots' refusal of all items.
        for (int i = OUTPUT_SLOT; i < OUTPUT_SLOT + OUTPUT_SLOTS; i++) {
            if (inventory.getStackInSlot(i).isEmpty()) {
                inventory.setStackInSlot(i, chassis);
                workpiece.setStackInSlot(0, ItemStack.EMPTY);
                progress = 0;
                return STATUS_RUNNING;
            }
        }
        return STATUS_OUTPUT_FULL;
    }

    private int firstChassis() {
        // Returns the first chassis slot holding an empty chassis, or -1 when none does.
        for (int i = CHASSIS_SLOT; i < CHASSIS_SLOT + CHASSIS_SLOTS; i++) {
            if (ServerBlueprint.isEmptyChassis(inventory.getStackInSlot(i))) return i;
        }
        return -1;
    }

    private int findPart(ServerBlueprint.Part part) {
        // Returns the first parts slot whose stack the part accepts, or -1 when none does; slot
        // order decides which of several matching stacks is used.
        for (int i = PARTS_SLOT; i < PARTS_SLOT + PARTS_SLOTS; i++) {
            if (part.matches(inventory.getStackInSlot(i))) return i;
        }
        return -1;
    }

    /** Everything that drops when the controller is broken, the workpiece included. */
    public List<IItemHandler> contents() {
        return List.of(inventory, workpiece);
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player) {
        // On the server the menu gets this entity directly; the client's menu finds it again from
        // the position written into the open buffer.
        return new AssemblyLineMenu(id, playerInventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the items, energy and progress are saved. Arms, ticksPerPart and status come back
        // from the scan and step on the first tick after loading.
        tag.put("inventory", inventory.serializeNBT(registries));
        tag.put("workpiece", workpiece.serializeNBT(registries));
        tag.put("energy", energy.serializeNBT(registries));
        tag.putInt("progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Absent keys keep the constructor's empty handlers and empty store. A missing progress
        // reads as 0, since CompoundTag.getInt returns 0 for an absent key.
        if (tag.contains("inventory")) inventory.deserializeNBT(registries, tag.getCompound("inventory"));
        if (tag.contains("workpiece")) workpiece.deserializeNBT(registries, tag.getCompound("workpiece"));
        if (tag.contains("energy")) energy.deserializeNBT(registries, tag.get("energy"));
        progress = tag.getInt("progress");
    }
}
