/*
 * Shows the enchant downloader: a scrollable list of enchantments applicable to the input item,
 * computed each frame and on every click from the client registries, a level picker and download
 * button for the selected entry, a progress bar with cancel while a job is running, and a network
 * panel plus load bar underneath. The selection state (selectedIndex, selectedLevel, scrollRows)
 * lives only on the client and is reset by trackInput whenever the input stack changes, because
 * indices refer to the list built for that input. renderBg draws the list and calls
 * renderControls; handleClick repeats the same coordinates to hit-test rows, step buttons and the
 * action button, so both must be changed together. Starting and cancelling are both sent to the
 * server as StartEnchantDownloadPayload; job progress is read back from the block entity's
 * client-side fields.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.enchant.EnchantDownloaderBlockEntity;
import com.example.datacenter.enchant.EnchantDownloaderMenu;
import com.example.datacenter.enchant.EnchantDownloads;
import com.example.datacenter.network.StartEnchantDownloadPayload;
import com.example.datacenter.util.ByteFormat;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 附魔下载器。
 * 右侧列出输入物可用的附魔；选中一条后底部出现档位调节（I→最高），
 * 并显示所选档位的下载量。点击下载开始传输，下载中可取消。
 * 列表本地用客户端注册表计算。
 */
public class EnchantDownloaderScreen extends TechPanelScreen<EnchantDownloaderMenu> {

    private static final int STEP_W = 12;
    private static final int STEP_H = 11;
    private static final int ACTION_W = 62;
    private static final int ACTION_H = 13;

    /**
     * Index into the current offered list, or -1 for nothing selected.
     */
    private int selectedIndex = -1;
    /**
     * Target level for the selected enchantment; renderControls pulls it back into 1..max each
     * frame.
     */
    private int selectedLevel = 1;
    private int scrollRows = 0;
    /**
     * Snapshot of the last seen input, compared by item and components to detect a change.
     */
    private ItemStack lastInput = ItemStack.EMPTY;

    public EnchantDownloaderScreen(EnchantDownloaderMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 220;
        this.imageHeight = 299;
        this.inventoryLabelX = 30;
        this.inventoryLabelY = 195;
    }

    /** 输入物可接受的附魔。*/
    private List<Holder<Enchantment>> offered() {
        Minecraft mc = Minecraft.getInstance();
        // Without a client level there is no registry access, so the list is empty.
        if (mc.level == null) return List.of();
        return EnchantDownloads.applicableEnchantments(mc.level.registryAccess(), menu.getInputStack());
    }

    private Holder<Enchantment> selected(List<Holder<Enchantment>> list) {
        // Yields null for -1 or for an index left over from a longer list.
        return selectedIndex >= 0 && selectedIndex < list.size() ? list.get(selectedIndex) : null;
    }

