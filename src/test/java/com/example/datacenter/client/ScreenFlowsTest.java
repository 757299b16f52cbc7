/*
 * Drives the mod's screens as a player would: labels are found by their text in a recorded render
 * of the current screen, then clicked, hovered for tooltips, scrolled, dragged or typed into, and
 * the results are checked on block entities, menus and the wallet. open() places a block as the
 * player, records its position and right-clicks it. putBack() restores the calendar, closes the
 * menu and removes every recorded block after each test. Tests move the fictional calendar with
 * on() to reach eras with or without pools, DAG limits or certain coins.
 */
package com.example.datacenter.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.asic.AsicMinerBlockEntity;
import com.example.datacenter.asic.AsicShelfBlockEntity;
import com.example.datacenter.client.screen.*;
import com.example.datacenter.enchant.EnchantDownloaderBlockEntity;
import com.example.datacenter.enchant.EnchantDownloaderMenu;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.mining.BitcoinDifficultyHistory;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.MiningPolicy;
import com.example.datacenter.mining.MiningRigBlockEntity;
import com.example.datacenter.mining.MiningRigMenu;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModDataComponents;
import com.example.datacenter.registry.ModEntities;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.server.ServerLayout;
import com.example.datacenter.shop.ReorderMenu;
import com.example.datacenter.simulation.SimulationBlockEntity;
import com.example.datacenter.staff.PartsDepotBlockEntity;
import com.example.datacenter.staff.PartsDepotMenu;
import com.example.datacenter.staff.TechnicianEntity;
import com.example.datacenter.staff.TechnicianSkill;
import com.example.datacenter.synthesizer.SynthesizerBlockEntity;
import com.example.datacenter.synthesizer.SynthesizerMenu;
import com.example.datacenter.synthesizer.SynthesizerRecipes;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Screens driven like a player: labels found where they are drawn, then clicked, scrolled or typed into. */
class ScreenFlowsTest extends TestHost {
    /**
     * JUnit builds a new instance per test, so this holds the day time at the start of each test
     * for putBack to restore.
     */
    private final long dayTime = LEVEL.getDayTime();
    /** Blocks placed by the test, removed after it so powered miners stop paying into the wallet. */
    private static final java.util.List<BlockPos> PLACED = new java.util.ArrayList<>();

