package com.example.datacenter.incident;

import com.example.datacenter.Config;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.wallet.OwnerMessages;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Things going wrong on their own ({@code features.incidents}, scaled by
 * {@code features.incidentFrequency}). Running machines roll for a seized fan, a tripped supply, a
 * coolant leak and a software crash every tick they draw power; each hardware rate doubles for
 * every 10 K above 40 °C. Sites roll grid outages and DDoS attacks per owner. Incidents never
 * damage a component: they cost uptime until they are dealt with.
 */
public final class Incidents {

    private static final double HOURS_PER_YEAR = 8760.0;
    /** Fictional hours a utility interruption lasts (the US CAIDI is about two hours). */
    private static final double OUTAGE_HOURS = 2.0;
    /** Fictional hours a DDoS attack lasts. */
    private static final double DDOS_HOURS = 4.0;
    /** Fictional hours a crashed machine takes to reboot. */
    private static final double REBOOT_HOURS = 1.0;
    /** Share of hosting traffic that still gets through during a DDoS. */
    private static final float DDOS_TRAFFIC = 0.2f;

    private Incidents() {
    }

    private static double frequency() {
        return Config.INCIDENTS_ENABLED.get() ? Config.INCIDENT_FREQUENCY.get() : 0.0;
    }

    /** Chance per tick of an event happening {@code perYear} times a fictional year. */
    private static double perTick(double perYear) {
        return perYear * MiningEra.fictionalHoursPerTick() / HOURS_PER_YEAR;
    }

    private static long ticksFor(double fictionalHours) {
        return Math.max(1L, Math.round(fictionalHours / MiningEra.fictionalHoursPerTick()));
    }

    // --- Machines ----------------------------------------------------------------------------

    public static void rollMachine(ServerLevel level, BlockPos pos, float tempC, boolean hasAirflow,
                                   boolean liquidCooled, List<Integer> runningBays, RandomSource random) {
        rollMachine(level, pos, tempC, hasAirflow, liquidCooled, runningBays, random, 0.0);
    }

    /**
     * One tick's rolls for a running machine. {@code softwareCrashRate} is in crashes per fictional
     * year; a PSU trip picks one of {@code runningBays} (none when the list is empty).
     */
    public static void rollMachine(ServerLevel level, BlockPos pos, float tempC, boolean hasAirflow,
                                   boolean liquidCooled, List<Integer> runningBays, RandomSource random,
                                   double softwareCrashRate) {
        double frequency = frequency();
        if (frequency <= 0) return;
        double heat = Math.pow(2.0, (tempC - 40.0) / 10.0);
        double hardware = perTick(frequency) * heat;
        IncidentManager manager = IncidentManager.get(level);

        if (hasAirflow && !manager.isOpen(level, pos, IncidentType.FAN_SEIZURE)
                && random.nextDouble() < hardware * IncidentType.FAN_SEIZURE.perYear) {
            open(level, pos, manager, IncidentType.FAN_SEIZURE, -1);
        }
        if (!runningBays.isEmpty() && manager.trippedBay(level, pos) < 0
                && random.nextDouble() < hardware * IncidentType.PSU_TRIP.perYear) {
            open(level, pos, manager, IncidentType.PSU_TRIP, runningBays.get(random.nextInt(runningBays.size())));
        }
        if (liquidCooled && !manager.isOpen(level, pos, IncidentType.COOLANT_LEAK)
                && random.nextDouble() < hardware * IncidentType.COOLANT_LEAK.perYear) {
            open(level, pos, manager, IncidentType.COOLANT_LEAK, -1);
        }
        if (softwareCrashRate > 0 && !manager.isOpen(level, pos, IncidentType.SOFTWARE_CRASH)
                && random.nextDouble() < perTick(frequency * softwareCrashRate)) {
            open(level, pos, manager, IncidentType.SOFTWARE_CRASH, -1);
        }
    }

    private static void open(ServerLevel level, BlockPos pos, IncidentManager manager, IncidentType type, int bay) {
        UUID owner = OwnerMessages.ownerOf(level, pos);
        manager.open(level, pos, owner, type, bay, ticksFor(REBOOT_HOURS));
        Component message = type == IncidentType.PSU_TRIP
                ? Component.translatable(type.messageKey(), pos.getX(), pos.getY(), pos.getZ(), bay + 1)
                : Component.translatable(type.messageKey(), pos.getX(), pos.getY(), pos.getZ());
        OwnerMessages.aboutMachine(level, pos, message.copy().withStyle(ChatFormatting.RED));
    }

    /** Any open incident at the machine (its fault flag). Server only; false on the client. */
    public static boolean anyFault(Level level, BlockPos pos) {
        return level instanceof ServerLevel sl && IncidentManager.get(sl).anyOpen(sl, pos);
    }

