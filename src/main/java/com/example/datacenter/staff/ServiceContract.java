/*
 * Runs a per-machine service contract. Signing charges an advance of daily fees. Staggered ticks
 * then accrue a per-server fee in fractional cents and charge whole cents from the owner's wallet.
 * After a response delay, defective parts or worn devices are replaced through Repair at the
 * configured part percentage. The state moves from OFF to ACTIVE through sign, between ACTIVE and
 * RESTING as payments fail or succeed, and back to OFF through cancel. The host machine is cast to
 * OwnedMachine and BladeCabinet, so it must be both. save and load persist only the state, the
 * owed amount and the unpaid-part flag.
 */
package com.example.datacenter.staff;

import com.example.datacenter.Config;
import com.example.datacenter.machine.PrebuiltMachine;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.rack.BladeCabinet;
import com.example.datacenter.wallet.OwnedMachine;
import com.example.datacenter.wallet.OwnerMessages;
import com.example.datacenter.wallet.Wallet;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Continuous service contract for owner-run machines.
 */
public final class ServiceContract {
    public static final int OFF = 0;
    public static final int ACTIVE = 1;
    public static final int RESTING = 2;
    public static final int TOGGLE_BUTTON = 230;
    public static final String TAG = "serviceContract";
    /**
     * Ticks between service visits for a given machine.
     */
    private static final int INTERVAL = 40;
    /**
     * Upper bound on repairs performed in one visit.
     */
    private static final int PARTS_PER_VISIT = 4;
    /**
     * Ticks to wait after no part could be found before searching again.
     */
    private static final int NO_PART_RETRY = 1200;

    private int state = OFF;
    /**
     * Accrued fee in fractional cents not yet charged; only whole cents are taken from the wallet.
     */
    private double owed;
    /**
     * Game time of the last billing, or -1 when there is none yet, so the next visit accrues
     * nothing.
     */
    private long lastBill = -1;
    /**
     * Game time the current defect was first seen, or -1 when the machine has no defect; the
     * response delay is measured from it.
     */
    private long defectSince = -1;
    /**
     * Set once the owner has been told that no part exists, which also makes covers() false until
     * the defect clears.
     */
    private boolean toldNoPart;
    /**
     * Set when a repair failed for lack of money; repairs then wait until the wallet holds
     * unpaidPrice.
     */
    private boolean partUnpaid;
    private long unpaidPrice;
    /**
     * Earliest game time for the next search after NO_PART, -1 when unset.
     */
    private long retryAt = -1;

    public int state() {
        return state;
    }

    public boolean isActive() {
        return state == ACTIVE;
    }

    /**
     * A machine is covered only while its contract is ACTIVE, has not hit a missing part and the
     * feature is enabled in the config.
     */
    public static boolean covers(Object machine) {
        return machine instanceof ServiceContractMachine contracted
                && contracted.getServiceContract().isActive()
                && !contracted.getServiceContract().toldNoPart
                && Config.SERVICE_CONTRACT_ENABLED.get();
    }

    /**
     * A prebuilt device counts as one server, and a cabinet counts its occupied bays.
     */
    public static int servers(BladeCabinet cabinet) {
        if (cabinet instanceof PrebuiltMachine) {
            return 1;
        }
        int count = 0;
        for (int bay = 0; bay < cabinet.getBayCount(); bay++) {
            if (!cabinet.getInventory().getStackInSlot(bay).isEmpty()) {
                count++;
            }
        }
        return count;
    }

    public static long feePerServerCents() {
        return Config.SERVICE_CONTRACT_FEE_PER_SERVER_CENTS.get();
    }

    /**
     * Applies the configured part percentage, e.g. 2000 cents at 75 percent gives 1500.
     */
    public static long partPrice(long shopCents) {
        return Math.round(shopCents * Config.SERVICE_CONTRACT_PART_PRICE_PERCENT.get() / 100.0);
    }

    /**
     * Has no stock, so every part is bought, and no keeper, so removed parts are not handed on
     * anywhere.
     */
    static Repair.Supply contractSupply(Wallet wallet) {
        return new Repair.Supply(null, wallet, Config.SERVICE_CONTRACT_PART_PRICE_PERCENT.get(), null);
    }

    /**
     * Charges for at least one server even on an empty cabinet, e.g. a 50-cent fee, 3 servers and
     * 7 days gives 1050 cents.
     */
    public static long signupCents(BladeCabinet cabinet) {
        return feePerServerCents() * Math.max(1, servers(cabinet))
                * Config.SERVICE_CONTRACT_SIGNUP_DAYS.get();
    }

    static String usd(long cents) {
        // Formats as dollars with grouping, e.g. 123456 cents becomes "$1,234.56".
        return String.format(Locale.ROOT, "$%,d.%02d", cents / 100, Math.abs(cents % 100));
    }

