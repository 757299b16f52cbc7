package com.example.datacenter.server;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.Grade;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.component.PsuSpec;
import com.example.datacenter.component.RamSpec;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModMenuTypes;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Container menu for the visual Server Workbench. Two segments:
 *
 * <ul>
 *   <li><b>Server slot</b> (idx 0) — backed by the {@link WorkbenchBlockEntity}'s
 *       own handler so the block's contents persist on close.</li>
 *   <li><b>Component slots</b> (idx 1..71) — backed by an ephemeral
 *       {@link ComponentHandler} that loads from the server item's
 *       {@code CONTAINER} component at menu open and writes back on every
 *       change, so the server item's container always reflects the
 *       current slot contents.</li>
 * </ul>
 *
 * <p>Slot indices are <b>stable</b> across menu instances: every PSU/CPU/GPU/
 * RAM/storage/fan/riser position always exists in the menu (same indices),
 * but {@link ComponentSlot#isActive() isActive} hides the ones the current
 * mainboard doesn't allow.
 *
 * <h3>Layout</h3>
 * On open the menu picks a {@link MainboardLayout} for the mainboard seated in
 * the server item (or the generic layout when there is none) and keeps it
 * until the next open.
 */
public class WorkbenchMenu extends AbstractContainerMenu {
    /* === Configuration ============================================== */

    /** Where the server slot sits — left edge of the slots column area. */
    private static final int SERVER_SLOT_X = 8;
    private static final int SERVER_SLOT_Y = 20;

    /* === Layout constants =========================================== */

    /** Origin of the component-slot grid on the build screen. */
    private static final int BOARD_X = 8;
    private static final int BOARD_Y = 42;
    /** Row pitch of the right-side overflow grid. */
    private static final int ROW_HEIGHT = 32;
    /** Column count of the right-side overflow grid. */
    private static final int GRID_COLS = 9;

    /** Total window width. */
    public static final int WINDOW_WIDTH = 430;
    /** Width of the dark panel that hosts the mainboard. */
    private static final int BOARD_WIDTH = 240;
    /** Breathing room between the board column and the column on the right. */
    private static final int COLUMN_GUTTER = 12;
    /** Player inventory X — right of the board column plus the gutter. */
    private static final int PLAYER_INV_X = BOARD_X + BOARD_WIDTH + COLUMN_GUTTER;
    /** Fixed height of the player-inventory block at the bottom-right. */
    private static final int PLAYER_INV_HEIGHT = 76;
    /** Vertical clearance between the overflow grid and the inventory header label. */
    private static final int PLAYER_INV_LABEL_GAP = 14;
    /** Space to leave below the player inventory's bottom row. */
    private static final int BOTTOM_MARGIN = 8;

    /* === Slot index ranges ========================================= */

    private static final int COMPONENT_START = 1;

    /** First player-inventory slot index. Anything below this is a workbench slot. */
    public static final int PLAYER_INV_START = 72;

    /* === Fields ===================================================== */

    private final WorkbenchBlockEntity blockEntity;
    private final ContainerLevelAccess access;
    /**
     * Initialized with the field, before the constructor body runs, because the constructor
     * refreshes it before any slot exists.
     */
    private final ComponentHandler componentHandler = new ComponentHandler();
    /**
     * Snapshot of the server item's {@code CONTAINER} contents the last time
     * we refreshed {@link #componentHandler}. {@link #clicked} and
     * {@link #broadcastChanges} compare this to the live stack; if anything
     * changed externally we re-read so the GUI doesn't show stale state.
     */
    private net.minecraft.world.item.component.ItemContainerContents trackedContents =
            net.minecraft.world.item.component.ItemContainerContents.EMPTY;

    /**
     * Mainboard the menu was laid out for. Component positions follow the
     * mainboard. {@code null} while no mainboard is seated in the server item.
     */
    private final MainboardSpec resolvedMainboard;

    /** Slot layout (positions + size) for the current mainboard. */
    private final MainboardLayout layout;

    /**
     * Maps every server-layout slot index (PSU 0-3, CPU 0-1, GPU 0-19 etc.)
     * to its slot index in the menu. Unmapped entries stay -1.
     */
    private final int[] menuIndexForLayoutSlot = new int[ServerLayout.SIZE];

    /**
     * y where the player inventory block (3 rows + hotbar) starts. Computed
     * at open time so taller boards push the inventory down.
     */
    public final int playerInvTop;
    /** Total window height, including the bottom margin. */
    public final int windowHeight;

    /** Sentinel position for slots that should be hidden / unreachable when locked. */
    private static final int OFFSCREEN = -1000;

    /* === Constructors =============================================== */

    /** Server-side caller — pass the BlockEntity directly. */
    public WorkbenchMenu(int containerId, Inventory playerInventory, WorkbenchBlockEntity blockEntity) {
        super(ModMenuTypes.WORKBENCH.get(), containerId);
        this.blockEntity = blockEntity;
        this.access = ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos());

        // Snapshot the server item's CONTAINER contents into our scratch
        // handler. Slots bind to componentHandler for the rest of the menu
        // session — its onContentsChanged syncs back to the server item.
        componentHandler.refresh(blockEntity.getServerSlot().getStackInSlot(0));

        // Must run after the handler refresh above, because currentMainboard reads slot 0 of the
        // handler, which is empty until the server item's contents are copied in.
        this.resolvedMainboard = currentMainboard();
        this.layout = resolvedMainboard == null
                ? MainboardLayouts.GENERIC
                : MainboardLayouts.of(resolvedMainboard);

        // Server slot is real — items inserted persist immediately on the
        // BlockEntity.
        addSlot(new net.neoforged.neoforge.items.SlotItemHandler(blockEntity.getServerSlot(), 0, SERVER_SLOT_X, SERVER_SLOT_Y));

        // Strict-mode eject on every menu open: parts that don't fit the
        // mainboard drop as items next to the bench.
        if (resolvedMainboard != null) {
            // Ejection writes the handler's list directly, so onContentsChanged never fires and
            // the explicit sync below is the only thing that writes the trimmed contents back to
            // the server item.
            componentHandler.ejectOversized(resolvedMainboard);
            componentHandler.syncToServerStack();
        }

        int psuAct = getActivePsuSlots();
        int cpuAct = getActiveCpuSlots();
        int gpuAct = getActiveGpuSlots();
        int ramAct = getActiveRamSlots();
        int stoAct = getActiveStorageSlots();
        int fanAct = getActiveFanSlots();
        int risAct = getActiveRiserSlots();

        int overflowY = BOARD_Y;
        // Counts only active slots that have no art anchor. A board with 6 active GPUs and 4 GPU
        // anchors adds 2 overflow slots. Slots past the active count are parked offscreen and
        // never counted here.
        int overflowCount = Math.max(0, psuAct - layout.psuPos().length)
                + Math.max(0, cpuAct - layout.cpuPos().length)
                + Math.max(0, gpuAct - layout.gpuPos().length)
                + Math.max(0, ramAct - layout.ramPos().length)
                + Math.max(0, stoAct - layout.storagePos().length)
                + Math.max(0, fanAct - layout.fanPos().length)
                + Math.max(0, risAct - layout.riserPos().length);
        // Ceiling division. 10 overflow slots give (10 + 8) / 9 = 2 rows; 0 slots give 0 rows.
        int overflowRows = (overflowCount + GRID_COLS - 1) / GRID_COLS;
        // With no overflow this is 42 + 0 + 14 + 76 = 132, the minimum height the right column
        // needs.
        int rightColBottom = overflowY + overflowRows * ROW_HEIGHT
                + PLAYER_INV_LABEL_GAP + PLAYER_INV_HEIGHT;

        int boardColBottom = BOARD_Y + layout.height();
        int contentBottom = Math.max(boardColBottom, rightColBottom);
        // The window grows to fit whichever column is taller. A layout height of 150 gives a board
        // bottom of 192, so windowHeight is 200 and playerInvTop is 116. The inventory's bottom
        // edge always sits on the content bottom.
        this.windowHeight = contentBottom + BOTTOM_MARGIN;
        this.playerInvTop = windowHeight - BOTTOM_MARGIN - PLAYER_INV_HEIGHT;

        // Always register every slot position. Slots the current tier can't
        // use are still in the menu but report isActive=false so they
        // neither render, accept input, nor block quick-move. That keeps
        // their indices stable across mainboard tiers.
        Arrays.fill(menuIndexForLayoutSlot, -1);
        // Layout slot 0 is the mainboard. It is shown only while a server item sits in the server
        // slot.
        addComponentSlot(new ComponentSlot(0, 30, 20, this::hasServer));
        int nextOverflow = 0;
        // The call order (PSU, CPU, GPU, RAM, storage, fan, riser) fixes the menu indices and the
        // fill order of the overflow grid, with nextOverflow chained through every call. The
        // counts total 4+2+20+24+12+4+4 = 70, plus the mainboard slot gives 71 component slots at
        // menu indices 1..71. PLAYER_INV_START (72) and the 71-entry arrays depend on that total.
        nextOverflow = placeArtAligned(4, psuAct, layout.psuPos(), ServerLayout::psuSlot, this::getActivePsuSlots, overflowY, nextOverflow);
        nextOverflow = placeArtAligned(2, cpuAct, layout.cpuPos(), ServerLayout::cpuSlot, this::getActiveCpuSlots, overflowY, nextOverflow);
        nextOverflow = placeArtAligned(20, gpuAct, layout.gpuPos(), ServerLayout::gpuSlot, this::getActiveGpuSlots, overflowY, nextOverflow);
        nextOverflow = placeArtAligned(24, ramAct, layout.ramPos(), ServerLayout::ramSlot, this::getActiveRamSlots, overflowY, nextOverflow);
        nextOverflow = placeArtAligned(12, stoAct, layout.storagePos(), ServerLayout::storageSlot, this::getActiveStorageSlots, overflowY, nextOverflow);
        nextOverflow = placeArtAligned(4, fanAct, layout.fanPos(), ServerLayout::fanSlot, this::getActiveFanSlots, overflowY, nextOverflow);
        nextOverflow = placeArtAligned(4, risAct, layout.riserPos(), ServerLayout::riserSlot, this::getActiveRiserSlots, overflowY, nextOverflow);

        // Player inventory: 3 main rows + 1 hotbar, anchored bottom-right of the screen.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9..35 are the main rows, placed at menu indices 72..98.
                addSlot(new Slot(playerInventory, col + row * 9 + 9,
                        PLAYER_INV_X + col * 18,
                        playerInvTop + row * 18));
            }
        }
        // Hotbar sits below the three main rows, separated by a 4-pixel gap so the
        // two sections are visually distinguishable.
        for (int col = 0; col < 9; col++) {
            // Inventory indices 0..8 are the hotbar, placed at menu indices 99..107.
            addSlot(new Slot(playerInventory, col,
                    PLAYER_INV_X + col * 18,
                    playerInvTop + 54 + 4));
        }
    }

    /** X-position of the player inventory's left column — public for the screen's label rendering. */
    public static int playerInvX() {
        return PLAYER_INV_X;
    }

    /** Client-side constructor — extraData carries the BlockPos. */
    public WorkbenchMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        // The position must be the first value written into the extra data when the menu is opened
        // on the server.
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, data.readBlockPos()));
    }

    private static WorkbenchBlockEntity resolveBlockEntity(Inventory playerInventory, BlockPos pos) {
        net.minecraft.world.level.block.entity.BlockEntity be =
                playerInventory.player.level().getBlockEntity(pos);
        if (!(be instanceof WorkbenchBlockEntity we)) {
            // Fails the menu open on the client if the block entity at that position is not a
            // workbench.
            throw new IllegalStateException("No WorkbenchBlockEntity at " + pos);
        }
        return we;
    }

    /**
     * Places <code>maxCount</code> component slots in the grid. The first
     * <code>artPositions.length</code> slots use the art anchors; any
     * overflow slots up to <code>activeCount</code> flow into the right-side
     * grid. Slots above the current tier's allowance are registered but
     * parked off-screen and report inactive — that keeps slot indices stable
     * across mainboard tiers.
     *
     * @return the next free overflow index (used to chain blocks).
     */
    private int placeArtAligned(int maxCount, int activeCount,
                                int[][] artPositions,
                                java.util.function.IntUnaryOperator layoutSlotFn,
                                java.util.function.IntSupplier activeCountSupplier,
                                int overflowY,
                                int nextOverflow) {
        for (int i = 0; i < maxCount; i++) {
            int layoutSlot = layoutSlotFn.applyAsInt(i);
            final int index = i;
            // Activeness is re-evaluated live from the currently seated mainboard, while the
            // position chosen below uses the activeCount frozen at open. A slot parked offscreen
            // at open stays offscreen even if it becomes active later; isLayoutStale reports that
            // case.
            java.util.function.BooleanSupplier active = () -> index < activeCountSupplier.getAsInt();
            // Anchored slots are placed on the board art whether or not they are active. Inactive
            // ones are just hidden.
            if (i < artPositions.length) {
                addComponentSlot(new ComponentSlot(layoutSlot,
                        BOARD_X + artPositions[i][0],
                        BOARD_Y + artPositions[i][1],
                        active));
            } else if (i < activeCount) {
                int row = nextOverflow / GRID_COLS;
                int col = nextOverflow % GRID_COLS;
                addComponentSlot(new ComponentSlot(layoutSlot,
                        PLAYER_INV_X + col * 18,
                        overflowY + row * ROW_HEIGHT,
                        active));
                nextOverflow++;
            } else {
                // Slot exists but is locked on this tier — park it offscreen so
                // it never blocks a click and never matches a hover hitbox.
                addComponentSlot(new ComponentSlot(layoutSlot, OFFSCREEN, OFFSCREEN, active));
            }
        }
        return nextOverflow;
    }

    /**
     * If anything wrote to the server item's {@code CONTAINER} behind our
     * back, re-snapshot the slots so the GUI mirror matches reality.
     *
     * <p>Called from {@link #clicked} and {@link #broadcastChanges}. We
     * compare to {@link #trackedContents} and resync if different.
     */
    private void resyncComponentHandlerIfStale() {
        net.minecraft.world.item.ItemStack current = getServerStack();
        net.minecraft.world.item.component.ItemContainerContents currentContents =
                current.isEmpty()
                        ? net.minecraft.world.item.component.ItemContainerContents.EMPTY
                        : current.getOrDefault(
                                net.minecraft.core.component.DataComponents.CONTAINER,
                                net.minecraft.world.item.component.ItemContainerContents.EMPTY);
        // After the menu's own syncToServerStack, trackedContents is not updated. The next check
        // therefore sees a difference once and re-reads contents that are already equal.
        if (!currentContents.equals(trackedContents)) {
            trackedContents = currentContents;
            componentHandler.refresh(current);
        }
    }

    @Override
    public void clicked(int slotId, int button, net.minecraft.world.inventory.ClickType clickType, Player player) {
        // Re-reads before the click is processed, so the click acts on the server item's current
        // contents rather than an outdated mirror.
        resyncComponentHandlerIfStale();
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public void broadcastChanges() {
        // Resyncs first so the slot contents broadcast to the client match the server item.
        resyncComponentHandlerIfStale();
        super.broadcastChanges();
    }

    /** Server slot contents — what the block entity currently holds. */
    public net.minecraft.world.item.ItemStack getServerStack() {
        // Relies on the server slot being the first slot added.
        return this.slots.get(0).getItem();
    }

    /**
     * Mainboard the menu currently sees from inside the workbench's
     * mirror of the server item — keeps slot activeness in sync with the GUI.
     */
    private MainboardSpec currentMainboard() {
        // Reads the handler's mirror, not resolvedMainboard. It returns null when slot 0 is empty
        // or holds a non-mainboard item.
        return PartPacks.spec(componentHandler.getStackInSlot(0)) instanceof MainboardSpec mb ? mb : null;
    }

    public boolean hasServer() {
        return !getServerStack().isEmpty();
    }

    /** True only once the mainboard is seated. */
    public boolean hasMainboard() {
        return currentMainboard() != null;
    }

    /**
     * True when the menu was opened without a mainboard but one is seated
     * now, so the frozen generic layout no longer matches.
     */
    public boolean isLayoutStale() {
        // Only the generic-to-board transition counts. A board-to-board swap is caught by
        // stillValid instead.
        return resolvedMainboard == null && currentMainboard() != null;
    }

    public int getActivePsuSlots() {
        MainboardSpec mb = currentMainboard();
        // Clamped to the slot count placeArtAligned registers for this category. A board reporting
        // more PSU slots than 4 still gets 4.
        return mb == null ? 0 : Math.min(4, mb.getPsuSlots());
    }

    public int getActiveCpuSlots() {
        MainboardSpec mb = currentMainboard();
        return mb == null ? 0 : Math.min(2, mb.getCpuSlots());
    }

    public int getActiveGpuSlots() {
        MainboardSpec mb = currentMainboard();
        return mb == null ? 0 : Math.min(20, mb.getGpuSlots());
    }

    public int getActiveRamSlots() {
        MainboardSpec mb = currentMainboard();
        return mb == null ? 0 : Math.min(24, mb.getRamSlots());
    }

    public int getActiveStorageSlots() {
        MainboardSpec mb = currentMainboard();
        return mb == null ? 0 : Math.min(12, mb.getStorageSlots());
    }

    public int getActiveFanSlots() {
        MainboardSpec mb = currentMainboard();
        return mb == null ? 0 : Math.min(4, mb.getFanSlots());
    }

    public int getActiveRiserSlots() {
        MainboardSpec mb = currentMainboard();
        return mb == null ? 0 : Math.min(4, mb.getRiserKitSlots());
    }

    /** Count of riser kit items currently seated in the riser slots. */
    public int getInstalledRiserKits() {
        int kits = 0;
        for (int i = 0; i < 4; i++) {
            // Checks all four riser slots, including ones the board does not activate.
            if (componentHandler.getStackInSlot(ServerLayout.riserSlot(i)).getItem()
                    instanceof com.example.datacenter.component.RiserKitItem) {
                kits++;
            }
        }
        return kits;
    }

    /** Effective GPU count — base slots plus capacity unlocked by riser kits. */
    public int getPoweredGpuSlots() {
        MainboardSpec mb = currentMainboard();
        if (mb == null) return 0;
        // Clamped to 20, the number of GPU slots registered in the menu.
        return Math.min(20, mb.gpuSlotsWithRisers(getInstalledRiserKits()));
    }

    /** True if any GPU is installed beyond the powered capacity. */
    public boolean hasUnfedGpu() {
        int powered = getPoweredGpuSlots();
        // Checks only slots between the powered count and the active count. When powered is at
        // least the active count, the loop is skipped and the result is false.
        for (int i = powered; i < getActiveGpuSlots(); i++) {
            if (!componentHandler.getStackInSlot(ServerLayout.gpuSlot(i)).isEmpty()) return true;
        }
        return false;
    }

    /** Adds a component slot and records the server-layout → menu-index mapping. */
    private void addComponentSlot(ComponentSlot slot) {
        // Recorded before addSlot because addSlot appends at the current size. If a layout slot is
        // added twice, the later menu index overwrites the earlier one.
        menuIndexForLayoutSlot[slot.getSlotIndex()] = this.slots.size();
        addSlot(slot);
    }

    /**
     * Menu slot index for a server-layout slot. Returns -1 when the layout
     * slot isn't registered on this menu.
     */
    public int menuSlotIndex(int serverLayoutSlot) {
        // Indices outside 0..70 throw ArrayIndexOutOfBoundsException instead of returning -1.
        return menuIndexForLayoutSlot[serverLayoutSlot];
    }

    /** Layout for the mainboard the menu was opened with. */
    public MainboardLayout getLayout() {
        return this.layout;
    }

    /* ---- Status indicators ---- */

    /** Sum of max power throughput across all populated PSU slots. */
    public int getTotalPsuCapacity() {
        int total = 0;
        for (int i = 0; i < 4; i++) {
            net.minecraft.world.item.ItemStack stack = componentHandler.getStackInSlot(ServerLayout.psuSlot(i));
            // Sums all four PSU slots, whatever the current board's active PSU count is.
            if (PartPacks.spec(stack) instanceof PsuSpec psu) total += psu.getMaxPowerThroughput();
        }
        return total;
    }

    /** Rounded sum of CPU and powered-GPU power draw. */
    public int getTotalPowerDemand() {
        float total = 0f;
        for (int i = 0; i < 2; i++) {
            net.minecraft.world.item.ItemStack s = componentHandler.getStackInSlot(ServerLayout.cpuSlot(i));
            if (PartPacks.spec(s) instanceof ProcessorSpec cpu) {
                // CPUs and GPUs are both ProcessorSpec. Draw is summed as floats and rounded once
                // in the return below, so two parts of 2.4 report 5, not 4.
                total += Grade.powerDraw(s, cpu);
            }
        }
        // GPUs beyond the powered count add no demand, even if a stack sits in that slot.
        for (int i = 0; i < getPoweredGpuSlots(); i++) {
            net.minecraft.world.item.ItemStack s = componentHandler.getStackInSlot(ServerLayout.gpuSlot(i));
            if (PartPacks.spec(s) instanceof ProcessorSpec gpu) {
                total += Grade.powerDraw(s, gpu);
            }
        }
        return Math.round(total);
    }

    /** True when total power draw outpaces available PSU capacity. */
    public boolean isUnderpowered() {
        int demand = getTotalPowerDemand();
        // Zero demand is never underpowered, even with no PSU installed.
        return demand > 0 && demand > getTotalPsuCapacity();
    }

    /** True when at least one CPU slot holds a processor. */
    private boolean hasCpu() {
        for (int i = 0; i < 2; i++) {
            if (PartPacks.spec(componentHandler.getStackInSlot(ServerLayout.cpuSlot(i))) instanceof ProcessorSpec) return true;
        }
        return false;
    }

    private boolean hasGpu() {
        for (int i = 0; i < 20; i++) {
            // Scans all 20 GPU slots regardless of how many the board activates.
            if (PartPacks.spec(componentHandler.getStackInSlot(ServerLayout.gpuSlot(i))) instanceof ProcessorSpec) return true;
        }
        return false;
    }

    /**
     * True when no CPU is installed but other parts (PSU, GPU or RAM) are.
     * Distinct from {@link #isUnderpowered} — both can be true at once.
     */
    public boolean isMissingProcessor() {
        if (hasCpu()) return false;
        // Any PSU capacity or any GPU is enough to flag, as long as no CPU is present.
        if (getTotalPsuCapacity() > 0) return true;
        if (hasGpu()) return true;
        // No PSU yet — only flag if RAM has been seated, so a fresh empty case isn't shouty.
        for (int i = 0; i < 24; i++) {
            if (PartPacks.spec(componentHandler.getStackInSlot(ServerLayout.ramSlot(i))) instanceof RamSpec) return true;
        }
        return false;
    }

    /**
     * Shift-click handler. Workbench slots (server and components) move to
     * the player inventory; player inventory slots move into the first
     * workbench slot that accepts the item.
     */
    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return net.minecraft.world.item.ItemStack.EMPTY;
        net.minecraft.world.item.ItemStack original = slot.getItem();
        net.minecraft.world.item.ItemStack copy = original.copy();

        if (index < PLAYER_INV_START) {
            // From any workbench slot (server / components) → player inventory.
            if (!moveItemStackTo(original, PLAYER_INV_START, this.slots.size(), true)) {
                return net.minecraft.world.item.ItemStack.EMPTY;
            }
        } else {
            // From player inventory → any workbench slot that accepts it.
            if (!moveItemStackTo(original, 0, PLAYER_INV_START, false)) {
                return net.minecraft.world.item.ItemStack.EMPTY;
            }
        }

        // moveItemStackTo shrinks the original in place. An empty result means the whole stack
        // moved.
        if (original.isEmpty()) {
            slot.set(net.minecraft.world.item.ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // A non-empty copy reports a successful move. EMPTY means nothing could be moved.
        return copy;
    }

    /**
     * Valid iff the player still stands next to the workbench and the
     * mainboard hasn't changed since this menu was opened, since a swap
     * means the slot layout the player is looking at is wrong.
     */
    @Override
    public boolean stillValid(Player player) {
        MainboardSpec current = currentMainboard();
        // Compares spec identity and only fires when both are non-null. Pulling the mainboard out
        // keeps the menu open, and the generic-to-board case is left to isLayoutStale.
        if (current != null && resolvedMainboard != null && current != resolvedMainboard) {
            return false;
        }
        return stillValid(access, player, ModBlocks.WORKBENCH.get());
    }

    /**
     * One slot in the grid. Uses {@link SlotItemHandler} backed by the
     * ephemeral {@link ComponentHandler}, which syncs back to the server
     * item's {@code CONTAINER} component. {@link #active} flips on/off as
     * the mainboard changes; an inactive slot is hidden.
     */
    private class ComponentSlot extends net.neoforged.neoforge.items.SlotItemHandler {
        private final java.util.function.BooleanSupplier active;

        ComponentSlot(int index, int x, int y, java.util.function.BooleanSupplier active) {
            super(componentHandler, index, x, y);
            this.active = active;
        }

        @Override
        public boolean isActive() {
            return active.getAsBoolean();
        }

        @Override
        public boolean mayPickup(Player player) {
            // Only let the player pull components out when the server item
            // is alone in its stack. Stacked servers share one CONTAINER
            // component across the stack, so a per-slot mutation can't
            // apply to a single item.
            return WorkbenchMenu.this.getServerStack().getCount() <= 1 && super.mayPickup(player);
        }
    }

    /**
     * Slot-by-slot scratchpad mirroring the {@code CONTAINER} component on
     * the server item. Re-read from the server item when it changes (see
     * {@link WorkbenchMenu#resyncComponentHandlerIfStale}), written back
     * through {@link #onContentsChanged} so any slot mutation persists to
     * the inserted server item.
     */
    private class ComponentHandler extends net.neoforged.neoforge.items.ItemStackHandler {
        ComponentHandler() {
            super(ServerLayout.SIZE);
        }

        /** Pull the server item's current CONTAINER into our local buffer. */
        void refresh(net.minecraft.world.item.ItemStack serverStack) {
            net.minecraft.world.item.component.ItemContainerContents contents =
                    serverStack.isEmpty()
                            ? net.minecraft.world.item.component.ItemContainerContents.EMPTY
                            : serverStack.getOrDefault(
                                    net.minecraft.core.component.DataComponents.CONTAINER,
                                    net.minecraft.world.item.component.ItemContainerContents.EMPTY);
            contents.copyInto(stacks);
        }

        @Override
        public int getSlotLimit(int slot) {
            // One item per component slot, so each physical part occupies its own position.
            return 1;
        }

        @Override
        public boolean isItemValid(int slot, net.minecraft.world.item.ItemStack stack) {
            // Don't allow writes while the server slot is empty.
            if (WorkbenchMenu.this.getServerStack().isEmpty()) return false;
            // Block writes while the server stack is stacked > 1. Stacked
            // servers store a single CONTAINER component shared across the
            // stack, so we can't tell which physical item a slot mutation
            // is for.
            if (WorkbenchMenu.this.getServerStack().getCount() > 1) return false;
            if (slot == 0) {
                return PartPacks.spec(stack) instanceof MainboardSpec;
            }
            // Validates against the mainboard in the handler, not resolvedMainboard. A board
            // inserted after opening is used immediately.
            MainboardSpec mainboard = PartPacks.spec(stacks.get(0)) instanceof MainboardSpec mb ? mb : null;
            if (mainboard == null) return false;
            return ServerCompatibility.isValidFor(mainboard, slot, stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // If a mainboard went in, immediately eject anything that no
            // longer fits the new tier (strict mode). Ejected parts drop
            // next to the bench.
            if (slot == 0 && PartPacks.spec(stacks.get(0)) instanceof MainboardSpec newMainboard) {
                ejectOversized(newMainboard);
            }
            syncToServerStack();
        }

        /**
         * For each category, drops every part in a slot beyond what
         * <code>newMainboard</code> allows next to the bench's block and
         * clears that slot.
         */
        private void ejectOversized(MainboardSpec newMainboard) {
            ejectCategory(ServerLayout::psuSlot,     4,  Math.min(4,  newMainboard.getPsuSlots()));
            ejectCategory(ServerLayout::cpuSlot,     2,  Math.min(2,  newMainboard.getCpuSlots()));
            ejectCategory(ServerLayout::gpuSlot,     20, Math.min(20, newMainboard.getGpuSlots()));
            ejectCategory(ServerLayout::ramSlot,     24, Math.min(24, newMainboard.getRamSlots()));
            ejectCategory(ServerLayout::storageSlot, 12, Math.min(12, newMainboard.getStorageSlots()));
            ejectCategory(ServerLayout::fanSlot,     4,  Math.min(4,  newMainboard.getFanSlots()));
            ejectCategory(ServerLayout::riserSlot,   4,  Math.min(4,  newMainboard.getRiserKitSlots()));
        }

        private void ejectCategory(java.util.function.IntUnaryOperator slotFn, int max, int keep) {
            // Clears slots keep..max-1 of the category. For example, GPU keep 8 drops slots 8..19.
            // When keep is at least max, nothing happens.
            for (int i = keep; i < max; i++) {
                int slot = slotFn.applyAsInt(i);
                net.minecraft.world.item.ItemStack stack = stacks.get(slot);
                if (stack.isEmpty()) continue;
                dropNextToBench(stack);
                // Writes the backing list directly instead of calling setStackInSlot, so
                // onContentsChanged is not triggered once per ejected part while the slot-0 change
                // is still being handled.
                stacks.set(slot, net.minecraft.world.item.ItemStack.EMPTY);
            }
        }

        private void dropNextToBench(net.minecraft.world.item.ItemStack stack) {
            net.minecraft.world.level.Level level = WorkbenchMenu.this.blockEntity.getLevel();
            // On the client nothing is spawned, but the caller still clears the slot, so both
            // sides end up with the same trimmed contents and only the server creates the dropped
            // item.
            if (level == null || level.isClientSide) return;
            net.minecraft.core.BlockPos pos = WorkbenchMenu.this.blockEntity.getBlockPos();
            net.minecraft.world.entity.item.ItemEntity e = new net.minecraft.world.entity.item.ItemEntity(
                    level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, stack);
            level.addFreshEntity(e);
        }

        /** Rebuild the server item's CONTAINER from current contents. */
        void syncToServerStack() {
            net.minecraft.world.item.ItemStack serverStack = WorkbenchMenu.this.getServerStack();
            // With the server slot empty there is nowhere to write, so handler changes are not
            // persisted. isItemValid already refuses inserts in that state.
            if (serverStack.isEmpty()) return;
            net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> copy =
                    net.minecraft.core.NonNullList.withSize(ServerLayout.SIZE, net.minecraft.world.item.ItemStack.EMPTY);
            // All 71 slots are written, empty ones included, so the stored contents keep the same
            // length and index order as the handler.
            for (int i = 0; i < ServerLayout.SIZE; i++) copy.set(i, stacks.get(i));
            serverStack.set(net.minecraft.core.component.DataComponents.CONTAINER,
                    net.minecraft.world.item.component.ItemContainerContents.fromItems(copy));
        }
    }
}
