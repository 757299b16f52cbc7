/*
 * Keeps the latest dashboard snapshot in a volatile static field, so a value set on one thread is
 * visible to readers on another; null means none yet or cleared.
 */
package com.example.datacenter.mining.dashboard;

import javax.annotation.Nullable;

/**
 * Último snapshot del panel, compartido entre hilos.
 */
public final class DashboardView {
    private static volatile DashboardSnapshot latest;

    private DashboardView() {}

    public static void set(DashboardSnapshot snapshot) {
        latest = snapshot;
    }

    @Nullable
    public static DashboardSnapshot get() {
        return latest;
    }

    public static void clear() {
        latest = null;
    }
}
