package com.example.datacenter.hosting;

import com.example.datacenter.software.OperatingSystem;

import java.time.LocalDate;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * The hosting control panels a shared-hosting server needs to sell accounts. Each runs on a
 * family of systems from its release date; a bare hypervisor runs none of them.
 */
public enum ControlPanel {

    CPANEL("cpanel", LocalDate.of(1996, 1, 1), false, true),
    PLESK("plesk", LocalDate.of(2001, 3, 1), true, true),
    DIRECTADMIN("directadmin", LocalDate.of(2003, 6, 1), false, true);

    private final String id;
    private final LocalDate release;
    private final boolean windows;
    private final boolean unix;

    ControlPanel(String id, LocalDate release, boolean windows, boolean unix) {
        this.id = id;
        this.release = release;
        this.windows = windows;
        this.unix = unix;
    }

    public String id() {
        return id;
    }

    public LocalDate release() {
        return release;
    }

    /**
     * The first panel, in declaration order, that is out on {@code date} and runs on {@code os};
     * {@code null} when there is none (a hypervisor, or a Windows server before the first Windows
     * panel).
     */
    @Nullable
    public static ControlPanel forSystem(OperatingSystem os, LocalDate date) {
        if (os == null || os.isHypervisor()) return null;
        boolean win = isWindows(os);
        for (ControlPanel panel : values()) {
            if (date != null && date.isBefore(panel.release)) continue;
            if (win ? panel.windows : panel.unix) return panel;
        }
        return null;
    }

    /** Whether the system belongs to the Windows family, judged by its id. */
    static boolean isWindows(OperatingSystem os) {
        String id = os.id().toLowerCase(Locale.ROOT);
        return id.startsWith("win") || id.contains("windows");
    }
}
