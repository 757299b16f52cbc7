package com.example.datacenter.machine;

import com.example.datacenter.Config;
import com.example.datacenter.certification.AuditableMachine;
import com.example.datacenter.component.ComponentCondition;
import com.example.datacenter.component.Overclock;
import com.example.datacenter.component.Upkeep;
import com.example.datacenter.component.UpkeepMachine;
import com.example.datacenter.component.Warranty;
import com.example.datacenter.incident.Incidents;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.dashboard.MinerRegistry;
import com.example.datacenter.net.NetLink;
import com.example.datacenter.power.Busway;
import com.example.datacenter.power.BuswayMachine;
import com.example.datacenter.rack.BladeActivityTracker;
import com.example.datacenter.rack.BladeCabinet;
import com.example.datacenter.rack.DemoCabinet;
import com.example.datacenter.rack.PowerDemandSource;
import com.example.datacenter.rack.RackThermalSimulation;
import com.example.datacenter.registry.ModAdvancements;
import com.example.datacenter.server.ServerLayout;
import com.example.datacenter.software.MachineSoftware;
import com.example.datacenter.software.OperatingSystem;
import com.example.datacenter.staff.ServiceContract;
import com.example.datacenter.staff.ServiceContractMachine;
import com.example.datacenter.util.ChunkedContainerData;
import com.example.datacenter.wallet.MachineOwner;
import com.example.datacenter.wallet.OwnedMachine;
import com.example.datacenter.wallet.OwnerMessages;

