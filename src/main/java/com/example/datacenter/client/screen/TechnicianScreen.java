/*
 * A technician's card, with no player inventory, whose height grows with the number of skills.
 * init makes one course button per skill, all priced at COURSE_CENTS, each sending its skill's
 * ordinal as the menu button id. renderBg then hides, each frame, the button of any skill the
 * technician has and writes a learnt label in its place, under a paid or unpaid line. renderLabels
 * shows the technician's name, or the title when the menu has no technician.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.staff.TechnicianEntity;
import com.example.datacenter.staff.TechnicianMenu;
import com.example.datacenter.staff.TechnicianSkill;
import com.example.datacenter.util.UsdFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * A technician's card: whether the wage was paid, and per skill either "learnt" or a course
 * button (id = the skill's ordinal) paid from the workstation owner's wallet.
 */
public class TechnicianScreen extends TechPanelScreen<TechnicianMenu> {

    private static final int ROW_Y = 34;
    private static final int ROW_H = 16;
    private static final int COURSE_W = 70;

    /**
     * Indexed like TechnicianSkill.values(): filled in init and read in renderBg, which relies on
     * init having run.
     */
    private final Button[] courses = new Button[TechnicianSkill.values().length];

    public TechnicianScreen(TechnicianMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 196;
        // With four skills, for example, the height is 34 + 4 * 16 + 8 = 106.
        this.imageHeight = ROW_Y + TechnicianSkill.values().length * ROW_H + 8;
    }

    @Override
    protected void init() {
        super.init();
        TechnicianSkill[] all = TechnicianSkill.values();
        for (int i = 0; i < all.length; i++) {
            // Row i's text is at ROW_Y + 16 * i, and its 14 px button starts 3 px higher so it
            // lines up with that text. The button ends 8 px from the panel's right edge.
            courses[i] = addMenuButton(imageWidth - 8 - COURSE_W, ROW_Y + i * ROW_H - 3, COURSE_W,
                    Component.translatable("gui.datacenter.technician.course", UsdFormat.format(TechnicianSkill.COURSE_CENTS)),
                    all[i].ordinal());
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The technician's name instead of the title; no player inventory on this panel.
        TechnicianEntity tech = menu.getTechnician();
        // Falls back to the screen title when the menu has no technician.
        String name = tech != null ? tech.getName().getString() : title.getString();
        guiGraphics.drawString(font, GuiText.fit(font, name, imageWidth - 16), titleLabelX, titleLabelY, TITLE_COLOUR, false);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        int x = leftPos + 8;
        int w = imageWidth - 16;
        boolean paid = menu.isPaid();
        // Green when the wage was paid, red when it was not.
        text.draw(guiGraphics, font, GuiText.tr(paid ? "gui.datacenter.technician.paid" : "gui.datacenter.technician.unpaid"),
                x, topPos + 20, w, paid ? 0xFF3FBF6F : 0xFFE0554F, true);
        TechnicianSkill[] all = TechnicianSkill.values();
        for (int i = 0; i < all.length; i++) {
            boolean has = menu.has(all[i]);
            // A course is offered only for a skill the technician lacks.
            courses[i].visible = !has;
            int y = topPos + ROW_Y + i * ROW_H;
            // The skill name is cut 6 px before the course button column.
            text.draw(guiGraphics, font, all[i].displayName().getString(), x, y, w - COURSE_W - 6,
                    has ? 0xFFE7E9EE : 0xFF9096A5, false);
            if (has) {
                String learnt = GuiText.tr("gui.datacenter.technician.learnt");
                // Right-aligned to the panel's inner edge, in the space the hidden course button
                // would take.
                guiGraphics.drawString(font, learnt, x + w - font.width(learnt), y, 0xFF3FBF6F, false);
            }
        }
    }
}