    /** 输入物变化后重置选择与滚动，避免指向旧列表。*/
    private void trackInput() {
        ItemStack now = menu.getInputStack();
        if (!ItemStack.isSameItemSameComponents(now, lastInput)) {
            // A copy is stored so the snapshot is independent of the live slot stack.
            lastInput = now.copy();
            selectedIndex = -1;
            scrollRows = 0;
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        TechPanel.background(guiGraphics, leftPos, topPos, imageWidth, imageHeight);
        for (Slot slot : menu.slots) {
            TechPanel.slot(guiGraphics, leftPos + slot.x - 1, topPos + slot.y - 1,
                    slot.index == 0 ? 0xFFB98FE0 : 0xFF4FD1C5);
        }
        trackInput();

        int listX = leftPos + 44;
        int listY = topPos + 20;
        // 168 × 91 pixels holds seven 13-pixel rows.
        int listW = 168;
        int listH = 91;
        guiGraphics.fill(listX - 1, listY - 1, listX + listW + 1, listY + listH + 1, 0xFF0A0B0E);
        guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xFF20232C);

        ItemStack input = menu.getInputStack();
        List<Holder<Enchantment>> list = offered();
        if (input.isEmpty()) {
            guiGraphics.drawWordWrap(font, Component.translatable("enchant_downloader.insert"), listX + 4, listY + 4,
                    listW - 8, 0xFF9096A5);
        } else if (list.isEmpty()) {
            guiGraphics.drawWordWrap(font, Component.translatable("enchant_downloader.nothing"), listX + 4, listY + 4,
                    listW - 8, 0xFF9096A5);
        }

        // Rows hidden beyond the seven shown, e.g. 10 enchantments give 3.
        int maxScroll = Math.max(0, list.size() - 7);
        // mouseScrolled changes scrollRows without bounds, so the clamp here keeps it in range
        // before it is used.
        scrollRows = Math.max(0, Math.min(scrollRows, maxScroll));

        for (int row = 0; row < 7; row++) {
            int index = scrollRows + row;
            if (index >= list.size()) break;
            Holder<Enchantment> holder = list.get(index);
            int rowY = listY + row * 13;
            boolean isSelected = index == selectedIndex;
            boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= rowY && mouseY < rowY + 13;
            if (isSelected) {
                guiGraphics.fill(listX, rowY, listX + listW, rowY + 13, 0xFF2C6E68);
            } else if (hovered) {
                guiGraphics.fill(listX, rowY, listX + listW, rowY + 13, 0xFF2A2E38);
            }

            int current = EnchantDownloads.currentLevel(input, holder);
            String name = holder.value().description().getString();
            // An enchantment already on the item shows "current / max" such as "II / V"; otherwise
            // only the max level is shown.
            String right = current > 0
                    ? roman(current) + " / " + roman(holder.value().getMaxLevel())
                    : GuiText.tr("gui.datacenter.enchant.max", roman(holder.value().getMaxLevel()));
            int rightW = font.width(right);
            // The name is trimmed to whatever width the right-hand text leaves, with 12 pixels of
            // padding.
            guiGraphics.drawString(font, trimToWidth(name, listW - rightW - 12), listX + 4, rowY + 3,
                    isSelected ? 0xFFE7E9EE : 0xFF9096A5, false);
            guiGraphics.drawString(font, right, listX + listW - 4 - rightW, rowY + 3,
                    current > 0 ? 0xFFB98FE0 : 0xFF9096A5, false);
        }

        if (maxScroll > 0) {
            // E.g. 10 entries: thumb max(8, 91·7/10) = 63, and thumbY moves 0, 9, 18, 28 pixels
            // for scroll 0 to 3.
            int thumbH = Math.max(8, listH * 7 / list.size());
            int thumbY = listY + (listH - thumbH) * scrollRows / maxScroll;
            guiGraphics.fill(listX + listW - 2, listY, listX + listW, listY + listH, 0xFF0A0B0E);
            guiGraphics.fill(listX + listW - 2, thumbY, listX + listW, thumbY + thumbH, 0xFF2C6E68);
        }

        renderControls(guiGraphics, mouseX, mouseY, input, list);
        int netX = leftPos + 8;
        int netW = imageWidth - 16;
        // Network panel starts at panel y 149, between the controls and the load bar at 182.
        int netY = topPos + 117 + 30 + 2;
        NetPanel.draw(guiGraphics, font, netX, netY, netW,
                menu.getBlockEntity().netLink().view(), 2);
    }

    @Override
    protected void init() {
        super.init();
        int barX = leftPos + 8;
        int barW = imageWidth - 16;
        int barY = topPos + 117 + 30 + 35;
        // The load bar is a widget placed once in init, so it uses the leftPos and topPos in
        // effect at that time.
        addRenderableWidget(new LoadStepBar(barX, barY, barW, menu.containerId, menu.getBlockEntity().netLink().view()));
    }