    /**
     * Checks ownership first, cancels a contract that is not OFF, and otherwise claims an unowned
     * machine for the player before signing.
     */
    public <M extends BlockEntity & ServiceContractMachine> void toggle(ServerLevel level, M machine, Player player) {
        if (!((OwnedMachine) machine).getOwner().mayControl(level, player)) {
            player.displayClientMessage(Component.translatable("message.datacenter.service_contract.not_owner")
                    .withStyle(ChatFormatting.RED), false);
            return;
        }
        if (state != OFF) {
            cancel();
            machine.setChanged();
            player.displayClientMessage(Component.translatable("message.datacenter.service_contract.cancelled")
                    .withStyle(ChatFormatting.YELLOW), false);
            return;
        }
        if (!Config.SERVICE_CONTRACT_ENABLED.get()) {
            player.displayClientMessage(Component.translatable("message.datacenter.service_contract.disabled")
                    .withStyle(ChatFormatting.RED), false);
            return;
        }
        ((OwnedMachine) machine).getOwner().claimIfUnowned(player);
        long advance = signupCents((BladeCabinet) machine);
        if (!sign(level, machine)) {
            player.displayClientMessage(Component.translatable("message.datacenter.service_contract.cannot_sign",
                    usd(advance)).withStyle(ChatFormatting.RED), false);
            return;
        }
        player.displayClientMessage(Component.translatable("message.datacenter.service_contract.signed",
                usd(advance), usd(feePerServerCents())).withStyle(ChatFormatting.GREEN), false);
    }

    /**
     * Fails unless the contract is OFF and enabled and the advance, if positive, could be paid; on
     * success it resets all tracking, and lastBill starts billing from now.
     */
    public <M extends BlockEntity & ServiceContractMachine> boolean sign(ServerLevel level, M machine) {
        if (state != OFF || !Config.SERVICE_CONTRACT_ENABLED.get()) {
            return false;
        }
        long advance = signupCents((BladeCabinet) machine);
        if (advance > 0) {
            Wallet wallet = ((OwnedMachine) machine).getOwner().wallet(level);
            if (wallet == null || !wallet.trySpendUsdCents(advance)) {
                return false;
            }
        }
        state = ACTIVE;
        owed = 0.0D;
        lastBill = level.getGameTime();
        defectSince = -1;
        toldNoPart = false;
        partUnpaid = false;
        unpaidPrice = 0;
        retryAt = -1;
        machine.setChanged();
        return true;
    }

    /**
     * Clears every field but does not mark the machine dirty; callers do that.
     */
    public void cancel() {
        state = OFF;
        owed = 0.0D;
        lastBill = -1;
        defectSince = -1;
        toldNoPart = false;
        partUnpaid = false;
        unpaidPrice = 0;
        retryAt = -1;
    }

    public <M extends BlockEntity & ServiceContractMachine> void tick(ServerLevel level, M machine) {
        if (state == OFF) {
            return;
        }
        tickAt(level, machine, level.getGameTime());
    }

    public <M extends BlockEntity & ServiceContractMachine> void tickAt(ServerLevel level, M machine, long now) {
        // Adding the block position staggers machines across the interval, and floorMod keeps
        // negative positions in the range 0 to 39.
        if (state == OFF || Math.floorMod(now + machine.getBlockPos().asLong(), INTERVAL) != 0) {
            return;
        }
        // After a long gap (e.g. unloaded chunk) bill only a single interval
        if (lastBill >= 0 && now - lastBill > INTERVAL * 2L) {
            // E.g. now 1000 and lastBill 500 gives a gap over 80, so lastBill becomes 960 and only
            // 40 ticks are billed.
            lastBill = now - INTERVAL;
        }
        service(level, machine, now);
    }

