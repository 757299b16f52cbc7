/*
 * Renders a link's status as up to three wrapped blocks stacked downward: a headline comparing the
 * granted amount with the wanted amount, a reason line when the reason ordinal is nonzero and in
 * range, and a shared-device note. draw spends a line budget block by block. lines applies the
 * same three conditions and returns the height draw will use, so callers can lay out below it.
 * Each block's line count comes from Font.split at the given width, and rows sit a fixed 9 pixels
 * apart.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.net.NetLink;
import com.example.datacenter.net.NetReason;
import com.example.datacenter.net.NetworkAnalyzerItem;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Wrapped reporting of a link: the allotment as a sentence, and the reason if it was refused.
 */
public final class NetPanel {

    /**
     * Row pitch in pixels, used both for the offset between blocks in draw and for the offset
     * between wrapped lines in wrap.
     */
    private static final int LINE = 9;

    private NetPanel() {
    }

    /** Draws up to {@code maxLines} lines. */
    public static void draw(GuiGraphics g, Font font, int x, int y, int width,
                            NetLink.View v, int maxLines) {
        int used = 0;
        // Example: with maxLines 2 and a headline that wraps to 3 lines, wrap draws only 2 and
        // returns 2, so the early return skips the reason and shared lines.
        used += wrap(g, font, x, y, width, headline(v), headlineColour(v), maxLines - used);
        if (used >= maxLines) {
            return;
        }
        NetReason[] all = NetReason.values();
        // Ordinal 0 means no reason, and an ordinal at or past the enum's length is skipped rather
        // than indexed.
        if (v.reason > 0 && v.reason < all.length) {
            used += wrap(g, font, x, y + used * LINE, width,
                    NetReasonLine.text(all[v.reason]), 0xFFE8A33D, maxLines - used);
        }
        if (v.shared && used < maxLines) {
            wrap(g, font, x, y + used * LINE, width,
                    Component.translatable("net.datacenter.shared_device"), 0xFF9096A5, maxLines - used);
        }
    }

    /** Lines {@link #draw} would use, capped at {@code maxLines}. */
    public static int lines(Font font, int width, NetLink.View v, int maxLines) {
        // Uses the same conditions as draw. Summing the full counts and capping once gives the
        // same total as draw's block-by-block capping.
        int n = font.split(headline(v), width).size();
        NetReason[] all = NetReason.values();
        if (v.reason > 0 && v.reason < all.length) {
            n += font.split(NetReasonLine.text(all[v.reason]), width).size();
        }
        if (v.shared) {
            n += font.split(Component.translatable("net.datacenter.shared_device"), width).size();
        }
        return Math.min(n, maxLines);
    }

    private static Component headline(NetLink.View v) {
        String got = NetworkAnalyzerItem.num(v.granted);
        String of = NetworkAnalyzerItem.num(v.wanted);
        // A link that wants nothing gets an idle line chosen by producer or consumer role, and the
        // formatted amounts are not shown.
        if (v.wanted <= 0L) {
            return Component.translatable(v.producer
                    ? "gui.datacenter.net.idle_producer" : "gui.datacenter.net.idle_consumer");
        }
        return Component.translatable(
                v.producer ? "gui.datacenter.net.takes" : "gui.datacenter.net.gets", got, of);
    }

    private static int headlineColour(NetLink.View v) {
        if (v.wanted <= 0L) {
            return 0xFF9096A5;
        }
        // With a reason, the headline is red if nothing was granted and amber otherwise. Without a
        // reason it is green only when fully granted. For example, wanted 100 and granted 40 with
        // no reason gives amber.
        if (v.reason > 0) {
            return v.granted <= 0L ? 0xFFE0554F : 0xFFE8A33D;
        }
        return v.granted >= v.wanted ? 0xFF3FBF6F : 0xFFE8A33D;
    }

    private static int wrap(GuiGraphics g, Font font, int x, int y, int width,
                            FormattedText text, int colour,
                            int maxLines) {
        // A spent budget draws nothing and returns 0, so the caller's used count stays put.
        if (maxLines <= 0) {
            return 0;
        }
        List<FormattedCharSequence> lines = font.split(text, width);
        int n = Math.min(lines.size(), maxLines);
        for (int i = 0; i < n; i++) {
            g.drawString(font, lines.get(i), x, y + i * LINE, colour, true);
        }
        return n;
    }
}
