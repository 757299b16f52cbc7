/*
 * Checks how the shop catalog is built and priced: pack lines with used twins, used and prebuilt
 * servers priced from their parts, purpose builds, early lines for worlds started early, and
 * shortages that match the news. It also checks sell-back rules, extended buy button ids, price
 * floors, and part-pack overrides that clear when the server stops. The helpers price entries with
 * ShopPricing.currentPriceUsdCents against LEVEL, so every expected price depends on the world's
 * current date. Tests that change the date, system properties, cash, inventory or pack data put
 * them back in finally blocks.
 */
package com.example.datacenter.shop;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.ConfigSync;
import com.example.datacenter.TestHost;
import com.example.datacenter.catalog.PartDef;
import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.ComponentCondition;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.ProcessorKind;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.component.StorageSpec;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.news.NewsEvent;
import com.example.datacenter.news.NewsEvents;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ShopLinesTest extends TestHost {
    /**
     * Lists the non-empty parts of a fresh server in container order; callers read index 0 as the
     * seated mainboard.
     */
    private static List<ItemStack> parts(ShopEntry server) {
        return java.util.stream.StreamSupport.stream(server.createStack().get(DataComponents.CONTAINER).nonEmptyItems().spliterator(), false).toList();
    }

    private static long current(ShopEntry e) {
        return ShopPricing.currentPriceUsdCents(e, LEVEL);
    }

    /** The price the same line would have as a plain used listing, without any server floor. */
    private static long generic(ShopEntry e) {
        // Rebuilds the line as a plain USED entry with the same stack, price and date, which gives
        // the bare used price curve for comparison.
        return current(new ShopEntry(ShopCategory.USED, e.stackFactory(), e.priceUsdCents(), e.releaseDate()));
    }

    private static long chassis() {
        // The chassis price is the current price of the empty server item's own catalog line.
        return current(ShopCatalog.findEntryFor(ModItems.SERVER.get()).orElseThrow());
    }

    private static String name(ShopEntry e) {
        return e.createStack().getHoverName().getString();
    }

    @Test
    void rtxRunUsedServersPrebuiltPricesAndPurposeBuilds() {
        List<ShopEntry> all = ShopCatalog.entries();
        // The rtx01 run: its own rows (none are in the main run) plus a used twin of each.
        ResourceLocation rtx = ResourceLocation.fromNamespaceAndPath("datacenter", "invidia_vtx_rtx_3080_ti");
        ShopEntry fresh = ShopCatalog.buyEntry(rtx, false).orElseThrow();
        assertEquals(List.of(ShopCategory.GPU_NVIDIA, 119_900L, LocalDate.of(2021, 6, 3)),
                List.of(fresh.category(), fresh.priceUsdCents(), fresh.releaseDate()));
        ShopEntry twin = ShopCatalog.buyEntry(rtx, true).orElseThrow();
        assertEquals(ShopCategory.USED, twin.category());
        // The used twin's stack has been refurbished exactly once.
        assertEquals(1, ComponentCondition.refurbishCount(twin.createStack()));

        // Used complete servers: one per mainboard line that some CPU fits, built of used parts.
        List<ShopEntry> usedServers = all.stream().filter(UsedServers::contains).toList();
        // Gathers socketed CPU specs from the main catalog, leaving out early and used lines.
        List<ProcessorSpec> cpus = all.stream().filter(e -> !EarlyCatalog.contains(e) && e.category() != ShopCategory.USED)
                .map(e -> PartPacks.spec(e.createStack())).filter(s -> s instanceof ProcessorSpec p
                        && p.getKind() == ProcessorKind.CPU && p.getSocket() != null).map(s -> (ProcessorSpec) s).toList();
        // Counts main-catalog boards that at least one of those CPUs fits; there must be one used
        // server per such board.
        long boards = all.stream().filter(e -> e.category() == ShopCategory.MAINBOARD && !EarlyCatalog.contains(e)
                && PartPacks.spec(e.createStack()) instanceof MainboardSpec mb
                && cpus.stream().anyMatch(c -> c.getSocket().fits(mb.getSocket()))).count();
        assertEquals(boards, usedServers.size());
        // Collecting the seated boards into a set removes duplicates, so an equal size means no
        // board is listed twice.
        Set<Item> seated = usedServers.stream().map(e -> parts(e).get(0).getItem()).collect(Collectors.toSet());
        assertEquals(usedServers.size(), seated.size(), "one listing per board");
        ShopEntry used = usedServers.get(0);
        ItemStack server = used.createStack();
        MainboardSpec mb = (MainboardSpec) PartPacks.spec(server.get(DataComponents.CONTAINER).getStackInSlot(0));
        ItemStack cpu = server.get(DataComponents.CONTAINER).getStackInSlot(com.example.datacenter.server.ServerLayout.cpuSlot(0));
        assertTrue(((ProcessorSpec) PartPacks.spec(cpu)).getSocket().fits(mb.getSocket()));
        assertTrue(parts(used).stream().allMatch(p -> ComponentCondition.refurbishCount(p) == 1), "used copies");
        // The stored list price is the sum of the new lines' list prices, even though the parts
        // inside are used.
        assertEquals(parts(used).stream().mapToLong(p -> ShopCatalog.findEntryFor(p).orElseThrow().priceUsdCents()).sum(),
                used.priceUsdCents(), "listed at the new parts' price");
        // The current price is the used curve plus the chassis at the sell-back factor plus one
        // cent: a used curve of 30,000 and a chassis of 10,000 at a factor of 0.5 give 35,001.
        assertEquals(generic(used) + Math.round(chassis() * ShopPricing.sellBackFactor()) + 1, current(used));

        // Prebuilt: chassis plus the parts' current prices, times 1.5.
        LocalDate today = MiningEra.currentDate(LEVEL);
        ShopEntry prebuilt = all.stream().filter(e -> e.category() == ShopCategory.PREBUILT && !EarlyServers.contains(e)
                && e.isAvailableOn(today)).findFirst().orElseThrow();
        // Prebuilt parts are priced at today's price, not their list price; with a chassis of
        // 10,000 and parts of 50,000, the expected price is 90,000.
        long sum = chassis() + parts(prebuilt).stream().mapToLong(p -> current(ShopCatalog.findEntryFor(p).orElseThrow())).sum();
        assertEquals(Math.round(sum * 1.5), current(prebuilt));

        // Purpose builds: compute, hosting and one rig per coin mined in the window.
        LocalDate day = LocalDate.of(2022, 2, 1);
        // Takes every prebuilt on sale on the chosen day.
        List<ShopEntry> window = all.stream().filter(e -> e.category() == ShopCategory.PREBUILT && e.isAvailableOn(day)).toList();
        for (String kind : List.of("Compute Server - ", "Hosting Server - ", "XMR Mining Server - ", "ETH Mining Server - ",
                "XCH Mining Server - ", "KAS Mining Server - ")) {
            // Each purpose-build prefix must appear at least once; the failure message lists every
            // name in the window.
            assertTrue(window.stream().anyMatch(e -> name(e).startsWith(kind)), kind + window.stream().map(ShopLinesTest::name).toList());
        }
        assertFalse(window.stream().anyMatch(e -> name(e).startsWith("BTC Mining")), "BTC rigs ended in 2013");
        ShopEntry eth = window.stream().filter(e -> name(e).startsWith("ETH Mining")).findFirst().orElseThrow();
        // The ETH rig must hold a GPU with a non-zero Ethash rate.
        assertTrue(parts(eth).stream().anyMatch(p -> PartPacks.spec(p) instanceof ProcessorSpec g && g.getKind() == ProcessorKind.GPU
                && g.getEthashHashesPerSecond() > 0), "an Ethash GPU rig");
        ShopEntry xch = window.stream().filter(e -> name(e).startsWith("XCH Mining")).findFirst().orElseThrow();
        // The XCH rig must hold more than one storage part.
        assertTrue(parts(xch).stream().filter(p -> PartPacks.spec(p) instanceof StorageSpec).count() > 1, "a storage farm");
    }

    @Test
    void aWorldStartedBefore2008SellsEarlyLinesAndUsedEarlyServers() {
        ShopMenu menu = ShopTest.openShop();
        long dayTime = LEVEL.getDayTime();
        String mods = System.getProperty("standin.mods");
        long cash = Wallet.of(PLAYER).getUsdCents();
        try {
            // Together these properties put the world's calendar start early enough that the day
            // set below falls in the early era; the assertions that follow check this.
            System.setProperty("standin.tycooncalendar.start", "2001-06-01");
            System.setProperty("standin.mods", mods + ",tycooncalendar");
            LocalDate today = LocalDate.of(2004, 1, 1);
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, today));
            assertEquals(today, MiningEra.currentDate(LEVEL));
            assertTrue(ShopCatalog.earlyCatalogIn(LEVEL));
            ShopEntry part = EarlyCatalog.entries().stream().filter(e -> e.category() != ShopCategory.USED
                    && e.isAvailableOn(today) && ShopCatalog.isAvailable(e, LEVEL)).findFirst().orElseThrow();
            ShopTest.setCash(1_000_000_000L);
            PLAYER.getInventory().clearContent();
            // The server-side menu buys at once, so the inventory is read with no tick in between.
            assertTrue(menu.clickMenuButton(PLAYER, ShopCatalog.buyButtonId(ShopCatalog.entries().indexOf(part), false)));
            assertSame(part.createStack().getItem(), PLAYER.getInventory().items.stream().filter(s -> !s.isEmpty())
                    .findFirst().orElseThrow().getItem());

            // The used and new early-server lists are read at the same index, and the name check
            // relies on that pairing.
            int i = 0;
            while (!EarlyServers.usedEntries().get(i).isAvailableOn(today)) i++;
            ShopEntry used = EarlyServers.usedEntries().get(i);
            ShopEntry fresh = EarlyServers.newEntries().get(i);
            assertTrue(ShopCatalog.isAvailable(used, LEVEL));
            assertEquals("Used " + name(fresh), name(used));
            // A complete server never costs less than its chassis and parts; the used one not less than that at trade-in + 1.
            long parts = EarlyServers.chassisAndParts(PrebuiltServers.parts(fresh), LEVEL);
            assertTrue(current(fresh) >= parts);
            // The used price is the larger of the used curve and the chassis and parts at trade-in
            // plus one cent: parts of 10,000 at a factor of 0.5 and a curve of 4,000 give 5,001.
            assertEquals(Math.max(generic(used), Math.round(parts * ShopPricing.sellBackFactor()) + 1), current(used));
        } finally {
            System.setProperty("standin.mods", mods);
            System.clearProperty("standin.tycooncalendar.start");
            LEVEL.setDayTime(dayTime);
            ShopTest.setCash(cash);
            PLAYER.getInventory().clearContent();
        }
        // With the properties restored, the early catalog no longer applies.
        assertFalse(ShopCatalog.earlyCatalogIn(LEVEL));
        PLAYER.closeContainer();
    }

    @Test
    void everyShortageTellsItsStartAndEndInTheNews() {
        // When two events share an id, the merge keeps the first rather than throwing.
        Map<String, NewsEvent> news = NewsEvents.all().stream().collect(Collectors.toMap(NewsEvent::id, n -> n, (a, b) -> a));
        assertEquals(10, Scarcity.SHORTAGES.size());
        for (Scarcity.Shortage s : Scarcity.SHORTAGES) {
            NewsEvent start = news.get("shortage:" + s.id() + ":start");
            NewsEvent end = news.get("shortage:" + s.id() + ":end");
            assertEquals(List.of(s.start(), s.end()), List.of(start.date(), end.date()), s.id());
            // A message unequal to its key shows that the key was translated into text.
            assertNotEquals(s.startNewsKey(), start.message().getString(), "an English story");
            assertNotEquals(s.endNewsKey(), end.message().getString());
        }
        assertEquals("Floods in Thailand hit hard disk factories; disk prices soar.",
                news.get("shortage:thailand_floods_2011:start").message().getString());
    }

    @Test
    void sellRefusesVendorGoodsAndRemoteMenusAndPaysForPartsInAServer() throws Throwable {
        ShopMenu menu = ShopTest.openShop();
        long cash = Wallet.of(PLAYER).getUsdCents();
        // The item comes from another mod's namespace, and its shop line has a vendor category.
        Item cable = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("mekanism", "basic_universal_cable"));
        try {
            assertTrue(ShopCatalog.findEntryFor(cable).orElseThrow().category().isVendor());
            PLAYER.getInventory().clearContent();
            PLAYER.getInventory().setItem(0, new ItemStack(cable, 4));
            // sellSlot returns the credit paid; zero means refused, and the whole stack of four
            // stays.
            assertEquals(0, ShopMenu.sellSlot(PLAYER, LEVEL, 0, 4), "vendor goods are never bought back");
            assertEquals(4, PLAYER.getInventory().getItem(0).getCount());
            PLAYER.getInventory().setItem(4, ShopCatalog.entries().stream().filter(e -> e.category() == ShopCategory.CPU_AMD)
                    .findFirst().orElseThrow().createStack());
            // The crafted setting applies only while the lambda runs, so the same CPU sells once
            // it is lifted.
            withConfig("craftedCategories", "[\"CPU_AMD\"]", () -> assertEquals(0, ShopMenu.sellSlot(PLAYER, LEVEL, 4, 1),
                    "a crafted category is never bought back"));
            assertTrue(ShopMenu.sellSlot(PLAYER, LEVEL, 4, 1) > 0, "bought back once the category is sold again");

            ItemStack full = com.example.datacenter.StarterKit.assembledStarterServer();
            // Adds up the sell-back price of each part in the starter server, each priced through
            // its own sellable line.
            long parts = java.util.stream.StreamSupport.stream(full.get(DataComponents.CONTAINER).nonEmptyItems().spliterator(), false)
                    .mapToLong(p -> ShopPricing.sellBackPriceUsdCents(ShopCatalog.findSellableEntryFor(p).orElseThrow(), p, LEVEL)).sum();
            assertTrue(parts > 0);
            PLAYER.getInventory().setItem(1, new ItemStack(ModItems.SERVER.get()));
            PLAYER.getInventory().setItem(2, full);
            // An empty server's credit is the chassis alone, and the full server's credit must add
            // the parts on top.
            long empty = ShopMenu.sellSlot(PLAYER, LEVEL, 1, 1);
            long before = Wallet.of(PLAYER).getUsdCents();
            assertEquals(empty + parts, ShopMenu.sellSlot(PLAYER, LEVEL, 2, 1), "the parts inside add to the credit");
            assertEquals(before + empty + parts, Wallet.of(PLAYER).getUsdCents());

            // From the remote wallet view nothing is sold, not even with "sell all".
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.example.datacenter.network.OpenWalletPayload());
            HOST.tick(2);
            ShopMenu remote = assertInstanceOf(ShopMenu.class, PLAYER.containerMenu);
            assertTrue(remote.isRemote());
            net.minecraft.client.gui.GuiGraphics g = new net.minecraft.client.gui.GuiGraphics(net.minecraft.client.Minecraft.getInstance(), null);
            net.minecraft.client.Minecraft.getInstance().screen.render(g, 0, 0, 0);
            // Collects the labels the remote screen drew, to check that only the Wallet section
            // shows in the sidebar.
            List<String> labels = g.texts().stream().map(t -> t.text()).toList();
            assertTrue(labels.contains("Wallet") && !labels.contains("Sell") && !labels.contains("Reorder")
                    && !labels.contains("Processors"), "a Wallet-only sidebar: " + labels);
            ShopEntry cpu = ShopCatalog.entries().stream().filter(e -> e.category() == ShopCategory.CPU_INTEL).findFirst().orElseThrow();
            PLAYER.getInventory().setItem(3, cpu.createStack());
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.example.datacenter.network.SellItemPayload(3));
            HOST.tick(2);
            // Neither the sell packet nor sell-all through the remote menu takes the CPU or
            // changes the wallet.
            remote.clickMenuButton(PLAYER, ShopMenu.SELL_ALL_ID);
            assertFalse(PLAYER.getInventory().getItem(3).isEmpty());
            assertEquals(before + empty + parts, Wallet.of(PLAYER).getUsdCents());
        } finally {
            PLAYER.getInventory().clearContent();
            ShopTest.setCash(cash);
            PLAYER.closeContainer();
        }
    }

    @Test
    void linesPastTheLegacyBaseBuyByExtendedIdsAndAFullInventoryDropsTheBuy() {
        ShopMenu menu = ShopTest.openShop();
        long cash = Wallet.of(PLAYER).getUsdCents();
        LocalDate today = MiningEra.currentDate(LEVEL);
        List<ShopEntry> all = ShopCatalog.entries();
        // Starts at the first index past the legacy base and scans for a line that is on sale
        // today, stacks above two, and is not dirt, because dirt is what fills the inventory.
        int i = ShopCatalog.buttonBase();
        while (!(all.get(i).isAvailableOn(today) && ShopCatalog.isAvailable(all.get(i), LEVEL)
                && all.get(i).createStack().getMaxStackSize() > 2 && !all.get(i).createStack().is(Items.DIRT))) i++;
        ShopEntry line = all.get(i);
        long price = ShopCatalog.shopPriceUsdCents(line, LEVEL);
        // Extended ids add the catalog index to a base per kind: index 300 gives 1,000,300 for a
        // single buy and 2,000,300 for a stack buy.
        assertEquals(1_000_000 + i, ShopCatalog.buyButtonId(i, false));
        assertEquals(2_000_000 + i, ShopCatalog.buyButtonId(i, true));
        try {
            PLAYER.getInventory().clearContent();
            // Every main inventory slot gets a full stack of dirt, so no bought item fits.
            for (int s = 0; s < PLAYER.getInventory().items.size(); s++) PLAYER.getInventory().setItem(s, new ItemStack(Items.DIRT, 64));
            // Cash for two makes the stack buy take exactly two and spend the wallet to zero; the
            // two land as one dropped stack near the player.
            ShopTest.setCash(price * 2);
            assertTrue(menu.clickMenuButton(PLAYER, 2_000_000 + i));
            assertEquals(0, Wallet.of(PLAYER).getUsdCents(), "a stack: as many as the wallet covers");
            List<ItemEntity> dropped = LEVEL.getEntitiesOfClass(ItemEntity.class, PLAYER.getBoundingBox().inflate(3));
            assertTrue(dropped.stream().anyMatch(d -> d.getItem().is(line.createStack().getItem()) && d.getItem().getCount() == 2),
                    "dropped at the buyer's feet");
            // Removing the drops keeps them from being counted in later checks.
            dropped.forEach(d -> d.discard());
            ShopTest.setCash(price);
            assertTrue(menu.clickMenuButton(PLAYER, 1_000_000 + i));
            assertEquals(0, Wallet.of(PLAYER).getUsdCents());
            ShopTest.setCash(price);
            // Id 1,000,000 points at index 0, which is below buttonBase, so the click is refused
            // and the cash is kept.
            assertFalse(menu.clickMenuButton(PLAYER, 1_000_000), "a legacy line has no extended id");
            assertEquals(price, Wallet.of(PLAYER).getUsdCents());
        } finally {
            LEVEL.getEntitiesOfClass(ItemEntity.class, PLAYER.getBoundingBox().inflate(3)).forEach(d -> d.discard());
            PLAYER.getInventory().clearContent();
            ShopTest.setCash(cash);
            PLAYER.closeContainer();
        }
    }

    @Test
    void pricesFallToTheFanFloorAndNeverBelowOneCent() {
        long dayTime = LEVEL.getDayTime();
        try {
            LocalDate far = LocalDate.of(2070, 1, 1);
            // Moves the world's date decades ahead so every line reaches the bottom of its price
            // curve.
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, far));
            ShopEntry fan = ShopCatalog.entries().stream().filter(e -> e.category() == ShopCategory.FAN).findFirst().orElseThrow();
            // The fan floor is the list price times the used floor times the price multiplier,
            // rounded and never below one cent: 2,000 at 0.1 and 1.0 gives 200.
            assertEquals(Math.max(1, Math.round(fan.priceUsdCents() * ConfigSync.usedFloor() * ConfigSync.priceMultiplier())),
                    current(fan), "a fan never falls below the used floor");
            ShopEntry cpu = ShopCatalog.entries().stream().filter(e -> e.category() == ShopCategory.CPU_AMD).findFirst().orElseThrow();
            assertEquals(1, current(cpu), "sixty years of depreciation end at one cent");
        } finally {
            LEVEL.setDayTime(dayTime);
        }
    }

    @Test
    void partPacksOverrideAndHideBuiltInPartsSkipBadFilesAndClearWhenTheServerStops() {
        ShopEntry cpu = ShopCatalog.entries().stream().filter(e -> e.category() == ShopCategory.CPU_AMD).findFirst().orElseThrow();
        ShopEntry ram = ShopCatalog.entries().stream().filter(e -> e.category() == ShopCategory.RAM).findFirst().orElseThrow();
        ResourceLocation cpuId = BuiltInRegistries.ITEM.getKey(cpu.createStack().getItem());
        ResourceLocation ramId = BuiltInRegistries.ITEM.getKey(ram.createStack().getItem());
        Map<ResourceLocation, PartDef> defs = new HashMap<>();
        // Copies every definition from the pack registry, then adds the overrides below on top of
        // them.
        SERVER.registryAccess().registryOrThrow(PartPacks.KEY).entrySet().forEach(e -> defs.put(e.getKey().location(), e.getValue()));
        // The CPU override changes power, price and release date; the RAM override only hides the
        // line; the third definition names an item that does not exist.
        defs.put(cpuId, PartDef.parse(com.google.gson.JsonParser.parseString(
                "{\"stats\":{\"power\":7},\"shop\":{\"price\":777,\"date\":\"2001-01-01\"}}").getAsJsonObject()));
        defs.put(ramId, PartDef.parse(com.google.gson.JsonParser.parseString("{\"shop\":{\"hidden\":true}}").getAsJsonObject()));
        defs.put(ResourceLocation.fromNamespaceAndPath("datacenter", "no_such_psu"), PartDef.parse(com.google.gson.JsonParser.parseString(
                "{\"type\":\"psu\",\"name\":\"Bad\",\"shop\":{\"category\":\"PSU\",\"price\":5,\"date\":\"2008-06-01\"}}").getAsJsonObject()));
        // The generation is read before apply so the test can check it grows after the server
        // stops.
        long generation = PartPacks.generation();
        try {
            // logged returns what was logged during apply; the unknown id must be reported as
            // ignored while the other files still load.
            String log = logged(() -> PartPacks.apply(defs));
            assertTrue(log.contains("datacenter:no_such_psu ignored"), log);
            assertEquals(777, cpu.priceUsdCents());
            assertEquals(LocalDate.of(2001, 1, 1), cpu.releaseDate());
            assertEquals(7, ((ProcessorSpec) PartPacks.spec(cpu.createStack())).getPowerDrawPerTick());
            assertTrue(PartPacks.hidden(ram));
            assertFalse(ShopCatalog.isAvailable(ram, LEVEL));
            assertTrue(ShopCatalog.buyEntry(ResourceLocation.fromNamespaceAndPath("testlab", "lab_psu"), false).isPresent(), "the good files stay");

            // Stopping the server drops every pack change: the CPU price returns to base, the RAM
            // line shows again, and the pack-only part is gone.
            PartPacks.onServerStopped(new net.neoforged.neoforge.event.server.ServerStoppedEvent(SERVER));
            assertEquals(cpu.basePriceUsdCents(), cpu.priceUsdCents());
            assertFalse(PartPacks.hidden(ram));
            assertTrue(ShopCatalog.buyEntry(ResourceLocation.fromNamespaceAndPath("testlab", "lab_psu"), false).isEmpty());
            assertTrue(PartPacks.generation() > generation);
        } finally {
            // Applying the registry's definitions again restores the pack state for later tests,
            // even if an assertion failed.
            PartPacks.apply(SERVER.registryAccess().registryOrThrow(PartPacks.KEY));
        }
    }
}
