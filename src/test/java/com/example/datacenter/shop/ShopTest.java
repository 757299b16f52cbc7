/*
 * Drives the in-game shop end to end from the server side and from the rendered client screen.
 * Each test opens a shop block as the test player, then acts through menu button ids, network
 * payloads, or clicks on text found in a rendered screen. It then checks the wallet balance in
 * cents, the inventory and the receipt line. The helpers rely on the shared level, player and host
 * from TestHost, and the screen helpers must render before they can locate a label. Tests that
 * move the in-world day, the wallet or the stored shop preferences put them back, usually in
 * finally blocks, so later tests start from the same state.
 */
package com.example.datacenter.shop;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.client.ShopPrefs;
import com.example.datacenter.client.screen.ShopReceipt;
import com.example.datacenter.client.screen.ShopScreen;
import com.example.datacenter.component.ComponentCondition;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.network.BuyPartPayload;
import com.example.datacenter.network.OpenWalletPayload;
import com.example.datacenter.network.SellCoinPayload;
import com.example.datacenter.network.SellItemPayload;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.util.UsdFormat;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/**
 * Every helper and test uses the static LEVEL, PLAYER and HOST inherited from TestHost, so state
 * changed in one test carries into the next unless it is restored.
 */
class ShopTest extends TestHost {
    /** Places a shop, stands the player beside it and right-clicks it; returns the server menu. */
    static ShopMenu openShop() {
        // The spot comes from area(), and the shop block is set there with flag 3, which both
        // notifies neighbours and sends the change to clients.
        BlockPos pos = area();
        LEVEL.setBlock(pos, ModBlocks.SHOP.get().defaultBlockState(), 3);
        // The player stands one block up and two blocks along z from the block's centre, which
        // keeps the right-click within reach.
        PLAYER.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 2.5);
        use(pos, ItemStack.EMPTY);
        // A single tick lets the opened menu settle on the player before its type is checked.
        HOST.tick(1);
        // assertInstanceOf fails unless the open menu is a ShopMenu, and it returns the menu
        // already cast, so callers get the server menu directly.
        return assertInstanceOf(ShopMenu.class, PLAYER.containerMenu);
    }

    /**
     * Adds the difference between the target and the current balance, so the balance ends exactly
     * at cents: with 500 held and 200 asked, it adds -300.
     */
    static void setCash(long cents) {
        Wallet.of(PLAYER).addUsdCents(cents - Wallet.of(PLAYER).getUsdCents());
    }

    /** Index of the first legacy line (below the button base) matching the test, on sale today. */
    private static int line(Predicate<ShopEntry> test) {
        // Only indices below buttonBase() are scanned, because a catalogue index in that range is
        // also the raw menu button id for that line, as the refusal tests rely on.
        List<ShopEntry> all = ShopCatalog.entries();
        for (int i = 0; i < ShopCatalog.buttonBase(); i++) {
            if (test.test(all.get(i)) && ShopCatalog.isAvailable(all.get(i), LEVEL)) return i;
        }
        // Throws when no line qualifies, so a test fails at once instead of working on index -1.
        throw new AssertionError("no such line");
    }

    private static boolean onSale(ShopEntry e) {
        // Prebuilt lines are left out, so the chosen line is a plain part that sells on its own.
        return e.isAvailableOn(MiningEra.currentDate(LEVEL)) && e.category() != ShopCategory.PREBUILT;
    }

    private static int count(ItemStack like) {
        // Sums counts across the main inventory list, matching by item only, so stacks with
        // different data still add up.
        return PLAYER.getInventory().items.stream().filter(s -> s.is(like.getItem())).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void openShopShowsBalanceSidebarAndTabs() {
        // Adds to whatever balance earlier tests left, so the check below reads the live balance
        // rather than a fixed 12,345.
        Wallet.of(PLAYER).addUsdCents(12_345);
        openShop();
        // A menu opened by right-clicking the block is not remote, unlike the one opened from the
        // wallet payload.
        assertFalse(((ShopMenu) PLAYER.containerMenu).isRemote());
        // A second tick lets the client open ShopScreen for the server menu.
        HOST.tick(1);
        ShopScreen screen = assertInstanceOf(ShopScreen.class, Minecraft.getInstance().screen);
        // The GuiGraphics built with a null buffer records each drawn string with its position,
        // which is what allText() and texts() read back.
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
        screen.render(g, 0, 0, 0);
        String text = g.allText();
        assertTrue(text.contains(UsdFormat.format(Wallet.of(PLAYER).getUsdCents())), text);
        assertTrue(text.contains("Wallet") && text.contains("Sell") && text.contains("Reorder"), text);
        // A row shows its price, then its specs: a CPU's draw in watts.
        click(net.minecraft.network.chat.Component.translatable(ShopGroup.PROCESSORS.getTranslationKey()).getString());
        click(net.minecraft.network.chat.Component.translatable(ShopCategory.CPU_AMD.getTabKey()).getString());
        g = new GuiGraphics(Minecraft.getInstance(), null);
        screen.render(g, 0, 0, 0);
        text = g.allText();
        // rows() returns lines in drawn order, so this is the first row the screen lists.
        ShopEntry first = rows(ShopCategory.CPU_AMD).get(0);
        String price = UsdFormat.format(ShopCatalog.shopPriceUsdCents(first, LEVEL));
        // The row text starts with the formatted price and goes on with specs, so a prefix match
        // is used instead of equality.
        assertTrue(g.texts().stream().anyMatch(t -> t.text().startsWith(price)), text);
        // The line's spec is cast to ProcessorSpec to read its per-tick draw, which must appear as
        // " · N W" in the row.
        int watts = ((com.example.datacenter.component.ProcessorSpec) com.example.datacenter.catalog.PartPacks.spec(first.createStack())).getPowerDrawPerTick();
        assertTrue(text.contains(" · " + watts + " W"), text);
    }

    @Test
    void buyOneThenAStackDebitsWalletAndDeliversStampedItems() {
        ShopMenu menu = openShop();
        int cpu = line(e -> onSale(e) && e.category() == ShopCategory.CPU_AMD);
        ShopEntry entry = ShopCatalog.entries().get(cpu);
        long price = ShopCatalog.shopPriceUsdCents(entry, LEVEL);
        Wallet wallet = Wallet.of(PLAYER);
        // The balance is set to price + 1, so a single buy that debits exactly the price leaves 1
        // cent.
        wallet.addUsdCents(price + 1 - wallet.getUsdCents());
        PLAYER.getInventory().clearContent();
        // clickMenuButton returns true only when the server accepts the button; false in the id
        // means a single item, not a stack.
        assertTrue(menu.clickMenuButton(PLAYER, ShopCatalog.buyButtonId(cpu, false)));
        HOST.tick(1);
        assertEquals(1, wallet.getUsdCents());
        ItemStack got = PLAYER.getInventory().items.stream().filter(s -> !s.isEmpty()).findFirst().orElseThrow();
        assertSame(entry.createStack().getItem(), got.getItem());
        // New parts are stamped with a warranty ending three years after the current in-world
        // date, not the real-world date.
        assertEquals(MiningEra.currentDate(LEVEL).plusYears(3), com.example.datacenter.component.Warranty.expiresOn(got).orElseThrow());
        assertTrue(ShopReceipt.current().startsWith("Bought 1x"), ShopReceipt.current());

        // A stack (shift) buys as many as the wallet covers, up to the max stack size.
        ShopEntry stackable = ShopCatalog.entries().get(line(e -> onSale(e) && e.createStack().getMaxStackSize() > 3));
        int bulk = ShopCatalog.entries().indexOf(stackable);
        long each = ShopCatalog.shopPriceUsdCents(stackable, LEVEL);
        // With 1 cent left over and three prices added, the wallet covers exactly three; the stack
        // buy takes three and leaves 1 cent.
        wallet.addUsdCents(each * 3);
        int before = count(stackable.createStack());
        assertTrue(menu.clickMenuButton(PLAYER, ShopCatalog.buyButtonId(bulk, true)));
        // No tick is needed here because the server menu delivers the items and debits the wallet
        // within the button call.
        assertEquals(before + 3, count(stackable.createStack()));
        assertEquals(1, wallet.getUsdCents());
    }

    @Test
    void buyByIdPayloadAndRefusals() {
        openShop();
        LocalDate today = MiningEra.currentDate(LEVEL);
        ShopEntry entry = ShopCatalog.entries().get(line(ShopTest::onSale));
        ItemStack like = entry.createStack();
        Wallet wallet = Wallet.of(PLAYER);
        // Adding the negated balance zeroes the wallet, so the first payload must be refused.
        wallet.addUsdCents(-wallet.getUsdCents());
        // The payload names the part by its item registry key instead of a catalogue index, and
        // the server resolves it to a catalogue line.
        PacketDistributor.sendToServer(new BuyPartPayload(BuiltInRegistries.ITEM.getKey(like.getItem()), false, false));
        // Two ticks let the payload reach the server and the receipt return to the client.
        HOST.tick(2);
        assertTrue(ShopReceipt.current().startsWith("Not enough money"), ShopReceipt.current());

        long price = ShopCatalog.shopPriceUsdCents(entry, LEVEL);
        // The wallet now holds exactly one price, so a successful buy leaves it at 0.
        wallet.addUsdCents(price);
        int before = count(like);
        PacketDistributor.sendToServer(new BuyPartPayload(BuiltInRegistries.ITEM.getKey(like.getItem()), false, false));
        HOST.tick(2);
        assertEquals(before + 1, count(like));
        assertEquals(0, wallet.getUsdCents());

        // The chosen line is one not yet released today and not offered from world start, so it
        // can only be refused by date.
        int later = line(e -> !e.releasedOn(today) && e.category() != ShopCategory.PREBUILT && !ShopCatalog.fromWorldStart(e));
        wallet.addUsdCents(1_000_000_000L);
        // The catalogue index is used directly as the button id, and a billion cents rules out
        // money as the reason for refusal.
        assertFalse(((ShopMenu) PLAYER.containerMenu).clickMenuButton(PLAYER, later));
        HOST.tick(1);
        // The receipt must be exactly this sentence, with the line's release date in ISO form from
        // LocalDate.toString.
        assertEquals("Not on sale until " + ShopCatalog.entries().get(later).releaseDate() + ".", ShopReceipt.current());
    }

    @Test
    void arcadeLinesSellOnlyWithTheArcadeCatalogue() throws Throwable {
        // An item registered under the solarflux namespace makes the matching arcade line in the
        // catalogue resolve to a real item.
        net.minecraft.world.item.Item panel = net.minecraft.core.Registry.register(BuiltInRegistries.ITEM,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("solarflux", "sp_6"),
                new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()));
        ShopMenu menu = openShop();
        int i = ShopCatalog.entries().indexOf(ShopCatalog.entries().stream()
                .filter(e -> e.createStack().is(panel)).findFirst().orElseThrow());
        Wallet.of(PLAYER).addUsdCents(1_000_000_000L);
        PLAYER.getInventory().clearContent();
        // With the arcade catalogue off, the buy is refused even with ample money.
        assertFalse(menu.clickMenuButton(PLAYER, ShopCatalog.buyButtonId(i, false)));
        // withConfig turns the option on only for the lambda, and inside it the same button id now
        // buys one panel.
        withConfig("arcadeCatalog", "true", () -> {
            assertTrue(menu.clickMenuButton(PLAYER, ShopCatalog.buyButtonId(i, false)));
            assertEquals(1, count(new ItemStack(panel)));
        });
    }

    @Test
    void sellOneAndSellAllCreditTheWallet() {
        ShopMenu menu = openShop();
        ShopEntry entry = ShopCatalog.entries().get(line(e -> onSale(e) && e.category() == ShopCategory.CPU_INTEL));
        PLAYER.getInventory().clearContent();
        // Two copies sit in slots 3 and 4 so that one can be sold by slot and the other by
        // sell-all.
        PLAYER.getInventory().setItem(3, entry.createStack());
        PLAYER.getInventory().setItem(4, entry.createStack());
        long each = ShopPricing.sellBackPriceUsdCents(entry, entry.createStack(), LEVEL);
        // The sell-back price is positive and never above the list price times the sell-back
        // factor, rounded to whole cents.
        assertTrue(each > 0 && each <= Math.round(entry.priceUsdCents() * ShopPricing.sellBackFactor()));
        Wallet wallet = Wallet.of(PLAYER);
        long before = wallet.getUsdCents();
        // SellItemPayload carries the inventory slot index; two ticks cover the round trip to the
        // server.
        PacketDistributor.sendToServer(new SellItemPayload(3));
        HOST.tick(2);
        assertTrue(PLAYER.getInventory().getItem(3).isEmpty());
        assertEquals(before + each, wallet.getUsdCents());
        assertTrue(ShopReceipt.current().startsWith("Sold 1x"), ShopReceipt.current());

        // SELL_ALL_ID sells every sellable stack in one call; only slot 4 is left, hence "Sold 1
        // items" and one more credit of each.
        menu.clickMenuButton(PLAYER, ShopMenu.SELL_ALL_ID);
        HOST.tick(1);
        assertTrue(PLAYER.getInventory().getItem(4).isEmpty());
        assertEquals(before + 2 * each, wallet.getUsdCents());
        assertEquals("Sold 1 items for " + UsdFormat.format(each), ShopReceipt.current());
    }

    @Test
    void coinSellAndRemoteWalletOnlyRefuse() {
        ShopMenu menu = openShop();
        // The button at buttonBase() is the coin sell, which the shop refuses with a pointer to
        // the Trading Terminal.
        menu.clickMenuButton(PLAYER, ShopCatalog.buttonBase());
        HOST.tick(1);
        assertEquals("Coins are sold at a Trading Terminal.", ShopReceipt.current());

        // OpenWalletPayload replaces the shop with a remote ShopMenu, and both the server and the
        // client copies must report isRemote.
        PacketDistributor.sendToServer(new OpenWalletPayload());
        HOST.tick(2);
        ShopMenu wallet = assertInstanceOf(ShopMenu.class, PLAYER.containerMenu);
        assertTrue(wallet.isRemote());
        assertTrue(((ShopMenu) PLAYER.getClientMenu()).isRemote());
        Wallet.of(PLAYER).addUsdCents(1_000_000_000L);
        long cash = Wallet.of(PLAYER).getUsdCents();
        int i = line(ShopTest::onSale);
        // A remote wallet menu refuses both a buy by button and a buy by item key, even with a
        // billion cents, so the balance stays unchanged.
        assertFalse(wallet.clickMenuButton(PLAYER, i));
        assertFalse(wallet.buyById(PLAYER, BuiltInRegistries.ITEM.getKey(ShopCatalog.entries().get(i).createStack().getItem()), false, false));
        assertEquals(cash, Wallet.of(PLAYER).getUsdCents());
    }

    @Test
    void pricesLiveByDateWithShortagesAndUsedFloor() {
        // The day time is saved so the finally block can undo the jump to the shortage date for
        // later tests.
        long dayTime = LEVEL.getDayTime();
        try {
            LocalDate date = LocalDate.of(2011, 12, 1); // peak of the Thailand floods storage shortage
            // dayTimeFor turns a calendar date into level day time, and currentDate must read the
            // same date back.
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, date));
            assertEquals(date, MiningEra.currentDate(LEVEL));
            ShopEntry cpu = ShopCatalog.entries().stream().filter(e -> e.category() == ShopCategory.CPU_AMD
                    && e.releaseDate().isBefore(date.minusYears(1))).findFirst().orElseThrow();
            // The age is in fractional years using 365.25 days, so leap days do not build up
            // error.
            double years = java.time.temporal.ChronoUnit.DAYS.between(cpu.releaseDate(), date) / 365.25;
            // Expected new price = list × (1 − annual depreciation)^years × price multiplier; for
            // example, 0.2 per year over 2 years with multiplier 1 gives 0.64 of list.
            double dep = Math.pow(1 - com.example.datacenter.ConfigSync.annualDepreciation(), years)
                    * com.example.datacenter.ConfigSync.priceMultiplier();
            assertEquals(Math.round(cpu.priceUsdCents() * dep), ShopPricing.currentPriceUsdCents(cpu, LEVEL));
            ShopEntry used = ShopCatalog.buyEntry(BuiltInRegistries.ITEM.getKey(cpu.createStack().getItem()), true).orElseThrow();
            // A used line costs its list price times the larger of the used floor and 55% of the
            // new-price factor, within one cent.
            assertEquals(Math.round(used.priceUsdCents() * Math.max(com.example.datacenter.ConfigSync.usedFloor(), dep * 0.55)),
                    ShopPricing.currentPriceUsdCents(used, LEVEL), 1);
            ItemStack usedStack = used.createStack();
            // Used stacks come refurbished once and with between 40% and 65% of their durability
            // left.
            assertEquals(1, ComponentCondition.refurbishCount(usedStack));
            double left = 1 - (double) usedStack.getDamageValue() / usedStack.getMaxDamage();
            assertTrue(left >= 0.4 && left <= 0.65, "" + left);

            ShopEntry infra = ShopCatalog.entries().stream().filter(e -> e.category() == ShopCategory.INFRASTRUCTURE
                    && e.releaseDate().isBefore(date.minusYears(1))).findFirst().orElseThrow();
            // Infrastructure does not depreciate, so its price is only list × price multiplier.
            assertEquals(Math.round(infra.priceUsdCents() * com.example.datacenter.ConfigSync.priceMultiplier()),
                    ShopPricing.currentPriceUsdCents(infra, LEVEL));
            ShopEntry disk = ShopCatalog.entries().stream().filter(e -> e.category() == ShopCategory.STORAGE
                    && e.releaseDate().isBefore(date.minusYears(1))).findFirst().orElseThrow();
            // On this date storage carries a scarcity multiplier of exactly 1.90, the factor the
            // screen later shows as +90%.
            assertEquals(1.90, ShopPricing.scarcityMultiplier(disk, LEVEL), 1e-9);
        } finally {
            LEVEL.setDayTime(dayTime);
        }
    }

    @Test
    void catalogueHoldsPrebuiltUsedServerEarlyAndRtxLines() {
        List<ShopEntry> all = ShopCatalog.entries();
        // Prebuilt: budget, performance and high-end builds in each half-year window, one window on sale at a time.
        assertTrue(all.stream().filter(e -> e.category() == ShopCategory.PREBUILT).count() >= 3 * 34);
        List<ShopEntry> window = all.stream().filter(e -> e.category() == ShopCategory.PREBUILT
                && e.releaseDate().equals(LocalDate.of(2012, 7, 1))).toList();
        assertTrue(window.size() >= 3, "budget, performance and high-end");
        // The builds in a window are on sale through the window's last day and gone the next day,
        // so only one window sells at a time.
        assertTrue(window.stream().allMatch(e -> e.isAvailableOn(LocalDate.of(2012, 12, 31)) && !e.isAvailableOn(LocalDate.of(2013, 1, 1))));
        // Used servers carry a CONTAINER of parts, sold back at more than the chassis alone.
        ShopEntry usedServer = all.stream().filter(UsedServers::contains).findFirst().orElseThrow();
        // A used server's stack holds installed parts whose value is counted on top of the
        // chassis.
        assertTrue(ShopPricing.installedComponentsValue(usedServer.createStack(), LEVEL) > 0);
        // Early lines exist, but this world starts on 2008-12-31, so they are not for sale here.
        assertFalse(EarlyCatalog.entries().isEmpty());
        assertFalse(EarlyServers.newEntries().isEmpty() || EarlyServers.usedEntries().isEmpty());
        assertFalse(ShopCatalog.earlyCatalogIn(LEVEL));
        assertFalse(ShopCatalog.isAvailable(EarlyCatalog.entries().get(0), LEVEL));
        // The RTX fill run adds its parts with used twins.
        assertTrue(all.stream().anyMatch(e -> e.category() == ShopCategory.USED
                && BuiltInRegistries.ITEM.getKey(e.createStack().getItem()).getPath().contains("rtx")));
    }

    /** Clicks the open screen where the label was drawn first. */
    private static void click(String label) {
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
        Minecraft.getInstance().screen.render(g, 0, 0, 0);
        // The first drawn text equal to the label is chosen; if none matches, the failure message
        // lists all drawn text.
        GuiGraphics.Text t = g.texts().stream().filter(x -> x.text().equals(label)).findFirst().orElseThrow(() -> new AssertionError(g.allText()));
        // Clicking one pixel inside the text's top-left corner lands on the widget that drew it.
        Minecraft.getInstance().screen.mouseClicked(t.x() + 1, t.y() + 1, 0);
    }

    @Test
    void sellAndWalletSidebarScreensListWhatTheyShould() {
        openShop();
        ShopEntry entry = ShopCatalog.entries().get(line(e -> onSale(e) && e.category() == ShopCategory.CPU_INTEL));
        PLAYER.getInventory().clearContent();
        PLAYER.getInventory().setItem(5, entry.createStack());
        long each = ShopPricing.sellBackPriceUsdCents(entry, entry.createStack(), LEVEL);
        // A tick is run after the inventory change before the Sell screen is opened and rendered.
        HOST.tick(1);
        click("Sell");
        assertInstanceOf(com.example.datacenter.client.screen.SellScreen.class, Minecraft.getInstance().screen);
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
        Minecraft.getInstance().screen.render(g, 0, 0, 0);
        // The sell screen row shows the sell-back price and a share of the new price marked "of
        // new".
        assertTrue(g.allText().contains(UsdFormat.format(each)) && g.allText().contains("of new"), g.allText());
        long before = Wallet.of(PLAYER).getUsdCents();
        // The sidebar's "Sell" is drawn first and the row's button last, so reduce keeps the final
        // match.
        g.texts().stream().filter(x -> x.text().equals("Sell")).reduce((a, b) -> b)
                .ifPresent(t -> Minecraft.getInstance().screen.mouseClicked(t.x() + 1, t.y() + 1, 0)); // the row's button
        HOST.tick(2);
        assertEquals(before + each, Wallet.of(PLAYER).getUsdCents());
        assertTrue(PLAYER.getInventory().getItem(5).isEmpty());

        click("Wallet");
        assertInstanceOf(com.example.datacenter.client.screen.WalletScreen.class, Minecraft.getInstance().screen);
        g = new GuiGraphics(Minecraft.getInstance(), null);
        Minecraft.getInstance().screen.render(g, 0, 0, 0);
        // The wallet screen shows a USD line with the balance after the sale.
        assertTrue(g.allText().contains("USD") && g.allText().contains(UsdFormat.format(Wallet.of(PLAYER).getUsdCents())), g.allText());
        PLAYER.closeContainer();
    }

    /** The catalogue lines the open shop screen lists now, read from the row names it draws. */
    private static List<ShopEntry> rows(ShopCategory cat) {
        // Rows are read from a fresh render, so the result reflects any filter, sort or search
        // clicked just before.
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
        Minecraft.getInstance().screen.render(g, 0, 0, 0);
        // Candidate lines are those of the category that are on sale on the in-world date and
        // listed in this level.
        List<ShopEntry> stock = ShopCatalog.entries().stream().filter(e -> e.category() == cat
                && e.isAvailableOn(MiningEra.currentDate(LEVEL)) && ShopCatalog.isListed(e, LEVEL)).toList();
        String title = Minecraft.getInstance().screen.getTitle().getString(); // the "Shop" heading is no row
        // Each drawn string is matched to at most one candidate by hover name; strings that match
        // no line drop out, and the result keeps drawn order.
        return g.texts().stream().map(t -> t.text()).filter(t -> !t.equals(title)).flatMap(t -> stock.stream().filter(e -> e.createStack()
                .getHoverName().getString().equals(t)).limit(1)).toList();
    }

    private static void clickPrefix(String label) {
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
        Minecraft.getInstance().screen.render(g, 0, 0, 0);
        // A text that starts with the label plus a space wins over an exact match, which reaches
        // buttons drawn with extra text after the label; the exact match is the fallback.
        GuiGraphics.Text t = g.texts().stream().filter(x -> x.text().startsWith(label + " ")).findFirst()
                .orElseGet(() -> g.texts().stream().filter(x -> x.text().equals(label)).findFirst().orElseThrow(() -> new AssertionError(g.allText())));
        Minecraft.getInstance().screen.mouseClicked(t.x() + 1, t.y() + 1, 0);
    }

    @Test
    void browseByGroupFacilityTabSortAffordableAndSearch() {
        // The stored group, tab, sort and direction are read first so they can be put back after
        // the test changes them.
        String group = ShopPrefs.get("group", "PROCESSORS");
        String category = ShopPrefs.get("category", "CPU_AMD");
        String sort = ShopPrefs.get("sort", "DATE");
        boolean down = ShopPrefs.getBoolean("sortDescending", false);
        long cash = Wallet.of(PLAYER).getUsdCents();
        openShop();
        HOST.tick(1);
        try {
            ShopCategory infra = ShopCategory.INFRASTRUCTURE;
            click("Facility");
            // Opening the Infrastructure tab under Facility lists every infrastructure line; Racks
            // then narrows that list.
            click("Infrastructure"); // the group opens on Solar Flux panels
            List<ShopEntry> all = rows(infra);
            assertFalse(all.isEmpty());
            click("Racks");
            List<ShopEntry> racks = rows(infra);
            assertFalse(racks.isEmpty());
            assertTrue(racks.stream().allMatch(e -> FacilityFilter.of(e) == FacilityFilter.RACKS), racks.toString());
            // The Racks list must differ from the full list, which shows the filter removed
            // something.
            assertNotEquals(all, racks);

            clickPrefix("Price");
            // Clicking Price either selects it or flips its direction; if the result is
            // descending, a second click makes it ascending.
            if (ShopPrefs.getBoolean("sortDescending", false)) clickPrefix("Price"); // it was already on: flipped
            List<Long> prices = rows(infra).stream().map(e -> ShopCatalog.shopPriceUsdCents(e, LEVEL)).toList();
            assertEquals(prices.stream().sorted().toList(), prices);
            // The cheapest listed rack is found from the catalogue itself, so the first sorted row
            // can be checked against it.
            long cheapest = ShopCatalog.entries().stream().filter(e -> e.category() == infra && FacilityFilter.of(e) == FacilityFilter.RACKS
                    && e.isAvailableOn(MiningEra.currentDate(LEVEL)) && ShopCatalog.isListed(e, LEVEL))
                    .mapToLong(e -> ShopCatalog.shopPriceUsdCents(e, LEVEL)).min().orElseThrow();
            assertEquals(cheapest, prices.get(0));

            // The balance is set to exactly the cheapest price, and two ticks carry it to the
            // client before Affordable is applied.
            Wallet.of(PLAYER).addUsdCents(cheapest - Wallet.of(PLAYER).getUsdCents());
            HOST.tick(2);
            click("Affordable");
            List<ShopEntry> affordable = rows(infra);
            assertFalse(affordable.isEmpty());
            // Only lines at the cheapest price stay affordable, so the filtered list is shorter
            // and every row costs exactly that.
            assertTrue(affordable.size() < prices.size(), affordable.toString());
            assertTrue(affordable.stream().allMatch(e -> ShopCatalog.shopPriceUsdCents(e, LEVEL) == cheapest));
            // A second click turns Affordable off, so the search below runs over the full rack
            // list.
            click("Affordable");

            ShopEntry target = rows(infra).get(rows(infra).size() - 1);
            String name = target.createStack().getHoverName().getString();
            click("Search...");
            // Typing the last row's full name must keep it and drop some other rows.
            for (char c : name.toCharArray()) Minecraft.getInstance().screen.charTyped(c, 0);
            List<ShopEntry> found = rows(infra);
            assertTrue(found.contains(target), found.toString());
            assertTrue(found.size() < prices.size(), found.toString());
            // Key code 259 is GLFW backspace, pressed once per typed character, which empties the
            // box and brings every row back.
            for (int i = 0; i < name.length(); i++) Minecraft.getInstance().screen.keyPressed(259, 0, 0);
            assertEquals(prices.size(), rows(infra).size());
        } finally {
            // The finally block puts back the cash held at the start, even if an assertion failed.
            Wallet.of(PLAYER).addUsdCents(cash - Wallet.of(PLAYER).getUsdCents());
        }
        // Put the shop back as it was: facility tab, group, tab and sort order.
        click("All");
        click(net.minecraft.network.chat.Component.translatable(ShopGroup.valueOf(group).getTranslationKey()).getString());
        click(net.minecraft.network.chat.Component.translatable(ShopCategory.valueOf(category).getTabKey()).getString());
        // Sort labels come from keys "shop.sort." plus hash for HASHRATE, watt for WATT, or the
        // lower-cased name otherwise.
        String sortLabel = net.minecraft.network.chat.Component.translatable("shop.sort." + switch (sort) {
            case "HASHRATE" -> "hash"; case "WATT" -> "watt"; default -> sort.toLowerCase(java.util.Locale.ROOT); }).getString();
        clickPrefix(sortLabel);
        // Selecting the sort may leave the direction reversed, so one more click restores the
        // saved direction.
        if (ShopPrefs.getBoolean("sortDescending", false) != down) clickPrefix(sortLabel);
        // Each stored value is read with a default that differs from the expected one where
        // possible, so a key that was never written fails the check.
        assertEquals(List.of(group, category, sort, down, false, "ALL"), List.of(ShopPrefs.get("group", ""),
                ShopPrefs.get("category", ""), ShopPrefs.get("sort", ""),
                ShopPrefs.getBoolean("sortDescending", !down),
                ShopPrefs.getBoolean("filterAffordable", true), ShopPrefs.get("facility", "")));
        PLAYER.closeContainer();
    }

    private static String tr(String key) {
        return net.minecraft.network.chat.Component.translatable(key).getString();
    }

    private static String screenText() {
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
        Minecraft.getInstance().screen.render(g, 0, 0, 0);
        return g.allText();
    }

    @Test
    void miningOnlyFilterShortageMarkUpAndBlueprintLicenceLabels() throws Throwable {
        String group = ShopPrefs.get("group", "PROCESSORS");
        String category = ShopPrefs.get("category", "CPU_AMD");
        long dayTime = LEVEL.getDayTime();
        openShop();
        HOST.tick(1);
        try {
            click(tr(ShopGroup.SERVERS.getTranslationKey()));
            click(tr(ShopCategory.USED.getTabKey()));
            List<ShopEntry> all = rows(ShopCategory.USED);
            GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
            Minecraft.getInstance().screen.render(g, 0, 0, 0);
            // The Mining label is drawn both as a group and as a filter chip; the chip is drawn
            // last, so the last match is taken.
            GuiGraphics.Text chip = g.texts().stream().filter(t -> t.text().equals(tr("shop.filter.mining"))).reduce((a, b) -> b).orElseThrow();
            Minecraft.getInstance().screen.mouseClicked(chip.x() + 1, chip.y() + 1, 0); // the chip, not the Mining group
            List<ShopEntry> miners = rows(ShopCategory.USED);
            Predicate<ShopEntry> hashes = e -> com.example.datacenter.catalog.PartPacks.spec(e.createStack())
                    instanceof com.example.datacenter.component.ProcessorSpec;
            // Unfiltered, the used tab lists at least one line without a processor spec; with the
            // chip on, every row has one.
            assertTrue(all.stream().anyMatch(hashes.negate()) && !miners.isEmpty() && miners.stream().allMatch(hashes), miners.toString());
            Minecraft.getInstance().screen.mouseClicked(chip.x() + 1, chip.y() + 1, 0);
            // The second click turns the chip off again, and the stored preference must read
            // false.
            assertFalse(ShopPrefs.getBoolean("filterMiningOnly", true));

            // With AMD CPUs configured as crafted, that tab shows the licence label, and the
            // setting is undone when the lambda ends.
            withConfig("craftedCategories", "[\"CPU_AMD\"]", () -> {
                click(tr(ShopGroup.PROCESSORS.getTranslationKey()));
                click(tr(ShopCategory.CPU_AMD.getTabKey()));
                assertTrue(screenText().contains(tr("shop.license")), screenText());
            });
            click(tr(ShopGroup.COMPONENTS.getTranslationKey()));
            click(tr(ShopCategory.STORAGE.getTabKey()));
            // Before the day jump the storage tab shows no +90% mark-up.
            assertFalse(screenText().contains(" +90%"));
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, LocalDate.of(2011, 12, 1))); // the Thailand floods peak: disks +90 %
            HOST.tick(1);
            assertTrue(screenText().contains(" +90%"), screenText());
        } finally {
            // The day time is restored and ticked to the client before the saved group and tab are
            // clicked back and the menu is closed.
            LEVEL.setDayTime(dayTime);
            HOST.tick(1);
            click(tr(ShopGroup.valueOf(group).getTranslationKey()));
            click(tr(ShopCategory.valueOf(category).getTabKey()));
            PLAYER.closeContainer();
        }
    }
}