    /** 底部控制区：下载中显示进度+取消；否则显示档位选择+下载按钮。*/
    private void renderControls(GuiGraphics guiGraphics, int mouseX, int mouseY, ItemStack input,
                                List<Holder<Enchantment>> list) {
        int x = leftPos + 44;
        int y = topPos + 117;
        int w = 168;

        EnchantDownloaderBlockEntity be = menu.getBlockEntity();
        Optional<Holder<Enchantment>> job = be.getClientJob();
        if (job.isPresent()) {
            long cost = be.getClientJobCost();
            // Progress is capped at the cost, and a cost of zero or less shows 0 %; e.g. 3 MiB of
            // 4 MiB gives 75 %.
            long progress = Math.min(cost, be.getClientProgressBytes());
            float ratio = cost <= 0 ? 0f : (float) progress / cost;
            String name = Enchantment
                    .getFullname(job.get(), be.getClientJobLevel()).getString();
            guiGraphics.drawString(font, trimToWidth(Component.translatable("enchant_downloader.downloading", name).getString(), w - ACTION_W - 8), x, y, 0xFFB98FE0, false);
            TechPanel.bar(guiGraphics, x, y + 11, w - ACTION_W - 8, 8, ratio, 0xFFB98FE0);
            String pct = Math.round(ratio * 100) + "%  "
                    + ByteFormat.format(progress) + " / " + ByteFormat.format(cost);
            guiGraphics.drawString(font, trimToWidth(pct, w - ACTION_W - 8), x, y + 21, 0xFF9096A5, false);
            actionButton(guiGraphics, x + w - ACTION_W, y + 8,
                    Component.translatable("enchant_downloader.cancel").getString(), true, mouseX, mouseY);
            // While a job runs the level picker is hidden and the only action is cancel.
            return;
        }

        Holder<Enchantment> holder = selected(list);
        if (holder == null) {
            text.draw(guiGraphics, font, Component.translatable(input.isEmpty()
                            ? "enchant_downloader.hint_insert" : "enchant_downloader.hint_select").getString(),
                    x, y + 4, w, 0xFF9096A5, false);
            return;
        }

        int max = holder.value().getMaxLevel();
        // The selection may point to an enchantment with a different max than the last one, so the
        // level is clamped into 1..max.
        selectedLevel = Math.max(1, Math.min(max, selectedLevel));
        boolean can = EnchantDownloads.canDownload(input, holder, selectedLevel);
        // The cost is only asked for when the download is allowed; otherwise 0 stands in and is
        // not shown.
        long cost = can ? EnchantDownloads.costBytes(input, holder, selectedLevel) : 0L;
        guiGraphics.drawString(font, trimToWidth(holder.value().description().getString(), w - ACTION_W - 8), x, y, 0xFFE7E9EE, false);

        int pickX = x;
        int pickY = y + 12;
        stepButton(guiGraphics, pickX, pickY, "-", selectedLevel > 1, mouseX, mouseY);
        String lvl = roman(selectedLevel);
        guiGraphics.drawString(font, lvl, pickX + STEP_W + 6, pickY + 2, 0xFFB98FE0, false);
        // Layout: minus at pickX, level text at +18, plus at +40, cost text at +64; handleClick
        // tests the same offsets.
        stepButton(guiGraphics, pickX + STEP_W + 6 + 22, pickY, "+", selectedLevel < max, mouseX, mouseY);

        String costText = can
                ? Component.translatable("enchant_downloader.cost", ByteFormat.format(cost)).getString()
                : Component.translatable(EnchantDownloads.currentLevel(input, holder) >= selectedLevel
                        ? "enchant_downloader.already" : "enchant_downloader.incompatible").getString();
        guiGraphics.drawString(font, trimToWidth(costText, w - ACTION_W - 70), pickX + 24 + 40, pickY + 2,
                can ? 0xFF9096A5 : 0xFFE0554F, false);

        actionButton(guiGraphics, x + w - ACTION_W, y + 8, Component.translatable("enchant_downloader.download").getString(), can, mouseX, mouseY);
    }

    private void stepButton(GuiGraphics guiGraphics, int x, int y, String label, boolean enabled, int mouseX, int mouseY) {
        // A disabled button never shows hover, so it stays grey under the pointer.
        boolean hovered = enabled && mouseX >= x && mouseX < x + STEP_W && mouseY >= y && mouseY < y + STEP_H;
        guiGraphics.fill(x, y, x + STEP_W, y + STEP_H, !enabled ? 0xFF20232C
                : hovered ? 0xFF3FBF6F : 0xFF2C6E68);
        guiGraphics.drawString(font, label, x + (STEP_W - font.width(label)) / 2, y + 2,
                !enabled ? 0xFF9096A5 : hovered ? 0xFF0A0B0E : 0xFFE7E9EE, false);
    }

