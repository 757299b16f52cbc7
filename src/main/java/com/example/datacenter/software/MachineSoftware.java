package com.example.datacenter.software;

import com.example.datacenter.Config;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.wallet.MachineOwner;
import com.example.datacenter.wallet.OwnerMessages;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * The operating system installed on one machine. A new install takes {@link #REINSTALL_TICKS}
 * during which the machine does nothing; a system with a licence bills the owner once per
 * fictional month and falls back to the platform default when the bill goes unpaid.
 *
 * <p>With {@link Config#SOFTWARE_ENABLED} off every multiplier is 1, nothing is billed and
 * nothing crashes.</p>
 */
public class MachineSoftware {

    /** Ticks a machine is down while a new system is installed. */
    public static final int REINSTALL_TICKS = 200;

    /** Days after its release during which a system is unpatched: crashes twice as often. */
    private static final int UNPATCHED_DAYS = 90;

    private static final int OS_BITS = 6;
    private static final int CHOICE_BITS = 6;
    private static final int OS_MASK = (1 << OS_BITS) - 1;
    private static final int CHOICE_MASK = (1 << CHOICE_BITS) - 1;
    private static final int TICKS_SHIFT = OS_BITS + CHOICE_BITS;
    private static final int TICKS_MASK = (1 << (32 - TICKS_SHIFT)) - 1;

    private final OperatingSystem.Platform platform;
    private OperatingSystem current;
    private int reinstallTicks;
    /** Fictional month (year * 12 + month) the licence was last paid for; -1 before the first bill. */
    private long paidMonth = -1;

    public MachineSoftware(OperatingSystem.Platform platform) {
        this.platform = platform;
        this.current = OperatingSystem.defaultFor(platform);
    }

    public OperatingSystem current() {
        return current;
    }

    public OperatingSystem.Platform platform() {
        return platform;
    }

    /** Ticks left of a running install, 0 when none. */
    public int reinstallTicks() {
        return reinstallTicks;
    }

    /**
     * Installs {@code os}; the machine is down for {@link #REINSTALL_TICKS} (immediately up with
     * software off). True iff the installed system changed.
     */
    public boolean install(OperatingSystem os) {
        if (os == null || os == current || os.platform() != platform) return false;
        current = os;
        reinstallTicks = Config.SOFTWARE_ENABLED.get() ? REINSTALL_TICKS : 0;
        // A new licence starts billing with the next tick.
        paidMonth = -1;
        return true;
    }

    /** The install countdown and the monthly licence. */
    public void tick(ServerLevel level, MachineOwner owner, BlockPos pos) {
        if (!Config.SOFTWARE_ENABLED.get()) {
            reinstallTicks = 0;
            return;
        }
        if (reinstallTicks > 0) reinstallTicks--;
        long fee = current.licenceCentsPerMonth();
        if (fee <= 0) return;
        LocalDate today = MiningEra.currentDate(level);
        long month = today.getYear() * 12L + today.getMonthValue() - 1;
        if (month == paidMonth) return;
        Wallet wallet = owner.wallet(level);
        if (wallet != null && wallet.trySpendUsdCents(fee)) {
            paidMonth = month;
            return;
        }
        // Unpaid: the licence lapses and the machine goes back to the free default.
        Component name = current.displayName();
        install(OperatingSystem.defaultFor(platform));
        OwnerMessages.aboutMachine(level, pos, Component.translatable(
                "message.datacenter.software.licence_lapsed", name).withStyle(ChatFormatting.RED));
    }

    private boolean on() {
        return Config.SOFTWARE_ENABLED.get();
    }

    /** Whether the system was released less than {@link #UNPATCHED_DAYS} before {@code date}. */
    private boolean unpatched(LocalDate date) {
        return date.isBefore(current.release().plusDays(UNPATCHED_DAYS));
    }

    /** Throughput multiplier: 0 while installing. */
    public double outputMultiplier(LocalDate date) {
        if (!on()) return 1.0;
        if (reinstallTicks > 0) return 0.0;
        return current.output();
    }

    public double powerMultiplier() {
        if (!on()) return 1.0;
        return current.power();
    }

    /** Expected software crashes per machine per fictional year. */
    public double crashRate(LocalDate date) {
        if (!on()) return 0.0;
        double rate = current.crashesPerYear();
        return unpatched(date) ? rate * 2 : rate;
    }

    /** Share of the mined coins that reaches the owner after the developer fee. */
    public double payoutFraction() {
        if (!on()) return 1.0;
        return 1.0 - current.developerFee();
    }

    /** Hosting rent multiplier, the system's base rent included: 0 while installing. */
    public double rentMultiplier(LocalDate date) {
        if (!on()) return 1.0;
        if (reinstallTicks > 0) return 0.0;
        return current.baseRent();
    }

    /** System, install countdown and the number of choices, in one int for the machine screen. */
    public int packForSync(int choiceCount) {
        int ticks = Math.min(reinstallTicks, TICKS_MASK);
        return (current.ordinal() & OS_MASK)
                | (Math.min(Math.max(choiceCount, 0), CHOICE_MASK) << OS_BITS)
                | (ticks << TICKS_SHIFT);
    }

    public static OperatingSystem unpackOs(int packed) {
        OperatingSystem[] all = OperatingSystem.values();
        int ordinal = packed & OS_MASK;
        return ordinal < all.length ? all[ordinal] : all[0];
    }

    public static int unpackReinstallTicks(int packed) {
        return (packed >>> TICKS_SHIFT) & TICKS_MASK;
    }

    public static int unpackChoiceCount(int packed) {
        return (packed >>> OS_BITS) & CHOICE_MASK;
    }

    public void save(CompoundTag tag) {
        tag.putString("os", current.id());
        if (reinstallTicks > 0) tag.putInt("osReinstall", reinstallTicks);
        if (paidMonth >= 0) tag.putLong("osPaidMonth", paidMonth);
    }

    public void load(CompoundTag tag) {
        OperatingSystem os = tag.contains("os") ? OperatingSystem.byId(tag.getString("os")) : null;
        current = os != null && os.platform() == platform ? os : OperatingSystem.defaultFor(platform);
        reinstallTicks = tag.getInt("osReinstall");
        paidMonth = tag.contains("osPaidMonth") ? tag.getLong("osPaidMonth") : -1;
    }
}