    /**
     * Runs after every test even when it fails, so the calendar, open menu and placed blocks never
     * leak into the next test.
     */
    @AfterEach
    void putBack() {
        LEVEL.setDayTime(dayTime);
        PLAYER.closeContainer();
        PLACED.forEach(pos -> LEVEL.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
        // The list is static and shared, so it is emptied once its blocks are gone.
        PLACED.clear();
        // One tick lets the removals and the closed menu reach the client.
        HOST.tick(1);
    }

    /** Moves the calendar to the date (put back after each test). */
    private static void on(LocalDate date) {
        // One tick lets the new date reach the client before screens read it.
        LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, date));
        HOST.tick(1);
    }

    /** The player places the block (so owns it) at a fresh spot and right-clicks it; returns its block entity. */
    private static <T> T open(ItemLike item) {
        // Uses a fresh spot from area() each time, so blocks placed by one call never overlap
        // another.
        return open(item, area());
    }

    @SuppressWarnings("unchecked")
    private static <T> T open(ItemLike item, BlockPos pos) {
        place(item, pos);
        // Recorded so putBack can remove the block after the test.
        PLACED.add(pos);
        use(pos, ItemStack.EMPTY);
        // One tick lets the menu open and the screen appear on the client side.
        HOST.tick(1);
        // The cast is unchecked, so the caller's T must match the block entity type at pos or the
        // caller fails with a ClassCastException.
        return (T) LEVEL.getBlockEntity(pos);
    }

    private static GuiGraphics render(int mx, int my) {
        // Renders the current screen with the mouse at (mx, my); the returned graphics hold the
        // texts, fills and tooltips drawn.
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
        Minecraft.getInstance().screen.render(g, mx, my, 0);
        return g;
    }

    private static GuiGraphics.Text find(Predicate<String> label) {
        GuiGraphics g = render(0, 0);
        // Takes the first drawn text passing the test; the failure message carries all drawn text
        // to show what was on screen instead.
        return g.texts().stream().filter(t -> label.test(t.text())).findFirst().orElseThrow(() -> new AssertionError(g.allText()));
    }

    /** Clicks the screen where the first label passing the test was drawn. */
    private static void click(Predicate<String> label) {
        GuiGraphics.Text t = find(label);
        // Clicks one pixel inside the label's top-left corner with button 0, the left button.
        Minecraft.getInstance().screen.mouseClicked(t.x() + 1, t.y() + 1, 0);
        HOST.tick(1);
    }

    private static void click(String label) {
        click(label::equals);
    }

    /** The tooltip lines shown while the mouse rests on the label. */
    private static String tipOver(GuiGraphics.Text t) {
        // Rendering with the mouse on the label makes the screen draw its tooltip; all lines are
        // joined with spaces into one string.
        return String.join(" ", render(t.x() + 1, t.y() + 1).tooltips().stream().flatMap(x -> x.lines().stream()).toList());
    }

    private static ItemStack part(String id) {
        // Parts are looked up by path in the datacenter namespace.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("datacenter", id)));
    }

    /** A server of the given parts: slot, id, slot, id... */
    private static ItemStack server(Object... slotAndId) {
        // Pairs are read two at a time; for example server(MAINBOARD, "vertex_core_super7") sets
        // that one slot and leaves every other slot empty.
        NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        for (int i = 0; i < slotAndId.length; i += 2) parts.set((Integer) slotAndId[i], part((String) slotAndId[i + 1]));
        ItemStack server = new ItemStack(ModItems.SERVER.get());
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        return server;
    }

    /** Ticks with the buffer topped up each time. */
    private static void runPowered(IEnergyStorage buffer, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Offering Integer.MAX_VALUE fills the buffer to its capacity before each tick.
            buffer.receiveEnergy(Integer.MAX_VALUE, false);
            HOST.tick(1);
        }
    }

    /** Whether the machine hum plays at the block. */
    private static boolean hums(BlockPos pos) {
        // Looks for a playing beacon ambient sound centred on the block's x and z.
        return Minecraft.getInstance().getSoundManager().playing().stream()
                .anyMatch(x -> x.getLocation().equals(SoundEvents.BEACON_AMBIENT.getLocation())
                        && x.getX() == pos.getX() + 0.5 && x.getZ() == pos.getZ() + 0.5);
    }

    @Test
    void rigPayoutToggleIsGreyBeforePoolsThenFlipsThePlayersPolicy() {
        // A date before mining pools exist, so the payout toggle must be greyed out.
        on(LocalDate.of(2009, 6, 1));
        MiningRigBlockEntity rig = open(ModBlocks.MINING_RIG_ITEM.get());
        Predicate<String> toggle = s -> s.equals("0") || s.startsWith("Pool (fee") || s.startsWith("Solo: "); // "0": cut to the count
        String tip = tipOver(find(toggle));
        // 0xFF9096A5 is the grey used for a disabled control.
        assertEquals(0xFF9096A5, find(toggle).color(), "greyed out");
        assertTrue(tip.contains("No mining pools exist yet") && tip.contains("Pools open later."), tip);

        LocalDate day = LocalDate.of(2012, 1, 1);
        on(day);
        // A board, PSU and CPU make a server that can hash.
        rig.getInventory().insertItem(0, server(ServerLayout.MAINBOARD, "vertex_core_super7",
                ServerLayout.psuSlot(0), "seastone_atx_250", ServerLayout.cpuSlot(0), "amp_piston_k6_2_400"), false);
        runPowered(rig.getEnergyStorage(), 5);
        MiningPolicy policy = MiningPolicy.forPlayer(LEVEL, PLAYER.getUUID());
        // Mode codes are 0 and 1 and index the tips and rate arrays; the tooltips below show 0 is
        // pool mining and 1 is solo.
        int mode = policy.modeCode(day);
        String[] tips = new String[2];
        double[] rate = new double[2];
        for (int m : new int[] {1 - mode, mode}) { // each click flips the player's own policy; the second puts it back
            click(toggle);
            assertEquals(m, policy.modeCode(day));
            tips[m] = tipOver(find(toggle));
            // The rate is read from the client menu's copy, so it shows what the screen sees.
            rate[m] = ((MiningRigMenu) PLAYER.getClientMenu()).getBlockEntity().getClientHashrate();
        }
        // h is the rig's hashrate while solo, and net the network hashrate recorded for that day.
        double h = rate[1], net = BitcoinDifficultyHistory.networkHashrateOn(day).orElseThrow();
        assertTrue(h > 0);
        assertTrue(tips[0].contains("Pool mining:") && tips[0].contains("Solo blocks found: "), tips[0]);
        // The expected share is h/(net+h)×100 to four significant digits, with Locale.ROOT for a
        // dot as decimal separator; for example h=1 and net=999 give "0.1000".
        String share = "Network share " + String.format(Locale.ROOT, "%.4g", h / (net + h) * 100) + "%, a block every ";
        assertTrue(tips[1].contains("Solo mining:") && tips[1].contains(share) && tips[1].contains(" days"), tips[1]);
        // The toggle's position is kept, because after switching to Litecoin the same spot is
        // clicked again.
        GuiGraphics.Text at = find(toggle);
        // Chain buttons are numbered CHAIN_BUTTON_BASE plus the coin's ordinal.
        PLAYER.containerMenu.clickMenuButton(PLAYER, MiningRigMenu.CHAIN_BUTTON_BASE + CoinMarket.LTC.ordinal());
        HOST.tick(1);
        Minecraft.getInstance().screen.mouseClicked(at.x() + 1, at.y() + 1, 0);
        HOST.tick(1);
        assertEquals(mode, policy.modeCode(day), "a scrypt rig draws no toggle, so its place takes no click");
    }

    @Test
    void rigChainDropdownPicksTheChainAndWarnsOfCardsTheDagOutgrew() {
        on(LocalDate.of(2019, 6, 1));
        MiningRigBlockEntity rig = open(ModBlocks.MINING_RIG_ITEM.get());
        rig.getInventory().insertItem(0, server(ServerLayout.MAINBOARD, "vertex_core_am3",
                ServerLayout.gpuSlot(0), "invidia_vtx_gtx_760"), false); // a 2 GB card
        HOST.tick(1);
        // The server must have reached the client menu before the dropdown is used.
        assertFalse(PLAYER.getClientMenu().getSlot(0).getItem().isEmpty());
        int step = rig.getOverclockStep();
        // The chain dropdown's label names the current chain and ends in " v".
        click(s -> s.startsWith("Bitcoin") && s.endsWith(" v"));
        click("+"); // the open list takes any click: it closes, the dial stays
        assertEquals(step, rig.getOverclockStep());
        // After the list closes, its entries are no longer drawn.
        assertFalse(render(0, 0).allText().contains("Ethereum"), render(0, 0).allText());
        click(s -> s.startsWith("Bitcoin") && s.endsWith(" v"));
        click("Ethereum");
        assertEquals(CoinMarket.ETH, rig.activeChain());
        GuiGraphics.Text warn = find(s -> s.startsWith("1 card(s) outgrown: DAG"));
        // 0xFFE0554F is the red used for warnings.
        assertEquals(0xFFE0554F, warn.color());
    }

    @Test
    void scryptRigShowsItsMergeMinedDogeBonusAndHums() {
        on(LocalDate.of(2018, 6, 1));
        MiningRigBlockEntity rig = open(ModBlocks.MINING_RIG_ITEM.get());
        rig.getInventory().insertItem(0, server(ServerLayout.MAINBOARD, "vertex_core_super7",
                ServerLayout.psuSlot(0), "seastone_atx_250", ServerLayout.cpuSlot(0), "amp_piston_k6_2_400"), false);
        PLAYER.containerMenu.clickMenuButton(PLAYER, MiningRigMenu.CHAIN_BUTTON_BASE + CoinMarket.LTC.ordinal());
        // An unpowered rig is silent.
        assertFalse(hums(rig.getBlockPos()));
        runPowered(rig.getEnergyStorage(), 40);
        GuiGraphics.Text rate = find(s -> s.startsWith("Rate: "));
        // A long rate line is drawn cut off with "...", so its full text is read from the tooltip.
        String line = rate.text().endsWith("...") ? tipOver(rate) : rate.text();
        // A scrypt rig on Litecoin also shows its Dogecoin bonus per hour in brackets.
        assertTrue(line.matches("Rate: \\S+ LTC/h \\(\\+\\S+ DOGE/h\\)"), line);
        assertTrue(hums(rig.getBlockPos()), "a running rig hums on the client tick");
    }

    @Test
    void asicSelectorRowSwitchesCoinAndStatusLinesFollowTheUnit() {
        on(LocalDate.of(2018, 6, 1));
        AsicMinerBlockEntity s9 = open(ModBlocks.asicUnits().get("millhash_s9").get());
        // A wear of 800 shows as 20 % condition, drawn in amber 0xFFE8A33D.
        s9.setWear(800);
        HOST.tick(1);
        assertEquals(0xFFE8A33D, find("Condition: 20%"::equals).color());
        // The coin line's tooltip explains that clicking it switches the coin.
        String hint = tipOver(find(s -> s.startsWith("Mining: Bitcoin")));
        assertTrue(hint.contains("Click to switch coin"), hint);
        click(s -> s.startsWith("Mining: Bitcoin"));
        // Clicking the coin line moves this unit from Bitcoin to Bitcoin Cash.
        assertEquals(CoinMarket.BCH, s9.activeChain());
        // The unit is unpowered, so its rate reads zero in the new coin.
        assertTrue(render(0, 0).allText().contains("Rate: 0.00000000 BCH/h"), render(0, 0).allText());

        AsicMinerBlockEntity l3 = open(ModBlocks.asicUnits().get("millhash_l3_plus").get());
        // Forty powered ticks let the L3+ run long enough to show its Dogecoin bonus and hum.
        runPowered(l3.getEnergyStorage(), 40);
        find(s -> s.startsWith("DOGE bonus: "));
        assertTrue(hums(l3.getBlockPos()), "a running ASIC hums on the client tick");

        on(LocalDate.of(2022, 1, 1));
        open(ModBlocks.asicUnits().get("millhash_e3").get());
        // By this date the E3's DAG line is drawn in warning red.
        assertEquals(0xFFE0554F, find(s -> s.startsWith("DAG ")).color());
    }

    @Test
    void asicPanelShowsSoloBlocksBeforePoolsAndADryWaterLoopInRed() {
        on(LocalDate.of(2009, 6, 1));
        open(ModBlocks.asicUnits().get("millhash_s9").get());
        // Before pools exist, the S9 panel counts solo blocks, none found yet.
        find("Solo blocks found here: 0"::equals);
        open(ModBlocks.asicUnits().get("millhash_s21_xp_hydro").get());
        GuiGraphics.Text temp = find(s -> s.startsWith("Temperature: "));
        // The hydro unit has no water supply, so its temperature is shown in red.
        assertEquals(0xFFE0554F, temp.color());
        // A cut-off temperature line is read in full from its tooltip.
        String line = temp.text().endsWith("...") ? tipOver(temp) : temp.text();
        assertTrue(line.contains("(Water: 0 mB/t"), line);
    }

    @Test
    void shelfShowsACardPerBayAndTheWheelAndBarScrollTheList() {
        AsicShelfBlockEntity shelf = open(ModBlocks.ASIC_SHELF_12_ITEM.get());
        ItemStack unit = new ItemStack(ModBlocks.asicUnits().get("millhash_s9").get());
        // A wear of 250 shows on the card as life 75 %.
        unit.set(ModDataComponents.WEAR.get(), 250);
        shelf.getInventory().insertItem(0, unit, false);
        HOST.tick(1);
        String text = render(0, 0).allText();
        // Bay numbers count from 1, so slot 0 shows as Bay 1.
        assertTrue(text.contains("Bay 1: " + unit.getHoverName().getString()), text);
        // Four bays fit on screen at once: bay 4 is drawn and bay 5 is not.
        assertTrue(text.contains("Bay 4: empty") && !text.contains("Bay 5"), text);
        // The unit's card starts with its rate and the tooltip ends with its power and life.
        String card = tipOver(find(s -> s.startsWith("0.00 H/s · 0/")));
        assertTrue(card.endsWith(" W · life 75%"), card);
        GuiGraphics.Text bay = find("Bay 4: empty"::equals);
        // One wheel step down shows bay 5 and scrolls bay 1 out of view.
        Minecraft.getInstance().screen.mouseScrolled(bay.x(), bay.y(), 0, -1);
        text = render(0, 0).allText();
        assertTrue(text.contains("Bay 5: empty") && !text.contains("Bay 1:"), text);
        // The scrollbar: a click low on its track jumps to the end, a drag to the top brings bay 1 back.
        GuiGraphics.Fill track = render(0, 0).fills().stream().filter(f -> f.color() == 0xFF0A0B0E
                && f.x2() - f.x1() < 8 && f.y2() - f.y1() > 40).findFirst().orElseThrow();
        // The track is the only narrow (under 8 px), tall (over 40 px) fill in 0xFF0A0B0E.
        var screen = Minecraft.getInstance().screen;
        screen.mouseClicked(track.x1() + 1, track.y2() - 1, 0);
        assertTrue(render(0, 0).allText().contains("Bay 12: empty"), render(0, 0).allText());
        // Dragging from the track's top upward by 100 scrolls back to the start.
        screen.mouseDragged(track.x1() + 1, track.y1(), 0, 0, -100);
        screen.mouseReleased(track.x1() + 1, track.y1(), 0);
        assertTrue(render(0, 0).allText().contains("Bay 1: "), render(0, 0).allText());
    }

    @Test
    void loadStepCellClickedOnTheSimScreenSetsTheStep() {
        SimulationBlockEntity sim = open(ModBlocks.SIMULATOR_ITEM.get());
        GuiGraphics g = render(0, 0);
        // The current load step cell is drawn in 0xFF0A0B0E; the leftmost text on its row is the
        // first cell.
        GuiGraphics.Text current = g.texts().stream().filter(t -> t.color() == 0xFF0A0B0E).findFirst().orElseThrow(() -> new AssertionError(g.allText()));
        GuiGraphics.Text first = g.texts().stream().filter(t -> t.y() == current.y())
                .min(Comparator.comparingInt(GuiGraphics.Text::x)).orElseThrow();
        // The first cell must not be current already, or the click would prove nothing.
        assertNotEquals(first, current);
        Minecraft.getInstance().screen.mouseClicked(first.x() + 1, first.y() + 1, 0);
        HOST.tick(1);
        // The leftmost cell sets load step 0, and the highlight moves to it.
        assertEquals(0, sim.netLoadStep());
        assertEquals(first.text(), render(0, 0).texts().stream().filter(t -> t.color() == 0xFF0A0B0E).findFirst().orElseThrow().text());
    }

    @Test
    void reorderSidebarOpensTheReorderMenuAndScreen() {
        open(ModBlocks.SHOP_ITEM.get());
        click("Reorder");
        // An extra tick lets the new menu open and its screen appear.
        HOST.tick(1);
        assertInstanceOf(ReorderMenu.class, PLAYER.containerMenu);
        assertInstanceOf(ReorderScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void facilityGroupOpensOnSolarAndItsTabsReachTransport() throws Throwable {
        // Items of other mods are looked up by their registry ids.
        Item panel = BuiltInRegistries.ITEM.get(ResourceLocation.parse("solarflux:sp_1"));
        Item cable = BuiltInRegistries.ITEM.get(ResourceLocation.parse("mekanism:basic_universal_cable"));
        open(ModBlocks.SHOP_ITEM.get());
        // 1,000,000,00 cents is $1,000,000, enough for any purchase here.
        Wallet.of(PLAYER).addUsdCents(1_000_000_00L);
        // An empty inventory makes the bought item easy to find.
        PLAYER.getInventory().clearContent();
        click("Processors"); // the Facility group then opens afresh
        click("Facility");
        // The Facility group opens on its solar tab, so Buy takes a solar panel.
        click("Buy");
        assertTrue(PLAYER.getInventory().items.stream().anyMatch(x -> x.is(panel)), ShopReceipt.current());
        assertTrue(ShopReceipt.current().startsWith("Bought 1x " + panel.getDescription().getString() + " for $"), ShopReceipt.current());
        // The Transport tab with its cable is reached with the arcadeCatalog setting on.
        withConfig("arcadeCatalog", "true", () -> {
            click("Transport");
            click("Buy");
            assertTrue(PLAYER.getInventory().items.stream().anyMatch(x -> x.is(cable)));
        });
        click("Processors"); // back where a fresh shop opens
    }

    @Test
    void rackSoftwareArrowsAndUpkeepBadgeSwitchSystemAndContract() {
        MachineBlockEntity rack = open(ModBlocks.RACK_ITEM.get());
        var first = rack.getSoftware().current();
        // The arrows step through the rack's software; one step forward and one back returns to
        // the first.
        click(">");
        assertNotEquals(first, rack.getSoftware().current());
        click("<");
        assertEquals(first, rack.getSoftware().current());

        // 10,000 cents ($100) lets the player pay for the service contract.
        Wallet.of(PLAYER).addUsdCents(10_000);
        // The badge reads as a negative or zero percentage.
        click(s -> s.endsWith("%") && (s.startsWith("-") || s.equals("0%"))); // the upkeep badge
        assertTrue(rack.getServiceContract().isActive());
        // A second click on the badge ends the contract.
        click(s -> s.endsWith("%") && (s.startsWith("-") || s.equals("0%")));
        assertFalse(rack.getServiceContract().isActive());
    }

    @Test
    void sellAllSellsOnlyOnTheSecondClick() {
        open(ModBlocks.SHOP_ITEM.get());
        PLAYER.getInventory().clearContent();
        ItemStack part = part("seastone_atx_250");
        // A single part in inventory slot 5 is what Sell all will sell.
        PLAYER.getInventory().setItem(5, part);
        HOST.tick(1);
        click("Sell");
        assertInstanceOf(SellScreen.class, Minecraft.getInstance().screen);
        click("Sell all");
        // The first click only arms, and the button label changes to ask for a second click.
        assertFalse(PLAYER.getInventory().getItem(5).isEmpty(), "the first click only arms");
        click("Click again to sell all");
        assertTrue(PLAYER.getInventory().getItem(5).isEmpty());
        // The receipt confirms one item sold.
        assertTrue(ShopReceipt.current().startsWith("Sold 1 items for "), ShopReceipt.current());
        click("Sell all");
        // With nothing left to sell, the button keeps its plain label.
        find("Sell all"::equals); // nothing left to sell: the click does not arm
    }

    @Test
    void synthesizerSearchBoxEnterAndPickerClickSetTheJobTargets() {
        SynthesizerBlockEntity be = open(ModBlocks.SYNTHESIZER_ITEM.get());
        // Clicking the placeholder focuses the first job's search box.
        click("Search...");
        "zzqq".chars().forEach(c -> Minecraft.getInstance().screen.charTyped((char) c, 0));
        Minecraft.getInstance().screen.keyPressed(257, 0, 0); // no match: nothing is sent, the box keeps its text
        HOST.tick(2);
        // A target cost of 0 means the first job still has no target.
        assertTrue(render(0, 0).allText().contains("zzqq") && be.getTargetCost(0) == 0, render(0, 0).allText());
        // Key 259 is GLFW Backspace; four presses erase the four typed characters.
        for (int i = 0; i < 4; i++) Minecraft.getInstance().screen.keyPressed(259, 0, 0);
        "dirt".chars().forEach(c -> Minecraft.getInstance().screen.charTyped((char) c, 0));
        Minecraft.getInstance().screen.keyPressed(257, 0, 0); // Enter takes the first match
        HOST.tick(2);
        // The first job now targets dirt, at its recipe cost.
        assertEquals(SynthesizerRecipes.costOf(Items.DIRT), be.getTargetCost(0));
        click("Search..."); // the second job's box
        "cobblestone".chars().forEach(c -> Minecraft.getInstance().screen.charTyped((char) c, 0));
        click(s -> s.startsWith("item.min")); // the picker's only row (no vanilla names on the host)
        HOST.tick(1);
        // Clicking the picker's row sets the second job, and the client menu shows cobblestone as
        // its target.
        assertEquals(SynthesizerRecipes.costOf(Items.COBBLESTONE), be.getTargetCost(1));
        assertEquals(Items.COBBLESTONE, ((SynthesizerMenu) PLAYER.getClientMenu())
                .getBlockEntity().getClientTargetItem(1));
    }

    @Test
    void enchantDownloaderListLevelPickerDownloadAndCancel() {
        EnchantDownloaderBlockEntity be = open(ModBlocks.ENCHANT_DOWNLOADER_ITEM.get());
        // A book in the input slot lets a download be chosen.
        be.getInventory().setStackInSlot(EnchantDownloaderBlockEntity.INPUT_SLOT,
                new ItemStack(Items.BOOK));
        HOST.tick(1);
        // Checks below read the client copy of the block entity, which shows what the screen
        // shows.
        var shown = ((EnchantDownloaderMenu) PLAYER.getClientMenu()).getBlockEntity();
        click("Sharpness");
        click("+");
        assertTrue(render(0, 0).allText().contains("II"), render(0, 0).allText());
        click("Download");
        assertEquals("Sharpness", shown.getClientJob().orElseThrow().value().description().getString());
        // The download starts at the level picked, 2.
        assertEquals(2, shown.getClientJobLevel());
        click("Cancel");
        // Cancel clears the job on the client copy too.
        assertTrue(shown.getClientJob().isEmpty());
    }

    @Test
    void dashboardTabsSwitchAndTheHistoryChartExplainsEachDay() {
        open(ModBlocks.MINING_DASHBOARD_ITEM.get());
        // Two ticks let the dashboard's data reach the client before the first render.
        HOST.tick(2);
        assertFalse(render(0, 0).allText().contains("Mined in total"));
        click("History");
        assertTrue(render(0, 0).allText().contains("Mined in total"), render(0, 0).allText());
        GuiGraphics.Text foot = find(s -> s.startsWith("Since ") || s.endsWith(" mining")); // the chart sits right above the footer
        // The mouse rests 3 px right of the footer's start and 20 px above it, on the chart's
        // first day.
        String day = String.join(" ", render(foot.x() + 3, foot.y() - 20).tooltips().stream().flatMap(t -> t.lines().stream()).toList());
        // Each day's tooltip begins with an ISO date and shows a dollar amount.
        assertTrue(day.matches("\\d{4}-\\d{2}-\\d{2}: .*\\$.*"), day);
        click("Overview");
        assertFalse(render(0, 0).allText().contains("Mined in total"));
    }

    @Test
    void depotRowButtonsRaiseLowerAutoAndTake() {
        // The depot goes at the middle of the south wall, z=6.
        BlockPos o = area(), pos = o.offset(3, 1, 6);
        for (int x = 0; x <= 6; x++) for (int y = 0; y <= 4; y++) for (int z = 0; z <= 6; z++) // a closed room the depot counts
            LEVEL.setBlock(o.offset(x, y, z), (x % 6 == 0 || y % 4 == 0 || z % 6 == 0 ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
        // The wall block is cleared so the depot can take its place.
        LEVEL.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        // Yaw 0 fixes the direction the player faces when placing the depot.
        PLAYER.setYRot(0f);
        // A rack with one fitted board gives the room a fitted count of 1.
        LEVEL.setBlock(o.offset(3, 1, 2), ModBlocks.RACK.get().defaultBlockState(), 3);
        ((MachineBlockEntity) LEVEL.getBlockEntity(o.offset(3, 1, 2))).getInventory()
                .setStackInSlot(0, server(ServerLayout.MAINBOARD, "vertex_core_super7"));
        PartsDepotBlockEntity depot = open(ModBlocks.PARTS_DEPOT_ITEM.get(), pos);
        // Ten ticks let the depot count the room.
        HOST.tick(10);
        Item board = part("vertex_core_super7").getItem();
        // A board is fed into the depot's intake slot through its item capability.
        LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, pos, null)
                .insertItem(PartsDepotMenu.INTAKE_SLOT, part("vertex_core_super7"), false);
        HOST.tick(1);
        assertEquals(1, depot.count(board));
        click("+");
        click("+");
        // The auto target started at 1, the room's fitted count, so two "+" clicks give 3.
        assertEquals(3, depot.target(board));
        assertFalse(depot.view().get(0).auto(), "a set target is manual");
        click("-");
        assertEquals(2, depot.target(board));
        click("Auto");
        assertTrue(depot.view().get(0).auto());
        // Auto goes back to the fitted count of 1, dropping the manual 2.
        assertEquals(1, depot.target(board), "back to what the room has fitted");
        int held = PLAYER.getInventory().items.stream().filter(x -> x.is(board)).mapToInt(ItemStack::getCount).sum();
        click("Take");
        // Take moves the single stored board into the player's inventory.
        assertEquals(0, depot.count(board));
        assertEquals(held + 1, PLAYER.getInventory().items.stream().filter(x -> x.is(board)).mapToInt(ItemStack::getCount).sum());
        boolean collects = depot.collectsDefective();
        click("Collect");
        // Collect toggles whether defective parts are collected.
        assertNotEquals(collects, depot.collectsDefective());
    }

    @Test
    void rightClickedTechnicianOpensItsScreenOfferingItsCourses() {
        var tech = new TechnicianEntity(ModEntities.TECHNICIAN.get(), LEVEL);
        // The technician stands one block east of the player, within reach.
        tech.setPos(PLAYER.getX() + 1, PLAYER.getY(), PLAYER.getZ());
        LEVEL.addFreshEntity(tech);
        try {
            // discard() in finally removes the technician even if an assertion fails, so it never
            // stays in the world for other tests.
            PLAYER.interactOn(tech, InteractionHand.MAIN_HAND);
            HOST.tick(1);
            assertInstanceOf(TechnicianScreen.class, Minecraft.getInstance().screen);
            // A new technician lacks every skill, so one course is offered per skill.
            assertEquals(TechnicianSkill.values().length,
                    render(0, 0).texts().stream().filter(t -> t.text().startsWith("Course (")).count(), "a course per skill it lacks");
        } finally {
            tech.discard();
        }
    }
}
