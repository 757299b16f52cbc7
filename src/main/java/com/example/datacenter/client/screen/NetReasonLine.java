package com.example.datacenter.client.screen;

import com.example.datacenter.net.NetReason;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The warning line a screen shows for a link reason.
 */
public final class NetReasonLine {

    private static final int WARN = 0xFFE0A040;

    private NetReasonLine() {
    }

    /** Draws nothing when {@code reasonOrdinal} is 0 or out of range, and takes the width it is given. */
    public static void draw(GuiGraphics g, Font font, int x, int y, int width, int reasonOrdinal) {
        NetReason[] all = NetReason.values();
        // Ordinal 0 means no reason. Ordinals past the enum are ignored rather than indexed.
        if (reasonOrdinal <= 0 || reasonOrdinal >= all.length) {
            return;
        }
        g.drawWordWrap(font, text(all[reasonOrdinal]), x, y, width, WARN);
    }

    /** The translated reason text. */
    public static Component text(NetReason reason) {
        // The key comes from the constant's name, so renaming a constant changes its key.
        // Locale.ROOT keeps the lowercasing the same in every player locale.
        return Component.translatable("net.datacenter.reason."
                + reason.name().toLowerCase(Locale.ROOT));
    }
}
