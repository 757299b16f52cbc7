/*
 * Draws one cell per load step across the widget's width and turns a click on a cell into a menu
 * button id for the server. The step count is view.steps capped at LoadStepControl.MAX_STEPS.
 * cellLeft splits the width evenly among the cells, and cellAt maps a mouse x back to its cell,
 * both for hover shading and for clicks. The view is read on every frame, so the highlighted cell
 * follows view.step.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.net.LoadStepControl;
import com.example.datacenter.net.LoadSteps;
import com.example.datacenter.net.NetLink;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A row of load-step cells for a machine on a compute network. The synced step is highlighted;
 * clicking cell i sends menu button {@code LoadStepControl.BUTTON_BASE + i}. A machine without
 * load steps ({@code view.steps == 0}) shows no cells and takes no clicks.
 */
public class LoadStepBar extends AbstractWidget {

    private static final int HEIGHT = 12;
    /**
     * Indexed by the number of times the value was divided by 1000, from none up to "E".
     */
    private static final String[] PREFIXES = {"", "k", "M", "G", "T", "P", "E"};

    private final int containerId;
    private final NetLink.View view;

    public LoadStepBar(int x, int y, int width, int containerId, NetLink.View view) {
        super(x, y, width, HEIGHT, Component.translatable("gui.datacenter.load_steps"));
        this.containerId = containerId;
        this.view = view;
    }

    private int steps() {
        // The cap keeps the cells, and therefore the button ids, within MAX_STEPS; zero or
        // negative counts make the bar draw nothing and refuse clicks.
        return Math.min(view.steps, LoadStepControl.MAX_STEPS);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int n = steps();
        if (n <= 0) return;
        Font font = Minecraft.getInstance().font;
        int hovered = isHovered() ? cellAt(mouseX) : -1;
        for (int i = 0; i < n; i++) {
            int x1 = cellLeft(i);
            // Ends one pixel before the next cell's left edge, leaving a one-pixel gap between
            // cells.
            int x2 = cellLeft(i + 1) - 1;
            boolean current = i == view.step;
            int bg = current ? 0xFF4FD1C5 : i == hovered ? 0xFF2A2E38 : 0xFF20232C;
            g.fill(x1, getY(), x2, getY() + HEIGHT, bg);
            String label = label(i);
            // When the prefixed rate is wider than the cell's inside less two pixels, the 1-based
            // step number is shown instead.
            if (font.width(label) > x2 - x1 - 2) label = Integer.toString(i + 1);
            g.drawString(font, label, x1 + (x2 - x1 - font.width(label)) / 2, getY() + 2,
                    current ? 0xFF0A0B0E : 0xFF9096A5, false);
        }
    }

    /** The step's hashrate in the shortest form: 1G, 10G, 100G, 1T... */
    private static String label(int step) {
        // The rate is scaled by one million and then divided by 1000 per prefix; a scaled value of
        // 2.5e12 ends as 2.5 with prefix "T".
        double value = LoadSteps.rate(step) * 1_000_000d;
        int prefix = 0;
        while (value >= 1000 && prefix < PREFIXES.length - 1) {
            value /= 1000;
            prefix++;
        }
        // Whole values drop the decimal ("1G"); others keep one decimal with a '.' point ("2.5T").
        String number = value == Math.rint(value)
                ? Long.toString(Math.round(value))
                : String.format(java.util.Locale.ROOT, "%.1f", value);
        return number + PREFIXES[prefix];
    }

    private int cellLeft(int i) {
        // Multiplying before dividing spreads the rounding across the cells: a width of 100 with 3
        // steps gives offsets 0, 33, 66 and 100. Math.max avoids dividing by zero when there are
        // no steps.
        return getX() + i * width / Math.max(1, steps());
    }

    private int cellAt(double mouseX) {
        int n = steps();
        for (int i = 0; i < n; i++) {
            // The ranges are half-open, so a shared edge belongs only to the cell on its right.
            if (mouseX >= cellLeft(i) && mouseX < cellLeft(i + 1)) return i;
        }
        return -1;
    }

    @Override
    protected boolean clicked(double mouseX, double mouseY) {
        // An empty bar refuses the click even inside its bounds, so the click is not taken.
        return steps() > 0 && super.clicked(mouseX, mouseY);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int i = cellAt(mouseX);
        Minecraft mc = Minecraft.getInstance();
        // gameMode is null outside a world, and no button is sent then.
        if (i >= 0 && mc.gameMode != null) {
            // The third cell, for example, sends BUTTON_BASE + 2.
            mc.gameMode.handleInventoryButtonClick(containerId, LoadStepControl.BUTTON_BASE + i);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
