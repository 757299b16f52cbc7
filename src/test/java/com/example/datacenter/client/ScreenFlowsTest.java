package com.example.datacenter.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.asic.AsicMinerBlockEntity;
import com.example.datacenter.asic.AsicShelfBlockEntity;
import com.example.datacenter.client.screen.*;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.MiningPolicy;
import com.example.datacenter.mining.MiningRigBlockEntity;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModDataComponents;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.server.ServerLayout;
import com.example.datacenter.shop.ReorderMenu;
import com.example.datacenter.simulation.SimulationBlockEntity;
import com.example.datacenter.trading.CoinMarket;

import java.time.LocalDate;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.ItemLike;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Screens driven like a player: labels found where they are drawn, then clicked, scrolled or typed into. */
class ScreenFlowsTest extends TestHost {
    private final long dayTime = LEVEL.getDayTime();

    @AfterEach
    void putBack() {
        LEVEL.setDayTime(dayTime);
        PLAYER.closeContainer();
        HOST.tick(1);
    }

    /** Moves the calendar to the date (put back after each test). */
    private static void on(LocalDate date) {
        LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, date));
        HOST.tick(1);
    }

    /** The player places the block (so owns it) at a fresh spot and right-clicks it; returns its block entity. */
    @SuppressWarnings("unchecked")
    private static <T> T open(ItemLike item) {
        BlockPos pos = area();
        place(item, pos);
        use(pos, ItemStack.EMPTY);
        HOST.tick(1);
        return (T) LEVEL.getBlockEntity(pos);
    }

    private static GuiGraphics render(int mx, int my) {
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
        Minecraft.getInstance().screen.render(g, mx, my, 0);
        return g;
    }

    private static GuiGraphics.Text find(Predicate<String> label) {
        GuiGraphics g = render(0, 0);
        return g.texts().stream().filter(t -> label.test(t.text())).findFirst().orElseThrow(() -> new AssertionError(g.allText()));
    }

    /** Clicks the screen where the first label passing the test was drawn. */
    private static void click(Predicate<String> label) {
        GuiGraphics.Text t = find(label);
        Minecraft.getInstance().screen.mouseClicked(t.x() + 1, t.y() + 1, 0);
        HOST.tick(1);
    }

    private static void click(String label) {
        click(label::equals);
    }

    /** The tooltip lines shown while the mouse rests on the label. */
    private static String tipOver(GuiGraphics.Text t) {
        return String.join(" ", render(t.x() + 1, t.y() + 1).tooltips().stream().flatMap(x -> x.lines().stream()).toList());
    }

    private static ItemStack part(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("datacenter", id)));
    }

    @Test
    void rigPayoutToggleIsGreyBeforePoolsThenFlipsThePlayersPolicy() {
        open(ModBlocks.MINING_RIG_ITEM.get());
        Predicate<String> toggle = s -> s.equals("0") || s.startsWith("Pool (fee") || s.startsWith("Solo: "); // "0": cut to the count
        String tip = tipOver(find(toggle));
        assertEquals(0xFF9096A5, find(toggle).color(), "greyed out");
        assertTrue(tip.contains("No mining pools exist yet") && tip.contains("Pools open later."), tip);

        LocalDate day = LocalDate.of(2012, 1, 1);
        on(day);
        MiningPolicy policy = MiningPolicy.forPlayer(LEVEL, PLAYER.getUUID());
        int mode = policy.modeCode(day);
        click(toggle);
        assertEquals(1 - mode, policy.modeCode(day));
        String after = tipOver(find(toggle));
        assertTrue(after.contains(mode == 0 ? "Solo mining:" : "Pool mining:"), after);
        click(toggle);
        assertEquals(mode, policy.modeCode(day));
    }

    @Test
    void rigChainDropdownPicksTheChainAndWarnsOfCardsTheDagOutgrew() {
        on(LocalDate.of(2019, 6, 1));
        MiningRigBlockEntity rig = open(ModBlocks.MINING_RIG_ITEM.get());
        NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        parts.set(ServerLayout.MAINBOARD, part("vertex_core_am3"));
        parts.set(ServerLayout.gpuSlot(0), part("invidia_vtx_gtx_760")); // 2 GB
        ItemStack server = new ItemStack(ModItems.SERVER.get());
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        rig.getInventory().insertItem(0, server, false);
        HOST.tick(1);
        assertFalse(PLAYER.getClientMenu().getSlot(0).getItem().isEmpty());
        click(s -> s.startsWith("Bitcoin") && s.endsWith(" v"));
        click("Ethereum");
        assertEquals(CoinMarket.ETH, rig.activeChain());
        GuiGraphics.Text warn = find(s -> s.startsWith("1 card(s) outgrown: DAG"));
        assertEquals(0xFFE0554F, warn.color());
    }

    @Test
    void asicSelectorRowSwitchesCoinAndStatusLinesFollowTheUnit() {
        on(LocalDate.of(2018, 6, 1));
        AsicMinerBlockEntity s9 = open(ModBlocks.asicUnits().get("millhash_s9").get());
        s9.setWear(800);
        HOST.tick(1);
        assertEquals(0xFFE8A33D, find("Condition: 20%"::equals).color());
        click(s -> s.startsWith("Mining: Bitcoin"));
        assertEquals(CoinMarket.BCH, s9.activeChain());
        assertTrue(render(0, 0).allText().contains("Rate: 0.00000000 BCH/h"), render(0, 0).allText());

        AsicMinerBlockEntity l3 = open(ModBlocks.asicUnits().get("millhash_l3_plus").get());
        for (int i = 0; i < 40; i++) {
            l3.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
            HOST.tick(1);
        }
        find(s -> s.startsWith("DOGE bonus: "));

        on(LocalDate.of(2022, 1, 1));
        open(ModBlocks.asicUnits().get("millhash_e3").get());
        assertEquals(0xFFE0554F, find(s -> s.startsWith("DAG ")).color());
    }

    @Test
    void shelfShowsACardPerBayAndTheWheelScrollsTheList() {
        AsicShelfBlockEntity shelf = open(ModBlocks.ASIC_SHELF_12_ITEM.get());
        ItemStack unit = new ItemStack(ModBlocks.asicUnits().get("millhash_s9").get());
        unit.set(ModDataComponents.WEAR.get(), 250);
        shelf.getInventory().insertItem(0, unit, false);
        HOST.tick(1);
        String text = render(0, 0).allText();
        assertTrue(text.contains("Bay 1: " + unit.getHoverName().getString()), text);
        assertTrue(text.contains("Bay 4: empty") && !text.contains("Bay 5"), text);
        String card = tipOver(find(s -> s.startsWith("0.00 H/s · 0/")));
        assertTrue(card.endsWith(" W · life 75%"), card);
        GuiGraphics.Text bay = find("Bay 4: empty"::equals);
        Minecraft.getInstance().screen.mouseScrolled(bay.x(), bay.y(), 0, -1);
        text = render(0, 0).allText();
        assertTrue(text.contains("Bay 5: empty") && !text.contains("Bay 1:"), text);
    }

    @Test
    void loadStepCellClickedOnTheSimScreenSetsTheStep() {
        SimulationBlockEntity sim = open(ModBlocks.SIMULATOR_ITEM.get());
        GuiGraphics g = render(0, 0);
        GuiGraphics.Text current = g.texts().stream().filter(t -> t.color() == 0xFF0A0B0E).findFirst().orElseThrow(() -> new AssertionError(g.allText()));
        GuiGraphics.Text first = g.texts().stream().filter(t -> t.y() == current.y())
                .min(java.util.Comparator.comparingInt(GuiGraphics.Text::x)).orElseThrow();
        assertNotEquals(first, current);
        Minecraft.getInstance().screen.mouseClicked(first.x() + 1, first.y() + 1, 0);
        HOST.tick(1);
        assertEquals(0, sim.netLoadStep());
        assertEquals(first.text(), render(0, 0).texts().stream().filter(t -> t.color() == 0xFF0A0B0E).findFirst().orElseThrow().text());
    }

    @Test
    void reorderSidebarOpensTheReorderMenuAndScreen() {
        open(ModBlocks.SHOP_ITEM.get());
        click("Reorder");
        HOST.tick(1);
        assertInstanceOf(ReorderMenu.class, PLAYER.containerMenu);
        assertInstanceOf(ReorderScreen.class, Minecraft.getInstance().screen);
    }
}
