package com.example.datacenter.server;

import com.example.datacenter.component.MainboardSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Board art layouts for the workbench. A board's layout is drawn from its slot geometry: power
 * supplies, fans and riser kits along the top edge, the CPU sockets with the memory banks beside
 * them, then the card slots and the drive bays, each family wrapping at the panel's width.
 */
public final class MainboardLayouts {

    /** Slot pitch on the board art. */
    private static final int PITCH = 18;
    /** Usable panel width (the panel is 240 px with a 4 px margin on each side). */
    private static final int WIDTH = 232;
    private static final int MARGIN = 4;
    /** Horizontal gap between two families sharing a row. */
    private static final int GAP = 6;
    /** Vertical pitch between rows of slots. */
    private static final int ROW = 24;

    /** The layout shown while no board is seated: one anchor per family, enough for a desktop board. */
    public static final MainboardLayout GENERIC = build(2, 1, 2, 4, 2, 2, 0);

    private static final Map<String, MainboardLayout> CACHE = new ConcurrentHashMap<>();

    private MainboardLayouts() {
    }

    /** The layout for this board's slot geometry. */
    public static MainboardLayout of(MainboardSpec board) {
        int psu = clamp(board.getPsuSlots(), 4);
        int cpu = clamp(board.getCpuSlots(), 2);
        int gpu = clamp(board.getGpuSlots(), 20);
        int ram = clamp(board.getRamSlots(), 24);
        int storage = clamp(board.getStorageSlots(), 12);
        int fan = clamp(board.getFanSlots(), 4);
        int riser = clamp(board.getRiserKitSlots(), 4);
        String key = psu + "/" + cpu + "/" + gpu + "/" + ram + "/" + storage + "/" + fan + "/" + riser;
        return CACHE.computeIfAbsent(key, k -> build(psu, cpu, gpu, ram, storage, fan, riser));
    }

    private static int clamp(int count, int max) {
        return Math.max(0, Math.min(max, count));
    }

    private static MainboardLayout build(int psu, int cpu, int gpu, int ram, int storage, int fan, int riser) {
        Cursor c = new Cursor();
        // Top edge: supplies, fans and risers share one row.
        int[][] psuPos = c.place(psu);
        int[][] fanPos = c.place(fan);
        int[][] riserPos = c.place(riser);
        c.newRow();
        // Sockets with the memory banks next to them.
        int[][] cpuPos = c.place(cpu);
        int[][] ramPos = c.place(ram);
        c.newRow();
        int[][] gpuPos = c.place(gpu);
        c.newRow();
        int[][] storagePos = c.place(storage);
        c.newRow();
        return new MainboardLayout(psuPos, cpuPos, gpuPos, ramPos, storagePos, fanPos, riserPos,
                Math.max(ROW * 2, c.y + MARGIN));
    }

    /** Places slots left to right, wrapping at the panel width. */
    private static final class Cursor {
        int x = MARGIN;
        int y = MARGIN;
        boolean rowUsed;

        int[][] place(int count) {
            if (count == 0) return new int[0][];
            // A family starts after a gap when it shares the row, and on a new row when it would
            // not fit at all.
            if (rowUsed) x += GAP;
            if (x + PITCH > MARGIN + WIDTH) newRow();
            List<int[]> out = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                if (x + PITCH > MARGIN + WIDTH) {
                    x = MARGIN;
                    y += ROW;
                }
                out.add(new int[] {x, y});
                x += PITCH;
                rowUsed = true;
            }
            return out.toArray(new int[0][]);
        }

        void newRow() {
            if (!rowUsed) return;
            x = MARGIN;
            y += ROW;
            rowUsed = false;
        }
    }
}
