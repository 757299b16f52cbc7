package com.example.datacenter.client.screen;

import com.example.datacenter.rack.RackThermalSimulation;
import com.example.datacenter.util.UsdFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text helpers for the panels. The static part translates and formats (numbers, money, cooling
 * and filter lines). An instance belongs to one screen: it draws text clipped to a width and
 * collects, every frame, a hover tip with the full text for each line it had to cut.
 */
public final class GuiText {

    /** Width the tip text wraps at. */
    private static final int TIP_WIDTH = 200;

    /** A hover area and the text it shows. */
    private record Tip(int x, int y, int w, int h, String text) {
    }

    /** Tips of the current frame, in the order they were registered. */
    private final List<Tip> tips = new ArrayList<>();

    // ---- Per-screen drawing ----------------------------------------------------------------

    /** Draws {@code s} at (x, y), cut to {@code maxWidth} with "..."; a cut line gets a tip. */
    public void draw(GuiGraphics g, Font f, String s, int x, int y, int maxWidth, int argb, boolean shadow) {
        String shown = fit(f, s, maxWidth);
        g.drawString(f, shown, x, y, argb, shadow);
        if (!shown.equals(s)) tip(x, y - 1, f.width(shown), 10, s);
    }

    /** Like {@link #draw}, but the text ends at {@code rightX}. */
    public void drawRight(GuiGraphics g, Font f, String s, int rightX, int y, int maxWidth, int argb, boolean shadow) {
        String shown = fit(f, s, maxWidth);
        int x = rightX - f.width(shown);
        g.drawString(f, shown, x, y, argb, shadow);
        if (!shown.equals(s)) tip(x, y - 1, f.width(shown), 10, s);
    }

    /** Shows {@code fullText} while the mouse is over the area, for this frame only. */
    public void tip(int x, int y, int w, int h, String fullText) {
        if (fullText == null || fullText.isEmpty() || w <= 0 || h <= 0) return;
        tips.add(new Tip(x, y, w, h, fullText));
    }

    /** Forgets last frame's tips; called before the panel is drawn again. */
    public void clearTips() {
        tips.clear();
    }

    /** Draws the tip under the mouse, the last registered winning; true if one was drawn. */
    public boolean renderTip(GuiGraphics g, Font f, int mouseX, int mouseY) {
        for (int i = tips.size() - 1; i >= 0; i--) {
            Tip t = tips.get(i);
            if (mouseX >= t.x() && mouseX < t.x() + t.w() && mouseY >= t.y() && mouseY < t.y() + t.h()) {
                List<FormattedCharSequence> lines = new ArrayList<>();
                for (String part : t.text().split("\n")) {
                    lines.addAll(f.split(Component.literal(part), TIP_WIDTH));
                }
                g.renderTooltip(f, lines, mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    // ---- Translation and shortening ----------------------------------------------------------

    /** The translated text of {@code key} with its arguments. */
    public static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /** {@code s} cut with "..." so that it fits {@code maxWidth}; unchanged when it fits. */
    public static String fit(Font f, String s, int maxWidth) {
        if (s == null) return "";
        if (f.width(s) <= maxWidth) return s;
        String dots = "...";
        int room = maxWidth - f.width(dots);
        if (room <= 0) return f.width(dots) <= maxWidth ? dots : "";
        String head = f.plainSubstrByWidth(s, room);
        // A trailing space before the dots reads as a gap, so it goes.
        return head.stripTrailing() + dots;
    }

    // ---- Numbers and money ---------------------------------------------------------------------

    private static final String[] SUFFIXES = {"", "k", "M", "G", "T", "P", "E"};

    /** A short form with a k/M/G... suffix and about three digits: 950, 12.3k, 4.56M. */
    public static String compactNumber(long value) {
        if (value > -1000 && value < 1000) return Long.toString(value);
        boolean negative = value < 0;
        double v = Math.abs((double) value);
        int unit = 0;
        while (v >= 999.5 && unit < SUFFIXES.length - 1) {
            v /= 1000;
            unit++;
        }
        String pattern = v >= 99.95 ? "%.0f" : v >= 9.995 ? "%.1f" : "%.2f";
        return (negative ? "-" : "") + String.format(Locale.ROOT, pattern, v) + SUFFIXES[unit];
    }

    /** Money in short form: $950.00 below a thousand dollars, else $12.3k, $4.56M. */
    public static String compactUsd(long cents) {
        if (cents > -100_000 && cents < 100_000) return UsdFormat.format(cents);
        String number = compactNumber(Math.abs(cents) / 100);
        return (cents < 0 ? "-$" : "$") + number;
    }

    /** The full amount when it fits {@code maxWidth}, else the short form. */
    public static String usd(Font f, long cents, int maxWidth) {
        String full = UsdFormat.format(cents);
        return f.width(full) <= maxWidth ? full : compactUsd(cents);
    }

    // ---- Machine lines -------------------------------------------------------------------------

    /**
     * The cooling line of a rack or rig: where it breathes from at what temperature and how much
     * heat it can shed there, or what stops its airflow.
     */
    public static String cooling(int mode, float roomTempC, int capacityWatts) {
        return switch (mode) {
            case RackThermalSimulation.MODE_INTAKE_BLOCKED,
                 RackThermalSimulation.MODE_EXHAUST_BLOCKED,
                 RackThermalSimulation.MODE_NO_AIRFLOW -> tr("gui.datacenter.cooling.blocked", coolingWhere(mode));
            case RackThermalSimulation.MODE_HEAT_OFF -> tr("gui.datacenter.cooling.off");
            default -> tr("gui.datacenter.cooling_line", coolingWhere(mode),
                    String.format(Locale.ROOT, "%.1f", roomTempC), compactNumber(capacityWatts));
        };
    }

    /** Where a machine draws its cooling air from (or what blocks it), as a short label. */
    public static String coolingWhere(int mode) {
        return switch (mode) {
            case RackThermalSimulation.MODE_ROOM -> tr("gui.datacenter.cooling.room");
            case RackThermalSimulation.MODE_INTAKE_BLOCKED -> tr("gui.datacenter.cooling.intake_blocked");
            case RackThermalSimulation.MODE_EXHAUST_BLOCKED -> tr("gui.datacenter.cooling.exhaust_blocked");
            case RackThermalSimulation.MODE_NO_AIRFLOW -> tr("gui.datacenter.cooling.no_airflow");
            case RackThermalSimulation.MODE_HALL -> tr("gui.datacenter.cooling.hall");
            case RackThermalSimulation.MODE_HEAT_OFF -> tr("gui.datacenter.cooling.fixed");
            case RackThermalSimulation.MODE_LIQUID -> tr("gui.datacenter.cooling.liquid");
            default -> tr("gui.datacenter.cooling.open");
        };
    }

    /** The dust filter line: none fitted (or used up), or the life it has left. */
    public static String filter(float filterPercent) {
        if (filterPercent <= 0f) return tr("gui.datacenter.filter.none");
        return tr("gui.datacenter.filter.life", Math.round(filterPercent));
    }
}
