package com.example.datacenter.mining;

import com.example.datacenter.Config;
import com.example.datacenter.calendarintegration.CalendarBridge;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import net.minecraft.world.level.Level;

/**
 * The shared mining calendar. The fallback start is December 31, 2008 and mining opens
 * January 3, 2009. The start date and pace can come from {@link CalendarBridge}; otherwise the
 * server uses the world's persisted start date ({@link WorldStart}) and the configured pace.
 */
public final class MiningEra {
    /** Fallback epoch when no source reports a world start. */
    public static final LocalDate START_DATE = LocalDate.of(2008, 12, 31);

    /** Kept for existing call sites and readability; equal to {@link #START_DATE}. */
    public static final LocalDate LEGACY_START = START_DATE;

    /** Kept for existing call sites and readability; equal to {@link #START_DATE}. */
    public static final LocalDate FROM_WORLD_START = START_DATE;

    /** Kept for existing call sites and readability; equal to {@link #START_DATE}. */
    public static final LocalDate CRYPTO_ERA = START_DATE;
    public static final LocalDate MINING_START = LocalDate.of(2009, 1, 3);
    public static final int DEFAULT_FICTIONAL_DAYS_PER_MC_DAY = 12;

    public static boolean miningStartedOn(LocalDate date) {
        // Inclusive: January 3, 2009 itself counts as started.
        return !date.isBefore(MINING_START);
    }

    private MiningEra() {}

    /**
     * Client-side mirror of the server's pace. Stays {@code 0} until synced, and the reads below
     * then fall back to {@link #configuredFictionalDaysPerMcDay()}.
     */
    private static volatile int serverPace = 0;

    /** Client-side mirror of the server's world start; {@code null} until received. */
    private static volatile LocalDate serverStart;

    /**
     * The world's start date. On the client: the synced start if known, else {@link #START_DATE}
     * once a pace has been synced. Then the shared calendar's start, then the world's own start
     * on the server, then {@link #LEGACY_START}.
     */
    public static LocalDate startDate(Level level) {
        if (level.isClientSide()) {
            LocalDate synced = serverStart;
            if (synced != null) return synced;
            // Once a pace has been synced but no start date has arrived, the client uses the fixed
            // fallback rather than asking the shared calendar.
            if (serverPace > 0) return START_DATE;
        }
        LocalDate shared = CalendarBridge.sharedStart(level);
        if (shared != null) return shared;
        // WorldStart is read only on the server side, and only when the level has a server.
        if (!level.isClientSide() && level.getServer() != null) return WorldStart.of(level.getServer());
        return LEGACY_START;
    }

    /** Stores the server's world start on the client. */
    public static void setServerStart(LocalDate start) {
        serverStart = start;
    }

    /** The pace in force: the server's synced value on clients once known, else {@link #configuredFictionalDaysPerMcDay()}. */
    public static int fictionalDaysPerMcDay() {
        int synced = serverPace;
        return synced > 0 ? synced : configuredFictionalDaysPerMcDay();
    }

    /** The pace from this side alone: the shared calendar's pace if set, else the config. */
    public static int configuredFictionalDaysPerMcDay() {
        // The shared field wins when somebody else owns the pacing.
        int shared = CalendarBridge.sharedPace();
        return shared > 0 ? shared : Config.FICTIONAL_DAYS_PER_MC_DAY.get();
    }

    /**
     * Stores the synced pace, clamped to at least {@code 0}; {@code 0} means "not received" and
     * the getters fall back to the configured pace.
     */
    public static void setServerPace(int pace) {
        // A negative pace is clamped to 0, which the getters treat as not yet synced.
        serverPace = Math.max(0, pace);
    }

    /**
     * Fictional hours per tick. With the defaults (12 days/day, 24000 ticks/day) it is
     * 24*12/24000 = 0.012 h/tick = 43.2 s/tick.
     */
    public static double fictionalHoursPerTick() {
        return 24.0 * fictionalDaysPerMcDay() / 24000.0;
    }

    /** Fictional seconds per tick. */
    public static double fictionalSecondsPerTick() {
        return fictionalHoursPerTick() * 3600.0;
    }

    /** Start date plus whole Minecraft days scaled at the active fictional-day rate. */
    public static LocalDate dateForElapsedMcDays(long elapsedMcDays) {
        // Counts from the fixed START_DATE, not startDate(level). For example, 3 days at pace 12
        // gives 36 days, which is February 5, 2009.
        return START_DATE.plusDays(elapsedMcDays * fictionalDaysPerMcDay());
    }

    /**
     * Fictional days elapsed since the start date, truncated. The +6000 offsets the day time so
     * that one full Minecraft day yields exactly {@link #fictionalDaysPerMcDay()} days.
     */
    public static long elapsedFictionalDays(Level level) {
        // At day time 0 and pace 12, this gives 6000*12/24000 = 3 days. With the fallback start, a
        // fresh world therefore opens on January 3, 2009, the same day as MINING_START.
        return (long) ((double) (level.getDayTime() + 6000L) * fictionalDaysPerMcDay() / 24000.0);
    }

    /** The current fictional date. */
    public static LocalDate currentDate(Level level) {
        return startDate(level).plusDays(elapsedFictionalDays(level));
    }

    /** The inverse: the day time at which {@code date} begins. */
    public static long dayTimeFor(Level level, LocalDate date) {
        long fictionalDays = ChronoUnit.DAYS.between(startDate(level), date);
        // Ceil keeps the result at or after the boundary, so truncation in elapsedFictionalDays
        // maps back to the same date. At pace 7, one day gives ceil(3428.57) - 6000 = -2571, which
        // maps back to day 1; floor would map back to day 0. Dates near the start give negative
        // times.
        return (long) Math.ceil(fictionalDays * 24000.0 / fictionalDaysPerMcDay()) - 6000L;
    }

    /** Whole in-game days elapsed, using the same +6000 offset. */
    public static long elapsedMcDays(Level level) {
        // Day time 18000 is the first moment of day 1.
        return (level.getDayTime() + 6000L) / 24000L;
    }
}
