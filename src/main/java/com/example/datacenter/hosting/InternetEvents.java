package com.example.datacenter.hosting;

import com.example.datacenter.news.NewsEvent;
import com.example.datacenter.software.OperatingSystem;

import java.time.LocalDate;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * The internet's own history as it touches a hosting business: worm outbreaks and mass
 * exploits. During an outbreak, servers on the affected family of systems crash more often;
 * a system released after the outbreak began ships patched. Each event is also a news story.
 */
public final class InternetEvents {

    private enum Family { WINDOWS, UNIX, ANY }

    private record Outbreak(String id, LocalDate start, int days, Family family, double crashFactor) {
        boolean activeOn(LocalDate date) {
            return !date.isBefore(start) && date.isBefore(start.plusDays(days));
        }

        String newsKey() {
            return "news.internet." + id;
        }
    }

    private static final List<Outbreak> OUTBREAKS = List.of(
            new Outbreak("code_red", LocalDate.of(2001, 7, 13), 30, Family.WINDOWS, 3.0),
            new Outbreak("nimda", LocalDate.of(2001, 9, 18), 30, Family.WINDOWS, 3.0),
            new Outbreak("slapper", LocalDate.of(2002, 9, 13), 30, Family.UNIX, 2.0),
            new Outbreak("slammer", LocalDate.of(2003, 1, 25), 10, Family.WINDOWS, 4.0),
            new Outbreak("blaster", LocalDate.of(2003, 8, 11), 30, Family.WINDOWS, 3.0),
            new Outbreak("sasser", LocalDate.of(2004, 4, 30), 20, Family.WINDOWS, 3.0),
            new Outbreak("zotob", LocalDate.of(2005, 8, 13), 14, Family.WINDOWS, 2.0),
            new Outbreak("conficker", LocalDate.of(2008, 11, 21), 120, Family.WINDOWS, 2.0),
            new Outbreak("heartbleed", LocalDate.of(2014, 4, 7), 30, Family.UNIX, 1.5),
            new Outbreak("shellshock", LocalDate.of(2014, 9, 24), 30, Family.UNIX, 2.0),
            new Outbreak("mirai", LocalDate.of(2016, 9, 20), 60, Family.UNIX, 1.5),
            new Outbreak("wannacry", LocalDate.of(2017, 5, 12), 14, Family.WINDOWS, 4.0),
            new Outbreak("notpetya", LocalDate.of(2017, 6, 27), 10, Family.WINDOWS, 3.0),
            new Outbreak("log4shell", LocalDate.of(2021, 12, 9), 30, Family.ANY, 2.5));

    private InternetEvents() {
    }

    /**
     * Factor on the software crash rate of a server running {@code os} on {@code date}: the
     * product of every outbreak running then that hits the system; 1.0 when none does.
     */
    public static double wormFactor(OperatingSystem os, LocalDate date) {
        if (os == null || date == null) return 1.0;
        double factor = 1.0;
        for (Outbreak o : OUTBREAKS) {
            if (!o.activeOn(date) || !hits(o, os)) continue;
            factor *= o.crashFactor();
        }
        return factor;
    }

    private static boolean hits(Outbreak o, OperatingSystem os) {
        // Released after the outbreak began: shipped with the fix.
        if (os.release() != null && os.release().isAfter(o.start())) return false;
        if (o.family() == Family.ANY) return true;
        if (os.isHypervisor()) return false;
        return (o.family() == Family.WINDOWS) == ControlPanel.isWindows(os);
    }

    /** Appends one dated story per outbreak. */
    public static void addTo(List<NewsEvent> events) {
        for (Outbreak o : OUTBREAKS) {
            events.add(new NewsEvent("internet:" + o.id(), o.start(), Component.translatable(o.newsKey())));
        }
    }
}
