package com.example.datacenter.net;

import com.example.datacenter.api.AcceleratorHost;
import com.example.datacenter.util.ChunkedContainerData;
import com.example.datacenter.wallet.MachineOwner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The net adapter for one BlockEntity. Construct with the device's role —
 * {@link #consumer}, {@link #producer}, or {@link #both} — and call
 * {@link #onLoad}, {@link #refresh} and {@link #onRemoved} from the block
 * entity. {@link #refresh()} registers the device if the load call was missed.
 */
public final class NetLink {
    private final BlockEntity be;
    private final MachineOwner owner;
    @Nullable
    private final LongSupplier output;
    @Nullable
    private final LongSupplier demand;
    /**
     * Only consumer() passes a real step supplier; every other factory passes () -> 0.
     */
    private final IntSupplier step;
    /** Fixed consumers draw the same regardless of the load step. */
    private final boolean fixedDemand;
    /** Which accelerator hosts this consumer accepts. */
    @Nullable
    private final Predicate<AcceleratorHost> accelerators;
    /**
     * Defaults report no accelerator output and no rack until withAcceleratorOutput or
     * withAcceleratorRack is called.
     */
    private Supplier<Map<AcceleratorHost, Long>> acceleratorOutput
            = Map::of;
    private BooleanSupplier acceleratorRack = () -> false;

    private final Part part;
    /**
     * Empty unless withPorts is called. Ports are handed to the grid only when onLoad registers
     * the device.
     */
    private BlockPos[] ports = new BlockPos[0];

    @Nullable
    private NetNode node;
    @Nullable
    private UUID ownerKey;
    private long ownerCheckedAt = Long.MIN_VALUE;
    /** How often (ticks) {@link #refresh} rechecks the owner key;
     *  {@link #ownerChanged} resets the timer. */
    private static final long OWNER_RECHECK = 200;

    private NetLink(BlockEntity be, MachineOwner owner,
                    @Nullable LongSupplier output, @Nullable LongSupplier demand, IntSupplier step,
                    boolean fixedDemand) {
        this(be, owner, output, demand, step, fixedDemand, null);
    }

    private NetLink(BlockEntity be, MachineOwner owner,
                    @Nullable LongSupplier output, @Nullable LongSupplier demand, IntSupplier step,
                    boolean fixedDemand,
                    @Nullable Predicate<AcceleratorHost> accelerators) {
        this.be = be;
        this.fixedDemand = fixedDemand;
        this.owner = owner;
        this.output = output;
        this.demand = demand;
        this.step = step;
        this.accelerators = accelerators;
        // The role follows from which suppliers are present. Output and demand give Both, output
        // alone gives Producer, and a host filter gives AcceleratorOnly. Anything else is a plain
        // Consumer.
        this.part = output != null && demand != null ? new Both()
                : output != null ? new Producer()
                : accelerators != null ? new AcceleratorOnly() : new Consumer();
    }

    /** A consumer that takes accelerator supply from the hosts {@code accepts}
     *  lets through; it has no load step. */
    public static NetLink acceleratorConsumer(BlockEntity be, MachineOwner owner,
                                              LongSupplier demand,
                                              Predicate<AcceleratorHost> accepts) {
        // Demand is not fixed and the step is always 0.
        return new NetLink(be, owner, null, demand, () -> 0, false, accepts);
    }

    /** The per-host accelerator output this producer reports to the net. */
    public NetLink withAcceleratorOutput(
            Supplier<Map<AcceleratorHost, Long>> byHost) {
        // Only the Producer adapter reads this supplier; the Both adapter does not override
        // netAcceleratorOutput.
        this.acceleratorOutput = byHost;
        return this;
    }

    public NetLink withAcceleratorRack(BooleanSupplier aiRack) {
        this.acceleratorRack = aiRack;
        return this;
    }

    // ---- factories ----

    /** Consumer with variable demand and a load step. */
    public static NetLink consumer(BlockEntity be, MachineOwner owner, LongSupplier demand,
                                   IntSupplier step) {
        return new NetLink(be, owner, null, demand, step, false);
    }

    /** Fixed consumer: its demand is not scaled by any load step. */
    public static NetLink fixedConsumer(BlockEntity be, MachineOwner owner, LongSupplier demand) {
        // fixedDemand is true and the step is always 0.
        return new NetLink(be, owner, null, demand, () -> 0, true);
    }

    public static NetLink producer(BlockEntity be, MachineOwner owner, LongSupplier output) {
        return new NetLink(be, owner, output, null, () -> 0, false);
    }

    /** A device that both produces and consumes. */
    public static NetLink both(BlockEntity be, MachineOwner owner, LongSupplier output,
                               LongSupplier demand) {
        return new NetLink(be, owner, output, demand, () -> 0, false);
    }

    /** Sets the port positions registered with the device. */
    public NetLink withPorts(BlockPos... ports) {
        // Stored as passed. Call this before onLoad, because the ports are sent only when the
        // device registers.
        this.ports = ports;
        return this;
    }

    // ---- lifecycle ----

    public void onLoad() {
        var level = be.getLevel();
        if (level instanceof ServerLevel server) {
            // The owner key is set before registering, so the part already answers netOwner when
            // the grid first sees it.
            this.ownerKey = lookupKey(server);
            this.ownerCheckedAt = server.getGameTime();
            this.node = ComputeNets.registerDevice(server, be.getBlockPos(), part, ports);
        }
    }

    public void onRemoved() {
        var level = be.getLevel();
        // On the client or with no level, nothing is unregistered. The node is cleared either way,
        // so a later refresh registers the device again.
        if (level != null && !level.isClientSide()) ComputeNets.unregisterDevice(level, be.getBlockPos());
        this.node = null;
    }

    public void refresh() {
        var level = be.getLevel();
        if (level instanceof ServerLevel server) {
            if (node == null) {
                // Not registered yet (e.g. a missed load event): register now.
                onLoad();
                // Registering is this call's whole work; the owner recheck and node refresh wait
                // for the next call.
                return;
            }
            long now = server.getGameTime();
            // Rechecks every 200 ticks. The second test covers a game time that went backwards,
            // which would otherwise delay the next check.
            if (now - ownerCheckedAt >= OWNER_RECHECK || now < ownerCheckedAt) {
                ownerCheckedAt = now;
                var key = lookupKey(server);
                // The key is only replaced when it differs. The node.refresh below lets the grid
                // read the new value.
                if (!Objects.equals(key, ownerKey)) ownerKey = key;
            }
            node.refresh();
        }
    }

    /** Call after the owner changes: re-reads the owner key right away. */
    public void ownerChanged() {
        var level = be.getLevel();
        // Does nothing before registration; onLoad reads the key itself.
        if (level instanceof ServerLevel server && node != null) {
            ownerKey = lookupKey(server);
            ownerCheckedAt = server.getGameTime();
            node.refresh();
        }
    }

    /**
     * An unowned consumer reports the {@link ComputeNet#UNOWNED} sentinel;
     * everything else reports its owner's key.
     */
    @Nullable
    private UUID lookupKey(ServerLevel server) {
        // Only a consumer adapter (Consumer or AcceleratorOnly) with no owner id reports UNOWNED.
        // Producers and Both fall through to owner.key.
        if (part instanceof Consumer && this.owner.id() == null)
            return com.example.datacenter.net.ComputeNet.UNOWNED;
        return this.owner.key(server);
    }

    /**
     * Call from the block's {@code setPlacedBy}: the placer becomes the
     * machine's owner.
     */
    public static void placedBy(Level level, BlockPos pos, @Nullable LivingEntity placer) {
        // Ownership changes only on the server.
        if (level.isClientSide()) return;
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof NetMachine m) {
            m.netMachineOwner().setFrom(placer);
            // Updates the key now rather than at the next 200-tick recheck.
            m.netLink().ownerChanged();
            be.setChanged();
        }
    }

    /**
     * Call from the block's {@code use} method: an ownerless machine is
     * claimed by the player who clicks it.
     *
     * @return SUCCESS when this click claimed it, PASS otherwise.
     */
    public static InteractionResult claimByUse(Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.PASS;
        // An owned machine, or a block that is not a NetMachine, returns PASS and nothing changes.
        if (level.getBlockEntity(pos) instanceof NetMachine m
                && m.netMachineOwner().id() == null) {
            m.claimForOpener(player);
            player.displayClientMessage(Component.translatable("message.datacenter.machine_claimed"), true);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    // ---- GUI sync ----

    /** Client-side mirror of the synced values. {@code step} is -1 and
     *  {@code steps} 0 for machines without a load step. */
    public static final class View {
        public int reason;
        public boolean shared;
        public boolean producer;
        public long granted;
        public long wanted;
        /**
         * The defaults match a machine without a load step until the first sync arrives.
         */
        public int step = -1, steps;
    }

    private final View view = new View();
    @Nullable
    private ChunkedContainerData sync;

    public View view() {
        return view;
    }

    private boolean producerView() {
        // Both always has a demand supplier. With zero or negative demand it is shown as a
        // producer.
        if (part instanceof Both) return demand.getAsLong() <= 0; // no demand: shown as a producer
        return part instanceof Producer;
    }

    /** One sync per GUI menu, carrying the status and, for machines with a
     *  load step, that step. A producer reports its output in the
     *  `wanted` slot. */
    public ChunkedContainerData syncData() {
        // Built once on first use and reused for every menu. All entries write into the one shared
        // view.
        if (sync == null) {
            sync = ChunkedContainerData.builder()
                    .addPlain(() -> status().reason().ordinal(), v -> view.reason = v)
                    .addPlain(() -> status().sharedDevice() ? 1 : 0, v -> view.shared = v != 0)
                    .addPlain(() -> producerView() ? 1 : 0, v -> view.producer = v != 0)
                    .addLong(() -> producerView() ? Math.round(utilisation() * output.getAsLong()) : granted(), v -> view.granted = v)
                    .addLong(() -> producerView() ? output.getAsLong() : demand.getAsLong(), v -> view.wanted = v)
                    .addPlain(() -> be instanceof NetMachine m ? m.netLoadStep() : -1, v -> view.step = v)
                    .addPlain(() -> be instanceof NetMachine m && m.netLoadStep() >= 0
                                    ? LoadSteps.count() : 0, v -> view.steps = v)
                    .build();
        }
        return sync;
    }

    // ---- reads ----

    /** What this device is granted; 0 when unregistered. */
    public long granted() {
        // Like the other reads below, this returns 0 or the not-connected state until onLoad has
        // registered a node.
        return node == null ? 0 : node.granted();
    }

    public double satisfaction() {
        return node == null ? 0 : node.satisfaction();
    }

    public double utilisation() {
        return node == null ? 0 : node.utilisation();
    }

    public boolean connected() {
        return node != null && node.net() != null;
    }

    // ---- accelerators ----

    public long acceleratorEligible() {
        return node == null ? 0 : node.acceleratorEligible();
    }

    /** Call when the accepted-host filter changes. */
    public void acceleratorFilterChanged() {
        if (node != null) node.acceleratorFilterChanged();
    }

    /** Per accelerator host, the supply this device's net offers its owner. */
    public Map<AcceleratorHost, Long> acceleratorHosts() {
        var net = node == null ? null : node.net();
        // Not connected gives a new, empty, mutable map.
        return net == null ? new HashMap<>()
                : net.acceleratorSupply(node.ownerKey());
    }

    /** The same supply, summed per accelerator card id. */
    public Map<ResourceLocation, Long> acceleratorSupply() {
        var out = new HashMap<ResourceLocation, Long>();
        for (var e : acceleratorHosts().entrySet())
            out.merge(e.getKey().card(), e.getValue(), Long::sum);
        return out;
    }

    /** The full verdict of this device's net. */
    public NetStatus status() {
        return node == null ? NetStatus.NOT_CONNECTED : node.status();
    }

    public NetReason reason() {
        return status().reason();
    }

    /** The block's diagnostics line for a screen. */
    public Component reasonText() {
        var st = status();
        // The translation key comes from the enum name in lower case, e.g. LINE_LIMITED gives
        // net.datacenter.reason.line_limited. Locale.ROOT keeps the key the same under every
        // default locale.
        var base = Component.translatable("net.datacenter.reason." + st.reason().name().toLowerCase(Locale.ROOT));
        // Sharing is appended as a note, not a reason of its own.
        return st.sharedDevice()
                ? Component.empty().append(base).append(" ").append(Component.translatable("net.datacenter.shared_device"))
                : base;
    }

    // ---- the adapters the grid sees ----

    private abstract class Part implements NetPart {
        @Override
        @Nullable
        public UUID netOwner() {
            // The cached key, not a live lookup. It can be up to 200 ticks old unless ownerChanged
            // ran.
            return ownerKey;
        }

        @Override
        @Nullable
        public UUID netOwnerPlayer() {
            // Null off the server.
            return be.getLevel() instanceof ServerLevel server ? owner.playerId(server) : null;
        }

        @Override
        public String netOwnerName() {
            return owner.ownerName();
        }

        @Override
        public void netAdopt(UUID player, String name) {
            // An existing owner is kept; only an ownerless device is adopted.
            if (owner.id() == null) {
                owner.set(player, name);
                be.setChanged();
                // Re-reads the owner key and refreshes the node at once.
                ownerChanged();
            }
        }
    }

    /**
     * Every path that builds a Consumer supplies a demand, so demand is non-null here.
     */
    private class Consumer extends Part implements ComputeConsumer {
        @Override public long netDemand() { return demand.getAsLong(); }
        @Override public boolean fixedDemand() { return fixedDemand; }
        @Override public int loadStep() { return step.getAsInt(); }
    }

    /**
     * Built only when a host filter was given, so accelerators is non-null here.
     */
    private final class AcceleratorOnly extends Consumer implements AcceleratorConsumer {
        @Override
        public boolean acceptsAccelerator(AcceleratorHost host) {
            return NetLink.this.accelerators.test(host);
        }
    }

    private final class Producer extends Part implements ComputeProducer {
        @Override public long netOutput() { return output.getAsLong(); }
        @Override public Map<AcceleratorHost, Long> netAcceleratorOutput() {
            return acceleratorOutput.get();
        }
        @Override public boolean netAcceleratorRack() { return acceleratorRack.getAsBoolean(); }
    }

    /**
     * Uses the step supplier, which is always () -> 0 for both().
     */
    private final class Both extends Part implements ComputeProducer, ComputeConsumer {
        @Override public long netOutput() { return output.getAsLong(); }
        @Override public long netDemand() { return demand.getAsLong(); }
        @Override public int loadStep() { return step.getAsInt(); }
    }
}
