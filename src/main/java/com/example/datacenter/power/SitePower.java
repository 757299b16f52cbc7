package com.example.datacenter.power;

import com.example.datacenter.Config;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * What the machines of a world draw, set against what its Grid Connections deliver. The share
 * not bought from the grid is self-supplied, and hosting customers pay a green premium for it:
 * up to {@link #MAX_PREMIUM} at a fully self-supplied site ({@code features.greenPremium}).
 * Both figures are averaged over about {@link #SMOOTHING_TICKS} ticks, since buffers fill in
 * bursts; the tick counters roll over lazily by overworld game time.
 */
public final class SitePower {

    public static final double MAX_PREMIUM = 0.08;
    public static final double SMOOTHING_TICKS = 100.0;

    private static final class Meter {
        long tick = Long.MIN_VALUE;
        long drawnThisTick;
        double drawnAverage;
        double gridAverage;
    }

    private static final Map<MinecraftServer, Meter> METERS = new WeakHashMap<>();

    private SitePower() {
    }

    /** A machine drew {@code fe} this tick. */
    public static synchronized void reportDrawn(Level level, int fe) {
        if (fe <= 0 || !(level instanceof ServerLevel serverLevel)) return;
        meter(serverLevel).drawnThisTick += fe;
    }

    /** Factor on hosting income: 1.0 plus the premium for the self-supplied share. */
    public static synchronized double hostingPremium(ServerLevel level) {
        if (!enabled()) return 1.0;
        Meter m = meter(level);
        if (m.drawnAverage <= 1e-9) return 1.0;
        double selfShare = Math.max(0.0, Math.min(1.0, 1.0 - m.gridAverage / m.drawnAverage));
        return 1.0 + MAX_PREMIUM * selfShare;
    }

    private static boolean enabled() {
        try {
            return Config.GREEN_PREMIUM_ENABLED.get();
        } catch (IllegalStateException notLoaded) {
            return false;
        }
    }

    /** The server's meter, with the last completed tick folded into the averages. */
    private static Meter meter(ServerLevel level) {
        MinecraftServer server = level.getServer();
        Meter m = METERS.computeIfAbsent(server, s -> new Meter());
        long now = server.overworld().getGameTime();
        if (m.tick != now) {
            if (m.tick != Long.MIN_VALUE && m.tick < now) {
                double alpha = 1.0 / SMOOTHING_TICKS;
                double idleDecay = Math.pow(1.0 - alpha, now - m.tick - 1);
                m.drawnAverage += alpha * (m.drawnThisTick - m.drawnAverage);
                m.drawnAverage *= idleDecay;
                m.gridAverage *= idleDecay;
                m.gridAverage += alpha * (GridCapacity.totalUsedLastTick(level) - m.gridAverage);
            }
            m.drawnThisTick = 0;
            m.tick = now;
        }
        return m;
    }
}
