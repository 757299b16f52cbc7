package com.example.datacenter.software;

import java.time.LocalDate;

import net.minecraft.network.chat.Component;

/**
 * The operating systems a machine can run, each a real system with its real release date. Every
 * one is a trade: throughput, power draw, stability, hosting income, a developer fee on mined
 * coins or a monthly licence.
 *
 * <p>Each platform has one free default that needs no research. At most 64 systems (the Software
 * Lab syncs its unlocks as one bit per ordinal).</p>
 */
public enum OperatingSystem {
    // ---- Servers (Racks, Hosting Racks) ----
    /** The free default: no bonus, no cost. */
    DEBIAN("debian", Platform.SERVER, LocalDate.of(1996, 6, 17), true,
            1.00, 1.00, 0.20, 0.0, 0, 1.00, false, 0L),
    /** Free hypervisor: VPS hosting, a little overhead on throughput. */
    PROXMOX_VE("proxmox_ve", Platform.SERVER, LocalDate.of(2008, 10, 29), false,
            0.97, 1.02, 0.25, 0.0, 0, 1.00, true, 2L << 40),
    /** Commercial hypervisor: VPS hosting at a premium, with a monthly licence. */
    VMWARE_ESXI("vmware_esxi", Platform.SERVER, LocalDate.of(2009, 5, 21), false,
            0.98, 1.00, 0.10, 0.0, 9_500, 1.20, true, 4L << 40),
    /** Windows hosting: customers pay more, the licence and a heavier system cost. */
    WINDOWS_SERVER_2008_R2("windows_server_2008_r2", Platform.SERVER, LocalDate.of(2009, 10, 22), false,
            0.95, 1.05, 0.40, 0.0, 6_000, 1.25, false, 3L << 40),
    /** Ubuntu's long-term server release: slightly leaner than the default. */
    UBUNTU_SERVER("ubuntu_server", Platform.SERVER, LocalDate.of(2010, 4, 29), false,
            1.03, 0.98, 0.20, 0.0, 0, 1.00, false, 1L << 40),
    /** Minimal container host: the most throughput for the least power. */
    COREOS("coreos", Platform.SERVER, LocalDate.of(2014, 7, 25), false,
            1.08, 0.95, 0.15, 0.0, 0, 1.00, false, 8L << 40),
    /** Windows with its own hypervisor: VPS hosting at the best rents, and the dearest licence. */
    WINDOWS_SERVER_2016("windows_server_2016", Platform.SERVER, LocalDate.of(2016, 10, 12), false,
            1.00, 1.00, 0.25, 0.0, 12_000, 1.35, true, 16L << 40),

    // ---- Mining rigs ----
    /** The free default for rigs. */
    UBUNTU_DESKTOP("ubuntu_desktop", Platform.MINER, LocalDate.of(2004, 10, 20), true,
            1.00, 1.00, 0.30, 0.0, 0, 1.00, false, 0L),
    /** Tuned mining distribution: more hash, one-off cost paid as research, no fee. */
    ETHOS("ethos", Platform.MINER, LocalDate.of(2016, 2, 1), false,
            1.05, 0.97, 0.25, 0.0, 0, 1.00, false, 2L << 40),
    /** Managed mining system: tuned clocks, a small monthly fee per rig. */
    HIVE_OS("hive_os", Platform.MINER, LocalDate.of(2017, 11, 1), false,
            1.08, 0.95, 0.15, 0.0, 300, 1.00, false, 4L << 40),
    /** Mining system that keeps a developer fee of the coins mined. */
    NICEHASH_OS("nicehash_os", Platform.MINER, LocalDate.of(2018, 3, 1), false,
            1.10, 0.96, 0.20, 0.02, 0, 1.00, false, 4L << 40);

    /** Which machines a system runs on. */
    public enum Platform {
        SERVER,
        MINER
    }

    private final String id;
    private final Platform platform;
    private final LocalDate release;
    private final boolean isDefault;
    private final double output;
    private final double power;
    private final double crashesPerYear;
    private final double developerFee;
    private final long licenceCentsPerMonth;
    private final double baseRent;
    private final boolean hypervisor;
    private final long researchCostBytes;

    OperatingSystem(String id, Platform platform, LocalDate release, boolean isDefault,
                    double output, double power, double crashesPerYear, double developerFee,
                    long licenceCentsPerMonth, double baseRent, boolean hypervisor, long researchCostBytes) {
        this.id = id;
        this.platform = platform;
        this.release = release;
        this.isDefault = isDefault;
        this.output = output;
        this.power = power;
        this.crashesPerYear = crashesPerYear;
        this.developerFee = developerFee;
        this.licenceCentsPerMonth = licenceCentsPerMonth;
        this.baseRent = baseRent;
        this.hypervisor = hypervisor;
        this.researchCostBytes = researchCostBytes;
    }

    /** Stable id, saved in NBT. */
    public String id() {
        return id;
    }

    /** The system with this id, or null. */
    public static OperatingSystem byId(String id) {
        for (OperatingSystem os : values()) {
            if (os.id.equals(id)) return os;
        }
        return null;
    }

    /** The free default of a platform. */
    public static OperatingSystem defaultFor(Platform platform) {
        for (OperatingSystem os : values()) {
            if (os.platform == platform && os.isDefault) return os;
        }
        return values()[0];
    }

    public Platform platform() {
        return platform;
    }

    public Component displayName() {
        return Component.translatable("software.datacenter." + id);
    }

    public LocalDate release() {
        return release;
    }

    /** The free default of its platform. */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Whether the system comes without research in a world that started on {@code worldStart}: the
     * platform default always, any other only if it was out before the world began.
     */
    public boolean isDefaultOn(LocalDate today, LocalDate worldStart) {
        return isDefault || release.isBefore(worldStart);
    }

    /** Whether the system has been released by {@code today} (and so can be researched). */
    public boolean offered(LocalDate today, LocalDate worldStart) {
        return !release.isAfter(today);
    }

    /** Compute, in bytes, a Software Lab must pour into the research; 0 for a default. */
    public long researchCostBytes() {
        return researchCostBytes;
    }

    /** Whether it can host virtual private servers. */
    public boolean isHypervisor() {
        return hypervisor;
    }

    /** Hosting rent relative to the default system. */
    public double baseRent() {
        return baseRent;
    }

    /** Throughput multiplier of a machine running it. */
    public double output() {
        return output;
    }

    /** Power draw multiplier of a machine running it. */
    public double power() {
        return power;
    }

    /** Expected software crashes per machine per fictional year. */
    public double crashesPerYear() {
        return crashesPerYear;
    }

    /** Share of mined coins kept by the system's developer. */
    public double developerFee() {
        return developerFee;
    }

    /** Licence per machine per fictional month, in cents. */
    public long licenceCentsPerMonth() {
        return licenceCentsPerMonth;
    }
}
