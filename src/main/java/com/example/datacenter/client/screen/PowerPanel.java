/*
 * Draws at most one line explaining a machine's power shortfall. The reason ordinal is decoded,
 * and OK draws nothing. ON_UPS with a non-negative ups value shows that value, and any other case
 * wraps the reason's own translation key in a generic line. Only the first wrapped line is drawn,
 * so longer text is cut off.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.power.PowerReason;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * One line telling why a machine is short of power; nothing when it is fine.
 */
public final class PowerPanel {

    private PowerPanel() {
    }

    public static void draw(GuiGraphics g, Font font, int x, int y, int width,
                            MachineBlockEntity.PowerView v) {
        PowerReason reason = PowerReason.byOrdinal(v.reason);
        if (reason == PowerReason.OK) {
            return;
        }
        Component text;
        // A negative ups value makes ON_UPS fall back to the generic line.
        if (reason == PowerReason.ON_UPS && v.ups >= 0) {
            text = Component.translatable("gui.datacenter.power.on_ups", v.ups);
        } else {
            text = Component.translatable("gui.datacenter.power.line",
                    Component.translatable(reason.key()));
        }
        // Amber while on UPS, red otherwise.
        int colour = reason == PowerReason.ON_UPS ? 0xFFE8A33D : 0xFFE0554F;
        // Any wrapped lines after the first are dropped, so this panel always takes at most one
        // row.
        List<FormattedCharSequence> lines = font.split(text, width);
        if (!lines.isEmpty()) {
            g.drawString(font, lines.get(0), x, y, colour, true);
        }
    }
}
