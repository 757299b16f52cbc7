/*
 * Simulates a five-bay server rack. On the server each tick, tick pulls busway power into the
 * energy buffer, refreshes the network link and runs the machine's server tick. runLoadout then
 * powers each bay from its online supplies, sums compute and per-host accelerator output, and
 * feeds the drawn watts to the thermal model. It then rolls overclock burns, reliability, wear and
 * crash damage on the components that ran. Sync fields carry energy, compute, thermal, overclock
 * and contract values to the client, where the getters feed the screen and machine sounds. Server
 * bays and fan modules live in two handlers that are saved under separate tags.
 */
package com.example.datacenter.rack;

import com.example.datacenter.DataCenterMod;
import com.example.datacenter.api.AcceleratorHost;
import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.client.sound.MachineSounds;
import com.example.datacenter.component.Overclock;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.component.Reliability;
import com.example.datacenter.incident.Incidents;
import com.example.datacenter.machine.LoadoutSnapshot;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.machine.MachineProfile;
import com.example.datacenter.machine.MachineYield;
import com.example.datacenter.machine.RackProfile;
import com.example.datacenter.machine.SyncFields;
import com.example.datacenter.net.NetLink;
import com.example.datacenter.power.Busway;
import com.example.datacenter.power.MachineEnergy;
import com.example.datacenter.power.SitePower;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.server.ServerItem;
import com.example.datacenter.software.SoftwareSwitch;
import com.example.datacenter.staff.ServiceContract;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

public class RackBlockEntity extends MachineBlockEntity implements MenuProvider, MachineSoundSource {

    public static final int BAY_COUNT = 5;

    // This rack's endpoint on the site network: it publishes the rack's compute
    // output and, for AI racks, its accelerator output per host.
    private final NetLink link = NetLink.producer(this, getOwner(), this::getLastComputeOutput)
            .withAcceleratorOutput(this::acceleratorOutput).withAcceleratorRack(this::isAiRack);

    // Accelerator output of the last tick, split per destination host (card
    // model plus the RAM/storage of the server it runs in). Rebuilt every tick
    // by runLoadout.
    private Map<AcceleratorHost, Long> acceleratorOutput = Map.of();

    // Scratch accumulator for the tick currently running in runLoadout.
    private final HashMap<AcceleratorHost, Long> acceleratorThisTick = new HashMap<>();

    /**
     * An idle rack (last output zero or below) publishes no accelerator output, even if the stored
     * map still holds the previous tick's split.
     */
    private Map<AcceleratorHost, Long> acceleratorOutput() {
        return lastOutput <= 0 ? Map.of() : acceleratorOutput;
    }

    // PSU efficiency loss as a bay's load moves away from half of its PSU
    // capacity; at 0% or 100% load the efficiency drops by this fraction.
    private static final float PSU_LOAD_PENALTY_STRENGTH = 0.06f;

    /**
     * Five single-item server bays. Content changes notify incidents and resync bay activity.
     */
    private final RackInventory inventory = new RackInventory();

    // Fan modules, held in a separate handler from the server bays.
    private final FanBayInventory fanBay = new FanBayInventory(this::onFanBayChanged);

    /**
     * Static because the buffer is built inside the super(...) call, before any instance field or
     * method is usable.
     */
    private static EnergyStorage newBuffer() {
        return MachineEnergy.forRack();
    }

    /**
     * Each entry reads its value through a supplier on the server side. The software entry falls
     * back to one choice while level is null. The contract fee is a long in cents, so it is
     * clamped to Integer.MAX_VALUE before it goes into an integer field.
     */
    private final SyncFields sync = SyncFields.builder()
            .integer("energy", () -> energyStorage.getEnergyStored())
            .integer("energyMax", () -> energyStorage.getMaxEnergyStored())
            .longValue("compute", () -> lastOutput)
            .integer("software", () -> software.packForSync(
                    level == null ? 1 : SoftwareSwitch.choices(level, worldPosition, software).size()))
            .scaled("rackTemp", 100.0, () -> thermal.getTempC())
            .plain("capacityWatts", () -> Math.round(thermal.getLastCapacityWatts()))
            .scaled("roomTemp", 100.0, () -> thermal.getLastRoomTempC())
            .plain("mode", () -> thermal.getLastMode())
            .scaledPlain("dust", 100.0, () -> thermal.getDustPercent())
            .scaledPlain("filter", 100.0, () -> thermal.getFilterPercent())
            .scaled("intakeTemp", 100.0, () -> thermal.getLastIntakeTempC())
            .scaled("exhaustTemp", 100.0, () -> thermal.getLastExhaustTempC())
            .integer("powerDemand", () -> lastPowerDemand)
            .plain("overclock", () -> overclockStep)
            .integer("upkeep", this::upkeepPacked)
            .integer("contractStatus", () -> serviceContract.packStatus(this))
            .integer("contractFee", () -> (int) Math.min(Integer.MAX_VALUE, ServiceContract.feePerServerCents()))
            .build();

