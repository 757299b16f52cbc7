/*
 * Runs a hosting rack that turns powered servers in its bays into USD income, either as dedicated
 * rent per server or, in shared, VPS and colocation modes, as customers taken from a per-owner
 * market book. On the server, tick draws busway power, refreshes the network link and calls
 * serverTick. The runLoadout hook walks the bays to draw energy through each server's PSUs, sum
 * compute and rent, and feed heat to the thermal simulation; it then rolls incidents, wear,
 * overclock burns and crashes, and applies a chain of income multipliers before paying whole cents
 * to the owner's wallet. Mode and product changes go through switchTo, which starts a 600-tick
 * move that zeroes customers and income until it counts down. Each tick's results go into last*
 * fields, are packed into the SyncFields set, and are decoded on the client by the getClient
 * accessors, so the pack and unpack bit layouts must match.
 */
package com.example.datacenter.hosting;

import com.example.datacenter.Config;
import com.example.datacenter.DataCenterMod;
import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.certification.CertificationRegistry;
import com.example.datacenter.certification.CertificationTier;
import com.example.datacenter.client.sound.MachineSounds;
import com.example.datacenter.component.Grade;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.Overclock;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.component.PsuSpec;
import com.example.datacenter.component.RamSpec;
import com.example.datacenter.component.Reliability;
import com.example.datacenter.component.StorageSpec;
import com.example.datacenter.endgame.ComputeCensus;
import com.example.datacenter.incident.BackboneWatch;
import com.example.datacenter.incident.Incidents;
import com.example.datacenter.incident.SiteActivity;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.machine.MachineProfile;
import com.example.datacenter.machine.SyncFields;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.net.NetConfig;
import com.example.datacenter.net.NetLink;
import com.example.datacenter.politics.Politics;
import com.example.datacenter.power.Busway;
import com.example.datacenter.power.MachineEnergy;
import com.example.datacenter.power.SitePower;
import com.example.datacenter.rack.BladeActivityTracker;
import com.example.datacenter.rack.DemoCabinet;
import com.example.datacenter.rack.FanBayInventory;
import com.example.datacenter.rack.MachineSoundSource;
import com.example.datacenter.rack.RackThermalSimulation;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.server.ServerAssembly;
import com.example.datacenter.server.ServerItem;
import com.example.datacenter.server.ServerLayout;
import com.example.datacenter.software.SoftwareSwitch;
import com.example.datacenter.staff.ServiceContract;
import com.example.datacenter.wallet.OwnerMessages;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Hosting rack: powered servers in its bays earn USD from hosting customers, and
 * over-temperature throttles their output.
 */
public class HostingRackBlockEntity extends MachineBlockEntity implements MenuProvider, MachineSoundSource {

    /**
     * Size of the bay inventory handler; the block can allow fewer through bayCapacity(), and this
     * full count is also the fallback when the block is not a HostingRackBlock.
     */
    public static final int BAY_COUNT = 5;

    // ---- Network link ---------------------------------------------------------------------------------
    //
    // The link sees the gap between host compute and customer load, in either direction.

    private long lastHostCompute;

    /**
     * Rounded at the end of runLoadout and zeroed by clearOutput; together with lastHostCompute it
     * feeds the two link suppliers below.
     */
    private long lastCustomerLoad;

    /**
     * The first supplier is spare host compute and the second is unmet customer load, each floored
     * at zero, so at most one is non-zero. For example, host 120 with load 150 gives 0 and 30.
     */
    private final NetLink link = NetLink.both(this, getOwner(), () -> Math.max(0L, lastHostCompute - lastCustomerLoad),
            () -> Math.max(0L, lastCustomerLoad - lastHostCompute));

    private static final float PSU_LOAD_PENALTY_STRENGTH = 0.06F;

    public NetLink netLink() { return link; }

    /**
     * Never null here, because the link is a final field built with the entity.
     */
    @Override
    public NetLink netLinkOrNull() { return link; }

    /** A single-server rack also exposes its link ports on the block above. */
    @Override
    public void onLoad() {
        super.onLoad();
        // The port above is added before link.onLoad runs, so the extra position is already in
        // place when the link loads.
        if (getBlockState().getBlock() instanceof SingleServerRackBlock) link.withPorts(worldPosition.above());
        link.onLoad();
    }

    // Five server bays; only the first bayCapacity() accept servers.
    private final HostingInventory inventory = new HostingInventory();
    /** The rack's own fan bay. */
    private final FanBayInventory fanBay = new FanBayInventory(this::onFanBayChanged);

    /**
     * Static because it is called inside the constructor's super(...) argument, where no instance
     * member can be used yet.
     */
    private static EnergyStorage newBuffer() {
        return MachineEnergy.forHosting();
    }

    /** Fractional USD carried between ticks so slow rates still accumulate to whole cents. */
    private double accumulatedUsdCents = 0.0;

    /** Last computed USD cents per tick, synced to the client. */
    private double lastUsdCentsPerTick = 0.0;

    /** Last known reputation and customer classes, synced to the client. */
    private int lastReputationPoints;
    /**
     * Holds a CustomerClass ordinal, read back on the client through CustomerClass.ofOrdinal.
     */
    private int lastUnlockedClass;
    /**
     * Ordinal of the class actually applied to income: the tier-adjusted class, capped by the rack
     * block's maxCustomerClass.
     */
    private int lastEffectiveClass;

    // ---- Client-synced state --------------------------------------------------------------------------

    private final SyncFields sync = SyncFields.builder()
            .integer("energy", () -> energyStorage.getEnergyStored())
            .integer("energyMax", () -> energyStorage.getMaxEnergyStored())
            .longValue("usdCentsPerTick",
                    () -> Double.doubleToLongBits(lastUsdCentsPerTick))
            // Packed: the software id together with the number of choices.
            .integer("software", () -> software.packForSync(
                    level == null ? 1 : SoftwareSwitch.choices(level, worldPosition, software).size()))
            // Temperatures are synced scaled by 100.
            .scaled("rackTemp", 100.0, () -> thermal.getTempC())
            .plain("capacityWatts", () -> Math.round(thermal.getLastCapacityWatts()))
            .scaled("roomTemp", 100.0, () -> thermal.getLastRoomTempC())
            .plain("mode", () -> thermal.getLastMode())
            .scaledPlain("dust", 100.0, () -> thermal.getDustPercent())
            .scaledPlain("filter", 100.0, () -> thermal.getFilterPercent())
            .scaled("intakeTemp", 100.0, () -> thermal.getLastIntakeTempC())
            .scaled("exhaustTemp", 100.0, () -> thermal.getLastExhaustTempC())
            // Total power the rack's CPUs and GPUs wanted last tick.
            .integer("powerDemand", () -> lastPowerDemand)
            .plain("reputationPoints", () -> lastReputationPoints)
            .plain("unlockedClass", () -> lastUnlockedClass)
            .plain("effectiveClass", () -> lastEffectiveClass)
            .plain("overclock", () -> overclockStep)
            // Mode, fill, status, bottleneck, move countdown and offer packed into one integer.
            .integer("modeState", () -> packModeState())
            .integer("modeCustomersTenths",
                    () -> (int) Math.round(Math.min(Integer.MAX_VALUE, this.lastModeCustomers * 10)))
            .integer("modeCapacityTenths",
                    () -> (int) Math.round(Math.min(Integer.MAX_VALUE, this.lastModeCapacity * 10)))
            // Market figures in tenths, plus the packed segment mix and its factors.
            .integer("stockTenths", () -> tenths(this.lastStock))
            .integer("ordersTenths", () -> tenths(this.lastOrders))
            .integer("churnTenths", () -> tenths(this.lastChurn))
            .integer("mixA", () -> this.lastMixA)
            .integer("mixB", () -> this.lastMixB)
            .integer("mixFactors", () -> this.lastMixFactors)
            .integer("upkeep", this::upkeepPacked)
            // Packed service contract status.
            .integer("contractStatus", () -> serviceContract.packStatus(this))
            .integer("contractFee", () -> (int) Math.min(Integer.MAX_VALUE, ServiceContract.feePerServerCents()))
            .build();

