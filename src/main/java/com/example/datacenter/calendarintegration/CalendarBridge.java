package com.example.datacenter.calendarintegration;

import java.time.LocalDate;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import tycooncalendar.api.CalendarAPI;

/**
 * Tycoon Calendar, when installed, owns the world's calendar: its start date and its pace (set per
 * world with {@code /calendar tempo}) replace ours. Without it every answer is "none", and none of
 * its classes is touched.
 */
public final class CalendarBridge {

    private static final String MOD_ID = "tycooncalendar";

    private CalendarBridge() {}

    /** Whether Tycoon Calendar is installed. */
    public static boolean present() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /** The shared calendar's start for this world, or null. */
    @Nullable
    public static LocalDate sharedStart(Level level) {
        return present() ? Api.start(level) : null;
    }

    /** In-world days per Minecraft day set by the shared calendar; 0 or less when none. */
    public static int sharedPace() {
        return present() ? Api.pace() : 0;
    }

    /** Holds every reference to Tycoon Calendar, so it is only loaded behind {@link #present()}. */
    private static final class Api {
        static LocalDate start(Level level) {
            return CalendarAPI.worldStart(level);
        }

        static int pace() {
            return CalendarAPI.daysPerMinecraftDay();
        }
    }
}
