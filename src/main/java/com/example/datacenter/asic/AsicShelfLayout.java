/*
 * Static lookup tables for ASIC shelves: fixed bay boxes for 2-, 4- and 12-bay shelves, a selector
 * that maps a bay count to one of those tables, and MODEL_SIZE, which gives six floats per model
 * id. Many models share identical rows. Nothing here changes at run time. bays hands back the
 * shared array itself, not a copy, so a caller that writes into it alters the layout for every
 * shelf. MODEL_SIZE comes from Map.ofEntries, so it is unmodifiable, and a duplicate id would fail
 * when the class loads. A lookup of an unknown id returns null, so callers must handle a missing
 * model.
 */
package com.example.datacenter.asic;

import java.util.Map;

/** Bay layouts for the ASIC shelves and per-model size data for the miners
 * placed in them. */
public final class AsicShelfLayout {

    /**
     * The private constructor blocks instances, so everything is reached through the static
     * members.
     */
    private AsicShelfLayout() {}

    /** Bay boxes as {minX, minY, minZ, maxX, maxY, maxZ}. */
    public static final float[][] BAYS_2 = {
        { 1.0f, 1.0f, 0f,  7.5f, 15f, 15f }, { 8.5f, 1.0f, 0f, 15.0f, 15f, 15f },
    };

    /**
     * This is a 2x2 grid listed top row first (y 8.5 to 15), then bottom row (y 1 to 7.5), each
     * row left to right. Columns span x 1 to 7.5 and 8.5 to 15, leaving a one-unit gap between
     * columns and between rows. BAYS_2 uses the same two columns but runs each one the full
     * height, y 1 to 15. All boxes run z 0 to 15.
     */
    public static final float[][] BAYS_4 = {
        { 1.0f, 8.5f, 0f,  7.5f, 15f, 15f }, { 8.5f, 8.5f, 0f, 15.0f, 15f, 15f },
        { 1.0f, 1.0f, 0f,  7.5f, 7.5f, 15f }, { 8.5f, 1.0f, 0f, 15.0f, 7.5f, 15f },
    };

    /**
     * This is four columns by three rows, each row listed from the largest x to the smallest, so
     * index 0 is top row, x 7.5 to 14. Every box is 6.5 wide, 13 tall and 16 deep. The columns
     * span x -14 to 14 around a two-unit centre gap (-1 to 1), and the outer columns touch their
     * neighbours at x 7.5 and -7.5. Rows are separated by two-unit gaps at y 31 to 33 and 16 to
     * 18.
     */
    public static final float[][] BAYS_12 = {
        // -- top row, y 33..46 --
        {  7.5f, 33f, 0f,  14.0f, 46f, 16f }, {  1.0f, 33f, 0f,  7.5f, 46f, 16f },
        { -7.5f, 33f, 0f,  -1.0f, 46f, 16f }, { -14.0f,33f, 0f, -7.5f, 46f, 16f },
        // -- middle row, y 18..31 --
        {  7.5f, 18f, 0f,  14.0f, 31f, 16f }, {  1.0f, 18f, 0f,  7.5f, 31f, 16f },
        { -7.5f, 18f, 0f,  -1.0f, 31f, 16f }, { -14.0f,18f, 0f, -7.5f, 31f, 16f },
        // -- bottom row, y 3..16 --
        {  7.5f,  3f, 0f,  14.0f, 16f, 16f }, {  1.0f,  3f, 0f,  7.5f, 16f, 16f },
        { -7.5f,  3f, 0f,  -1.0f, 16f, 16f }, { -14.0f, 3f, 0f, -7.5f, 16f, 16f },
    };

    /** Layout for a shelf with the given bay count; any count other than 2 or 12
     * falls back to the 4-bay layout. */
    public static float[][] bays(int count) {
        // For example, bays(2) gives BAYS_2 and bays(12) gives BAYS_12, while bays(0), bays(3) and
        // negative counts all give BAYS_4.
        return count == 2 ? BAYS_2 : count == 12 ? BAYS_12 : BAYS_4;
    }

