package com.example.datacenter.client.screen;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The flat look every panel shares, drawn with fills only: a dark framed background, slot wells
 * and progress bars.
 */
public final class TechPanel {

    /** Outer frame. */
    private static final int FRAME = 0xFF0A0B0E;
    /** Panel body. */
    private static final int BODY = 0xFF14161B;
    /** Inner edge and slot wells. */
    private static final int EDGE = 0xFF20232C;
    /** Teal accent line under the title. */
    private static final int ACCENT = 0xFF2C6E68;

    private TechPanel() {
    }

    /** The panel: frame, body, an inner edge and a thin accent line under the title row. */
    public static void background(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, FRAME);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, EDGE);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, BODY);
        g.fill(x + 4, y + 16, x + w - 4, y + 17, ACCENT);
    }

    /** An 18 x 18 slot well whose top-left corner is (x, y), with an accent line at its foot. */
    public static void slot(GuiGraphics g, int x, int y, int accentArgb) {
        g.fill(x, y, x + 18, y + 18, FRAME);
        g.fill(x + 1, y + 1, x + 17, y + 17, EDGE);
        g.fill(x + 1, y + 16, x + 17, y + 17, accentArgb);
    }

    /** A bar filled to {@code fraction}, held to 0..1 (a NaN draws empty). */
    public static void bar(GuiGraphics g, int x, int y, int w, int h, float fraction, int argb) {
        float f = Float.isNaN(fraction) ? 0f : Math.max(0f, Math.min(1f, fraction));
        g.fill(x, y, x + w, y + h, FRAME);
        int filled = Math.round((w - 2) * f);
        if (filled > 0) g.fill(x + 1, y + 1, x + 1 + filled, y + h - 1, argb);
    }
}