    /**
     * While disabled, lastBill still advances, so the disabled time is never billed later.
     */
    public <M extends BlockEntity & ServiceContractMachine> void service(ServerLevel level, M machine, long now) {
        if (state == OFF || !Config.SERVICE_CONTRACT_ENABLED.get()) {
            lastBill = now;
            return;
        }
        BlockPos pos = machine.getBlockPos();
        long elapsed = lastBill < 0 ? 0 : Math.max(0, now - lastBill);
        lastBill = now;
        // A RESTING contract accrues no new fee but still tries to pay what it already owes.
        if (state == ACTIVE && elapsed > 0) {
            // Converts ticks to fictional days through the era's hours per tick; the fee is per
            // server per day.
            double fictionalDays = elapsed * MiningEra.fictionalHoursPerTick() / 24.0;
            owed += feePerServerCents() * servers((BladeCabinet) machine) * fictionalDays;
            machine.setChanged();
        }

        Wallet wallet = ((OwnedMachine) machine).getOwner().wallet(level);
        // Only whole cents are charged, e.g. 12.7 owed charges 12 and carries 0.7 over.
        long due = (long) Math.floor(owed);
        if (due > 0) {
            // A failed charge rests the contract and skips repairs on this visit.
            if (wallet == null || !wallet.trySpendUsdCents(due)) {
                rest(level, machine, due);
                return;
            }
            owed -= due;
        }

        if (machine instanceof PrebuiltMachine device) {
            serviceDevice(level, machine, device, now, wallet);
            return;
        }

        // With no defect, all defect tracking resets, and a resting contract resumes because the
        // fee was just paid.
        PartReplacement.Target target = PartReplacement.findDefective((BladeCabinet) machine);
        if (target == null) {
            defectSince = -1;
            toldNoPart = false;
            partUnpaid = false;
            unpaidPrice = 0;
            retryAt = -1;
            resume(level, machine);
            return;
        }
        if (defectSince < 0) {
            defectSince = now;
        }
        // Within the response delay, nothing is repaired; a resting contract resumes only if it
        // was not waiting on an unpaid part.
        if (now - defectSince < Config.SERVICE_CONTRACT_RESPONSE_TICKS.get()) {
            if (!partUnpaid) {
                resume(level, machine);
            }
            return;
        }
        if (now < retryAt) {
            return;
        }
        // After a NO_MONEY failure, it waits until the wallet could cover the recorded price
        // before trying again.
        if (partUnpaid && (wallet == null || wallet.getUsdCents() < unpaidPrice)) {
            return;
        }

        Repair.Supply supply = contractSupply(wallet);
        int done = 0;
        // Repairs up to four parts, looking for the next defect after each; it stops on a missing
        // part, a money shortfall or an outcome that did not repair.
        while (target != null && done < PARTS_PER_VISIT) {
            Repair.Result result = Repair.part(level, (BladeCabinet) machine, target, supply, true, ItemStack.EMPTY);
            if (result.outcome() == PartReplacement.Outcome.NO_PART) {
                retryAt = now + NO_PART_RETRY;
                if (!toldNoPart) {
                    toldNoPart = true;
                    OwnerMessages.aboutMachine(level, pos,
                            Component.translatable("message.datacenter.service_contract.no_part",
                                    target.dead().getHoverName(), pos.getX(), pos.getY(), pos.getZ())
                                    .withStyle(ChatFormatting.YELLOW));
                }
                break;
            }
            if (result.outcome() == PartReplacement.Outcome.NO_MONEY) {
                partUnpaid = true;
                unpaidPrice = result.price();
                rest(level, machine, result.price());
                return;
            }
            if (!result.outcome().repaired()) {
                break;
            }
            OwnerMessages.aboutMachine(level, pos,
                    Component.translatable("message.datacenter.service_contract.replaced",
                            result.fitted().getHoverName(), usd(result.price()), pos.getX(), pos.getY(), pos.getZ())
                            .withStyle(ChatFormatting.GRAY));
            done++;
            target = PartReplacement.findDefective((BladeCabinet) machine);
        }
        // defectSince is kept while defects remain, so the next visit skips the response delay.
        if (target == null) {
            defectSince = -1;
            toldNoPart = false;
        }
        // Reaching here means no payment failed, so the unpaid flag clears and a resting contract
        // resumes.
        partUnpaid = false;
        unpaidPrice = 0;
        resume(level, machine);
    }

    /**
     * Mirrors the cabinet path for a prebuilt device, which is exchanged whole and at most once
     * per visit.
     */
    private <M extends BlockEntity & ServiceContractMachine> void serviceDevice(
            ServerLevel level, M machine, PrebuiltMachine device, long now, Wallet wallet) {
        BlockPos pos = machine.getBlockPos();
        if (!device.needsExchange()) {
            defectSince = -1;
            toldNoPart = false;
            partUnpaid = false;
            unpaidPrice = 0;
            retryAt = -1;
            resume(level, machine);
            return;
        }
        if (defectSince < 0) {
            defectSince = now;
        }
        if (now - defectSince < Config.SERVICE_CONTRACT_RESPONSE_TICKS.get()) {
            if (!partUnpaid) {
                resume(level, machine);
            }
            return;
        }
        if (now < retryAt) {
            return;
        }
        if (partUnpaid && (wallet == null || wallet.getUsdCents() < unpaidPrice)) {
            return;
        }

        Repair.Result result = Repair.device(level, device, machine, contractSupply(wallet), true);
        if (result.outcome() == PartReplacement.Outcome.NO_PART) {
            retryAt = now + NO_PART_RETRY;
            if (!toldNoPart) {
                toldNoPart = true;
                OwnerMessages.aboutMachine(level, pos,
                        Component.translatable("message.datacenter.service_contract.no_part",
                                machine.getBlockState().getBlock().getName(), pos.getX(), pos.getY(), pos.getZ())
                                .withStyle(ChatFormatting.YELLOW));
            }
            return;
        }
        if (result.outcome() == PartReplacement.Outcome.NO_MONEY) {
            partUnpaid = true;
            unpaidPrice = result.price();
            rest(level, machine, result.price());
            return;
        }

        long price = result.price();
        OwnerMessages.aboutMachine(level, pos,
                Component.translatable("message.datacenter.service_contract.device_exchanged",
                        machine.getBlockState().getBlock().getName(), pos.getX(), pos.getY(), pos.getZ(), usd(price))
                        .withStyle(ChatFormatting.GRAY));
        defectSince = -1;
        toldNoPart = false;
        partUnpaid = false;
        unpaidPrice = 0;
        retryAt = -1;
        resume(level, machine);
    }