    /** Per-model size and placement values, keyed by model id. */
    public static final Map<String, float[]> MODEL_SIZE = Map.ofEntries(
        Map.entry("elyria_1",              new float[]{12f, 9f, 15f, 2f, 0f, 0f}),
        Map.entry("elyria_1066",           new float[]{8f, 13f, 16f, 4f, 0f, 0f}),
        Map.entry("elyria_1166",           new float[]{8f, 13f, 16f, 4f, 0f, 0f}),
        Map.entry("elyria_1166_pro",       new float[]{8f, 13f, 16f, 4f, 0f, 0f}),
        Map.entry("elyria_1246",           new float[]{8f, 13f, 16f, 4f, 0f, 0f}),
        Map.entry("elyria_1366",           new float[]{8f, 13f, 16f, 4f, 0f, 0f}),
        Map.entry("elyria_741",            new float[]{6f, 8f, 15f, 5f, 0f, 0f}),
        Map.entry("elyria_841",            new float[]{6f, 8f, 15f, 5f, 0f, 0f}),
        Map.entry("elyria_921",            new float[]{6f, 8f, 15f, 5f, 0f, 0f}),
        Map.entry("elyria_q",              new float[]{8f, 14f, 10f, 4f, 0f, 3f}),
        Map.entry("frostflow_ks0",         new float[]{6f, 4.5f, 9f, 5f, 0f, 3f}),
        Map.entry("frostflow_ks0_pro",     new float[]{6f, 4.5f, 9f, 5f, 0f, 3f}),
        Map.entry("frostflow_ks0_ultra",   new float[]{6f, 4.5f, 9f, 5f, 0f, 3f}),
        Map.entry("frostflow_ks1",         new float[]{8f, 9f, 16f, 4f, 0f, 0f}),
        Map.entry("frostflow_ks2",         new float[]{8f, 9f, 16f, 4f, 0f, 0f}),
        Map.entry("frostflow_ks5l",        new float[]{8f, 13f, 16f, 4f, 0f, 0f}),
        Map.entry("frostflow_ks5m",        new float[]{8f, 13f, 16f, 4f, 0f, 0f}),
        Map.entry("gateforge_ic380",       new float[]{12f, 3.5f, 10f, 2f, 0f, 3f}),
        Map.entry("gateforge_lc200",       new float[]{12f, 3.5f, 10f, 2f, 0f, 3f}),
        Map.entry("gateforge_zx860",       new float[]{12f, 3.5f, 10f, 2f, 0f, 3f}),
        Map.entry("millhash_e3",           new float[]{13f, 6.5f, 15f, 1.5f, 0f, 0f}),
        Map.entry("millhash_ks3",          new float[]{8f, 15f, 16f, 4f, 0f, 0f}),
        Map.entry("millhash_ks5",          new float[]{8f, 15f, 16f, 4f, 0f, 0f}),
        Map.entry("millhash_ks5_pro",      new float[]{8f, 15f, 16f, 4f, 0f, 0f}),
        Map.entry("millhash_ks7",          new float[]{8f, 15f, 16f, 4f, 0f, 0f}),
        Map.entry("millhash_l3_plus",      new float[]{13f, 11f, 16f, 2f, 0f, 0f}),
        Map.entry("millhash_l3_plus_plus", new float[]{13f, 11f, 16f, 2f, 0f, 0f}),
        Map.entry("millhash_l7",           new float[]{8f, 15f, 16f, 4f, 0f, 0f}),
        Map.entry("millhash_s1",           new float[]{7f, 8f, 15f, 4.5f, 0f, 0f}),
        Map.entry("millhash_s15",          new float[]{13f, 11f, 16f, 2f, 0f, 0f}),
        Map.entry("millhash_s17",          new float[]{8f, 15f, 16f, 4f, 0f, 0f}),
        Map.entry("millhash_s19",          new float[]{8f, 15f, 16f, 4f, 0f, 0f}),
        Map.entry("millhash_s19_pro",      new float[]{8f, 15f, 16f, 4f, 0f, 0f}),
        Map.entry("millhash_s19_xp",       new float[]{8f, 15f, 16f, 4f, 0f, 0f}),
        Map.entry("millhash_s19j_pro",     new float[]{8f, 15f, 16f, 4f, 0f, 0f}),
        Map.entry("millhash_s21",          new float[]{8f, 15f, 16f, 4f, 0f, 0f}),
        Map.entry("millhash_s21_xp",       new float[]{8f, 15f, 16f, 4f, 0f, 0f}),
        Map.entry("millhash_s21_xp_hydro", new float[]{10f, 15f, 14f, 3f, 0f, 1f}),
        Map.entry("millhash_s21e_xp_hydro",new float[]{10f, 15f, 14f, 3f, 0f, 1f}),
        Map.entry("millhash_s23_hyd_3u",   new float[]{10f, 15f, 14f, 3f, 0f, 1f}),
        Map.entry("millhash_s23_hydro",    new float[]{10f, 15f, 14f, 3f, 0f, 1f}),
        Map.entry("millhash_s3",           new float[]{7f, 8f, 16f, 4.5f, 0f, 0f}),
        Map.entry("millhash_s5",           new float[]{7f, 8f, 15f, 4.5f, 0f, 0f}),
        Map.entry("millhash_s7",           new float[]{13f, 11f, 16f, 2f, 0f, 0f}),
        Map.entry("millhash_s9",           new float[]{13f, 11f, 16f, 2f, 0f, 0f}),
        Map.entry("millhash_s9i",          new float[]{13f, 11f, 16f, 2f, 0f, 0f})
    );
}