    /**
     * Clamps to [0, Integer.MAX_VALUE / 10] before scaling, so the int cast cannot overflow and
     * negatives sync as 0. For example, 12.34 becomes 123 and the client reads 12.3.
     */
    private static int tenths(double v) {
        return (int) Math.round(Math.max(0.0, Math.min(Integer.MAX_VALUE / 10.0, v)) * 10.0);
    }

    // ---- Hosting modes --------------------------------------------------------------------------------

    private HostingMode hostingMode = HostingMode.DEDICATED;

    /** Fill percentage, one of {@link HostingModeRates#FILL_STEPS}. */
    private int hostingFill = 100;
    /**
     * Move countdown in ticks. switchTo sets it to 600 and runLoadout lowers it by one per run;
     * while it is above zero, status reads MODE_MOVING, customers stay at zero and income is
     * forced to zero.
     */
    private int modeSwitchTicks = 0;
    /**
     * Customers from the last tick: servers in colocation, and summed over bays in shared or VPS.
     * heatsinkCount also reads it in colocation.
     */
    private double lastModeCustomers;
    private double lastModeCapacity;
    private int lastModeStatus;
    /**
     * Stored as max(0, limiter) and packed into two bits, so only values 0 to 3 survive the sync.
     */
    private int lastModeBottleneck;

    public static final String FILL_NBT_KEY = "hostingFill";
    /**
     * Status codes share a 4-bit field in the packed mode word, so every code must stay below 16.
     */
    public static final int MODE_OK = 0;
    public static final int MODE_NO_PANEL = 1;
    public static final int MODE_NO_HYPERVISOR = 2;
    public static final int MODE_MOVING = 3;
    public static final int MODE_NO_SERVER = 4;
    /** The installed system cannot run the game offer. */
    public static final int MODE_NO_GAME_OS = 5;

    /** The shared-hosting offer; reset to web whenever the rack leaves shared mode. */
    private SharedOffer sharedOffer = SharedOffer.WEB;

    /* Market figures from the last tick, synced to the client. */
    private double lastStock;
    /**
     * Orders and churn both come from the book's flow for this owner and product; they are zero
     * when no book was used.
     */
    private double lastOrders;
    private double lastChurn;

    /**
     * -1 means no mix has been packed yet. It makes runLoadout pack one on its next book tick and
     * makes getClientMix skip the word.
     */
    private int lastMixA = -1;
    private int lastMixB = -1;
    /**
     * Three 10-bit percentages built with pct(): compute, pay and line factor.
     */
    private int lastMixFactors;

    /**
     * Bit layout: 0-3 status, 4-5 bottleneck, 8-11 mode ordinal, 12-15 fill-step index, 16-23
     * seconds left in the move, 24-27 offer ordinal. For example, with 590 ticks left the seconds
     * field holds 29 and the status field holds MODE_MOVING.
     */
    private int packModeState() {
        int fill = 0;
        // Keeps the index of the matching fill step; a fill that matches no step is sent as index
        // 0.
        for (int i = 0; i < HostingModeRates.FILL_STEPS.length; i++) if (HostingModeRates.FILL_STEPS[i] == hostingFill) fill = i;
        // A pending move overrides the stored status, which matches getModeStatus().
        int status = modeSwitchTicks > 0 ? MODE_MOVING : lastModeStatus;
        return (status & 0xF) | ((lastModeBottleneck & 0x3) << 4) | ((hostingMode.ordinal() & 0xF) << 8)
                | ((fill & 0xF) << 12)
                | ((modeSwitchTicks > 0 ? Math.min(modeSwitchTicks / 20, 255) : 0) << 16)
                | ((sharedOffer.ordinal() & 0xF) << 24);
    }

    public HostingMode getHostingMode() { return hostingMode; }

    /** The shared-hosting offer currently selected. */
    public SharedOffer getSharedOffer() { return sharedOffer; }

    /** The product this rack currently offers. */
    public HostingProduct getProduct() { return HostingProduct.of(hostingMode, sharedOffer); }
    /** Client view of the offer, read from the packed sync word. */
    public SharedOffer getClientSharedOffer() { return SharedOffer.ofOrdinal((sync.intValue("modeState") >>> 24) & 0xF); }
    /**
     * Rebuilt from the mode and offer fields of the packed word, so it follows the server's
     * product one sync behind.
     */
    public HostingProduct getClientProduct() { return HostingProduct.of(getClientHostingMode(), getClientSharedOffer()); }
    /**
     * Each market figure is sent as tenths by tenths() and divided back here, so the client sees
     * one decimal.
     */
    public double getClientStock() { return sync.intValue("stockTenths") / 10.0; }
    public double getClientOrders() { return sync.intValue("ordersTenths") / 10.0; }
    public double getClientChurn() { return sync.intValue("churnTenths") / 10.0; }
    /** The largest market segments with their whole percentages. */
    public List<Map.Entry<CustomerSegment, Integer>> getClientMix() {
        // Decodes the words built by packMix. Each int holds two 16-bit halves: the low byte is a
        // segment ordinal and the high byte a percentage. For example, the half 0x1E02 decodes to
        // ordinal 2 at 30%.
        List<Map.Entry<CustomerSegment, Integer>> out = new ArrayList<>();
        for (int packed : new int[]{sync.intValue("mixA"), sync.intValue("mixB")}) {
            // -1 marks a mix that has not been packed or was cleared because no book was used.
            if (packed == -1) continue;
            for (int half = 0; half < 2; half++) {
                int v = (packed >>> (half * 16)) & 0xFFFF, ord = v & 0xFF, pct = v >>> 8;
                // Skips the 0xFF placeholder halves, zero percentages and any ordinal beyond the
                // current enum, so a stale value cannot index past values().
                if (pct != 0 && ord != 0xFF && ord < CustomerSegment.values().length)
                    out.add(Map.entry(CustomerSegment.values()[ord], pct));
            }
        }
        return out;
    }

    /** Compute, payment and traffic factors in whole percent. */
    public int[] getClientMixFactors() {
        // Splits the three 10-bit fields written by pct(), which caps each at 1023.
        return new int[]{sync.intValue("mixFactors") & 0x3FF, (sync.intValue("mixFactors") >>> 10) & 0x3FF,
                (sync.intValue("mixFactors") >>> 20) & 0x3FF};
    }

