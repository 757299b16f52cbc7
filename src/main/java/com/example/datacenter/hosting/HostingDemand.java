package com.example.datacenter.hosting;

import com.example.datacenter.mining.MiningEra;

import java.time.LocalDate;

import net.minecraft.world.level.Level;

/**
 * The era's appetite for hosting, as a factor on all hosting income: the dot-com boom and
 * bust, the 2008 crisis, the slow drift from owned servers to virtual ones, the lockdown surge
 * of 2020-21 and the AI-era hunger for dedicated hardware.
 */
public final class HostingDemand {

    private record Period(LocalDate from, LocalDate until, double all, double dedicated, double vps) {}

    /** Business-cycle periods; outside them everything is 1.0. */
    private static final Period[] PERIODS = {
            new Period(LocalDate.of(1999, 1, 1), LocalDate.of(2000, 3, 10), 1.20, 1.0, 1.0),
            new Period(LocalDate.of(2000, 3, 10), LocalDate.of(2001, 1, 1), 1.05, 1.0, 1.0),
            new Period(LocalDate.of(2001, 1, 1), LocalDate.of(2003, 6, 1), 0.80, 1.0, 1.0),
            new Period(LocalDate.of(2008, 9, 15), LocalDate.of(2009, 12, 31), 0.90, 1.0, 1.0),
            new Period(LocalDate.of(2020, 3, 15), LocalDate.of(2021, 12, 31), 1.10, 1.0, 1.0),
            new Period(LocalDate.of(2023, 1, 1), LocalDate.MAX, 1.0, 1.10, 1.0),
    };

    private HostingDemand() {
    }

    /** The demand factor for a rack running {@code effectiveMode} on {@code date}. */
    public static double factor(Level level, LocalDate date, HostingMode effectiveMode) {
        LocalDate d = date != null ? date : MiningEra.currentDate(level);
        double f = 1.0;
        for (Period p : PERIODS) {
            if (d.isBefore(p.from()) || !d.isBefore(p.until())) continue;
            f *= p.all();
            if (effectiveMode == HostingMode.DEDICATED) f *= p.dedicated();
            if (effectiveMode == HostingMode.VPS) f *= p.vps();
        }
        // The move to virtual machines: owned hardware loses ground from 2010 to 2020, VPS gains it.
        double t = Math.max(0.0, Math.min(1.0, (d.getYear() + d.getDayOfYear() / 365.25 - 2010.0) / 10.0));
        if (effectiveMode == HostingMode.DEDICATED) f *= 1.0 - 0.15 * t;
        if (effectiveMode == HostingMode.VPS) f *= 1.0 + 0.20 * t;
        return f;
    }
}