    /**
     * Notifies the owner only on the transition into RESTING; cents is the amount that could not
     * be paid.
     */
    private <M extends BlockEntity & ServiceContractMachine> void rest(ServerLevel level, M machine, long cents) {
        if (state == RESTING) {
            return;
        }
        state = RESTING;
        machine.setChanged();
        BlockPos pos = machine.getBlockPos();
        OwnerMessages.aboutMachine(level, pos,
                Component.translatable("message.datacenter.service_contract.resting",
                        usd(cents), pos.getX(), pos.getY(), pos.getZ()).withStyle(ChatFormatting.RED));
    }

    /**
     * Only a RESTING contract resumes; it clears partUnpaid and notifies the owner.
     */
    private <M extends BlockEntity & ServiceContractMachine> void resume(ServerLevel level, M machine) {
        if (state != RESTING) {
            return;
        }
        state = ACTIVE;
        partUnpaid = false;
        machine.setChanged();
        BlockPos pos = machine.getBlockPos();
        OwnerMessages.aboutMachine(level, pos,
                Component.translatable("message.datacenter.service_contract.resumed",
                        pos.getX(), pos.getY(), pos.getZ()).withStyle(ChatFormatting.GREEN));
    }

    /**
     * An OFF contract writes nothing; the timing fields are not saved, so after load the first
     * visit bills nothing and defect timing starts over.
     */
    public void save(CompoundTag tag) {
        if (state == OFF) {
            return;
        }
        CompoundTag own = new CompoundTag();
        own.putInt("state", state);
        own.putDouble("owed", owed);
        if (partUnpaid) {
            own.putBoolean("partUnpaid", true);
        }
        tag.put(TAG, own);
    }

    public void load(CompoundTag tag) {
        // Resetting first means a tag without the contract key leaves the contract OFF.
        cancel();
        if (!tag.contains(TAG)) {
            return;
        }
        CompoundTag own = tag.getCompound(TAG);
        int saved = own.getInt("state");
        // Unknown state values load as OFF, negative owed becomes zero, and partUnpaid is kept
        // only for a RESTING contract.
        state = (saved == ACTIVE || saved == RESTING) ? saved : OFF;
        owed = Math.max(0.0D, own.getDouble("owed"));
        partUnpaid = state == RESTING && own.getBoolean("partUnpaid");
    }

    // Bits: 0-1 state, 2-9 servers, 10-19 part percent, 20-24 signup days, 25 enabled
    public int packStatus(BladeCabinet cabinet) {
        // Each field is clamped to its bit width so it cannot spill into the next; e.g. ACTIVE, 3
        // servers, 75 percent, 7 days and enabled packs to 40971277.
        return state
                | (Math.min(255, servers(cabinet)) << 2)
                | (Math.min(1023, Config.SERVICE_CONTRACT_PART_PRICE_PERCENT.get()) << 10)
                | (Math.min(31, Config.SERVICE_CONTRACT_SIGNUP_DAYS.get()) << 20)
                | (Config.SERVICE_CONTRACT_ENABLED.get() ? 0x2000000 : 0);
    }

    /**
     * These decoders mirror packStatus, each masking its field to the width packStatus clamped it
     * to.
     */
    public static int stateOf(int packed) {
        return packed & 3;
    }

    public static int serversOf(int packed) {
        return (packed >> 2) & 0xFF;
    }

    public static int partPercentOf(int packed) {
        return (packed >> 10) & 0x3FF;
    }

    public static int signupDaysOf(int packed) {
        return (packed >> 20) & 0x1F;
    }

    public static boolean enabledIn(int packed) {
        return ((packed >> 25) & 1) != 0;
    }
}
