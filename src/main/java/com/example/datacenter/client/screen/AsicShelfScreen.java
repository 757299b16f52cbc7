/*
 * Draws the ASIC shelf panel: a four-line summary read from the block entity's synced fields, then
 * one card per visible bay showing the miner's name and its scaled hashrate, power and remaining
 * durability, plus a scrollbar when the shelf has more than four bays. The constructor fixes the
 * panel height from the bay count, with at most four rows. The scroll field is the bay index drawn
 * in the top row; the wheel and bar-drag handlers both set it clamped to 0..maxScroll, and
 * renderBg reads it every frame. A click on the bar sets the dragging flag, mouseDragged follows
 * it, and any button release clears it.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.asic.AsicMinerBlockEntity;
import com.example.datacenter.asic.AsicMinerBlockItem;
import com.example.datacenter.asic.AsicShelfBlockEntity;
import com.example.datacenter.asic.AsicShelfMenu;
import com.example.datacenter.asic.AsicSpec;
import com.example.datacenter.component.Grade;
import com.example.datacenter.machine.SyncFields;
import com.example.datacenter.registry.ModDataComponents;
import com.example.datacenter.util.HashrateFormat;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * ASIC 矿架界面。
 * 上方为矿架汇总（状态、算力、功耗、温度），下方每个槽位一张矿机卡片，槽位多时可滚动。
 */
public class AsicShelfScreen extends TechPanelScreen<AsicShelfMenu> {

    private static final int W = 210;
    private static final int PAD = 8;
    private static final int SUMMARY_TOP = 20;
    private static final int SUMMARY_LINES = 4;
    private static final int LINE = 10;
    private static final int LIST_TOP = SUMMARY_TOP + SUMMARY_LINES * LINE + 6; // 66
    private static final int ROW_H = 24;   // 两行文本 + 标签间留白
    private static final int MAX_ROWS = 4; // 面板高度封顶，超出用滚动看完
    private static final int BAR_W = 6;    // 滚动条宽度

    /** 当前滚动到的行（即第一行对应的槽位号）。*/
    private int scroll;
    /** 是否正拖拽滚动条（按住拖动跟随鼠标）。*/
    private boolean dragging;

    public AsicShelfScreen(AsicShelfMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = W;
        // Height is list top plus one 24-pixel row per visible bay plus 10: with four or more bays
        // 66 + 96 + 10 = 172, with two bays 66 + 48 + 10 = 124.
        this.imageHeight = LIST_TOP + visibleRows() * ROW_H + 10;
    }

    private int bays() {
        return menu.getShelf().getBays();
    }

    private int visibleRows() {
        return Math.min(MAX_ROWS, bays());
    }

    /**
     * Number of bays hidden below the visible window, e.g. 6 bays shown 4 at a time gives 2, so
     * scroll ranges over 0..2.
     */
    private int maxScroll() {
        return Math.max(0, bays() - visibleRows());
    }

    private boolean scrollable() {
        return maxScroll() > 0;
    }

    /** 右侧留出滚动条空间，仅在可滚时生效。*/
    private int listRight() {
        // With a scrollbar the list ends at leftPos + 193 instead of leftPos + 202, leaving the
        // 6-pixel bar and a 3-pixel gap.
        return leftPos + W - PAD - (scrollable() ? BAR_W + 3 : 0);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, GuiText.fit(font, title.getString(), W - PAD * 2), titleLabelX, titleLabelY, 0xFFE7E9EE, true);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(g, leftPos, topPos, imageWidth, imageHeight);
        AsicShelfBlockEntity be = menu.getShelf();
        SyncFields sync = be.sync();
        int textW = W - PAD * 2;
        int x = leftPos + PAD;
        int y = topPos + SUMMARY_TOP;

        int status = sync.intValue("status");
        String statusKey = switch (status) {
            case AsicShelfBlockEntity.STATUS_RUNNING -> "gui.datacenter.shelf.status.running";
            case AsicShelfBlockEntity.STATUS_COOLING -> "gui.datacenter.shelf.status.cooling";
            case AsicShelfBlockEntity.STATUS_NO_POWER -> "gui.datacenter.shelf.status.no_power";
            default -> "gui.datacenter.shelf.status.empty";
        };
        int statusColour = switch (status) {
            case AsicShelfBlockEntity.STATUS_RUNNING -> 0xFF3FBF6F;
            case AsicShelfBlockEntity.STATUS_COOLING -> 0xFFE0554F;
            case AsicShelfBlockEntity.STATUS_NO_POWER -> 0xFFE8A33D;
            default -> 0xFF9096A5;
        };
        String statusText = GuiText.tr("gui.datacenter.shelf.status", GuiText.tr(statusKey),
                be.getUnitCount(), bays());
        text.draw(g, font, statusText, x, y, textW, statusColour, true);

        long hashrate = sync.longValue("hashrate");
        text.draw(g, font, GuiText.tr("gui.datacenter.hashrate_line", HashrateFormat.format(hashrate)), x, y + LINE,
                textW, 0xFF4FD1C5, true);

        int total = sync.intValue("powerDelivered");
        text.draw(g, font, GuiText.tr("gui.datacenter.power_line", total, be.getRatedWatts()),
                x, y + LINE * 2, textW, 0xFFE7E9EE, true);

        // 温度按阈值着色，并附降频百分比。
        float tempC = sync.floatValue("tempC");
        // Red at 100 °C or above, amber from 85 °C, otherwise the normal text colour.
        int tempColour = tempC >= 100.0f ? 0xFFE0554F : tempC >= 85.0f ? 0xFFE8A33D : 0xFFE7E9EE;
        int throttlePct = Math.round(sync.floatValue("throttle") * 100.0f);
        text.draw(g, font, GuiText.tr("gui.datacenter.shelf.temp_line", String.format(Locale.ROOT, "%.1f", tempC), throttlePct), x, y + LINE * 3,
                textW, tempColour, true);