    /** Whether the machine's fans are seized. Safe to call on the client (false there). */
    public static boolean fanSeized(Level level, BlockPos pos) {
        return level instanceof ServerLevel sl && IncidentManager.get(sl).isOpen(sl, pos, IncidentType.FAN_SEIZURE);
    }

    /** The bay whose supply tripped, −1 if none (and always on the client). */
    public static int trippedBay(Level level, BlockPos pos) {
        return level instanceof ServerLevel sl ? IncidentManager.get(sl).trippedBay(sl, pos) : -1;
    }

    public static boolean softwareCrashed(Level level, BlockPos pos) {
        return level instanceof ServerLevel sl && IncidentManager.get(sl).isOpen(sl, pos, IncidentType.SOFTWARE_CRASH);
    }

    /** The fan modules changed: a new fan clears a seizure. */
    public static void onFanBayChanged(Level level, BlockPos pos) {
        if (level instanceof ServerLevel sl) {
            IncidentManager manager = IncidentManager.get(sl);
            if (manager.isOpen(sl, pos, IncidentType.FAN_SEIZURE)) manager.resolve(sl, IncidentType.FAN_SEIZURE, pos, -1);
        }
    }

    /** A bay's contents changed: reseating the server clears that bay's tripped supply. */
    public static void onBayChanged(Level level, BlockPos pos, int slot) {
        if (level instanceof ServerLevel sl) {
            IncidentManager manager = IncidentManager.get(sl);
            if (manager.trippedBay(sl, pos) == slot) manager.resolve(sl, IncidentType.PSU_TRIP, pos, slot);
        }
    }

    // --- Sites -------------------------------------------------------------------------------

    /** End of the server tick: site rolls for the owners whose sites ran, and ends due incidents. */
    public static void tickSite(MinecraftServer server) {
        Set<UUID> grid = SiteActivity.drainGrid();
        Set<UUID> hosting = SiteActivity.drainHosting();
        ServerLevel overworld = server.overworld();
        if (overworld == null) return;
        IncidentManager manager = IncidentManager.get(overworld);
        long now = overworld.getGameTime();

        for (Map.Entry<UUID, IncidentType> ended : manager.expireSites(now)) {
            tellSite(server, ended.getKey(), Component.translatable(ended.getValue().messageKey() + ".over")
                    .withStyle(ChatFormatting.GREEN));
        }

        double frequency = frequency();
        if (frequency > 0) {
            RandomSource random = overworld.getRandom();
            double outage = perTick(frequency * IncidentType.GRID_OUTAGE.perYear);
            for (UUID owner : grid) {
                if (!manager.siteOpen(owner, IncidentType.GRID_OUTAGE, now) && random.nextDouble() < outage) {
                    manager.openSite(owner, IncidentType.GRID_OUTAGE, now + ticksFor(OUTAGE_HOURS));
                    tellSite(server, owner, Component.translatable(IncidentType.GRID_OUTAGE.messageKey())
                            .withStyle(ChatFormatting.RED));
                }
            }
            double ddos = perTick(frequency * IncidentType.DDOS.perYear);
            for (UUID owner : hosting) {
                if (!manager.siteOpen(owner, IncidentType.DDOS, now) && random.nextDouble() < ddos) {
                    // A watched backbone fights the attack off in half the time.
                    double hours = BackboneWatch.watched(owner) ? DDOS_HOURS / 2 : DDOS_HOURS;
                    manager.openSite(owner, IncidentType.DDOS, now + ticksFor(hours));
                    tellSite(server, owner, Component.translatable(IncidentType.DDOS.messageKey())
                            .withStyle(ChatFormatting.RED));
                }
            }
        }
        BackboneWatch.endTick();
    }

    private static void tellSite(MinecraftServer server, UUID owner, Component message) {
        if (!SiteActivity.NOBODY.equals(owner)) OwnerMessages.toOwner(server, owner, message);
    }

    private static UUID siteKey(@Nullable UUID ownerKey) {
        return ownerKey == null ? SiteActivity.NOBODY : ownerKey;
    }

    /** Whether the owner's grid supply is interrupted right now. */
    public static boolean gridOutage(ServerLevel level, @Nullable UUID ownerKey) {
        return IncidentManager.get(level).siteOpen(siteKey(ownerKey), IncidentType.GRID_OUTAGE,
                level.getServer().overworld().getGameTime());
    }

    /** Share of hosting traffic getting through: 1 normally, less during a DDoS. */
    public static float hostingFactor(ServerLevel level, @Nullable UUID ownerKey) {
        return IncidentManager.get(level).siteOpen(siteKey(ownerKey), IncidentType.DDOS,
                level.getServer().overworld().getGameTime()) ? DDOS_TRAFFIC : 1.0f;
    }
}