    public RackBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RACK.get(), pos, state, newBuffer());
    }

    // ---- NetLink ------------------------------------------------------------

    public NetLink netLink() { return link; }
    /**
     * Always returns the rack's link, never null.
     */
    @Override public NetLink netLinkOrNull() { return link; }
    public double netUtilisation() { return link.utilisation(); }

    /**
     * The link starts after the base load and is torn down in setRemoved before the base removal.
     */
    @Override
    public void onLoad() { super.onLoad(); link.onLoad(); }

    @Override
    public void setRemoved() { link.onRemoved(); super.setRemoved(); }

    /**
     * Decided by the block rather than by stored state: true only when the block is a RackBlock
     * whose isAiRack says so.
     */
    public boolean isAiRack() {
        return getBlockState().getBlock() instanceof RackBlock r && r.isAiRack();
    }

    @Override public MachineProfile profile() { return RackProfile.INSTANCE; }

    @Override protected SyncFields sync() { return sync; }

    @Override protected ItemStackHandler fanInventory() { return fanBay; }

    // The server bays.
    @Override public ItemStackHandler getInventory() { return inventory; }

    // A fan module change marks the rack dirty and lets incidents react.
    private void onFanBayChanged() {
        setChanged();
        if (level != null) Incidents.onFanBayChanged(level, worldPosition);
    }

    public ItemStackHandler getFanBay() { return fanBay; }

    public int getClientEnergyStored() { return sync.intValue("energy"); }
    public int getClientEnergyMax() { return sync.intValue("energyMax"); }
    public long getClientComputeOutput() { return sync.longValue("compute"); }
    public int getClientPowerDemand() { return sync.intValue("powerDemand"); }

    // Client-side thermal read-outs, synced from the server; display only.
    public float getClientRackTempC() { return sync.floatValue("rackTemp"); }
    public int getClientCapacityWatts() { return sync.intValue("capacityWatts"); }
    public float getClientRoomTempC() { return sync.floatValue("roomTemp"); }
    public int getClientMode() { return sync.intValue("mode"); }
    public float getClientDustPercent() { return sync.floatValue("dust"); }
    public float getClientIntakeTempC() { return sync.floatValue("intakeTemp"); }
    public float getClientExhaustTempC() { return sync.floatValue("exhaustTemp"); }
    public float getClientFilterPercent() { return sync.floatValue("filter"); }

    /**
     * The client only drives sounds. On the server the order is busway draw, link refresh, machine
     * tick, then contract upkeep, so the loadout sees this tick's power.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, RackBlockEntity be) {
        if (level.isClientSide) { MachineSounds.tick(be); return; }
        // Pull power from the site busway into the buffer before the loadout runs.
        Busway.draw(be);
        be.link.refresh();
        be.serverTick();
        // Demo racks have no service contract.
        if (!be.demo && level instanceof ServerLevel sl) be.serviceContract.tick(sl, be);
    }

    @Override public boolean soundRunning() { return !demo && getActiveBayMask() != 0; }
    @Override public boolean soundFaulted() { return isFaulted(); }
    @Override public float soundAirflowCfm() { return totalFanCfm(); }
    /**
     * Fraction of bays active, for example mask 0b01011 gives 3 / 5 = 0.6.
     */
    @Override public float soundLoad() { return Integer.bitCount(getActiveBayMask()) / (float) BAY_COUNT; }
    @Override public MachineSoundSource.Kind soundKind() { return MachineSoundSource.Kind.RACK; }

    /**
     * True if at least one of the given supplies is not 12V-only, i.e. can
     * power the board itself.
     */
    private static boolean hasBoardSupply(List<LoadoutSnapshot.Supply> psus) {
        // An empty list returns false, so a bay with no online supply cannot run its board.
        for (LoadoutSnapshot.Supply p : psus) {
            if (!p.twelveVoltOnly()) return true;
        }
        return false;
    }

    @Override
    protected void runLoadout(TickContext t) {
        long total = 0;
        long datacenterTotal = 0;
        boolean dirty = false;
        boolean shouldDebug = t.debug();
        Direction selfFacing = t.facing();
        LocalDate gameDate = t.date();
        double softOutput = t.softwareOutput();
        double softPower = t.softwarePower();
        float throttle = thermal.getPerformanceThrottle();
        float demandThrottle = RackProfile.INSTANCE.demandThrottle(this);
        float bestRamReduction = 0f;
        float bestStabilityBonus = 0f;
        float effectiveCfm = totalFanCfm();
        int trippedBay = Incidents.trippedBay(level, worldPosition);
        float ocFraction = Overclock.fraction(overclockStep);
        // Components that ran this tick, as {bay, slot}; they get the wear,
        // failure and burn rolls after the loop.
        List<int[]> ranThisTick = new ArrayList<>();

        float generatedWatts = 0f;
        int powerDemand = 0;
        int poweredBayMask = 0;
        LoadoutSnapshot ls = loadout();
        boolean isAiRack = isAiRack();
        for (int bayIdx = 0; bayIdx < BAY_COUNT; bayIdx++) {
            LoadoutSnapshot.Bay b = ls.bay(bayIdx);
            // A bay without a board adds nothing, not even power demand.
            if (!b.board) continue;
            // A tripped bay loses its first PSU.
            boolean skipOne = bayIdx == trippedBay;
            List<LoadoutSnapshot.Supply> online = new ArrayList<>(b.supplies.size());
            int supplyCap = 0;
            for (LoadoutSnapshot.Supply p : b.supplies) {
                // Only the first supply in list order is dropped. A tripped bay with a single
                // supply is left with no online supply and will not run.
                if (skipOne) { skipOne = false; continue; }
                online.add(p);
                supplyCap += p.capacity();
            }
            // Taken before the CPU and supply check below, so bays that end up unpowered still
            // count toward the best values.
            bestRamReduction = Math.max(bestRamReduction, b.ramReduction);
            bestStabilityBonus = Math.max(bestStabilityBonus, b.stabilityBonus);
            float overclockPower = Overclock.powerMultiplier(ocFraction);
            int bayDemand = 0;
            for (LoadoutSnapshot.Processor cpu : b.cpus) {
                // Demand per processor, for example 100 W rated × 1.2 overclock × 1.0 throttle ×
                // 1.0 software = 120 W.
                bayDemand += Math.round(cpu.ratedDraw() * overclockPower * demandThrottle * softPower);
            }
            for (LoadoutSnapshot.Processor gpu : b.gpus) {
                bayDemand += Math.round(gpu.ratedDraw() * overclockPower * demandThrottle * softPower);
            }
            // Demand is reported even for bays that are skipped on the next line.
            powerDemand += bayDemand;
            if (!b.hasCpu || !hasBoardSupply(online)) continue;

            // Delivery is capped by online PSU capacity: 800 W of supplies against a 1000 W demand
            // delivers 800 W.
            int deliveredWatts = Math.min(supplyCap, bayDemand);

            // Capacity-weighted PSU efficiency, reduced as the load moves away
            // from half of the online capacity.
            float effEff = 0f;
            for (LoadoutSnapshot.Supply p : online) effEff += p.efficiency() * p.capacity();
            // Weighted mean, for example 500 W at 0.9 and 300 W at 0.8 gives (450 + 240) / 800 =
            // 0.8625. With zero capacity the efficiency is taken as 1.
            effEff = supplyCap > 0 ? effEff / supplyCap : 1f;
            float loadFrac = supplyCap > 0 ? (float) deliveredWatts / supplyCap : 0f;
            float off = loadFrac - 0.5f;
            // Quadratic penalty with no loss at half load. At full load off = 0.5, so the
            // multiplier is 1 − 4 × 0.06 × 0.25 = 0.94, and a 0.9 supply drops to 0.846.
            float effectiveEff = effEff * (1f - 4f * PSU_LOAD_PENALTY_STRENGTH * off * off);

            // The buffer is drained by the gross draw; the bay receives what is
            // left after conversion losses.
            int needW = effectiveEff > 0f ? Math.round(deliveredWatts / effectiveEff) : deliveredWatts;
            // The buffer may hold less than needW. noteDraw records the asked and the obtained
            // amounts, and the site is told only what was actually drawn.
            int drew = energyStorage.extractEnergy(needW, false);
            noteDraw(needW, drew);
            SitePower.reportDrawn(level, drew);

            int deliverW = Math.round(drew * effectiveEff);
            // Scales compute against full demand, not against delivery. If the buffer gave only
            // 250 of 500 at 0.8, then 200 W reach a 400 W demand and processors run at 0.5. Capped
            // PSU capacity scales output down in the same way.
            float powerScale = bayDemand <= 0 ? 0f : (float) deliverW / bayDemand;

            // Only bays that received power set their mask bit and enter ranThisTick, which gates
            // every later roll.
            if (deliverW > 0) {
                poweredBayMask |= 1 << bayIdx;
                // Every supply slot listed for the bay is recorded, so supplies also get the
                // reliability and wear rolls.
                for (LoadoutSnapshot.Supply p : b.supplies) {
                    ranThisTick.add(new int[]{bayIdx, p.slot()});
                }
                // Gross draw, losses included, is what the thermal model receives as heat.
                generatedWatts += drew;
                float boost = Overclock.outputMultiplier(ocFraction);
                for (LoadoutSnapshot.Processor cpu : b.cpus) {
                    // The product is truncated to long, so a fraction of a unit is lost per
                    // processor.
                    long toAdd = (long) (cpu.compute() * boost * powerScale * throttle * b.ramComputeMultiplier * cpu.bandwidth() * softOutput);
                    total += toAdd;
                    if (cpu.datacenterGrade()) datacenterTotal += toAdd;
                    ranThisTick.add(new int[]{bayIdx, cpu.slot()});
                }
                // Accelerator cards per model in this bay: {count, compute}.
                Map<ResourceLocation, long[]> bayAccel = null;
                for (LoadoutSnapshot.Processor gpu : b.gpus) {
                    // Cards that are not general purpose add zero compute but still count as
                    // having run.
                    long gpuCompute = gpu.generalPurpose()
                            ? (long) (gpu.compute() * boost * powerScale * throttle * b.ramComputeMultiplier * gpu.bandwidth() * softOutput)
                            : 0L;
                    total += gpuCompute;
                    if (gpu.datacenterGrade()) datacenterTotal += gpuCompute;
                    // Only AI racks split output per host, and only for cards that produced
                    // compute.
                    if (isAiRack && gpuCompute > 0) {
                        if (bayAccel == null) bayAccel = new HashMap<>();
                        long[] hit = bayAccel.computeIfAbsent(gpu.model(), k -> new long[2]);
                        // Index 0 counts the cards of this model in the bay, and index 1 sums
                        // their compute.
                        hit[0] += 1;
                        hit[1] += gpuCompute;
                    }
                    ranThisTick.add(new int[]{bayIdx, gpu.slot()});
                }
                if (bayAccel != null) {
                    for (var e : bayAccel.entrySet()) {
                        // The key combines model, card count and this bay's RAM and storage. Bays
                        // with an identical key merge into one summed entry.
                        AcceleratorHost host = new AcceleratorHost(e.getKey(), (int) e.getValue()[0],
                                b.ramMb, b.storageGb);
                        acceleratorThisTick.merge(host, e.getValue()[1], Long::sum);
                    }
                }
            }
        }
        lastPowerDemand = powerDemand;
        // Published after the loop so the mask covers every bay, while the thermal update receives
        // the whole tick's heat at once.
        activity.publish(this, poweredBayMask, Incidents.anyFault(level, worldPosition));
        thermal.update(level, worldPosition, selfFacing, generatedWatts, effectiveCfm);

        // Incident rolls for the bays that ran this tick.
        if (poweredBayMask != 0 && level instanceof ServerLevel sl) {
            List<Integer> runningBays = new ArrayList<>();
            // Mask to bay list, for example 0b10010 gives [1, 4].
            for (int i = 0; i < BAY_COUNT; i++) if ((poweredBayMask & (1 << i)) != 0) runningBays.add(i);
            Incidents.rollMachine(sl, worldPosition, thermal.getTempC(), true,
                    thermal.hasLiquidCooling(), runningBays,
                    sl.getRandom(), software.crashRate(gameDate));
        }

        // Overclock burn trials for the processors that ran this tick.
        if (ocFraction > 0f) {
            for (int[] ref : ranThisTick) {
                ItemStack part = peekComponent(ref[0], ref[1]);
                // Only processors can burn; supplies recorded in ranThisTick are skipped here.
                if (!(PartPacks.spec(part) instanceof ProcessorSpec)) continue;
                if (random.nextDouble() < Overclock.burnChancePerTick(ocFraction,
                        Overclock.level(level, part), thermal.getTempC())) {
                    burnComponent(ref[0], ref[1]);
                    dirty = true;
                }
            }
        }

        // One reliability roll per component that ran this tick.
        double mutationMult = upkeep.factor(level.getGameTime(), thermal.getTempC(),
                thermal.getLastMode() != RackThermalSimulation.MODE_HEAT_OFF);
        for (int[] ref : ranThisTick) {
            ItemStack part = peekComponent(ref[0], ref[1]);
            // WEAR adds one wear and FAIL fails the part. Any other result leaves the part
            // untouched.
            switch (Reliability.roll(part, thermal.getTempC(), random, mutationMult)) {
                case WEAR -> { mutateComponent(ref[0], ref[1], 1); dirty = true; }
                case FAIL -> { failComponent(ref[0], ref[1]); dirty = true; }
                default -> {}
            }
        }

        // Wear zone: one wear chance per running component.
        if (thermal.isWearZone() && !ranThisTick.isEmpty()) {
            float chance = thermal.wearChance();
            for (int[] ref : ranThisTick) {
                if (random.nextFloat() < chance) { mutateComponent(ref[0], ref[1], 1); dirty = true; }
            }
        }

        // Crash zone: one random running component takes 40 wear at once.
        if (thermal.isCrashZone() && !ranThisTick.isEmpty()) {
            // The crash chance depends on the best RAM reduction and stability bonus gathered over
            // all boarded bays.
            float crashChance = thermal.crashChance(bestRamReduction, bestStabilityBonus);
            if (random.nextFloat() < crashChance) {
                // One entry is picked uniformly from everything that ran, supplies included, and
                // the crash cooldown starts.
                int[] ref = ranThisTick.get(random.nextInt(ranThisTick.size()));
                mutateComponent(ref[0], ref[1], 40);
                thermal.startCrashCooldown();
                dirty = true;
            }
        }

        // Adopt this tick's accelerator output, copying only when it changed.
        if (!acceleratorThisTick.equals(acceleratorOutput)) {
            acceleratorOutput = Map.copyOf(acceleratorThisTick);
        }
        acceleratorThisTick.clear();

        // Total output plus the datacenter-grade subtotal, which comes only from processors
        // flagged as datacenter grade.
        RackProfile.INSTANCE.deliver(this,
                new MachineYield(total, datacenterTotal));

        if (shouldDebug) {
            DataCenterMod.LOGGER.info("[Rack {}] mode={} rackTempC={} capacityW={} roomTempC={} generatedW={} computeThisTick={} energyStored={}",
                    getBlockPos(),
                    thermal.getLastMode(),
                    thermal.getTempC(),
                    thermal.getLastCapacityWatts(),
                    thermal.getLastRoomTempC(),
                    generatedWatts,
                    total,
                    energyStorage.getEnergyStored());
        }

        // Dirty is set only by component changes made in this method.
        if (dirty) setChanged();
    }

    /**
     * Clears this rack's dust.
     *
     * @return true if the thermal state reported a change.
     */
    public boolean blowDust() {
        // A no-op clean leaves the rack unmarked, so nothing is saved for it.
        if (!thermal.blowDust()) return false;
        setChanged();
        return true;
    }

    /**
     * Installs an air filter in this rack.
     *
     * @return true if the filter was installed.
     */
    public boolean installFilter() {
        if (!thermal.installFilter()) return false;
        setChanged();
        return true;
    }

    @Override
    protected void saveBays(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("inventory", inventory.serializeNBT(registries));
        tag.put("fanBay", fanBay.serializeNBT(registries));
    }

    @Override
    protected void loadBays(CompoundTag tag, HolderLookup.Provider registries) {
        inventory.deserializeNBT(registries, tag.getCompound("inventory"));
        // Saved data without a fanBay tag leaves the fan handler's current contents in place.
        if (tag.contains("fanBay")) {
            fanBay.deserializeNBT(registries, tag.getCompound("fanBay"));
        }
    }

    // ---- Inventory handler --------------------------------------------------

    private class RackInventory extends ItemStackHandler {
        /**
         * One handler slot per bay.
         */
        RackInventory() { super(BAY_COUNT); }

        @Override public int getSlotLimit(int slot) { return 1; }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Bays accept only server items, and the slot limit holds each bay to one.
            return stack.getItem() instanceof ServerItem;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Incident handling needs a level, which can still be null, but the activity resync
            // always runs.
            if (level != null) {
                Incidents.onBayChanged(level, worldPosition, slot);
            }
            BladeActivityTracker.sync(RackBlockEntity.this);
        }
    }

    // ---- MenuProvider --------------------------------------------------------

    @Override
    public Component getDisplayName() {
        // Uses the block's own name, so rack variants show their own title.
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new RackMenu(containerId, playerInventory, this);
    }
}