        // 每个可见槽位一张卡片：名称，以及按供电比、降频与磨损折算的算力、功耗和剩余耐久。
        int listX = x;
        int listW = listRight() - listX;
        // Supply ratio shared by every card: delivered watts over rated watts, capped at 1, e.g.
        // 1500 of 3000 W gives 0.5; a rating of zero or less yields 0 rather than dividing by
        // zero.
        float fill = be.getRatedWatts() <= 0 ? 0.0f
                : Math.min(1.0f, (float) sync.intValue("powerDelivered") / be.getRatedWatts());
        float throttle = sync.floatValue("throttle");
        for (int row = 0; row < visibleRows(); row++) {
            int bay = scroll + row;
            int ry = topPos + LIST_TOP + row * ROW_H;
            g.fill(listX, ry, listX + listW, ry + ROW_H - 2, 0xFF0A0B0E);
            g.fill(listX + 1, ry + 1, listX + listW - 1, ry + ROW_H - 3, 0xFF20232C);

            // Bays at or beyond the bay count are drawn as an empty card.
            ItemStack stack = bay < bays() ? be.getInventory().getStackInSlot(bay) : ItemStack.EMPTY;
            String label = GuiText.tr("gui.datacenter.shelf.bay", bay + 1);
            // Any stack that is not an ASIC miner item, including an empty one, falls through to
            // the empty label.
            if (stack.getItem() instanceof AsicMinerBlockItem mi) {
                AsicSpec spec = mi.getSpec();
                text.draw(g, font,label + ": " + stack.getHoverName().getString(), listX + 4, ry + 3, listW - 8, 0xFFE7E9EE,
                        false);
                // Spec rate for the spec's own algorithm scaled by supply ratio, throttle and wear
                // factor, then truncated to a whole number.
                long baseRate = (long) (spec.hashesPerSecondFor(spec.algorithm())
                        * fill * throttle * AsicMinerBlockEntity.wearFactor(stack));
                int drawRate = Grade.minerWatts(spec.powerDrawWatts(), stack);
                // 实际功耗 = 该卡额定功耗 × 矿架当前供电比。
                int used = Math.round(drawRate * fill);

                int wear = stack.getOrDefault(ModDataComponents.WEAR.get(), 0);
                // Remaining durability as a percentage of 1000, floored at zero: wear 850 gives 15
                // (amber), wear 910 gives 9 (red), wear above 1000 gives 0.
                int pct = Math.max(0, 1000 - wear) / 10;
                int wearColor = pct <= 10 ? 0xFFE0554F : pct <= 30 ? 0xFFE8A33D : 0xFF9096A5;
                String line = GuiText.tr("gui.datacenter.shelf.bay_line",
                        HashrateFormat.format(baseRate), used, drawRate, pct);
                text.draw(g, font, line, listX + 4, ry + 13, listW - 8,
                        baseRate > 0 ? 0xFF4FD1C5 : wearColor, false);
            } else {
                text.draw(g, font, label + ": " + GuiText.tr("gui.datacenter.shelf.empty"), listX + 4, ry + 8,
                        listW - 8, 0xFF9096A5, false);
            }
        }

        // 滚动条：轨道 + 按可见占比的滑块，可拖拽。
        if (scrollable()) {
            int bx = leftPos + W - PAD - BAR_W;
            int by = topPos + LIST_TOP;
            // With four rows the track is 94 pixels tall; the thumb is sized by visible rows over
            // bays but at least 10 pixels.
            int bh = visibleRows() * ROW_H - 2;
            g.fill(bx, by, bx + BAR_W, by + bh, 0xFF0A0B0E);
            int thumbH = Math.max(10, bh * visibleRows() / bays());
            // maxScroll is nonzero inside this branch; e.g. 6 bays: thumb 94·4/6 = 62, so thumbY
            // steps 0, 16, 32 for scroll 0, 1, 2.
            int thumbY = by + (bh - thumbH) * scroll / maxScroll();
            int thumb = dragging ? 0xFFE7E9EE : 0xFF4FD1C5;
            g.fill(bx + 1, thumbY, bx + BAR_W - 1, thumbY + thumbH, thumb);
        }
    }

    // ---- 滚动条命中与拖拽 ----

    private boolean overBar(double mx, double my) {
        int bx = leftPos + W - PAD - BAR_W;
        int by = topPos + LIST_TOP;
        return scrollable() && mx >= bx && mx < bx + BAR_W && my >= by && my < by + visibleRows() * ROW_H;
    }

    private void dragTo(double my) {
        int by = topPos + LIST_TOP;
        // Fraction of the list height above the pointer, mapped onto 0..maxScroll and rounded;
        // with maxScroll 2 a pointer halfway down gives round(1.0) = 1, and points outside the
        // list clamp to the ends.
        double f = (my - by) / (visibleRows() * ROW_H);
        scroll = Math.max(0, Math.min(maxScroll(), (int) Math.round(f * maxScroll())));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0 && overBar(mx, my)) {
            dragging = true;
            dragTo(my);
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (dragging) {
            dragTo(my);
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Cleared for any button so a drag never outlives the press.
        dragging = false;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (sy != 0 && scrollable()) {
            // Only the sign is used, so each wheel event moves one bay; scrolling up (positive)
            // moves toward bay 0.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(sy)));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }
}