    /** Packs the four largest weights as ordinal (8 bits) + percent (8 bits), two per integer. */
    private static int[] packMix(double[] weights) {
        // Sorts segment indices by descending weight, then keeps the top four whose weight is at
        // least 0.005, which always rounds to 1% or more. For example, weights {0.1, 0.6, 0.3}
        // sort to 1, 2, 0 and give halves 0x3C01, 0x1E02 and 0x0A00, with 0xFF filling the fourth.
        Integer[] order = new Integer[weights.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        // Arrays.sort on objects is stable, so equal weights keep their lower index first.
        Arrays.sort(order, (a, b) -> Double.compare(weights[b], weights[a]));
        int[] halves = new int[4];
        for (int k = 0; k < 4; k++) {
            // The length check covers books with fewer than four segments; ordinals must stay
            // below 255 so they never equal the placeholder.
            if (k < order.length && weights[order[k]] >= 0.005)
                halves[k] = order[k] | ((int) Math.min(100, Math.round(weights[order[k]] * 100)) << 8);
            else halves[k] = 0xFF;
        }
        // Packs halves 0 and 1 into the first word (mixA) and halves 2 and 3 into the second
        // (mixB).
        return new int[]{halves[0] | (halves[1] << 16), halves[2] | (halves[3] << 16)};
    }

    public double getModeCustomers() { return lastModeCustomers; }
    public double getModeCapacity() { return lastModeCapacity; }
    /**
     * Same override as the packed word: a pending move reports MODE_MOVING whatever the last
     * stored status was.
     */
    public int getModeStatus() { return modeSwitchTicks > 0 ? MODE_MOVING : lastModeStatus; }
    public double getLastUsdCentsPerTick() { return lastUsdCentsPerTick; }
    /** Ends a pending mode move immediately; used by tests. */
    public void finishMoveForTest() { modeSwitchTicks = 0; }

    public int getHostingFill() { return hostingFill; }

    /**
     * Mode ordinal from bits 8-11, decoded through HostingMode.ofOrdinal.
     */
    public HostingMode getClientHostingMode() {
        return HostingMode.ofOrdinal((sync.intValue("modeState") >>> 8) & 0xF);
    }

    /**
     * An index beyond the fill steps falls back to 100%.
     */
    public int getClientHostingFill() {
        int index = (sync.intValue("modeState") >>> 12) & 0xF;
        return index < HostingModeRates.FILL_STEPS.length ? HostingModeRates.FILL_STEPS[index] : 100;
    }

    public int getClientModeStatus() { return sync.intValue("modeState") & 0xF; }

    public int getClientModeBottleneck() { return (sync.intValue("modeState") >>> 4) & 0x3; }

    /**
     * Whole seconds left in the move; the packer caps this at 255 and sends 0 when no move is
     * pending.
     */
    public int getClientModeSecondsLeft() { return (sync.intValue("modeState") >>> 16) & 0xFF; }

    /**
     * Customers and capacity are sent in tenths, capped at Integer.MAX_VALUE before rounding.
     */
    public double getClientModeCustomers() { return sync.intValue("modeCustomersTenths") / 10.0; }
    public double getClientModeCapacity() { return sync.intValue("modeCapacityTenths") / 10.0; }

    /**
     * Any block other than a HostingRackBlock disallows colocation.
     */
    private boolean allowsColocation() {
        return getBlockState().getBlock() instanceof HostingRackBlock rack && rack.allowsColocation();
    }

    /**
     * Checks all five slots, not only the first bayCapacity(), so a server left in a bay beyond
     * the limit still blocks colocation.
     */
    private boolean baysEmpty() {
        for (int i = 0; i < BAY_COUNT; i++) if (!inventory.getStackInSlot(i).isEmpty()) return false;
        return true;
    }

    /**
     * Dedicated is always allowed. Any other mode needs a level and must exist on the in-game
     * date, and colocation also needs the block's permission and every bay empty.
     */
    public boolean canUseMode(HostingMode mode) {
        if (mode == HostingMode.DEDICATED) return true;
        if (level == null) return false;
        LocalDate today = MiningEra.currentDate(level);
        if (!mode.existsOn(today)) return false;
        if (mode == HostingMode.COLOCATION) return allowsColocation() && baysEmpty();
        return true;
    }

    /**
     * The mode that actually runs this tick. It falls back to dedicated when the stored mode
     * cannot apply now but leaves hostingMode unchanged, so the chosen mode resumes once its
     * conditions hold. Unlike canUseMode it does not require empty bays.
     */
    private HostingMode effectiveMode(LocalDate today) {
        if (hostingMode == HostingMode.DEDICATED || level == null) return HostingMode.DEDICATED;
        if (!hostingMode.existsOn(today)) return HostingMode.DEDICATED;
        if (hostingMode == HostingMode.COLOCATION && !allowsColocation()) return HostingMode.DEDICATED;
        return hostingMode;
    }

    /** Dedicated (null) followed by each product, in cycling order. */
    private static final HostingProduct[] CYCLE = {null, HostingProduct.SHARED_WEB,
            HostingProduct.SHARED_MAIL, HostingProduct.SHARED_RESELLER, HostingProduct.SHARED_GAME,
            HostingProduct.VPS, HostingProduct.COLOCATION};

    /**
     * Null stands for dedicated and is always allowed. The web offer only needs its mode; any
     * other offer must also exist on the in-game date. A non-dedicated mode with no level fails in
     * canUseMode before the date is read.
     */
    public boolean canUseProduct(HostingProduct product) {
        if (product == null) return true;
        if (!canUseMode(product.mode())) return false;
        return product.offer() == SharedOffer.WEB
                || product.offer().existsOn(MiningEra.currentDate(level));
    }

    /**
     * Finds the current product in CYCLE (index 0 for dedicated), then walks in direction dir with
     * wraparound, skipping unusable entries, and applies the first usable one. For example, from
     * SHARED_GAME at index 4 with dir -1 it tries index 3, then 2, and so on. It returns false
     * when no other entry is usable.
     */
    public boolean stepMode(int dir) {
        HostingProduct current = HostingProduct.of(hostingMode, sharedOffer);
        int index = 0;
        for (int i = 0; i < CYCLE.length; i++) if (CYCLE[i] == current) index = i;
        for (int step = 1; step < CYCLE.length; step++) {
            // floorMod keeps the index within 0..6 for negative steps. With dir of ±1 the loop
            // stops one step short of returning to the current entry.
            HostingProduct next = CYCLE[Math.floorMod(index + dir * step, CYCLE.length)];
            if (!canUseProduct(next)) continue;
            return next == null ? setHostingMode(HostingMode.DEDICATED) : setProduct(next);
        }
        return false;
    }

    /** Switches directly to this product. Returns true when the product changed. */
    public boolean setProduct(HostingProduct product) {
        // A null product means dedicated and follows the plain mode path.
        if (product == null) return setHostingMode(HostingMode.DEDICATED);
        // Re-selecting the current product, or choosing one that is not usable, returns false
        // without restarting the move timer.
        if (product == HostingProduct.of(hostingMode, sharedOffer) || !canUseProduct(product)) return false;
        return switchTo(product.mode(), product.offer());
    }

    /**
     * Switching by mode alone always resets the shared offer to web.
     */
    public boolean setHostingMode(HostingMode requested) {
        if (requested == hostingMode || !canUseMode(requested)) return false;
        return switchTo(requested, SharedOffer.WEB);
    }

    /**
     * Applies a new mode and offer and starts a move. The offer is kept only for shared mode.
     */
    private boolean switchTo(HostingMode requested, SharedOffer requestedOffer) {
        hostingMode = requested;
        sharedOffer = requested == HostingMode.SHARED ? requestedOffer : SharedOffer.WEB;
        // 600 ticks is shown on the client as 30 seconds, because packModeState divides by 20.
        modeSwitchTicks = 600;
        // Clearing these drops the previous product's figures at once; in colocation heatsinkCount
        // reads lastModeCustomers.
        lastModeCustomers = 0;
        lastModeCapacity = 0;
        setChanged();
        // Flag 3 pushes the changed state to clients; it only runs on the server side.
        if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        return true;
    }

    /**
     * Only shared and VPS, judged by the effective mode, use a fill level. The step moves one
     * index along FILL_STEPS and is clamped at both ends; an unknown fill starts from index 0.
     */
    public void stepFill(int dir) {
        if (level == null) return;
        HostingMode mode = effectiveMode(MiningEra.currentDate(level));
        if (mode != HostingMode.SHARED && mode != HostingMode.VPS) return;
        int[] steps = HostingModeRates.FILL_STEPS;
        int old = 0;
        for (int i = 0; i < steps.length; i++) if (steps[i] == hostingFill) old = i;
        int next = Math.max(0, Math.min(steps.length - 1, old + dir));
        // At either end the clamped step equals the current fill, so nothing is marked dirty.
        if (steps[next] == hostingFill) return;
        hostingFill = steps[next];
        setChanged();
    }

    /**
     * Only exact steps pass; any other stored value becomes 100, not the nearest step.
     */
    private static int clampFill(int requested) {
        for (int step : HostingModeRates.FILL_STEPS) if (step == requested) return step;
        return 100;
    }

    public int getClientReputationPoints() { return sync.intValue("reputationPoints"); }

    public CustomerClass getClientUnlockedClass() {
        return CustomerClass.ofOrdinal(sync.intValue("unlockedClass"));
    }

    public CustomerClass getClientEffectiveClass() {
        return CustomerClass.ofOrdinal(sync.intValue("effectiveClass"));
    }

    /**
     * Counts bays within capacity that hold a server whose first inner slot is a mainboard.
     * Reputation uses it to count installed servers that did not run.
     */
    private int occupiedBays() {
        int n = 0;
        int bays = bayCapacity();
        for (int i = 0; i < bays; i++) {
            ItemStack blade = inventory.getStackInSlot(i);
            if (blade.isEmpty()) continue;
            ItemContainerContents inner = blade.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
            if (inner.getSlots() > 0 && PartPacks.spec(inner.getStackInSlot(0)) instanceof MainboardSpec) n++;
        }
        return n;
    }

    public HostingRackBlockEntity(BlockPos pos, BlockState blockState) {
        this(ModBlockEntities.HOSTING_RACK.get(), pos, blockState);
    }

    /**
     * Takes the block entity type so other registered types can share this class; the energy
     * buffer is made here and handed to the base machine.
     */
    public HostingRackBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState, newBuffer());
    }

    @Override
    public MachineProfile profile() {
        return HostingProfile.INSTANCE;
    }

    @Override
    protected SyncFields sync() {
        return sync;
    }

    @Override
    protected ItemStackHandler fanInventory() {
        return fanBay;
    }

    /**
     * Lets the block limit the usable bays; getBayCount and bayLimit both report this same value.
     */
    public int bayCapacity() {
        return getBlockState().getBlock() instanceof HostingRackBlock rack
                ? rack.bayCapacity()
                : BAY_COUNT;
    }

    @Override
    public int getBayCount() {
        return bayCapacity();
    }

    @Override
    public ItemStackHandler getInventory() {
        return inventory;
    }

    /** Marks the rack dirty and lets incidents react to the fan change. */
    private void onFanBayChanged() {
        // Marks the rack dirty first, then tells incidents about the fan change when a level is
        // present.
        setChanged();
        if (level != null) Incidents.onFanBayChanged(level, worldPosition);
    }

    public ItemStackHandler getFanBay() { return fanBay; }

    @Override
    protected int bayLimit() {
        return bayCapacity();
    }

    @Override
    protected boolean savesLastOutput() {
        return false;
    }

    /**
     * Compares the stored mode first, so the in-game date is only read when colocation is
     * selected. With no level, software ticks.
     */
    @Override
    protected boolean ticksSoftware() {
        // Software does not tick while colocation is actually in effect.
        return hostingMode != HostingMode.COLOCATION || level == null
                || effectiveMode(MiningEra.currentDate(level)) != HostingMode.COLOCATION;
    }

    /**
     * In colocation, customers are rounded up with a small epsilon so float noise on a whole
     * number does not add one. For example, 2.3 gives 3, and 3.0000000001 stays 3.
     */
    @Override
    protected int heatsinkCount() {
        // In colocation every customer server counts; otherwise every occupied bay.
        return hostingMode == HostingMode.COLOCATION
                ? (int) Math.ceil(lastModeCustomers - 1.0e-9)
                : Integer.bitCount(DemoCabinet.occupiedMask(inventory));
    }

    @Override
    protected void clearOutput(boolean cooling) {
        // Zeroing the two link figures makes both link suppliers report zero until the next
        // loadout.
        lastUsdCentsPerTick = 0.0;
        lastHostCompute = 0L;
        lastCustomerLoad = 0L;
    }

    // ---- Market roster --------------------------------------------------------------------------------

    /** Set when this entity unloads with its chunk (rather than being broken), so the roster keeps its row. */
    private boolean chunkUnloading;
    /** What this rack last reported to {@link HostingMarket}; null until its first report. */
    private HostingProduct reportedProduct;
    private UUID reportedOwner;

    @Override
    public void onChunkUnloaded() {
        // Set before the superclass handles the unload, so a setRemoved that follows sees it and
        // keeps the roster row.
        chunkUnloading = true;
        super.onChunkUnloaded();
    }

    @Override
    public void setRemoved() {
        link.onRemoved();
        super.setRemoved();
        // Only a removed rack leaves the roster; an unloading chunk keeps its entry.
        if (chunkUnloading || reportedProduct == null || !(level instanceof ServerLevel sl)) return;
        // Uses the last reported owner and product, because those identify the roster row; the
        // current values may differ.
        HostingMarket.forget(sl, reportedOwner, reportedProduct, HostingMarket.machineKey(sl, worldPosition));
        // Cleared so a repeated removal does not forget the row twice.
        reportedProduct = null;
    }

    /** Remembers where this rack reports so a changed product or owner can drop its old roster entry. */
    private void reportedAs(ServerLevel level, HostingProduct product, UUID owner) {
        // A change of product or owner first drops the old row. A null product (dedicated) also
        // clears reportedProduct, so setRemoved has nothing left to forget. Objects.equals handles
        // racks with no owner.
        if (reportedProduct != null && (reportedProduct != product || !Objects.equals(reportedOwner, owner)))
            HostingMarket.forget(level, reportedOwner, reportedProduct, HostingMarket.machineKey(level, worldPosition));
        reportedProduct = product;
        reportedOwner = owner;
    }

    // ---- Client read accessors ------------------------------------------------------------------------
    //
    // Each reads straight out of the sync set and touches nothing server-side.

    public int getClientEnergyStored() { return sync.intValue("energy"); }
    public int getClientEnergyMax() { return sync.intValue("energyMax"); }

    public int getClientPowerDemand() { return sync.intValue("powerDemand"); }

    /**
     * The rate is synced as raw double bits, so the client gets the exact server value back.
     */
    public double getClientUsdCentsPerTick() { return Double.longBitsToDouble(sync.longValue("usdCentsPerTick")); }

    public float getClientRackTempC() { return sync.floatValue("rackTemp"); }
    public int getClientCapacityWatts() { return sync.intValue("capacityWatts"); }
    public float getClientRoomTempC() { return sync.floatValue("roomTemp"); }
    public int getClientMode() { return sync.intValue("mode"); }
    public float getClientDustPercent() { return sync.floatValue("dust"); }
    public float getClientFilterPercent() { return sync.floatValue("filter"); }
    public float getClientIntakeTempC() { return sync.floatValue("intakeTemp"); }
    public float getClientExhaustTempC() { return sync.floatValue("exhaustTemp"); }

    /**
     * The client only drives sounds. The server draws from the busway and refreshes the link
     * before serverTick, so the tick works from this tick's draw and link state. Demo racks skip
     * the service contract.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, HostingRackBlockEntity be) {
        if (level.isClientSide) { MachineSounds.tick(be); return; }
        Busway.draw(be);
        be.link.refresh();
        be.serverTick();
        // Each rack carries its own service contract.
        if (!be.demo && level instanceof ServerLevel lvl)
            be.serviceContract.tick(lvl, be);
    }

    /** Facility maintenance from the rack's operations panel. */
    public boolean blowDust() {
        // Marks the rack dirty only when the thermal simulation accepted the action; the method
        // returns that result.
        if (!thermal.blowDust()) return false;
        setChanged();
        return true;
    }

    public boolean installFilter() {
        if (!thermal.installFilter()) return false;
        setChanged();
        return true;
    }

    // ---- MachineSoundSource ----------------------------------------------------------------------------
    @Override public boolean soundRunning() { return !demo && getActiveBayMask() != 0; }
    @Override public boolean soundFaulted() { return isFaulted(); }
    @Override public float soundAirflowCfm() { return totalFanCfm(); }
    /**
     * Share of usable bays running this tick. For example, 3 running bays out of 5 gives 0.6.
     */
    @Override public float soundLoad() { return (float) Integer.bitCount(getActiveBayMask()) / bayCapacity(); }
    @Override public Kind soundKind() { return Kind.RACK; }

    @Override
    protected void runLoadout(MachineBlockEntity.TickContext context) {
        boolean debugThisTick = context.debug();
        Direction facing = context.facing();

        // Over-temperature derates every bay's compute and rent.
        float heatThrottle = thermal.getPerformanceThrottle();
        // Taken over every installed RAM stick and processor in all bays, then handed to
        // thermal.crashChance.
        float bestCrashReduction = 0.0f; // strongest crash reduction of any installed RAM
        float bestStability = 0.0f;     // strongest CPU/GPU stability bonus

        float availableCfm = totalFanCfm();
        // Index of a bay with a tripped supply, compared against each bay below to skip one of its
        // PSUs.
        int tripped = Incidents.trippedBay(level, worldPosition);
        float overclockFraction = Overclock.fraction(overclockStep);
        // Each entry is {bay, slot} for a part that ran; the burn, wear, heat-wear and crash rolls
        // all work over this list.
        List<int[]> ranThisTick = new ArrayList<>();
        float heatWatts = 0f;
        double usdCentsThisTick = 0.0;
        double hostCompute = 0.0;
        LocalDate softwareToday = context.date();
        double softwarePowerFactor = context.softwarePower();
        double softwareOutputFactor = context.softwareOutput();
        // A crashed software system earns no rent in any mode that applies this factor.
        double softwareRentFactor = context.softwareCrashed() ? 0.0 : software.rentMultiplier(softwareToday);
        int powerDemand = 0;
        int runningMask = 0;
        LocalDate today = MiningEra.currentDate(level);
        int bays = bayCapacity();
        HostingMode mode = effectiveMode(today);
        boolean moving = modeSwitchTicks > 0;
        // The move counts down here, once per loadout, and `moving` keeps this tick's value for
        // the rest of the method.
        if (moving) modeSwitchTicks--;
        // A shared offer not yet available on this date falls back to web, and every non-shared
        // mode uses web.
        SharedOffer activeOffer = mode == HostingMode.SHARED && sharedOffer.existsOn(today)
                ? sharedOffer : SharedOffer.WEB;
        // Null in dedicated mode; that null is what skips the market book below.
        HostingProduct product = HostingProduct.of(mode, activeOffer);
        HostingCustomers book = null;
        double stock = 0.0;
        // Neutral factors of 1.0 stay in place when there is no book.
        double compute = 1.0, disk = 1.0, mixPay = 1.0, mixTraffic = 1.0;
        // Owner of this site, for the market books.
        UUID siteOwner = null;
        double eligiblePlaces = 0.0;
        double[] segments = null;
        String rackKey = null;
        // Also runs when product is null but a row was reported earlier, so turning dedicated
        // drops the old roster row.
        if (level instanceof ServerLevel sl && (product != null || reportedProduct != null)) {
            siteOwner = OwnerMessages.ownerOf(sl, worldPosition);
            reportedAs(sl, product, siteOwner);
        }
        if (product != null && level instanceof ServerLevel sl) {
            rackKey = HostingMarket.machineKey(sl, worldPosition);
            book = HostingCustomers.get(sl);
            eligiblePlaces = book.placesTotal(siteOwner, product);
            segments = book.segments(siteOwner, product);
            // Stock is the sum of all segment amounts in the owner's book for this product.
            for (double amount : segments) stock += amount;
            compute = HostingGrowth.average(product, segments, today, HostingGrowth.Factor.COMPUTE);
            disk = HostingGrowth.average(product, segments, today, HostingGrowth.Factor.DISK);
            mixPay = HostingGrowth.average(product, segments, today, HostingGrowth.Factor.PAY);
            mixTraffic = HostingGrowth.average(product, segments, today, HostingGrowth.Factor.TRAFFIC);
            HostingMarket.touch(siteOwner, product);
        }
        // Net mix factor: pay weight times the product's line factor for the traffic mix; 1.0 in
        // dedicated.
        double mixNet = product == null ? 1.0 : mixPay * HostingGrowth.lineFactor(product, today, mixTraffic);
        boolean softwareOn = Config.SOFTWARE_ENABLED.get();
        // With software disabled the default panel is used. Otherwise forSystem may give null, and
        // a null panel leaves shared non-game offers incapable.
        ControlPanel panel = softwareOn
                ? ControlPanel.forSystem(software.current(), today)
                : ControlPanel.CPANEL;
        boolean platformSoftwareReady = !softwareOn || software.current().isHypervisor();
        // In colocation these count customer servers. In shared and VPS, `paying` counts bays that
        // drew any customers.
        double customers = 0.0, capacity = 0.0, paying = 0.0, down = 0.0;
        double weightedComplaint = 0.0;
        double offeredPlaces = 0.0;
        int status = MODE_OK;
        // -1 until the first capable shared or VPS bay sets the bottleneck; only that first bay
        // decides it.
        int limiter = -1;

        // Colocation rents out empty bays: capacity is the number of empty usable bays, and no
        // installed server runs.
        if (mode == HostingMode.COLOCATION) {
            int empty = 0;
            for (int i = 0; i < bays; i++) if (inventory.getStackInSlot(i).isEmpty()) empty++;
            capacity = empty;
            double share = HostingMarket.takeRate(stock, eligiblePlaces, capacity);
            if (level instanceof ServerLevel sl) HostingMarket.report(sl, siteOwner, product, rackKey, capacity);
            // No customers while a move is pending, although capacity is still reported to the
            // market.
            customers = moving ? 0 : capacity * share;
            int wanted = (int) Math.round(customers * HostingModeRates.coloWattsPerServer(today));
            // Power is requested per customer server and rounded. Heat, demand and site draw all
            // follow the granted amount.
            int granted = wanted > 0 ? energyStorage.extractEnergy(wanted, false) : 0;
            noteDraw(wanted, granted);
            SitePower.reportDrawn(level, granted);
            heatWatts += granted;
            powerDemand += wanted;
            double fraction = wanted <= 0 ? 0.0 : (double) granted / wanted;
            // Paying customers scale with the power actually granted. For example, 2 customers
            // wanting 400 with 300 granted gives fraction 0.75 and 1.5 paying.
            paying = customers * fraction;
            usdCentsThisTick += HostingRates.centsPerTickForMonthlyUsd(
                    paying * HostingModeRates.coloUsdPerServer(today) * mixNet);
            // Marks the first ceil(customers) bays as running, up to the bay count, so sound and
            // activity show load.
            if (paying > 0) for (int i = 0; i < Math.min(bays, (int) Math.ceil(customers - 1.0e-9)); i++) runningMask |= 1 << i;
            down = customers - paying;
            // With no empty bay there is nothing to rent, so the status reports MODE_NO_SERVER.
            if (empty == 0) status = MODE_NO_SERVER;
        } else for (int i = 0; i < bays; i++) {
            ItemStack blade = inventory.getStackInSlot(i);
            if (blade.isEmpty()) continue;

            ItemContainerContents inner = blade.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
            MainboardSpec board = PartPacks.spec(component(inner, 0)) instanceof MainboardSpec spec ? spec : null;
            // A bay without a mainboard in its first inner slot draws and earns nothing.
            if (board == null) continue;

            // Slot counts are capped at the layout's limits (4 PSUs, 2 CPUs, 24 RAM, 12 drives) so
            // slot indices stay inside ServerLayout.
            int shownPsu = Math.min(4, board.getPsuSlots());
            int shownCpu = Math.min(2, board.getCpuSlots());
            // Only GPUs the board can power are counted.
            int shownGpu = ServerAssembly.poweredGpuSlots(inner, board);
            int shownRam = Math.min(24, board.getRamSlots());
            int shownDrive = Math.min(12, board.getStorageSlots());

            List<PsuSpec> usablePsus = new ArrayList<>();
            int psuCapacity = 0;
            // A tripped bay runs without its first PSU.
            boolean skipOne = i == tripped;
            for (int p = 0; p < shownPsu; p++) {
                ItemStack supplyStack = component(inner, ServerLayout.psuSlot(p));
                if (PartPacks.spec(supplyStack) instanceof PsuSpec supply) {
                    if (skipOne) { skipOne = false; continue; }
                    usablePsus.add(supply);
                    psuCapacity += supply.getMaxPowerThroughput();
                }
            }
            // Guest RAM and disk only count outside dedicated mode.
            float bayMemComp = 1.0f;
            double guestRamMb = 0;
            double guestDiskGb = 0;
            for (int r = 0; r < shownRam; r++) {
                ItemStack ramStack = component(inner, ServerLayout.ramSlot(r));
                if (PartPacks.spec(ramStack) instanceof RamSpec ram) {
                    // Guest RAM is summed only for non-dedicated modes, where it limits customer
                    // capacity.
                    if (mode != HostingMode.DEDICATED) guestRamMb += ServerResources.ramMb(ramStack);
                    bestCrashReduction = Math.max(bestCrashReduction, ram.getCrashChanceReduction());
                    bayMemComp = Math.max(bayMemComp, ram.getComputeMultiplier());
                }
            }
            boolean cpuPresent = false;
            int cpuWattDemand = 0;
            for (int c = 0; c < shownCpu; c++) {
                ItemStack cpuStack = component(inner, ServerLayout.cpuSlot(c));
                if (PartPacks.spec(cpuStack) instanceof ProcessorSpec cpuSpec) {
                    cpuPresent = true;
                    float dutyPower = Overclock.powerMultiplier(overclockFraction);
                    // Each chip's demand is its graded draw times the overclock power multiplier
                    // and the software power factor, rounded per chip.
                    cpuWattDemand += (int) Math.round(Grade.powerDraw(cpuStack, cpuSpec) * dutyPower * softwarePowerFactor);
                    bestStability = Math.max(bestStability, cpuSpec.getStabilityBonus());
                }
            }
            for (int g = 0; g < shownGpu; g++) {
                ItemStack gpuStack = component(inner, ServerLayout.gpuSlot(g));
                if (!(PartPacks.spec(gpuStack) instanceof ProcessorSpec gpuSpec)) continue;
                bestStability = Math.max(bestStability, gpuSpec.getStabilityBonus());
                float dutyPower = Overclock.powerMultiplier(overclockFraction);
                cpuWattDemand += (int) Math.round(Grade.powerDraw(gpuStack, gpuSpec) * dutyPower * softwarePowerFactor);
            }
            // Demand is counted before the supply and CPU check, so the reported demand includes
            // bays that then fail to start.
            powerDemand += cpuWattDemand;

            // A bay needs a usable board supply and at least one CPU to run.
            if (!ServerAssembly.hasBoardSupply(usablePsus) || !cpuPresent) {
                continue;
            }

            // The PSUs cap what the processors can get: demand 600 with 500 of PSU capacity gives
            // 500.
            int available = Math.min(psuCapacity, cpuWattDemand);
            float efficiencyWeight = 0.0f;
            // Average efficiency weighted by each PSU's throughput; 1.0 if no capacity is counted.
            for (PsuSpec supply : usablePsus) efficiencyWeight += supply.getEfficiency() * supply.getMaxPowerThroughput();
            efficiencyWeight = psuCapacity > 0 ? efficiencyWeight / psuCapacity : 1.0f;
            // PSUs lose efficiency the further their load is from half.
            float load = psuCapacity > 0 ? (float) available / psuCapacity : 0.0f;
            // Efficiency is highest at half load. At full load the factor is 1 - 0.24 × 0.25 =
            // 0.94, so 0.9 efficiency drops to 0.846.
            efficiencyWeight *= 1.0f - 0.24f * (load - 0.5f) * (load - 0.5f);
            // RF pulled from the buffer covers the conversion loss; 500 W at 0.846 efficiency asks
            // for 591 RF.
            int rfWanted = efficiencyWeight > 0 ? Math.round(available / efficiencyWeight) : available;
            int rfGranted = energyStorage.extractEnergy(rfWanted, false);
            noteDraw(rfWanted, rfGranted);
            SitePower.reportDrawn(level, rfGranted);
            int coreDelivered = Math.round(rfGranted * efficiencyWeight);
            // The share of demand actually delivered; it scales every chip's compute and the rents
            // below.
            float powerFactor = cpuWattDemand <= 0 ? 0.0f : (float) coreDelivered / cpuWattDemand;

            // A bay that got no power does not run, so its parts are spared wear this tick.
            if (coreDelivered <= 0) {
                continue;
            }

            runningMask |= 1 << i;
            // Every powered part becomes a wear and crash target.
            for (int p = 0; p < shownPsu; p++) {
                if (PartPacks.spec(component(inner, ServerLayout.psuSlot(p))) instanceof PsuSpec) {
                    ranThisTick.add(new int[]{i, ServerLayout.psuSlot(p)});
                }
            }
            // Heat equals the RF drawn, conversion losses included.
            heatWatts += rfGranted;
            double bayCompute = 0;
            double dcCompute = 0;
            for (int c = 0; c < shownCpu; c++) {
                ItemStack cpuStack = component(inner, ServerLayout.cpuSlot(c));
                if (PartPacks.spec(cpuStack) instanceof ProcessorSpec cpuSpec) {
                    float outputBoost = Overclock.outputMultiplier(overclockFraction);
                    double chipCompute = cpuSpec.getComputePerTick() * outputBoost * powerFactor * heatThrottle
                            * bayMemComp * cpuSpec.getMemoryBandwidthMultiplier() * softwareOutputFactor;
                    // Every chip reports to the compute census; datacenter-grade chips also report
                    // the same amount as datacenter compute.
                    ComputeCensus.report(level, owner, chipCompute, cpuSpec.isDatacenterGrade() ? chipCompute : 0.0);
                    bayCompute += chipCompute;
                    if (cpuSpec.isDatacenterGrade()) dcCompute += chipCompute;
                    ranThisTick.add(new int[]{i, ServerLayout.cpuSlot(c)});
                }
            }
            for (int g = 0; g < shownGpu; g++) {
                ItemStack gpuStack = component(inner, ServerLayout.gpuSlot(g));
                if (PartPacks.spec(gpuStack) instanceof ProcessorSpec gpuSpec) {
                    float outputBoost = Overclock.outputMultiplier(overclockFraction);
                    // Only general-purpose GPUs add compute.
                    double chipCompute = gpuSpec.isGeneralPurpose()
                            ? gpuSpec.getComputePerTick() * outputBoost * powerFactor * heatThrottle
                            * bayMemComp * gpuSpec.getMemoryBandwidthMultiplier() * softwareOutputFactor
                            : 0.0;
                    ComputeCensus.report(level, owner, chipCompute, gpuSpec.isDatacenterGrade() ? chipCompute : 0.0);
                    bayCompute += chipCompute;
                    if (gpuSpec.isDatacenterGrade()) dcCompute += chipCompute;
                    ranThisTick.add(new int[]{i, ServerLayout.gpuSlot(g)});
                }
            }
            hostCompute += bayCompute;
            for (int s = 0; s < shownDrive; s++) {
                ItemStack driveStack = component(inner, ServerLayout.storageSlot(s));
                if (PartPacks.spec(driveStack) instanceof StorageSpec drive) {
                    // Dedicated mode rents drive capacity directly; other modes turn it into guest
                    // disk for capacity.
                    if (mode == HostingMode.DEDICATED) usdCentsThisTick += HostingRates.storageRentCentsThisTick(
                            today, drive.getCapacityGb(), powerFactor * heatThrottle);
                    else guestDiskGb += drive.getCapacityGb();
                    ranThisTick.add(new int[]{i, ServerLayout.storageSlot(s)});
                }
            }
            // Dedicated rent follows delivered compute, with datacenter-grade compute passed
            // separately, derated by power and heat.
            if (mode == HostingMode.DEDICATED) {
                usdCentsThisTick += HostingRates.serverRentCentsThisTick(
                        today, bayCompute, dcCompute, powerFactor * heatThrottle);
            } else {
                boolean gameOs = !softwareOn || SharedOffer.GAME.runsOn(software.current(), today);
                // Shared game needs a system that can run games, other shared offers need a panel,
                // and VPS needs a hypervisor or software switched off.
                boolean capable = mode == HostingMode.SHARED
                        ? (activeOffer == SharedOffer.GAME ? gameOs : panel != null) : platformSoftwareReady;
                if (!capable) {
                    // Once any bay is incapable the status stays set for the tick, because later
                    // bays never reset it to OK.
                    status = mode == HostingMode.SHARED
                            ? (activeOffer == SharedOffer.GAME ? MODE_NO_GAME_OS : MODE_NO_PANEL) : MODE_NO_HYPERVISOR;
                } else {
                    // Places follow the nominal compute; paying customers follow what was actually delivered.
                    double serviceFactor = powerFactor * heatThrottle;
                    // Undoes the power and heat derate to get full-speed compute. For example, 40
                    // delivered at serviceFactor 0.8 gives 50.
                    double nominalCompute = serviceFactor > 0 ? bayCompute / serviceFactor : 0.0;
                    double nominalCap = HostingModeRates.capacity(product, today, nominalCompute, guestRamMb,
                            guestDiskGb, compute, disk);
                    double actualCap = HostingModeRates.capacity(product, today, bayCompute, guestRamMb,
                            guestDiskGb, compute, disk);
                    if (limiter < 0) limiter = HostingModeRates.bottleneck(
                            product, today, nominalCompute, guestRamMb, guestDiskGb, compute, disk);
                    // Places offered are nominal capacity times the fill percent; 20 at 50% fill
                    // offers 10.
                    double places = nominalCap * hostingFill / 100.0;
                    double sharedCustomers = moving ? 0 : places * HostingMarket.takeRate(stock, eligiblePlaces, places);
                    offeredPlaces += places;
                    // Paying customers are capped by the capacity actually delivered this tick.
                    double sharedPaying = HostingModeRates.paying(sharedCustomers, actualCap);
                    boolean chargesPanel = softwareOn && mode == HostingMode.SHARED && activeOffer != SharedOffer.GAME;
                    double grossUsd = sharedPaying * HostingModeRates.unitNet(product, today) * mixNet
                            - (chargesPanel ? 30.0 : 0.0);
                    usdCentsThisTick += HostingRates.centsPerTickForMonthlyUsd(Math.max(0.0, grossUsd));
                    customers += sharedCustomers;
                    capacity += nominalCap;
                    if (sharedCustomers > 0) {
                        // Counts one bay, not one customer, for service reporting.
                        paying++;
                        weightedComplaint += HostingModeRates.complaintWeight(sharedCustomers, actualCap);
                    }
                }
            }
        }
        // Colocation reported its capacity above; shared and VPS report the places summed over all
        // bays.
        if (product != null && product != HostingProduct.COLOCATION && level instanceof ServerLevel sl)
            HostingMarket.report(sl, siteOwner, product, rackKey, offeredPlaces);
        lastPowerDemand = powerDemand;

        // Publishes which bays ran, together with whether incidents show any fault here.
        activity.publish(this, runningMask, Incidents.anyFault(level, worldPosition));

        // Heat follows the power actually drawn.
        thermal.update(level, worldPosition, facing, heatWatts, availableCfm);

        // Roll incidents for the powered bays.
        if (runningMask != 0 && mode != HostingMode.COLOCATION && level instanceof ServerLevel sl) {
            // Incidents are rolled only for bays that ran with real parts, so colocation is left
            // out.
            List<Integer> poweredBays = new ArrayList<>();
            for (int i = 0; i < bays; i++) if ((runningMask & (1 << i)) != 0) poweredBays.add(i);
            Incidents.rollMachine(sl, worldPosition, thermal.getTempC(), true,
                    thermal.hasLiquidCooling(), poweredBays, sl.getRandom(),
                    software.crashRate(softwareToday) * InternetEvents.wormFactor(software.current(), softwareToday));
        }

        boolean changed = false;
        // Overclock burn-out is a separate roll from ordinary wear. It applies only to powered
        // CPU/GPU components.
        if (overclockFraction > 0.0f) {
            // Burn-out is checked only for processors, even though every part that ran is listed.
            for (int[] position : ranThisTick) {
                ItemStack target = peekComponent(position[0], position[1]);
                if (PartPacks.spec(target) instanceof ProcessorSpec && random.nextDouble() < Overclock.burnChancePerTick(
                        overclockFraction, Overclock.level(level, target), thermal.getTempC())) {
                    burnComponent(position[0], position[1]);
                    changed = true;
                }
            }
        }
        // Ordinary wear and failure, scaled by upkeep.
        double wearFactor = upkeep.factor(level.getGameTime(), thermal.getTempC(), thermal.getLastMode() != RackThermalSimulation.MODE_HEAT_OFF);
        // Every part that ran gets a wear or failure roll, scaled by the upkeep factor from the
        // temperature and the cooling mode.
        for (int[] position : ranThisTick) {
            switch (Reliability.roll(peekComponent(position[0], position[1]), thermal.getTempC(), random,
                    wearFactor)) {
                case WEAR -> { mutateComponent(position[0], position[1], 1); changed = true; }
                case FAIL -> { failComponent(position[0], position[1]); changed = true; }
                default -> { }
            }
        }
        // Hot racks add an extra wear roll for each part that ran.
        if (thermal.isWearZone() && !ranThisTick.isEmpty()) {
            float wearChance = thermal.wearChance();
            for (int[] position : ranThisTick) {
                if (random.nextFloat() < wearChance) {
                    mutateComponent(position[0], position[1], 1);
                    changed = true;
                }
            }
        }
        // At most one crash per tick: it hits one random part with 40 wear, starts the crash
        // cooldown, records a crash on the owner's reputation and logs an outage for the current
        // customers.
        if (thermal.isCrashZone() && !ranThisTick.isEmpty()) {
            float crashChance = thermal.crashChance(bestCrashReduction, bestStability);
            if (random.nextFloat() < crashChance) {
                int[] position = ranThisTick.get(random.nextInt(ranThisTick.size()));
                mutateComponent(position[0], position[1], 40);
                thermal.startCrashCooldown();
                if (level instanceof ServerLevel sl)
                    HostingReputation
                            .get(sl, OwnerMessages.ownerOf(sl, worldPosition))
                            .recordCrash(sl.getServer());
                if (book != null && customers > 0) book.outage(siteOwner, product, customers);
                changed = true;
            }
        }
        // Colocation has no tracked parts, but a hot room can still crash its customers.
        if (mode == HostingMode.COLOCATION && paying > 0 && thermal.isCrashZone()
                && random.nextFloat() < thermal.crashChance(0, 0)) {
            thermal.startCrashCooldown();
            if (level instanceof ServerLevel sl)
                HostingReputation.get(sl,
                        OwnerMessages.ownerOf(sl, worldPosition)).recordCrash(sl.getServer());
            if (book != null) book.outage(siteOwner, product, customers);
            changed = true;
        }

        // Zeroed after the loop, so power, heat and wear still happen during a move.
        if (moving) usdCentsThisTick = 0;
        lastHostCompute = Math.round(hostCompute);
        // Customer load is host compute scaled by the configured hosting load and the time-of-day
        // demand. For example, 100 × 0.8 × 1.2 gives 96.
        lastCustomerLoad = Math.round(hostCompute * NetConfig.hostingCustomerLoad()
                * LoadCurve.demandFactor(level));
        // True when connected customer load exceeds local compute and the link cannot fully carry
        // it; this counts as degraded service.
        boolean ignoredBackhaul = link.connected() && lastCustomerLoad > lastHostCompute && link.satisfaction() < 1.0;

        // Configured income multiplier.
        usdCentsThisTick *= Config.HOSTING_INCOME_MULTIPLIER.get();
        // Time-of-day demand.
        usdCentsThisTick *= LoadCurve.demandFactor(level);
        // Site power premium.
        if (level instanceof ServerLevel site)
            usdCentsThisTick *= SitePower.hostingPremium(site);
        // Political factor.
        usdCentsThisTick *= Politics.hostingFactor(level);
        // Each multiplier scales the running total, so a zero anywhere in the chain removes the
        // whole tick's income.
        usdCentsThisTick *= HostingDemand.factor(level, today, mode);
        // Certification tier of the room.
        CertificationTier tier = CertificationRegistry.tierFor(level, thermal);
        usdCentsThisTick *= tier.hostingIncomeMultiplier;
        // VPS income is relative to the system's base rent.
        if (mode == HostingMode.VPS) {
            double base = software.current().baseRent();
            usdCentsThisTick *= softwareOn && base > 0 ? softwareRentFactor / base : softwareRentFactor;
        } else if (mode != HostingMode.COLOCATION) usdCentsThisTick *= softwareRentFactor;
        if (level instanceof ServerLevel sl) {
            UUID serverOwner = OwnerMessages.ownerOf(sl, worldPosition);
            HostingReputation reputation = HostingReputation.get(sl, serverOwner);
            // Installed blades that did not run count as down.
            int installedBays = occupiedBays();
            int activeBays = Integer.bitCount(runningMask);
            int assignedPlaces = Math.max(0, installedBays - activeBays);
            // Dedicated reports served bays; every other mode, and any move, reports served
            // customers.
            boolean reportsHostingService = mode != HostingMode.DEDICATED || moving;
            // Nothing is served during a move; dedicated counts running bays, and other modes use
            // `paying`.
            double servedPlaces = moving ? 0.0 : mode == HostingMode.DEDICATED ? activeBays : paying;
            double cancelledPlaces = mode == HostingMode.COLOCATION ? down : moving ? 0.0 : assignedPlaces;
            if (reportsHostingService ? servedPlaces > 0 : activeBays > 0) SiteActivity.reportHosting(sl, serverOwner);
            // A room at certification tier 3 or higher reports to the backbone watch.
            if (tier.level >= 3) BackboneWatch.report(sl, serverOwner);
            float trafficHealth = Incidents.hostingFactor(sl, serverOwner);
            // Attacks on the owner's site count as impaired service and cut income.
            boolean impaired = trafficHealth < 1.0f;
            if (reportsHostingService) reputation.recordService(sl.getServer(), servedPlaces,
                    heatThrottle < 1.0f || impaired || ignoredBackhaul, tier.level, cancelledPlaces,
                    moving ? 0.0 : weightedComplaint);
            else reputation.recordService(sl.getServer(), activeBays,
                    heatThrottle < 1.0f || impaired || ignoredBackhaul, tier.level, assignedPlaces);
            // The room's certification tier adjusts the unlocked class, and the rack block's
            // maximum class then caps it.
            CustomerClass effectiveClass = CustomerClass.effective(reputation.getUnlockedClass(), tier);
            if (getBlockState().getBlock() instanceof HostingRackBlock rack
                    && effectiveClass.ordinal() > rack.maxCustomerClass().ordinal())
                effectiveClass = rack.maxCustomerClass();
            usdCentsThisTick *= effectiveClass.incomeMultiplier * trafficHealth;
            lastReputationPoints = (int) Math.round(reputation.getPoints());
            lastUnlockedClass = reputation.getUnlockedClass().ordinal();
            lastEffectiveClass = effectiveClass.ordinal();
        }
        // Saved before the payout, so the client sees this tick's rate even when no whole cent is
        // paid.
        lastUsdCentsPerTick = usdCentsThisTick;
        lastModeCustomers = customers;
        lastModeCapacity = capacity;
        lastModeStatus = status;
        // The clamp turns an unset limiter (-1) into 0 for the 2-bit field.
        lastModeBottleneck = Math.max(0, limiter);

        // Market figures are cleared and the mix is marked unpacked when the tick used no book.
        if (book != null) {
            HostingCustomers.Flow flow = book.flow(siteOwner, product);
            lastStock = stock;
            lastOrders = flow.orders();
            lastChurn = flow.cancellations();
            // Refresh the segment mix once a second, or when none has been packed yet.
            if (level.getGameTime() % 20 == 0 || lastMixA == -1) {
                int[] packed = packMix(HostingGrowth.weights(product, segments, today));
                lastMixA = packed[0]; lastMixB = packed[1];
            }
            lastMixFactors = pct(compute) | (pct(mixPay) << 10)
                    | (pct(HostingGrowth.lineFactor(product, today, mixTraffic)) << 20);
        } else { lastStock = lastOrders = lastChurn = 0; lastMixA = lastMixB = -1; lastMixFactors = 0; }

        // Only positive income is accumulated. Fractions carry over, so 0.4 cents per tick pays 1
        // cent on the third tick and keeps 0.2.
        if (usdCentsThisTick > 0.0 && level instanceof ServerLevel sl) {
            accumulatedUsdCents += usdCentsThisTick;
            long whole = (long) Math.floor(accumulatedUsdCents);
            if (whole > 0) {
                accumulatedUsdCents -= whole;
                payout(sl).addUsdCents(whole);
                changed = true;
            }
        }

        // Debug output logs the tick's final income, temperature and stored energy.
        if (debugThisTick) {
            DataCenterMod.LOGGER.info("[HostingRack {}] usdCentsThisTick={} rackTempC={} energyStored={}",
                    getBlockPos(), usdCentsThisTick, thermal.getTempC(), energyStorage.getEnergyStored());
        }
        if (changed) {
            setChanged();
        }
    }

    /**
     * Clamps to 0..1023 to fit a 10-bit field; 1.25 gives 125.
     */
    private static int pct(double value) {
        return (int) Math.max(0, Math.min(1023, Math.round(value * 100)));
    }

    public Component getClientOwnerName() {
        return owner.displayName();
    }

    /** The owner's wallet, or the unowned wallet when the rack has no owner wallet. */
    private Wallet payout(ServerLevel serverLevel) {
        // Income still goes somewhere when the owner has no wallet.
        Wallet w = owner.wallet(serverLevel);
        return w != null ? w : Wallet.UNOWNED;
    }

    // ---- NBT -----------------------------------------------------------------------------------------

    @Override
    protected void saveBays(CompoundTag tag, HolderLookup.Provider registries) {
        // Both inventories are saved under separate keys and restored by loadBays.
        tag.put("inventory", inventory.serializeNBT(registries));
        tag.put("fanBay", fanBay.serializeNBT(registries));
    }

    @Override
    protected void loadBays(CompoundTag tag, HolderLookup.Provider registries) {
        // The fan bay is read only when present, so saves without it keep the current empty fan
        // bay.
        inventory.deserializeNBT(registries, tag.getCompound("inventory"));
        // Older saves may have no fan bay.
        if (tag.contains("fanBay"))
            fanBay.deserializeNBT(registries, tag.getCompound("fanBay"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Mode, fill and offer are written only when they differ from dedicated, 100% and web, so
        // default racks save none of these keys.
        super.saveAdditional(tag, registries);
        tag.putDouble("accumulatedUsdCents", accumulatedUsdCents);
        if (hostingMode != HostingMode.DEDICATED) tag.putString("hostingMode", hostingMode.id());
        if (hostingFill != 100) tag.putInt(FILL_NBT_KEY, hostingFill);
        if (sharedOffer != SharedOffer.WEB) tag.putString("hostingOffer", sharedOffer.id());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0.0, so the fraction restarts at zero.
        accumulatedUsdCents = tag.getDouble("accumulatedUsdCents");
        hostingMode = HostingMode.byId(tag.getString("hostingMode"));
        // Any stored fill that is not an exact step becomes 100.
        hostingFill = tag.contains(FILL_NBT_KEY) ? clampFill(tag.getInt(FILL_NBT_KEY)) : 100;
        // The offer is only read back in shared mode; every other mode resets it to web, as
        // switchTo does.
        sharedOffer = hostingMode == HostingMode.SHARED
                ? SharedOffer.byId(tag.getString("hostingOffer")) : SharedOffer.WEB;
    }

    /**
     * Server bays, one server each. While colocation is in effect no bay accepts a server.
     */
    private class HostingInventory extends ItemStackHandler {
        /**
         * Always five slots; bayCapacity() limits which slots accept servers.
         */
        HostingInventory() {
            super(BAY_COUNT);
        }

        @Override
        public int getSlotLimit(int slot) {
            // One server per bay.
            return 1;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // True only while colocation is really in effect, which is when the bays are rented
            // out to customers.
            boolean customerBay = HostingRackBlockEntity.this.hostingMode == HostingMode.COLOCATION
                    && HostingRackBlockEntity.this.level != null
                    && HostingRackBlockEntity.this.effectiveMode(MiningEra.currentDate(HostingRackBlockEntity.this.level)) == HostingMode.COLOCATION;
            // Slots beyond the block's capacity, non-server items and colocation bays all refuse
            // insertion.
            return slot < HostingRackBlockEntity.this.bayCapacity()
                    && stack.getItem() instanceof ServerItem && !customerBay;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Every bay change is reported to incidents, on either side.
            if (HostingRackBlockEntity.this.level != null) Incidents.onBayChanged(HostingRackBlockEntity.this.level, HostingRackBlockEntity.this.worldPosition, slot);
            // The first bay decides whether the single-server rack shows its server.
            if (HostingRackBlockEntity.this.level != null && !HostingRackBlockEntity.this.level.isClientSide && slot == 0)
                SingleServerRackBlock.showServer(HostingRackBlockEntity.this, !getStackInSlot(0).isEmpty());
            // Runs after every change, including on the client.
            BladeActivityTracker.sync(HostingRackBlockEntity.this);
        }
    }

    @Override public Component getDisplayName() { return getBlockState().getBlock().getName(); }
    /**
     * Each opening builds a new menu bound to this rack.
     */
    @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new HostingRackMenu(id, inventory, this);
    }
}