    private void actionButton(GuiGraphics guiGraphics, int x, int y, String label, boolean enabled, int mouseX, int mouseY) {
        boolean hovered = enabled && mouseX >= x && mouseX < x + ACTION_W && mouseY >= y && mouseY < y + ACTION_H;
        guiGraphics.fill(x, y, x + ACTION_W, y + ACTION_H, !enabled ? 0xFF20232C
                : hovered ? 0xFF4FD1C5 : 0xFFB98FE0);
        guiGraphics.drawString(font, label, x + (ACTION_W - font.width(label)) / 2, y + 3,
                !enabled ? 0xFF9096A5 : 0xFF0A0B0E, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && handleClick(mouseX, mouseY)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean handleClick(double mouseX, double mouseY) {
        ItemStack input = menu.getInputStack();
        List<Holder<Enchantment>> list = offered();
        int listX = leftPos + 44;
        int listY = topPos + 20;
        if (mouseX >= listX && mouseX < listX + 168 && mouseY >= listY && mouseY < listY + 91) {
            // Row from pointer height in 13-pixel steps, offset by the scroll; clicks below the
            // last entry change nothing but are still consumed.
            int clicked = scrollRows + (int) ((mouseY - listY) / 13);
            if (clicked >= 0 && clicked < list.size()) {
                selectedIndex = clicked;
                Holder<Enchantment> holder = list.get(clicked);
                // Default level is one above the item's current level, capped at max: current II
                // of V gives III, current V of V stays V.
                selectedLevel = Math.min(holder.value().getMaxLevel(),
                        EnchantDownloads.currentLevel(input, holder) + 1);
            }
            return true;
        }

        int x = leftPos + 44;
        int y = topPos + 117;
        int w = 168;
        EnchantDownloaderBlockEntity be = menu.getBlockEntity();
        int actionX = x + w - ACTION_W;
        int actionY = y + 8;
        boolean onAction = mouseX >= actionX && mouseX < actionX + ACTION_W && mouseY >= actionY && mouseY < actionY + ACTION_H;

        // During a job only the cancel button reacts; clicks elsewhere in the controls pass
        // through to the parent.
        if (be.getClientJob().isPresent()) {
            if (onAction) {
                // Cancel reuses the start payload with enchantment id and level both 0.
                PacketDistributor.sendToServer(new StartEnchantDownloadPayload(be.getBlockPos(), 0, 0));
                return true;
            }
            return false;
        }

        Holder<Enchantment> holder = selected(list);
        if (holder == null) return false;
        int max = holder.value().getMaxLevel();
        int pickX = x;
        int pickY = y + 12;
        if (mouseY >= pickY && mouseY < pickY + STEP_H) {
            if (mouseX >= pickX && mouseX < pickX + STEP_W && selectedLevel > 1) {
                selectedLevel--;
                return true;
            }
            int plusX = pickX + STEP_W + 6 + 22;
            if (mouseX >= plusX && mouseX < plusX + STEP_W && selectedLevel < max) {
                selectedLevel++;
                return true;
            }
        }
        // canDownload is checked again here, so a disabled button sends nothing and the click
        // falls through.
        if (onAction && EnchantDownloads.canDownload(input, holder, selectedLevel)) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                // The enchantment is sent as its numeric id in the client's enchantment registry,
                // together with the block position and chosen level.
                int id = mc.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getId(holder.value());
                PacketDistributor.sendToServer(new StartEnchantDownloadPayload(be.getBlockPos(), id, selectedLevel));
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int listX = leftPos + 44;
        int listY = topPos + 20;
        if (mouseX >= listX && mouseX < listX + 168 && mouseY >= listY && mouseY < listY + 91) {
            // Only the sign is used, one row per event, up moving toward the top; the result is
            // clamped on the next renderBg.
            scrollRows -= (int) Math.signum(scrollY);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private static String roman(int level) {
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            // Levels 1–10 become Roman numerals; any other value, including 0 or negatives, is
            // printed as a decimal number.
            default -> Integer.toString(level);
        };
    }

    private String trimToWidth(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        // Keeps the widest prefix that leaves room for "...", e.g. a width narrower than the
        // ellipsis yields just "...".
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("...")))
                + "...";
    }
}