import java.time.LocalDate;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Logica comune di tutte le macchine di calcolo; ogni architettura è una sottoclasse col suo
 * {@link #profile() profilo} e il suo {@link #runLoadout loop}.
 *
 * <p>I componenti stanno nei bay ({@link #getInventory()}, slot 0..{@link #bayLimit()}-1), le ventole in
 * {@link #fanInventory()}. Il {@link #serverTick} gestisce demo, software e cooldown termico, poi delega
 * a {@link #runLoadout}.</p>
 */
public abstract class MachineBlockEntity extends BlockEntity
        implements PowerDemandSource, BladeCabinet, AuditableMachine,
        DemoCabinet, OwnedMachine, BuswayMachine, UpkeepMachine, ServiceContractMachine {
    /**
     * Null di default: nessun collegamento di rete.
     */
    public @Nullable NetLink netLinkOrNull() {
        return null;
    }

    /**
     * Stato power sincronizzato al client tramite {@link #powerSyncData()}.
     */
    public static final class PowerView {
        /** Ordinale della ragione restituita da {@code Busway.reasonOf}. */
        public int reason;
        /** Percentuale batteria da {@code Busway.batteryPercent}; -1 di default. */
        public int ups = -1;
    }

    /**
     * Written only by the setters of powerSyncData(), so on the client it holds whatever the menu
     * last received.
     */
    private final PowerView powerView = new PowerView();
    /**
     * Game time dell'ultimo prelievo rimasto sotto la richiesta. Il default sta molto sotto
     * qualsiasi gameTime.
     */
    private long lastShortTick = -4611686018427387904L;
    /**
     * Registra un prelievo di energia: se ne è arrivata meno di quella richiesta, annota il tick.
     */
    protected final void noteDraw(int wanted, int got) {
        // Zero demand never counts as a shortfall, and without a level nothing is recorded.
        if (wanted > 0 && got < wanted && level != null) {
            lastShortTick = level.getGameTime();
        }
    }

    /** Tick dell'ultimo prelievo insufficiente. */
    @Override
    public long lastShortTick() {
        return lastShortTick;
    }

    public PowerView powerView() {
        return powerView;
    }

    private @Nullable ChunkedContainerData powerSync;
    protected final EnergyStorage energyStorage;

    /** ContainerData sincronizzato a chunk con la ragione power e la batteria UPS, creato alla
     *  prima richiesta. */
    public ChunkedContainerData powerSyncData() {
        // Built once and then reused, so every menu reads the same data. The order of addPlain
        // fixes the index of each value: reason is first and battery second.
        if (powerSync == null) {
            powerSync = ChunkedContainerData.builder()
                .addPlain(() -> Busway.reasonOf(this).ordinal(), v -> powerView.reason = v)
                .addPlain(() -> Busway.batteryPercent(this), v -> powerView.ups = v)
                .build();
        }
        return powerSync;
    }

    /**
     * Contesto del tick da passare al profilo.
     *
     * @param softwareOutput  moltiplicatore del software sull'output (0 con il sistema in crash).
     * @param softwarePower   moltiplicatore del software sul consumo.
     * @param softwareCrashed il sistema operativo della macchina è in crash (incidente).
     */
    public record TickContext(Direction facing, LocalDate date,
                              double softwareOutput, double softwarePower, boolean debug,
                              boolean softwareCrashed) {}

    /** Sotto-sistemi delegati della macchina. */
    protected final RackThermalSimulation thermal = new RackThermalSimulation();
    protected final Upkeep upkeep = new Upkeep();
    protected final ServiceContract serviceContract = new ServiceContract();
    protected final MachineSoftware software;
    protected final MachineOwner owner = new MachineOwner();
    protected final BladeActivityTracker activity = new BladeActivityTracker();
    protected final Random random = new Random();

    /**
     * Machines that name no platform run the SERVER operating system.
     */
    protected MachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, EnergyStorage energy) {
        this(type, pos, state, energy, OperatingSystem.Platform.SERVER);
    }

    protected MachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, EnergyStorage energy,
                                 OperatingSystem.Platform platform) {
        super(type, pos, state);
        energyStorage = energy;
        software = new MachineSoftware(platform);
    }

    public abstract MachineProfile profile();   // identità dichiarativa della macchina

    /** Le ventole montate all'esterno del case. */
    protected abstract ItemStackHandler fanInventory();

    /** Il registry dei sync-field della macchina: il ContainerData e l'elenco dei nomi nascono da qui. */
    protected abstract SyncFields sync();

    /** Salvataggio e caricamento del contenuto dei bay. */
    protected abstract void saveBays(CompoundTag tag, HolderLookup.Provider registries);
    protected abstract void loadBays(CompoundTag tag, HolderLookup.Provider registries);

    /** Il LOOP della macchina, eseguito ad ogni tick server con il contesto del tick. */
    protected abstract void runLoadout(TickContext ctx);

    // ===== Hook di varianza =====

    /**
     * Quanti vani esistono davvero in questa istanza. Default = la size dell'inventario.
     */
    protected int bayLimit() {
        // A subclass may return fewer than the inventory size. loadout() uses this as the
        // capacity, so bays past it are ignored.
        return getInventory().getSlots();
    }

    /** Il blocco salva anche l'ultimo compute-output (default: sì). */
    protected boolean savesLastOutput() {
        return true;
    }

    /**
     * Il tick server fa girare il software della macchina (default: sì).
     */
    protected boolean ticksSoftware() {
        return true;
    }

    /** La macchina ha un software: senza, niente save/load del software né moltiplicatori.
     *  Default true. */
    protected boolean hasSoftware() {
        return true;
    }

    /** Il salvataggio scrive l'overclock anche quando è a 0 (default: sì). */
    protected boolean savesIdleOverclock() {
        return true;
    }

    /** Heatsink = un bay occupato ciascuno; scala la simulazione termica. */
    protected int heatsinkCount() {
        // Counts set bits in the occupied mask. For example, mask 0b1011 gives 3. An empty machine
        // gives 0, and serverTick raises that to 1.
        return Integer.bitCount(loadout().occupiedMask());
    }

    /** Azzera l'output; {@code withThermal} indica che la macchina è in cooldown termico.
     *  Estendibile dalle sottoclassi. */
    protected void clearOutput(boolean withThermal) {
        lastOutput = 0;
    }

    /** Il componente nel ruolo dato, o vuoto se assente o difettoso. */
    protected static ItemStack component(ItemContainerContents items,
                                         int slot) {
        // A slot past the end of the contents gives EMPTY rather than an index error. A defective
        // part is treated the same as a missing one.
        ItemStack stack = slot < items.getSlots() ? items.getStackInSlot(slot) : ItemStack.EMPTY;
        return ComponentCondition.isDefective(stack) ? ItemStack.EMPTY : stack;
    }

    /**
     * Lettura senza side-effect del componente {@code slot} nel box del bay {@code bay}.
     * Vuota se il bay è vuoto o il ruolo è fuori range.
     */
    protected final ItemStack peekComponent(int bay, int slot) {
        // Unlike component(), this does not filter out defective parts.
        ItemStack box = getInventory().getStackInSlot(bay);
        if (box.isEmpty()) return ItemStack.EMPTY;
        ItemContainerContents items = box.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        return slot < items.getSlots() ? items.getStackInSlot(slot) : ItemStack.EMPTY;
    }

    /** Rompe il componente {@code slot} del box nel bay {@code bay}: se è in garanzia viene
     *  sostituito (RMA), altrimenti diventa difettoso. Avvisa il proprietario. Solo server. */
    protected final void failComponent(int bay, int slot) {
        // Only the server edits the box, so the client changes nothing.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        ItemStack box = getInventory().getStackInSlot(bay);
        if (box.isEmpty()) {
            return;
        }
        ItemContainerContents items = box.getOrDefault(DataComponents.CONTAINER,
                ItemContainerContents.EMPTY);
        // The copy has a fixed 71 entries, so slot must be below 71 or get() throws. The box
        // changes only when the rebuilt contents are set back on it.
        NonNullList<ItemStack> stacks = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        items.copyInto(stacks);
        ItemStack broken = stacks.get(slot);
        // An empty or already defective part is left alone, so it cannot fail twice or send a
        // second message.
        if (broken.isEmpty() || ComponentCondition.isDefective(broken)) {
            return;
        }
        // The name is read before the slot is replaced, so the message names the part as it was.
        Component partName = broken.getHoverName();
        // In garanzia alla data corrente: il pezzo viene rimpiazzato invece di restare difettoso.
        boolean rma = Warranty.covers(broken, MiningEra.currentDate(serverLevel));
        stacks.set(slot, rma
                ? Warranty.replacement(broken, serverLevel, worldPosition)
                : ComponentCondition.fail(broken, serverLevel, worldPosition));
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stacks));
        // The bay number is shown counting from 1, so bay 0 appears as 1.
        Component alert = Component.translatable(
                rma ? "reliability.rma" : "reliability.failed",
                        partName, getBlockState().getBlock().getName(),
                        bay + 1, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ())
                        .withStyle(rma ? ChatFormatting.YELLOW
                                : ChatFormatting.RED);
        OwnerMessages.aboutMachine(serverLevel, worldPosition, alert);
    }

    /** Come {@link #failComponent} ma senza garanzia: il componente è bruciato dall'overclock. */
    protected final void burnComponent(int bay, int slot) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Same steps as failComponent, without the warranty check, so the part always becomes
        // defective.
        ItemStack box = getInventory().getStackInSlot(bay);
        if (box.isEmpty()) {
            return;
        }
        ItemContainerContents items = box.getOrDefault(DataComponents.CONTAINER,
                ItemContainerContents.EMPTY);
        NonNullList<ItemStack> stacks = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        items.copyInto(stacks);
        ItemStack broken = stacks.get(slot);
        if (broken.isEmpty() || ComponentCondition.isDefective(broken)) {
            return;
        }
        Component partName = broken.getHoverName();
        stacks.set(slot, ComponentCondition.fail(broken, serverLevel, worldPosition));
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stacks));
        // The percentage is the rounded overclock fraction. For example, 0.25 becomes 25.
        OwnerMessages.aboutMachine(serverLevel, worldPosition,
                Component.translatable("overclock.burned",
                        partName, getBlockState().getBlock().getName(),
                        bay + 1, Math.round(Overclock.fraction(overclockStep) * 100.0F))
                        .withStyle(ChatFormatting.RED));
        // Granted on every burn, not only the first one.
        ModAdvancements.awardAt(serverLevel, worldPosition, "operations/overclock_burned");
    }

    /**
     * Applica usura {@code wear} al componente {@code slot} del box nel bay {@code bay}.
     * Solo server.
     */
    protected final void mutateComponent(int bay, int slot, int wear) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        ItemStack box = getInventory().getStackInSlot(bay);
        if (box.isEmpty()) {
            return;
        }
        ItemContainerContents items = box.getOrDefault(DataComponents.CONTAINER,
                ItemContainerContents.EMPTY);
        NonNullList<ItemStack> stacks = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        items.copyInto(stacks);
        ItemStack before = stacks.get(slot);
        // Defective parts are not skipped here, so they keep wearing.
        if (before.isEmpty()) {
            return;
        }
        ItemStack after = ComponentCondition.wear(before, wear, serverLevel, worldPosition);
        stacks.set(slot, after);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stacks));
    }

    // ===== stato runtime comune =====

    protected int overclockStep = 0;
    /**
     * Also saved, and it drives the Busway notice in setDemo.
     */
    protected boolean demo;              // marker DEMO: niente loop, niente consumi
    protected long lastOutput = 0;
    protected int lastPowerDemand = 0;
    /**
     * Cache del loadout, ricostruita quando bay o ventole cambiano.
     */
    private LoadoutSnapshot snapshot;

    private int debugTickCounter = 0;   // log di debug: ogni 20 tick

    /**
     * Istantanea dei componenti nei bay e delle ventole, ricostruita solo quando non combacia
     * più con gli inventari.
     */
    public final LoadoutSnapshot loadout() {
        // A local copy is taken, then rebuilt when there is no snapshot yet or it no longer
        // matches the bays, the fans or the current bayLimit().
        LoadoutSnapshot current = snapshot;
        int capacity = bayLimit();
        if (current == null || !current.matches(getInventory(), fanInventory(), capacity)) {
            current = LoadoutSnapshot.build(getInventory(), fanInventory(), capacity);
            snapshot = current;
        }
        return current;
    }

    /** Flusso totale delle ventole; zero con l'incidente di ventola bloccata. */
    public float totalFanCfm() {
        // The seized-fan incident is checked first, so the loadout is not read in that case.
        if (level != null && Incidents.fanSeized(level, worldPosition)) {
            return 0f;
        }
        return loadout().fanCfm();
    }

    @Override
    public RackThermalSimulation getThermal() {
        return thermal;
    }

    @Override
    public Upkeep getUpkeep() {
        return upkeep;
    }

    /** La fascia di upkeep impacchettata per il pannello; 0 senza level. */
    @Override
    public int upkeepPacked() {
        if (level == null) return 0;
        return upkeep.discount(level.getGameTime(),
                thermal.getTempC(), thermal.getLastMode() != RackThermalSimulation.MODE_HEAT_OFF).pack();
    }

    @Override
    public ServiceContract getServiceContract() {
        return serviceContract;
    }

    @Override
    public int serviceContractStatus() {
        // Server: stato calcolato; client: valore sincronizzato dal menu.
        return level != null && !level.isClientSide
                ? serviceContract.packStatus(this)
                : sync().intValue("contractStatus");
    }

    /**
     * The long fee is capped at Integer.MAX_VALUE before the cast, so a very large fee cannot wrap
     * to a negative int.
     */
    @Override
    public int serviceContractFee() {
        // Server: tariffa corrente; client: valore sincronizzato dal menu.
        return level != null && !level.isClientSide
                ? (int) Math.min(Integer.MAX_VALUE, ServiceContract.feePerServerCents())
                : sync().intValue("contractFee");
    }

    public MachineSoftware getSoftware() {
        return software;
    }

    @Override
    public MachineOwner getOwner() {
        return owner;
    }

    @Override
    public EnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public long getLastComputeOutput() {
        return lastOutput;
    }

    public void setLastOutput(long out) {
        lastOutput = out;
    }

    @Override
    public int getLastPowerDemand() {
        return lastPowerDemand;
    }

    /** Maschera dei bay attivi, delegata al tracker. */
    @Override
    public int getActiveBayMask() {
        return activity.mask();
    }

    @Override
    public int getBayCount() {
        return profile().bayCount();
    }

    @Override
    public boolean isFaulted() {
        return activity.faulted();
    }

    @Override
    public BuswayMachine.Family busFamily() {
        return profile().busFamily();
    }

    @Override
    public int getOverclockStep() {
        return overclockStep;
    }

    @Override
    public void setOverclockStep(int step) {
        // The step is clamped first. setChanged runs only on a real change, so clicks at a limit
        // do not mark the block dirty.
        int clamped = Overclock.clampStep(step);
        if (clamped != overclockStep) {
            overclockStep = clamped;
            setChanged();
        }
    }

    @Override
    public boolean isDemo() {
        return demo;
    }

    @Override
    public void setDemo(boolean value) {
        // The block is always marked dirty, but the busway is told only when the flag actually
        // flips.
        boolean changed = demo != value;
        demo = value;
        setChanged();
        if (changed) Busway.changed(level, worldPosition);   // la domanda di potenza appare/sparisce
    }

    /** Upkeep letto dal sync del menu. */
    public int getClientUpkeep() {
        return sync().intValue("upkeep");
    }

    /** Overclock letto dal sync del menu. */
    public int getClientOverclockStep() {
        return sync().intValue("overclock");
    }

    /** Il sistema operativo della macchina, letto dal sync del menu. */
    public OperatingSystem getClientOperatingSystem() {
        // One "software" field packs the operating system, the reinstall countdown and the choice
        // count. The three getters unpack the same int.
        return MachineSoftware.unpackOs(sync().intValue("software"));
    }

    /** Il countdown di reinstallazione, letto dal sync del menu. */
    public int getClientReinstallTicks() {
        return MachineSoftware.unpackReinstallTicks(sync().intValue("software"));
    }

    /** Il numero di scelte software, letto dal sync del menu. */
    public int getClientSoftwareChoices() {
        return MachineSoftware.unpackChoiceCount(sync().intValue("software"));
    }

    /** I nomi dei sync-field della macchina, dallo stesso registry di {@link SyncFields}. */
    public final List<String> syncFieldNames() {
        return sync().names();
    }

    // ContainerData dei sync-field per il menu.
    public ContainerData getDataAccess() {
        return sync().data();
    }

    // ===== ciclo di vita =====

    @Override
    public void onLoad() {
        // Registration here is undone in setRemoved. Both notify the busway, so power demand is
        // recalculated when the machine appears and when it disappears.
        super.onLoad();
        // Avvisa il busway e registra la macchina tra i miner.
        Busway.changed(level, worldPosition);
        MinerRegistry.add(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Avvisa il busway e toglie la macchina dal registro dei miner.
        Busway.changed(level, worldPosition);
        MinerRegistry.remove(this);
    }

    /**
     * Tick server: in demo pubblica solo i bay occupati; in cooldown termico fa girare solo il
     * raffreddamento; altrimenti calcola il contesto software e delega a {@link #runLoadout}.
     */
    protected final void serverTick() {
        // In demo no power is drawn and output is zero. The occupied bays are still published as
        // active, without a fault.
        if (demo) {
            clearOutput(false);
            lastPowerDemand = 0;
            activity.publish(this, DemoCabinet.occupiedMask(getInventory()), false);
            return;
        }
        // The counter advances only while the config flag is on. It gives one debug tick every 20
        // ticks, for example ticks 20, 40 and 60.
        boolean debug = Config.MACHINE_DEBUG_LOG.get() && ++debugTickCounter >= 20;
        if (debug) debugTickCounter = 0;

        Direction facing = getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        // Minimo 1 heatsink, impostato prima del tick di cooldown.
        thermal.setHeatsinkScale(Math.max(1, heatsinkCount()));
        LocalDate date = MiningEra.currentDate(level);
        double softwareOutput = 1.0;
        double softwarePower = 1.0;
        boolean softwareCrashed = false;
        if (hasSoftware()) {
            // The software advances only on the server when ticksSoftware() allows it. Its
            // multipliers are still read either way.
            if (ticksSoftware() && level instanceof ServerLevel serverLevel) {
                software.tick(serverLevel, owner, worldPosition);
            }
            softwareOutput = software.outputMultiplier(date);
            softwarePower = software.powerMultiplier();
            // Il crash del sistema (incidente) azzera l'output.
            softwareCrashed = Incidents
                    .softwareCrashed(level, worldPosition);
            if (softwareCrashed) softwareOutput = 0;
        }

        // Cooldown zeroes output and demand and publishes no active bays with the fault flag set.
        // The fans still drive the cooldown.
        if (thermal.isCoolingDown()) {   // in cooldown il loop non gira
            float fanCfm = totalFanCfm();
            thermal.tickCooldown(level, worldPosition, facing, fanCfm);
            clearOutput(true);
            lastPowerDemand = 0;
            activity.publish(this, 0, true);
            return;
        }

        runLoadout(new TickContext(facing, date, softwareOutput, softwarePower, debug,
                softwareCrashed));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (hasSoftware()) software.save(tag);
        owner.save(tag);
        serviceContract.save(tag);

        saveBays(tag, registries);

        tag.put("energy", energyStorage.serializeNBT(registries));
        // When the step is 0 and savesIdleOverclock() is false the key is left out. Loading reads
        // a missing key as 0, so the value survives the round trip.
        if (overclockStep != 0 || savesIdleOverclock()) tag.putInt("overclock", overclockStep);
        activity.save(tag);
        thermal.save(tag);
        if (savesLastOutput()) tag.putLong("lastComputeOutput", lastOutput);
        // Only true is written; a missing key loads as false.
        if (demo) tag.putBoolean("demo", true);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (hasSoftware()) software.load(tag);
        owner.load(tag);
        serviceContract.load(tag);

        loadBays(tag, registries);
        // Clampato: il valore salvato può essere fuori range.
        overclockStep = Overclock.clampStep(tag.getInt("overclock"));
        // Without an "energy" key, the storage given to the constructor keeps its current
        // contents.
        if (tag.contains("energy")) energyStorage.deserializeNBT(registries, tag.get("energy"));
        activity.load(tag);
        thermal.load(tag);
        // When savesLastOutput() is false, lastOutput keeps its in-memory value instead of being
        // reset.
        if (savesLastOutput()) lastOutput = tag.getLong("lastComputeOutput");
        demo = tag.getBoolean("demo");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is a full save, so the client receives owner, software, bays, energy and
        // thermal state.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create() builds the packet from getUpdateTag, so the client gets the same full tag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
