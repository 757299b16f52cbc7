package com.example.datacenter.client.screen;

import com.example.datacenter.component.Overclock;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * The overclock row of a machine panel: a minus box, the current extra throughput and a plus
 * box. The boxes send {@code MachineMenu.OVERCLOCK_DOWN_BUTTON} / {@code OVERCLOCK_UP_BUTTON}
 * through {@link MachineScreen}, which hit-tests them with {@link #hit}.
 */
public final class OverclockDial {

    /** Size of the minus and plus boxes. */
    static final int BOX_W = 12;
    static final int BOX_H = 11;
    /** Width of the value between the boxes. */
    static final int VALUE_W = 84;
    /** Whole width of the dial. */
    public static final int WIDTH = BOX_W + 2 + VALUE_W + 2 + BOX_W;

    private OverclockDial() {
    }

    /** Draws the dial with its top-left corner at (x, y). */
    public static void render(GuiGraphics g, Font f, int x, int y, int step, int mouseX, int mouseY) {
        int clamped = Overclock.clampStep(step);
        boolean canDown = clamped > 0;
        boolean canUp = clamped < Overclock.MAX_STEP;
        box(g, f, x, y, "-", canDown, hit(mouseX, mouseY, x, y) < 0);
        box(g, f, plusX(x), y, "+", canUp, hit(mouseX, mouseY, x, y) > 0);

        float fraction = Overclock.fraction(clamped);
        String pct = String.format(Locale.ROOT, "+%d%%", Math.round(fraction * 100));
        String label = GuiText.fit(f, GuiText.tr("gui.datacenter.overclock", pct), VALUE_W);
        // Dim at stock clock, amber once an unupgraded part would run past its safe headroom.
        int colour = clamped == 0 ? 0xFF9096A5
                : Overclock.isSafe(fraction, 0) ? 0xFFE7E9EE : 0xFFE8A33D;
        int vx = x + BOX_W + 2;
        g.fill(vx, y, vx + VALUE_W, y + BOX_H, 0xFF0A0B0E);
        g.drawString(f, label, vx + (VALUE_W - f.width(label)) / 2, y + 2, colour, false);
    }

    /** -1 over the minus box, +1 over the plus box, 0 elsewhere. */
    public static int hit(double mouseX, double mouseY, int x, int y) {
        if (mouseY < y || mouseY >= y + BOX_H) return 0;
        if (mouseX >= x && mouseX < x + BOX_W) return -1;
        int px = plusX(x);
        if (mouseX >= px && mouseX < px + BOX_W) return 1;
        return 0;
    }

    private static int plusX(int x) {
        return x + BOX_W + 2 + VALUE_W + 2;
    }

    private static void box(GuiGraphics g, Font f, int x, int y, String sign, boolean enabled, boolean hovered) {
        int bg = !enabled ? 0xFF20232C : hovered ? 0xFF4FD1C5 : 0xFF2C6E68;
        g.fill(x, y, x + BOX_W, y + BOX_H, bg);
        int colour = !enabled ? 0xFF5C6270 : hovered ? 0xFF0A0B0E : 0xFFE7E9EE;
        g.drawString(f, sign, x + (BOX_W - f.width(sign)) / 2, y + 2, colour, false);
    }
}
