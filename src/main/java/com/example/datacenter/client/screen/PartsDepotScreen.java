/*
 * Shows the depot's bins as a ledger, four rows at a time starting at scroll. renderBg draws each
 * row with hand-drawn buttons and tooltips. mouseClicked re-derives the same row and column
 * geometry to turn a left click into a menu button id, which press sends to the server. scroll is
 * the state they share: renderBg and mouseScrolled clamp it, and the row loops in both renderBg
 * and mouseClicked also stop at the list's end. The position constants serve both drawing and hit
 * testing, so moving a button means changing one constant.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.staff.PartsDepotBlockEntity;
import com.example.datacenter.staff.PartsDepotMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The parts depot: a scrollable ledger of parts.
 *
 * <p>Per line: the part, its stock against its target, how many are fitted, and four controls.
 * Shift selects the alternate action of the lower, raise and take buttons.
 */
public class PartsDepotScreen extends TechPanelScreen<PartsDepotMenu> {

    /**
     * Column x offsets from leftPos. SMALL is the height of every button and the width of the
     * minus and plus buttons, and WIDE is the width of the auto and take buttons.
     */
    private static final int ICON_X = 8;
    private static final int TEXT_X = 28;
    private static final int TEXT_WIDTH = 56;
    private static final int LESS_X = 86;
    private static final int MORE_X = 99;
    private static final int AUTO_X = 113;
    private static final int TAKE_X = 142;
    private static final int SMALL = 12;
    private static final int WIDE = 28;

    /**
     * Collect-defective toggle strip, offset from leftPos.
     */
    private static final int TOGGLE_X = 100;
    private static final int TOGGLE_WIDTH = 68;

    /**
     * Visible ledger rows, also the window size used by maxScroll.
     */
    private static final int ROWS = 4;

    /** Index of the first visible row. */
    private int scroll;

    public PartsDepotScreen(PartsDepotMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 252;
        this.inventoryLabelY = 149;
    }

    private List<PartsDepotBlockEntity.BinView> bins() {
        return menu.depot().view();
    }

    /**
     * Example: with 6 bins the window can start at 0, 1 or 2, so the value is 2. With 4 or fewer
     * bins it is 0.
     */
    private int maxScroll() {
        return Math.max(0, bins().size() - ROWS);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(g, leftPos, topPos, imageWidth, imageHeight);

        for (int i = 0; i < menu.slots.size(); i++) {
            Slot s = menu.slots.get(i);
            // The intake slot gets an amber frame when its index is 9 or more, and every other
            // slot is teal.
            int accent = i < 9 ? 0xFF4FD1C5
                    : i == PartsDepotMenu.INTAKE_SLOT ? 0xFFE8A33D
                    : 0xFF4FD1C5;
            TechPanel.slot(g, leftPos + s.x - 1, topPos + s.y - 1, accent);
        }

        List<PartsDepotBlockEntity.BinView> bins = bins();
        // Re-clamped each frame, so a list that got shorter never leaves the window past its end.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));

        if (bins.isEmpty()) {
            g.drawWordWrap(font, Component.translatable("gui.datacenter.parts_depot.empty"),
                    leftPos + ICON_X, topPos + 18 + 4, imageWidth - ICON_X * 2, 0xFF9096A5);
        } else {
            int last = Math.min(bins.size(), scroll + ROWS);
            // Example: scroll 2 with 6 bins prints "3-6/6".
            String range = (scroll + 1) + "-" + last + "/" + bins.size();
            g.drawString(font, range, leftPos + imageWidth - ICON_X - font.width(range),
                    topPos + 6, 0xFF9096A5, false);
        }

        for (int row = 0; row < ROWS && scroll + row < bins.size(); row++) {
            PartsDepotBlockEntity.BinView bin = bins.get(scroll + row);
            // The same y formula, plus 2, gives the button tops tested in mouseClicked.
            int y = topPos + PartsDepotMenu.LIST_TOP + row * PartsDepotMenu.ROW_HEIGHT;

            g.fill(leftPos + 6, y, leftPos + imageWidth - 6, y + 18 - 1, 0xFF20232C);
            g.renderItem(bin.model().icon(), leftPos + ICON_X, y);

            String stock = bin.count() + "/" + bin.target();
            // The stock figure turns red while the bin reports any missing parts.
            g.drawString(font, stock, leftPos + TEXT_X, y + 5,
                    bin.missing() > 0 ? 0xFFE0554F : 0xFFE7E9EE, false);
            // The fitted text gets what is left of TEXT_WIDTH after the stock text and a 4-pixel
            // gap.
            int used = font.width(stock) + 4;
            text.draw(g, font, GuiText.tr("gui.datacenter.parts_depot.fitted", bin.installed()),
                    leftPos + TEXT_X + used, y + 5, TEXT_WIDTH - used, 0xFF9096A5, false);

            button(g, LESS_X, y, SMALL, "-", false, mouseX, mouseY);
            button(g, MORE_X, y, SMALL, "+", false, mouseX, mouseY);
            button(g, AUTO_X, y, WIDE, GuiText.tr("gui.datacenter.parts_depot.auto"),
                    bin.auto(), mouseX, mouseY);
            button(g, TAKE_X, y, WIDE, GuiText.tr("gui.datacenter.parts_depot.take"),
                    false, mouseX, mouseY);

            text.tip(leftPos + ICON_X, y, 16, 16, bin.model().icon().getHoverName().getString());
            text.tip(leftPos + TEXT_X, y + 2, TEXT_WIDTH,
                    SMALL, GuiText.tr("gui.datacenter.parts_depot.tip.stock"));
            // The 25-pixel width spans both the minus and plus buttons, from 86 to 111, under a
            // single target tooltip.
            text.tip(leftPos + LESS_X, y + 2, 25,
                    SMALL, GuiText.tr("gui.datacenter.parts_depot.tip.target"));
            text.tip(leftPos + AUTO_X, y + 2, WIDE,
                    SMALL, GuiText.tr("gui.datacenter.parts_depot.tip.auto"));
            text.tip(leftPos + TAKE_X, y + 2, WIDE,
                    SMALL, GuiText.tr("gui.datacenter.parts_depot.tip.take"));
        }

        // Intake label below the ledger.
        int intakeY = topPos + 18 + ROWS * 18 + 4;
        text.draw(g, font, GuiText.tr("gui.datacenter.parts_depot.intake"),
                leftPos + ICON_X + 22, intakeY + 4, imageWidth - ICON_X - 30, 0xFF9096A5, false);

        // Toggle for collecting defective parts.
        int labelY = topPos + 116;
        text.draw(g, font, GuiText.tr("gui.datacenter.parts_depot.defective"),
                leftPos + ICON_X, labelY, 88, 0xFF9096A5, false);
        boolean collect = menu.depot().collectsDefective();
        // button adds 2 to y, so the toggle's top lands at labelY - 1, which is the row tested in
        // mouseClicked and used by the tooltip.
        button(g, TOGGLE_X, labelY - 3, TOGGLE_WIDTH,
                GuiText.tr(collect
                        ? "gui.datacenter.parts_depot.collect_on"
                        : "gui.datacenter.parts_depot.collect_off"),
                collect, mouseX, mouseY);
        text.tip(leftPos + TOGGLE_X, labelY - 1, TOGGLE_WIDTH,
                SMALL, GuiText.tr("gui.datacenter.parts_depot.tip.collect"));
    }

