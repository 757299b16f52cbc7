package com.example.datacenter.staff;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.certification.ThermalMachine;
import com.example.datacenter.component.ComponentCondition;
import com.example.datacenter.component.Overclock;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.incident.IncidentManager;
import com.example.datacenter.incident.IncidentType;
import com.example.datacenter.machine.PrebuiltMachine;
import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.MiningRigBlockEntity;
import com.example.datacenter.rack.BladeCabinet;
import com.example.datacenter.rack.RoomFanBlockEntity;
import com.example.datacenter.server.ServerItem;
import com.example.datacenter.wallet.OwnedMachine;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * The jobs a technician <em>does</em> at a machine: clearing incidents, exchanging devices, fitting
 * parts and the smaller maintenance steps.
 *
 * <p>Whatever the technician can repair, clean, upgrade or overclock is listed in {@link #hasWork};
 * {@link #perform} carries the same chain, and both switch on the technician's rolled skills.</p>
 */
public final class TechnicianJobs {

    /** Dust percentage at or above which a technician cleans a machine. */
    private static final float DUST_THRESHOLD = 25.0f;

    private TechnicianJobs() {
    }

    /**
     * Whether {@code machine} belongs to an owner other than the one of this technician's workstation.
     * A machine or workstation without an owner is never foreign.
     */
    public static boolean foreign(ServerLevel level, TechnicianEntity tech, BlockEntity machine) {
        // The negated match returns early unless every part matched, so {@code owned} and {@code
        // workstation} stay bound for the comparison below.
        if (!(machine instanceof OwnedMachine owned)
                || !(owned.getOwner().id() != null
                        && tech.getWorkstation() != null
                        && level.getBlockEntity(tech.getWorkstation()) instanceof WorkstationBlockEntity workstation
                        && workstation.getOwner().id() != null)) return false;
        // Owners are compared by their key in this level, not by id; two null keys count as the
        // same owner.
        return !Objects.equals(owned.getOwner().key(level), workstation.getOwner().key(level));
    }

    /**
     * Whether anything on {@code pos} warrants a trip.
     *
     * <p>An open {@link IncidentType#FAN_SEIZURE} or a tripped bay always does; both are cleared on
     * arrival by {@link #perform}.</p>
     */
    public static boolean hasWork(ServerLevel level, TechnicianEntity tech, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        // Someone else's machine is off limits no matter how wrong it looks.
        if (be == null || foreign(level, tech, be)) return false;
        IncidentManager incidents = IncidentManager.get(level);
        // These two need no skill, and perform clears them before anything else, so the checks
        // here follow the same order.
        if (incidents.isOpen(level, pos, IncidentType.FAN_SEIZURE) || incidents.trippedBay(level, pos) >= 0) return true;
        if (tech.has(TechnicianSkill.COOLANT) && incidents.isOpen(level, pos, IncidentType.COOLANT_LEAK)) return true;
        // A prebuilt machine only ever needs exchanging.
        if (be instanceof PrebuiltMachine device) return canExchangeDevice(level, tech, device, be);
        if (be instanceof BladeCabinet cabinet && canReplaceSomething(level, tech, cabinet)) return true;
        if (be instanceof BladeCabinet cabinet && BoardSwap.canSwap(level, tech, cabinet)) return true;
        // An empty bay and a server in the technician's stores.
        if (tech.has(TechnicianSkill.RACKING) && be instanceof BladeCabinet cabinet && emptyBay(cabinet) >= 0
                && findServer(tech) >= 0) return true;
        // There is work whenever the safe step differs in either direction, so a cabinet above its
        // safe step also counts.
        if (tech.has(TechnicianSkill.OVERCLOCKING) && be instanceof BladeCabinet cabinet && !(be instanceof PrebuiltMachine)
                && safeStep(level, cabinet) != cabinet.getOverclockStep()) return true;
        // A rig on a clearly less profitable algorithm than the best one.
        if (tech.has(TechnicianSkill.RETASKING) && be instanceof MiningRigBlockEntity rig
                && bestAlgorithm(level, rig) != null) return true;
        // A fan whose level no longer matches its intake temperature.
        if (tech.has(TechnicianSkill.COOLING) && be instanceof RoomFanBlockEntity fan
                && wantedFanLevel(fan) != fan.getOverclockLevel()) return true;
        if (tech.has(TechnicianSkill.CLEANING) && be instanceof ThermalMachine machine
                && machine.getThermal().getDustPercent() >= DUST_THRESHOLD) return true;
        return false;
    }

    // ---- Purchasing and upgrading their own hardware ----------------------------------------------

    /**
     * Whether anything here would be worth a part — either something has failed or is failing, or
     * something in the bench would be an upgrade.
     */
    private static boolean canReplaceSomething(ServerLevel level, TechnicianEntity tech, BladeCabinet cabinet) {
        PartReplacement.Target target = pickTarget(tech, cabinet);
        if (target == null) return false;
        // Buying is allowed for a defective part, or for any part with the stocktaking skill.
        boolean fails = ComponentCondition.isDefective(target.dead());
        // Buying needs PURCHASING plus either a defective part or STOCKTAKING; otherwise the part
        // has to come from a swap order or a shelf.
        if ((fails || tech.has(TechnicianSkill.STOCKTAKING)) && tech.has(TechnicianSkill.PURCHASING)) return true;
        // The remaining sources both go through the workstation.
        if (tech.workstationEntity() == null) return false;
        if (!SwapOrder.newPartFor(tech, target, true).isEmpty()) return true;
        // findOnShelf gives a slot index, or -1 when nothing fits.
        return PartSourcing.findOnShelf(TechnicianStores.forPart(tech, target.dead()), target.board(),
                target.role(), target.dead()) >= 0;
    }

    /**
     * Replace the part {@link #pickTarget} chooses and announce the outcome to nearby players.
     */
    private static PartReplacement.Outcome replacePart(ServerLevel level, TechnicianEntity tech, BlockPos pos, BladeCabinet cabinet) {
        WorkstationBlockEntity ws = tech.workstationEntity();
        if (ws == null) return PartReplacement.Outcome.NONE;
        PartReplacement.Target target = pickTarget(tech, cabinet);
        if (target == null) return PartReplacement.Outcome.NONE;
        // Stays empty when the bay is empty or the role lies past the server's slots, and is then
        // passed to the message as empty.
        ItemStack fitted = ItemStack.EMPTY;
        boolean fails = ComponentCondition.isDefective(target.dead());
        boolean mayBuy = fails || tech.has(TechnicianSkill.STOCKTAKING);
        PartReplacement.Outcome outcome = PartReplacement.repair(
                level, tech, pos, cabinet, ws, target, mayBuy);
        // NONE means nothing was attempted: no message and no give-up.
        if (outcome == PartReplacement.Outcome.NONE) return outcome;
        ItemStack bay = cabinet.getInventory().getStackInSlot(target.bay());
        if (!bay.isEmpty()) {
            // The part now in the server at the target role, so the message can name it.
            ItemContainerContents c = bay.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
            // Guards against a role index past the server's container size.
            if (target.role() < c.getSlots()) fitted = c.getStackInSlot(target.role());
        }
        Component said = PartReplacement.message(outcome, tech,
                level.getBlockState(pos).getBlock().getName(), fitted);
        if (said != null) tell(level, pos, said.copy().withStyle(ChatFormatting.GRAY));
        // No part to be had: leave this machine alone for a while.
        if (outcome == PartReplacement.Outcome.NO_PART) tech.giveUp(pos, false, 24000L);
        return outcome;
    }

    /**
     * Whether {@code device} needs exchanging, is not covered by a service contract, and a
     * replacement can be supplied.
     */
    private static boolean canExchangeDevice(ServerLevel level, TechnicianEntity tech, PrebuiltMachine device, BlockEntity be) {
        // A device under a service contract is never exchanged by a technician.
        if (!device.needsExchange() || ServiceContract.covers(be)) return false;
        WorkstationBlockEntity ws = tech.workstationEntity();
        if (ws == null) return false;
        // Buying a replacement is allowed only with PURCHASING.
        return Repair.canSwapDevice(level, device, deviceSupply(level, tech, ws), tech.has(TechnicianSkill.PURCHASING));
    }

    /** The supply a technician's device exchange draws from. */
    private static Repair.Supply deviceSupply(ServerLevel level, TechnicianEntity tech, WorkstationBlockEntity ws) {
        return Repair.technicianSupply(level, tech, tech.getWorkstation(), ws, TechnicianStores.of(tech));
    }

    /**
     * Exchange {@code device}; true if the exchange repaired it.
     */
    private static boolean exchangeDevice(ServerLevel level, TechnicianEntity tech, PrebuiltMachine device, BlockEntity be) {
        // This check also guarantees a workstation, which deviceSupply below needs.
        if (!canExchangeDevice(level, tech, device, be)) return false;
        Repair.Result result = Repair.device(level, device, be,
                deviceSupply(level, tech, tech.workstationEntity()), tech.has(TechnicianSkill.PURCHASING));
        // False when the exchange ran but did not repair the device.
        return result.outcome().repaired();
    }

    /**
     * Swap a board in this cabinet and announce the board that was fitted.
     */
    private static boolean swapBoard(ServerLevel level, TechnicianEntity tech, BlockPos pos, BladeCabinet cabinet) {
        WorkstationBlockEntity ws = tech.workstationEntity();
        if (ws == null) return false;
        // An empty result means no board was fitted: no message, and false.
        return BoardSwap.swap(level, tech, pos, cabinet, ws).map(fitted -> {
            tell(level, pos, Component.translatable("staff.datacenter.did.replaced_board",
                    tech.getName(), fitted.getHoverName(), level.getBlockState(pos).getBlock().getName())
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
            return true;
        }).orElse(false);
    }

    /** A failure is fixed first; a developing one only for a diagnosing tech; then an upgrade. */
    private static PartReplacement.Target pickTarget(TechnicianEntity tech, BladeCabinet cabinet) {
        // Under a service contract faults are not the technician's to fix.
        boolean contracted = ServiceContract.covers(cabinet);
        // A contracted cabinet skips straight to upgrades, which are still allowed under contract.
        PartReplacement.Target target = contracted ? null : PartReplacement.findDefective(cabinet);
        if (target != null) return target;
        if (!contracted && tech.has(TechnicianSkill.DIAGNOSIS)) {
            // Only reached when no part has failed yet.
            target = PartReplacement.findDoomed(cabinet);
            if (target != null) return target;
        }
        // Upgrades need a workstation with no active swap order.
        WorkstationBlockEntity ws = tech.workstationEntity();
        // Upgrades wait while a swap order is active.
        if (tech.has(TechnicianSkill.UPGRADING) && ws != null
                && !ws.getSwapOrder().isActive()) {
            return PartReplacement.findUpgradable(cabinet, TechnicianStores.bench(tech));
        }
        return null;
    }

    /** The first empty bay of the cabinet, or -1. */
    private static int emptyBay(BladeCabinet cabinet) {
        for (int bay = 0; bay < cabinet.getBayCount(); bay++)
            if (cabinet.getInventory().getStackInSlot(bay).isEmpty()) return bay;
        return -1;
    }

    /**
     * Slot of the first server item in the stores, or -1; also -1 without a workstation, even if
     * the stores hold a server.
     */
    private static int findServer(TechnicianEntity tech) {
        // Only a technician with a workstation racks servers from their stores.
        WorkstationBlockEntity ws = tech.workstationEntity();
        if (ws == null) return -1;
        IItemHandlerModifiable stores = TechnicianStores.of(tech);
        for (int i = 0; i < stores.getSlots(); i++)
            if (stores.getStackInSlot(i).getItem() instanceof ServerItem) return i;
        return -1;
    }

    private static boolean fillBay(ServerLevel level, TechnicianEntity tech, BladeCabinet cabinet) {
        int bay = emptyBay(cabinet);
        int slot = findServer(tech);
        if (bay < 0 || slot < 0) return false;
        IItemHandlerModifiable stores = TechnicianStores.of(tech);
        // Removes one server from the stores for real, since simulate is false.
        ItemStack server = stores.extractItem(slot, 1, false);
        // Nothing came out, so the bay stays empty.
        if (server.isEmpty()) return false;
        cabinet.getInventory().setStackInSlot(bay, server);
        // Marks the cabinet changed so the new server is saved.
        if (cabinet instanceof BlockEntity same) same.setChanged();
        return true;
    }

    /**
     * The highest step that is safe for every processor in the cabinet. A single weak part limits
     * the whole cabinet, and a cabinet without processors stays at zero.
     */
    private static int safeStep(ServerLevel level, BladeCabinet cabinet) {
        int dial = 0;
        // Steps are tried upward and the loop stops at the first unsafe one. With steps 1 to 4
        // safe and 5 unsafe the result is 4, even if 6 would be safe.
        for (int step = 1; step <= 10; step++) {
            float t = Overclock.fraction(step);
            if (!allPartsSafe(level, cabinet, t)) break;
            dial = step;
        }
        return dial;
    }

    private static boolean allPartsSafe(ServerLevel level, BladeCabinet cabinet, float t) {
        // Stays false with no processor at all, so safeStep returns 0 for such a cabinet.
        boolean sawAny = false;
        for (int bay = 0; bay < cabinet.getBayCount(); bay++) {
            ItemStack server = cabinet.getInventory().getStackInSlot(bay);
            if (server.isEmpty()) continue;
            ItemContainerContents contents = server.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
            for (int p = 0; p < contents.getSlots(); p++) {
                ItemStack part = contents.getStackInSlot(p);
                if (!(PartPacks.spec(part) instanceof ProcessorSpec)) continue;
                sawAny = true;
                int tier = Overclock.level(level, part);
                // The first unsafe processor fails the whole cabinet.
                if (!Overclock.isSafe(t, tier)) return false;
            }
        }
        return sawAny;
    }

    private static boolean setDial(ServerLevel level, BladeCabinet cabinet) {
        int best = safeStep(level, cabinet);
        // The dial also moves down when a part now limits it below the current step.
        if (best == cabinet.getOverclockStep()) return false;
        cabinet.setOverclockStep(best);
        if (cabinet instanceof BlockEntity be) be.setChanged();
        return true;
    }

    /**
     * The algorithm the technician would point this rig at, or {@code null} if the current one is
     * already the best or within 5% of it.
     */
    private static MiningAlgorithm bestAlgorithm(ServerLevel level, MiningRigBlockEntity rig) {
        LocalDate irl = MiningEra.currentDate(level);
        MiningAlgorithm best = null;
        // Starting at zero means only a positive profit can become best; with none the rig keeps
        // its algorithm.
        double bestUsd = 0;
        for (MiningAlgorithm algo : MiningAlgorithm.values()) {
            long hr = rig.hashrateFor(algo);
            double usd = AlgorithmProfit.usdPerHour(irl, algo, hr);
            // The comparison is strict, so on a tie the earlier algorithm in enum order wins.
            if (usd > bestUsd) { bestUsd = usd; best = algo; }
        }
        if (best == null || best == rig.getAlgorithm()) return null;
        // A margin, so the rig does not flap between two nearly equal algorithms.
        double nowUsd = AlgorithmProfit.usdPerHour(irl, rig.getAlgorithm(), rig.hashrateFor(rig.getAlgorithm()));
        // With the current algorithm at 100 USD/h, a best of 105 is ignored and 105.01 switches.
        return bestUsd > nowUsd * 1.05 ? best : null;
    }

    private static boolean retask(ServerLevel level, MiningRigBlockEntity rig) {
        MiningAlgorithm best = bestAlgorithm(level, rig);
        if (best == null) return false;
        rig.setAlgorithm(best);
        return true;
    }

    /**
     * The overclock level this fan ought to be running at: one up above 27 °C at the intake, one
     * down below 22 °C, clamped to the fan's range.
     */
    private static int wantedFanLevel(RoomFanBlockEntity fan) {
        float intake = fan.getIntakeRoomTempC();
        int current = fan.getOverclockLevel();
        // No intake reading: leave the level as it is.
        if (Float.isNaN(intake)) return current;
        float set = 27.0f;
        int level = current;
        // One step per visit: intake 30 °C at level 2 gives 3, 20 °C gives 1, 24 °C keeps 2.
        if (intake > set) level = current + 1;                               // too warm
        else if (intake < set - 5.0f)
            if (level > 0) level = current - 1;                              // over-cooling
        // At the maximum a warm intake leaves the level unchanged, so trimFan and hasWork see no
        // work.
        return Math.max(0, Math.min(RoomFanBlockEntity.getMaxOverclockLevel(), level));
    }

    /** Set the level {@link #wantedFanLevel} asks for. */
    private static boolean trimFan(RoomFanBlockEntity fan) {
        int wanted = wantedFanLevel(fan);
        if (wanted == fan.getOverclockLevel()) return false;
        fan.setOverclockLevel(wanted);
        fan.setChanged();
        return true;
    }

    // ---- Doing the work ----------------------------------------------------------------------------

    /** Announce a completed job to players within 24 blocks. */
    static void tell(ServerLevel level, BlockPos pos, Component line) {
        for (ServerPlayer player : level.players()) {
            // closerThan is strict, so a player exactly 24 blocks away is not told.
            if (player.blockPosition().closerThan(pos, 24)) {
                // Shown in the action bar rather than in chat.
                player.displayClientMessage(line, /*overlay=*/ true);
            }
        }
    }

    /**
     * Does whatever this machine needs most: clearing an incident, otherwise exchanging a device or
     * fitting a part, otherwise the maintenance jobs the technician has skills for, and finally the
     * next step of a swap order.
     */
    public static boolean perform(ServerLevel level, TechnicianEntity tech, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null || foreign(level, tech, be)) return false;
        IncidentManager incidents = IncidentManager.get(level);
        String key = null;
        PartReplacement.Outcome replaced = PartReplacement.Outcome.NONE;
        // A fan seizure is cleared first, and a tripped bay waits for a later visit.
        if (incidents.isOpen(level, pos, IncidentType.FAN_SEIZURE)) {
            incidents.resolve(level, IncidentType.FAN_SEIZURE, pos, -1);
            key = "fan_seizure";
        } else {
            int tripped = incidents.trippedBay(level, pos);
            if (tripped >= 0) {
                incidents.resolve(level, IncidentType.PSU_TRIP, pos, tripped);
                key = "psu_trip";
            }
        }
        // The chain stops at the first job that succeeds, so one visit does at most one job.
        if (key == null) {
            if (tech.has(TechnicianSkill.COOLANT) && incidents.isOpen(level, pos, IncidentType.COOLANT_LEAK)) {
                incidents.resolve(level, IncidentType.COOLANT_LEAK, pos, -1);
                key = "coolant_leak";
            } else if (be instanceof PrebuiltMachine device && exchangeDevice(level, tech, device, be)) {
                key = "device_exchanged";
            } else if (!(be instanceof PrebuiltMachine) && be instanceof BladeCabinet cabinet
                    && swapBoard(level, tech, pos, cabinet)) {
                // The board swap announced itself.
                return true;
            } else if (!(be instanceof PrebuiltMachine) && be instanceof BladeCabinet cabinet
                    && (replaced = replacePart(level, tech, pos, cabinet)) != PartReplacement.Outcome.NONE) {
                // Outcomes other than a fitted part return false even though their message was
                // already shown.
                return replaced.repaired(); // carries own message; counts only when something was fitted
            } else if (tech.has(TechnicianSkill.RACKING) && !(be instanceof PrebuiltMachine)
                    && be instanceof BladeCabinet cabinet && fillBay(level, tech, cabinet)) {
                key = "racked";
            } else if (tech.has(TechnicianSkill.OVERCLOCKING) && !(be instanceof PrebuiltMachine)
                    && be instanceof BladeCabinet cabinet && setDial(level, cabinet)) {
                key = "overclocked";
            } else if (tech.has(TechnicianSkill.RETASKING) && be instanceof MiningRigBlockEntity rig
                    && retask(level, rig)) {
                key = "retasked";
            } else if (tech.has(TechnicianSkill.COOLING) && be instanceof RoomFanBlockEntity fan
                    && trimFan(fan)) {
                key = "cooling";
            } else if (tech.has(TechnicianSkill.CLEANING) && be instanceof ThermalMachine machine
                    && machine.getThermal().getDustPercent() >= DUST_THRESHOLD && machine.getThermal().blowDust()) {
                // Saves the changed thermal state.
                be.setChanged();
                key = "cleaning";
            }
        }
        // A swap order step only runs when no other job was done on this visit.
        if (key == null) {
            // Nothing else to do here: carry on with a swap order, if there is one.
            return !(be instanceof PrebuiltMachine) && be instanceof BladeCabinet cabinet
                    && SwapOrder.perform(level, tech, pos, cabinet);
        }
        // The key picks the message; "racked" gives "staff.datacenter.did.racked".
        tell(level, pos, Component.translatable("staff.datacenter.did." + key,
                tech.getName(), level.getBlockState(pos).getBlock().getName()).withStyle(net.minecraft.ChatFormatting.GRAY));
        return true;
    }

    /**
     * Tell the players nearby that a technician gave up on a job.
     */
    public static void sayStuck(ServerLevel level, TechnicianEntity tech, BlockPos pos) {
        tell(level, pos, Component.translatable("staff.datacenter.gave_up",
                tech.getName(), level.getBlockState(pos).getBlock().getName()).withStyle(net.minecraft.ChatFormatting.GRAY));
    }
}