    /**
     * x is relative to leftPos but y is absolute. The hover box starts 2 pixels below y and is
     * SMALL high, matching the clicks tested in mouseClicked. The label is shortened to fit inside
     * the 1-pixel border and then centred.
     */
    private void button(GuiGraphics g, int x, int y, int width, String label,
                        boolean lit, int mouseX, int mouseY) {
        int left = leftPos + x;
        int top = y + 2;
        boolean hover = mouseX >= left && mouseX < left + width
                && mouseY >= top && mouseY < top + SMALL;
        g.fill(left, top, left + width, top + SMALL, 0xFF0A0B0E);
        g.fill(left + 1, top + 1, left + width - 1, top + SMALL - 1,
                hover ? 0xFF2C6E68 : 0xFF14161B);
        String fitted = GuiText.fit(font, label, width - 2);
        g.drawString(font, fitted, left + (width - font.width(fitted)) / 2, top + 2,
                lit ? 0xFF4FD1C5 : 0xFFE7E9EE, false);
    }

    /** Whether the mouse is on this strip. */
    private static boolean over(double mouse, int start, int size) {
        // Half-open range: start is inside and start + size is not.
        return mouse >= start && mouse < start + size;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks are handled here; other buttons go straight to the parent screen.
        if (button == 0) {
            List<PartsDepotBlockEntity.BinView> bins = bins();
            for (int row = 0; row < ROWS && scroll + row < bins.size(); row++) {
                // A row is hit-tested only when the mouse is within its button band, so clicks
                // elsewhere in the row fall through.
                int y = topPos + PartsDepotMenu.LIST_TOP + row * PartsDepotMenu.ROW_HEIGHT + 2;
                if (!over(mouseY, y, SMALL)) {
                    continue;
                }
                PartsDepotBlockEntity.BinView bin = bins.get(scroll + row);
                int action = -1;
                // Shift picks the larger step or the whole-stack take, and auto has no shifted
                // form. Clicks in the gaps between buttons leave action at -1.
                if (over(mouseX, leftPos + LESS_X, SMALL)) {
                    action = hasShiftDown() ? PartsDepotMenu.ACTION_LESS_8 : PartsDepotMenu.ACTION_LESS;
                } else if (over(mouseX, leftPos + MORE_X, SMALL)) {
                    action = hasShiftDown() ? PartsDepotMenu.ACTION_MORE_8 : PartsDepotMenu.ACTION_MORE;
                } else if (over(mouseX, leftPos + AUTO_X, WIDE)) {
                    action = PartsDepotMenu.ACTION_AUTO;
                } else if (over(mouseX, leftPos + TAKE_X, WIDE)) {
                    action = hasShiftDown() ? PartsDepotMenu.ACTION_TAKE_STACK : PartsDepotMenu.ACTION_TAKE;
                }
                if (action >= 0) {
                    // The click is consumed as soon as a row button matches, and the toggle is not
                    // checked.
                    return press(PartsDepotMenu.button(bin.model(), action));
                }
            }
            // The toggle is tested only after no row button claimed the click. topPos + 116 - 1
            // matches its drawn top.
            if (over(mouseX, leftPos + TOGGLE_X, TOGGLE_WIDTH)
                    && over(mouseY, topPos + 116 - 1, SMALL)) {
                return press(PartsDepotMenu.TOGGLE_COLLECT);
            }
        }
        // Anything not matched, such as slot clicks, is handed to the parent screen.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** Sends the button id as a menu button click and plays the click sound. */
    private boolean press(int id) {
        // Without a game mode nothing is sent and no sound plays, yet true is still returned, so
        // the click counts as handled.
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            mc.gameMode.handleInventoryButtonClick(menu.containerId, id);
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // When all bins fit, maxScroll is 0 and the wheel is left to the parent screen.
        if (scrollY != 0 && maxScroll() > 0) {
            // Moves one row per wheel event whatever the magnitude, and a positive scrollY moves
            // up. Example: scroll 1 with scrollY 2.0 becomes 0.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(scrollY)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
