/*
 * Checks the mining simulation on a fictional calendar: the world's day time maps to a date, and
 * machines placed on stone mine their chosen chain and algorithm, paying units into the owner's
 * wallet. Most tests go through runOn, which sets the clock to a chosen date, tops up the
 * machine's energy every tick and then restores the clock, so tests don't shift one another's
 * dates. Pools, fees, income multipliers, history compression and network counting are set per
 * test with withConfig. The wallet, mining policy and coin supply belong to the one shared test
 * player, so some tests restore balances or toggles when they finish.
 */
package com.example.datacenter.mining;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;

import com.example.datacenter.TestHost;
import com.example.datacenter.asic.AsicMinerBlockEntity;
import com.example.datacenter.mining.dashboard.DashboardView;
import com.example.datacenter.mining.dashboard.MiningDashboardMenu;
import com.example.datacenter.mining.dashboard.MiningStats;
import com.example.datacenter.wallet.WalletOwners;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.wallet.Wallet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemContainerContents;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.server.ServerLayout;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;



import org.junit.jupiter.api.Test;

class MiningTest extends TestHost {
    /** Runs ticks on the given fictional date, topping up the machine's buffer each tick, then puts the clock back. */
    private static void runOn(LocalDate date, com.example.datacenter.machine.MachineBlockEntity be, int ticks) {
        long before = LEVEL.getDayTime();
        LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, date));
        // The saved day time is restored in finally, so a failing assertion inside still leaves
        // the world clock where it was.
        try {
            for (int i = 0; i < ticks; i++) {
                // Integer.MAX_VALUE asks for as much as the buffer accepts. With a null machine,
                // only the world ticks, which is all the chat-only and Chia checks need.
                if (be != null) be.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
                HOST.tick(1);
            }
        } finally {
            LEVEL.setDayTime(before);
        }
    }

    private static BlockPos placeOnFloor(ItemLike item) {
        BlockPos pos = area();
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(item, pos);
        return pos;
    }

    private static ItemStack part(String id) {
        // Looks the item up by its id in the datacenter namespace of the item registry.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("datacenter", id)));
    }

    @Test
    void loadedRigMinesItsPickedChainIntoTheOwnersWallet() {
        BlockPos pos = placeOnFloor(ModBlocks.MINING_RIG_ITEM.get());
        MiningRigBlockEntity rig = (MiningRigBlockEntity) LEVEL.getBlockEntity(pos);
        // A server's parts live in a container component sized to the layout. Unset slots stay
        // empty, so this build has only a mainboard, one power supply and one CPU.
        NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        parts.set(ServerLayout.MAINBOARD, part("vertex_core_super7"));
        parts.set(ServerLayout.psuSlot(0), part("seastone_atx_250"));
        parts.set(ServerLayout.cpuSlot(0), part("amp_piston_k6_2_400"));
        ItemStack server = new ItemStack(ModItems.SERVER.get());
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        // Inventory index 9 is the first main-inventory slot past the hotbar, so the server can be
        // shift-moved from the player's side of the menu.
        PLAYER.getInventory().items.set(9, server);

        use(pos, ItemStack.EMPTY);
        var menu = PLAYER.containerMenu;
        assertInstanceOf(MiningRigMenu.class, menu);
        // The menu slot is found by identity with the stack just placed, then quick-moved, and the
        // rig must sort the server into bay 0.
        int from = menu.slots.stream().filter(sl -> sl.getItem() == server).findFirst().orElseThrow().index;
        menu.quickMoveStack(PLAYER, from);
        assertFalse(rig.getInventory().getStackInSlot(0).isEmpty(), "server not sorted into a bay");

        // Chain buttons are numbered CHAIN_BUTTON_BASE plus the coin's ordinal, while algorithm
        // buttons use the bare ordinal.
        assertTrue(menu.clickMenuButton(PLAYER, MiningRigMenu.CHAIN_BUTTON_BASE + CoinMarket.BCH.ordinal()));
        assertEquals(CoinMarket.BCH, rig.activeChain());
        menu.clickMenuButton(PLAYER, MiningAlgorithm.ETHASH.ordinal());
        assertEquals(MiningAlgorithm.ETHASH, rig.getAlgorithm());
        // The BTC chain is picked last, so that is what the rig mines below: BTC grows and BCH
        // does not.
        menu.clickMenuButton(PLAYER, CoinMarket.BTC.ordinal() + MiningRigMenu.CHAIN_BUTTON_BASE);
        PLAYER.closeContainer();

        long before = Wallet.of(PLAYER).units(CoinMarket.BTC);
        long bch = Wallet.of(PLAYER).units(CoinMarket.BCH);
        runOn(LocalDate.of(2012, 6, 1), rig, 40);
        assertTrue(rig.getCurrentHashrate() > 0);
        assertTrue(Wallet.of(PLAYER).units(CoinMarket.BTC) > before, "rig paid no satoshi");
        assertEquals(bch, Wallet.of(PLAYER).units(CoinMarket.BCH));
    }

    /** Chat lines the player got from index {@code from} on, as plain text. */
    private static String chatSince(int from) {
        var all = PLAYER.getChatMessages();
        return String.join("\n", all.subList(from, all.size()).stream().map(c -> c.getString()).toList());
    }

    @Test
    void calendarCountsFromTheWorldStartAtTheConfiguredPace() {
        assertEquals(LocalDate.of(2008, 12, 31), WorldStart.of(SERVER));
        long before = LEVEL.getDayTime();
        try {
            LEVEL.setDayTime(18000);
            assertEquals(LocalDate.of(2008, 12, 31).plusDays(MiningEra.fictionalDaysPerMcDay()), MiningEra.currentDate(LEVEL));
            LocalDate target = LocalDate.of(2017, 3, 9);
            // dayTimeFor and currentDate must invert each other, so setting the time for a date
            // reads that same date back.
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, target));
            assertEquals(target, MiningEra.currentDate(LEVEL));
        } finally {
            LEVEL.setDayTime(before);
        }
    }

    @Test
    void miningStartMessageComesOnceInsideItsWindow() {
        // The seen flag is removed from the persisted player data so the once-only message can
        // fire again in this run.
        PLAYER.getPersistentData().getCompound("PlayerPersisted").remove(MiningStart.SEEN_TAG);
        int from = PLAYER.getChatMessages().size();
        // The first date lies outside the message window, so 40 ticks there must not mark the
        // player as told. The second date is inside the window, and the line must then appear.
        runOn(LocalDate.of(2009, 3, 1), null, 40);
        assertFalse(MiningStart.told(PLAYER), "told after the window closed");
        runOn(LocalDate.of(2009, 1, 10), null, 60);
        assertTrue(MiningStart.told(PLAYER));
        String chat = chatSince(from);
        // indexOf equals lastIndexOf only when the phrase occurs at most once. The next check
        // makes it exactly once.
        assertEquals(chat.indexOf("first miner is running"), chat.lastIndexOf("first miner is running"));
        assertTrue(chat.contains("first miner is running"));
    }

    @Test
    void soloPoolToggleFlipsOnlyOncePoolsExist() {
        BlockPos pos = placeOnFloor(ModBlocks.MINING_RIG_ITEM.get());
        use(pos, ItemStack.EMPTY);
        assertInstanceOf(MiningRigMenu.class, PLAYER.containerMenu);
        MiningPolicy policy = MiningPolicy.forPlayer(LEVEL, PLAYER.getUUID());
        LocalDate poolDay = LocalDate.of(2015, 1, 1);
        long before = LEVEL.getDayTime();
        try {
            // The current mode is read first because the policy is shared and earlier tests may
            // have toggled it.
            boolean solo = policy.isSolo(poolDay);
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, poolDay));
            // On a day when pools exist, the toggle is accepted and flips solo mode.
            assertTrue(PLAYER.containerMenu.clickMenuButton(PLAYER, MiningRigMenu.PAYOUT_TOGGLE_BUTTON));
            assertEquals(!solo, policy.isSolo(poolDay));
            // On an earlier day, before pools exist, the same button must leave the mode as it
            // was.
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, LocalDate.of(2010, 1, 1)));
            PLAYER.containerMenu.clickMenuButton(PLAYER, MiningRigMenu.PAYOUT_TOGGLE_BUTTON);
            assertEquals(!solo, policy.isSolo(poolDay), "toggled before pools existed");
            assertEquals(2, policy.modeCode(LocalDate.of(2010, 1, 1)));
            if (!solo) policy.toggle(poolDay); // leave the shared player's policy as found
        } finally {
            LEVEL.setDayTime(before);
            PLAYER.closeContainer();
        }
    }

    @Test
    void soloMiningFindsWholeBlocksAndTheStatsRecordThem() {
        BlockPos pos = placeOnFloor(ModBlocks.asicUnits().get("millhash_s19_pro").get());
        AsicMinerBlockEntity be = (AsicMinerBlockEntity) LEVEL.getBlockEntity(pos);
        MiningPolicy policy = MiningPolicy.forPlayer(LEVEL, PLAYER.getUUID());
        // Baselines for solo blocks, BTC units and the stats total are taken first because the
        // player and the stats are shared across tests.
        long blocks = policy.getSoloBlocksFound();
        long sat = Wallet.of(PLAYER).units(CoinMarket.BTC);
        var stats = MiningStats.get(SERVER);
        var key = WalletOwners.keyFor(LEVEL, PLAYER.getUUID());
        // The stats entry may not exist yet, so a missing entry counts as zero BTC.
        long statBtc = stats.entryOf(key) == null ? 0L : stats.entryOf(key).totalUnits.getOrDefault("BTC", 0L);
        // Early 2009: no pools, a network of a few MH/s; a 110 TH/s unit is nearly all of it and finds ~0.07 blocks a tick.
        runOn(LocalDate.of(2009, 2, 1), be, 300);
        assertTrue(policy.getSoloBlocksFound() > blocks);
        long gained = Wallet.of(PLAYER).units(CoinMarket.BTC) - sat;
        // A block pays 50 BTC, which is 50 × 100,000,000 units, so at least one whole block must
        // have been credited.
        assertTrue(gained >= 50L * 100_000_000L, "no whole 50 BTC block paid");
        // The stats must grow by exactly what the wallet gained, and the entry must list at least
        // one block.
        assertEquals(statBtc + gained, stats.entryOf(key).totalUnits.get("BTC"));
        assertFalse(stats.entryOf(key).blocks.isEmpty());
    }

    @Test
    void dagMemoryWallStopsTheEthashAsicAndTellsTheOwner() {
        BlockPos pos = placeOnFloor(ModBlocks.MILLHASH_E3_ITEM.get());
        AsicMinerBlockEntity be = (AsicMinerBlockEntity) LEVEL.getBlockEntity(pos);
        // Five ticks on the first day show the unit hashing before the date moves a year on.
        runOn(LocalDate.of(2020, 6, 1), be, 5);
        assertTrue(be.getCurrentHashrate() > 0, "E3 should fit the DAG in mid 2020");
        int from = PLAYER.getChatMessages().size();
        // A year later, the same unit must stop at 0 and the owner must get the memory warning in
        // chat.
        runOn(LocalDate.of(2021, 6, 1), be, 5);
        assertEquals(0L, be.getCurrentHashrate());
        assertTrue(chatSince(from).contains("no longer fits"), chatSince(from));
    }

    @Test
    void minerOnARetiredChainTellsTheOwner() {
        BlockPos pos = placeOnFloor(ModBlocks.MILLHASH_E3_ITEM.get());
        AsicMinerBlockEntity be = (AsicMinerBlockEntity) LEVEL.getBlockEntity(pos);
        // The E3 starts on ETH. On the later day that chain has ended, so the owner is told and no
        // ETH is paid.
        assertEquals(CoinMarket.ETH, be.activeChain());
        int from = PLAYER.getChatMessages().size();
        long eth = Wallet.of(PLAYER).units(CoinMarket.ETH);
        runOn(LocalDate.of(2023, 1, 1), be, 5);
        assertTrue(chatSince(from).contains("has ended"), chatSince(from));
        assertEquals(eth, Wallet.of(PLAYER).units(CoinMarket.ETH));
    }

    @Test
    void dashboardShowsThePlayersMiners() {
        placeOnFloor(ModBlocks.asicUnits().get("millhash_s9").get());
        BlockPos dash = placeOnFloor(ModBlocks.MINING_DASHBOARD_ITEM.get());
        var home = PLAYER.position();
        PLAYER.setPos(dash.getX() + 0.5, dash.getY(), dash.getZ() + 2.5); // the menu closes when the player is out of reach
        try {
            use(dash, ItemStack.EMPTY);
            assertInstanceOf(MiningDashboardMenu.class, PLAYER.containerMenu);
            // Three ticks give the dashboard data time to reach the client view before it is read.
            HOST.tick(3);
            assertNotNull(DashboardView.get());
            assertFalse(DashboardView.get().devices.isEmpty());
        } finally {
            PLAYER.closeContainer();
            // The player is put back in finally so later tests start from the same spot.
            PLAYER.setPos(home.x, home.y, home.z);
        }
    }

    @Test
    void bigSellsFillBelowSpotAndThePlayerIsWarned() {
        LocalDate day = LocalDate.of(2021, 1, 1);
        // The day's BTC volume sets the scale: a 1000-unit sale fills at spot within 1, while
        // selling a fifth of the volume must fill more than 2% below spot.
        double volume = MarketDepth.volumeOn(CoinMarket.BTC, day).orElseThrow();
        assertEquals(30000.0, MarketDepth.fillPrice(CoinMarket.BTC, day, 30000.0, 1000.0), 1.0);
        double fill = MarketDepth.fillPrice(CoinMarket.BTC, day, 30000.0, volume * 0.2);
        assertTrue(fill < 30000.0 * 0.98);
        // The extra argument carries earlier sales on the same day. Adding a fifth of the volume
        // before this small sale must push its fill below the big sale's fill.
        assertTrue(MarketDepth.fillPrice(CoinMarket.BTC, day, 30000.0, 1000.0, volume * 0.2) < fill, "earlier sales that day must deepen the cut");
        int from = PLAYER.getChatMessages().size();
        // tellIfThin is given the spot price and the low fill from above, a gap of more than 2%,
        // and must warn the player.
        MarketDepth.tellIfThin(PLAYER, CoinMarket.BTC, 30000.0, fill, 100);
        assertTrue(chatSince(from).contains("Thin BTC market"), chatSince(from));
    }

    @Test
    void supplyCapStopsPayingOnceACoinIsMinedOut() {
        // ERG (Autolykos) is the capped coin no other test mines; this test uses up its world supply.
        Wallet wallet = Wallet.of(PLAYER);
        CoinSupply supply = CoinSupply.get(LEVEL);
        // The cap is the coin's total supply turned into units with ERG's unitsPerCoin and
        // rounded.
        long cap = Math.round(97_739_924.0 * CoinMarket.ERG.unitsPerCoin);
        long before = wallet.units(CoinMarket.ERG);
        int from = PLAYER.getChatMessages().size();
        // Mining a quarter of Long.MAX_VALUE is far past the cap, so paid supply must stop exactly
        // at the cap, and the next 5 units add nothing.
        wallet.mined(CoinMarket.ERG, Long.MAX_VALUE / 4);
        assertEquals(cap, supply.paid(CoinMarket.ERG));
        wallet.mined(CoinMarket.ERG, 5);
        assertEquals(cap, supply.paid(CoinMarket.ERG));
        long gained = wallet.units(CoinMarket.ERG) - before;
        wallet.add(CoinMarket.ERG, -gained); // give the shared wallet back its balance
        assertTrue(gained <= cap);
        assertTrue(chatSince(from).contains("has been mined"), chatSince(from));
        // ETH has no cap, so all 1000 mined units count toward its paid supply.
        long eth = supply.paid(CoinMarket.ETH);
        wallet.mined(CoinMarket.ETH, 1000);
        assertEquals(eth + 1000, supply.paid(CoinMarket.ETH), "ETH has no cap");
    }

    @Test
    void dashboardRackShelfAndEthashAsicAreSoldFromTheirDates() {
        // Finds the first catalogue line that sells the item and is not in the used category.
        java.util.function.Function<ItemLike, com.example.datacenter.shop.ShopEntry> line = item -> com.example.datacenter.shop.ShopCatalog
                .entries().stream().filter(e -> e.createStack().is(item.asItem())
                        && e.category() != com.example.datacenter.shop.ShopCategory.USED).findFirst().orElseThrow();
        var dash = line.apply(ModBlocks.MINING_DASHBOARD_ITEM.get());
        var shelf = line.apply(ModBlocks.ASIC_SHELF_12_ITEM.get());
        var e3 = line.apply(ModBlocks.MILLHASH_E3_ITEM.get());
        // Prices are in cents, so these lines cost 200, 450 and 800 dollars.
        assertEquals(20_000L, dash.priceUsdCents());
        assertEquals(45_000L, shelf.priceUsdCents());
        assertEquals(80_000L, e3.priceUsdCents());
        assertEquals(com.example.datacenter.shop.ShopCategory.INFRASTRUCTURE, shelf.category());
        assertEquals(com.example.datacenter.shop.ShopCategory.ASIC, e3.category());
        assertTrue(com.example.datacenter.shop.ShopCatalog.isAvailable(dash, LEVEL) && com.example.datacenter.shop.ShopCatalog.isAvailable(shelf, LEVEL));
        // The E3 line is unavailable on the day before its release and available from its release
        // day on.
        assertFalse(e3.isAvailableOn(LocalDate.of(2018, 7, 15)));
        assertTrue(e3.isAvailableOn(LocalDate.of(2018, 7, 16)));
    }

    @Test
    void marketDepthImpactZeroFillsBigSellsAtSpot() throws Throwable {
        LocalDate day = LocalDate.of(2021, 1, 1);
        double volume = MarketDepth.volumeOn(CoinMarket.BTC, day).orElseThrow();
        // With impact 0, even a sale of a fifth of the day's volume fills exactly at spot.
        withConfig("marketDepthImpact", "0.0", () ->
                assertEquals(30000.0, MarketDepth.fillPrice(CoinMarket.BTC, day, 30000.0, volume * 0.2), 1e-6));
        // At impact 3.0, the fill must be lower than the six-argument form given no earlier sales
        // and 1.0 as its last argument.
        withConfig("marketDepthImpact", "3.0", () -> assertTrue(MarketDepth.fillPrice(CoinMarket.BTC, day, 30000.0, volume * 0.2)
                < MarketDepth.fillPrice(CoinMarket.BTC, day, 30000.0, volume * 0.2, 0.0, 1.0), "a stronger impact cuts deeper"));
    }

    /** Units of the coin the wallet gains while the machine runs for the ticks on the date. */
    private static long gain(CoinMarket coin, com.example.datacenter.machine.MachineBlockEntity be, LocalDate day, int ticks) {
        long before = Wallet.of(PLAYER).units(coin);
        runOn(day, be, ticks);
        return Wallet.of(PLAYER).units(coin) - before;
    }

    /**
     * One day shared by the pool tests. The player's policy must be in pool mode on it, which the
     * fee test asserts first.
     */
    private static final LocalDate POOL_DAY = LocalDate.of(2018, 1, 1);

    @Test
    void poolPayoutIsLessTheConfiguredFee() throws Throwable {
        AsicMinerBlockEntity be = (AsicMinerBlockEntity) LEVEL.getBlockEntity(placeOnFloor(ModBlocks.asicUnits().get("millhash_s9").get()));
        assertFalse(MiningPolicy.forPlayer(LEVEL, PLAYER.getUUID()).isSolo(POOL_DAY));
        long[] g = new long[2];
        // Five unmeasured ticks come first, so the measured 40 start with the unit already
        // running.
        withConfig(() -> {
            runOn(POOL_DAY, be, 5);
            g[0] = gain(CoinMarket.BTC, be, POOL_DAY, 40);
        }, "playersCountTowardNetwork", "false", "poolFeePercent", "0.0");
        withConfig(() -> g[1] = gain(CoinMarket.BTC, be, POOL_DAY, 40), "playersCountTowardNetwork", "false", "poolFeePercent", "50.0");
        assertTrue(g[0] > 1000, "pool paid " + g[0]);
        // A 50% fee should halve the payout, with 3% of the fee-free gain as tolerance. For
        // example, 10,000 units fee-free allows 4,700 to 5,300 at 50%.
        assertEquals(g[0] / 2.0, g[1], g[0] * 0.03, "a 50% fee halves the pool payout");
    }

    @Test
    void miningIncomeMultiplierScalesWhatTheMinerEarns() throws Throwable {
        AsicMinerBlockEntity be = (AsicMinerBlockEntity) LEVEL.getBlockEntity(placeOnFloor(ModBlocks.MILLHASH_E3_ITEM.get()));
        LocalDate day = LocalDate.of(2020, 6, 1);
        long[] g = new long[3];
        withConfig(() -> {
            runOn(day, be, 5);
            g[0] = gain(CoinMarket.ETH, be, day, 30);
        }, "playersCountTowardNetwork", "false");
        // A multiplier of 4.0 must pay four times the run without it, within 12%, and 0.0 must pay
        // nothing at all.
        withConfig(() -> g[1] = gain(CoinMarket.ETH, be, day, 30), "playersCountTowardNetwork", "false", "miningIncomeMultiplier", "4.0");
        withConfig(() -> g[2] = gain(CoinMarket.ETH, be, day, 30), "playersCountTowardNetwork", "false", "miningIncomeMultiplier", "0.0");
        assertTrue(g[0] > 0 && be.getCurrentHashrate() > 0);
        assertEquals(g[0] * 4.0, g[1], g[0] * 0.12);
        assertEquals(0L, g[2], "multiplier 0 pays nothing");
    }

    @Test
    void playersMachinesJoinTheNetworkOnlyWhenConfigured() throws Throwable {
        AsicMinerBlockEntity be = (AsicMinerBlockEntity) LEVEL.getBlockEntity(placeOnFloor(ModBlocks.asicUnits().get("millhash_s9").get()));
        runOn(POOL_DAY, be, 5);
        // The first reading counts players' machines in the network. The second, taken three ticks
        // after counting is switched off, leaves them out.
        double with = be.getLastNetworkHashrate();
        double[] without = new double[1];
        withConfig(() -> {
            runOn(POOL_DAY, be, 3);
            without[0] = be.getLastNetworkHashrate();
        }, "playersCountTowardNetwork", "false");
        assertTrue(be.getCurrentHashrate() > 0);
        // The network with players counted must exceed the one without by at least 99% of this
        // unit's own hashrate.
        assertTrue(with - without[0] >= be.getCurrentHashrate() * 0.99, with + " vs " + without[0]);
    }

    @Test
    void historyCompressionHoldsTheRealNetworkBack() throws Throwable {
        AsicMinerBlockEntity be = (AsicMinerBlockEntity) LEVEL.getBlockEntity(placeOnFloor(ModBlocks.asicUnits().get("millhash_s9").get()));
        // raw is the historical BTC network hashrate on the pool day, with no compression applied.
        double raw = BitcoinDifficultyHistory.networkHashrateOn(POOL_DAY).orElseThrow();
        double[] net = new double[2];
        long[] g = new long[2];
        withConfig(() -> {
            runOn(POOL_DAY, be, 5);
            g[0] = gain(CoinMarket.BTC, be, POOL_DAY, 20);
            net[0] = be.getLastNetworkHashrate();
        }, "playersCountTowardNetwork", "false", "historyCompression", "1.0");
        withConfig(() -> {
            g[1] = gain(CoinMarket.BTC, be, POOL_DAY, 20);
            net[1] = be.getLastNetworkHashrate();
        }, "playersCountTowardNetwork", "false", "historyCompression", "0.5");
        // Compression 1.0 must leave the network exactly historical, and 0.5 must shrink it below
        // a thousandth of that, so the same unit earns more than 100 times as much.
        assertEquals(raw, net[0], raw * 1e-9, "compression 1.0 is the real network");
        assertTrue(net[1] < raw / 1000, "compression 0.5 left " + net[1]);
        assertTrue(g[1] > g[0] * 100, g[0] + " -> " + g[1]);
    }

    @Test
    void hashrateMilestoneIsAnnouncedOnceAtTheConfiguredScale() throws Throwable {
        AsicMinerBlockEntity be = (AsicMinerBlockEntity) LEVEL.getBlockEntity(placeOnFloor(ModBlocks.asicUnits().get("millhash_s19_pro").get()));
        LocalDate day = LocalDate.of(2020, 6, 1);
        runOn(day, be, 5); // rungs already within the unscaled reach are told first
        int from = PLAYER.getChatMessages().size();
        // A milestone scale of 0.001 shrinks the targets so the unit reaches a new one within ten
        // ticks. The announcement must appear exactly once and name Bitcoin.
        withConfig(() -> runOn(day, be, 10), "milestoneScale", "0.001");
        String chat = chatSince(from);
        String line = "Your hashrate now matches the whole";
        assertTrue(chat.contains(line), chat);
        assertEquals(chat.indexOf(line), chat.lastIndexOf(line), chat);
        assertTrue(chat.contains("Bitcoin"), chat);
    }

    @Test
    void catalogueLinesBecomeNewComponentNewsOnTheirReleaseDay() {
        var shop = com.example.datacenter.shop.ShopCatalog.entries();
        var news = com.example.datacenter.news.NewsEvents.all();
        // The E3's ASIC line and its news story are matched through the story id, which is shop:
        // plus the item's registry key.
        var e3 = shop.stream().filter(e -> e.createStack().is(ModBlocks.MILLHASH_E3_ITEM.get().asItem())
                && e.category() == com.example.datacenter.shop.ShopCategory.ASIC).findFirst().orElseThrow();
        var story = news.stream().filter(n -> n.id().equals("shop:" + BuiltInRegistries.ITEM.getKey(ModBlocks.MILLHASH_E3_ITEM.get().asItem())))
                .findFirst().orElseThrow();
        assertEquals(e3.releaseDate(), story.date());
        // The story lands on the line's release date, and its message is the fixed prefix plus the
        // item's display name.
        assertEquals("New in the shop: " + e3.createStack().getHoverName().getString(), story.message().getString());
        // Picks a part line that is not used, not prebuilt and not sold from world start. Exactly
        // one story must carry its part id on its release date.
        var part = shop.stream().filter(e -> e.partId() != null && e.category() != com.example.datacenter.shop.ShopCategory.USED
                && e.category() != com.example.datacenter.shop.ShopCategory.PREBUILT && !com.example.datacenter.shop.ShopCatalog.fromWorldStart(e))
                .findFirst().orElseThrow();
        assertEquals(1, news.stream().filter(n -> n.id().equals("shop:" + part.partId()) && n.date().equals(part.releaseDate())).count());
        assertTrue(news.stream().noneMatch(n -> n.id().equals("shop:" + BuiltInRegistries.ITEM.getKey(ModBlocks.MINING_DASHBOARD_ITEM.get().asItem()))),
                "a world-start line gets no story");
    }

    /** A rig on a stone floor with one server built from the given parts (slot, part id, slot, part id, ...). */
    private static MiningRigBlockEntity rigWith(Object... slotAndId) {
        MiningRigBlockEntity rig = (MiningRigBlockEntity) LEVEL.getBlockEntity(placeOnFloor(ModBlocks.MINING_RIG_ITEM.get()));
        NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        // Arguments are read in pairs as a slot index then a part id, so each index must be an
        // Integer and each id a String for the casts to hold.
        for (int i = 0; i < slotAndId.length; i += 2) parts.set((Integer) slotAndId[i], part((String) slotAndId[i + 1]));
        ItemStack server = new ItemStack(ModItems.SERVER.get());
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        // The server goes straight into bay 0, with no menu involved.
        rig.getInventory().setStackInSlot(0, server);
        return rig;
    }

    /**
     * Slot and part id pairs for rigWith: one mainboard, power supply, CPU, graphics card, storage
     * drive and fan.
     */
    private static final Object[] GPU_SERVER = { ServerLayout.MAINBOARD, "vertex_core_super7", ServerLayout.psuSlot(0), "seastone_atx_250",
            ServerLayout.cpuSlot(0), "amp_piston_k6_2_400", ServerLayout.gpuSlot(0), "invidia_vtx_8800_gtx",
            ServerLayout.storageSlot(0), "samcore_hdd_6gb", ServerLayout.fanSlot(0), "flowtek_140mm_industrial" };

    @Test
    void scryptRigPaysLitecoinAndDogeFromCpuAndGpuAndAChiaRigIsPaidForPlottedSpaceWithoutPower() {
        MiningRigBlockEntity rig = rigWith(GPU_SERVER);
        // Under Scrypt the card must lift the rig's hashrate above the CPU's own scrypt rate, and
        // both LTC and DOGE must grow.
        rig.setAlgorithm(MiningAlgorithm.SCRYPT);
        LocalDate day = LocalDate.of(2016, 6, 1);
        Wallet w = Wallet.of(PLAYER);
        long ltc = w.units(CoinMarket.LTC), doge = w.units(CoinMarket.DOGE);
        runOn(day, rig, 40);
        // The CPU's scrypt rate comes from the part spec, looked up from its stack.
        long cpu = ((com.example.datacenter.component.ProcessorSpec) com.example.datacenter.catalog.PartPacks.spec(part("amp_piston_k6_2_400"))).getScryptHashesPerSecond();
        assertTrue(rig.getCurrentHashrate() > cpu, "the card adds nothing: " + rig.getCurrentHashrate() + " vs CPU " + cpu);
        assertTrue(w.units(CoinMarket.LTC) > ltc && w.units(CoinMarket.DOGE) > doge, "Scrypt pays LTC plus merge-mined DOGE");

        rig.setAlgorithm(MiningAlgorithm.CHIA);
        // Energy is read after switching to Chia, and the next run passes no machine, so nothing
        // refills the buffer. An unchanged buffer then shows that farming drew nothing.
        int energy = rig.getEnergyStorage().getEnergyStored();
        long xch = w.units(CoinMarket.XCH);
        runOn(LocalDate.of(2022, 1, 1), null, 40);
        // Under Chia the hashrate is the plotted bytes of the 6 GB drive, 6,000,000,000.
        assertEquals(6_000_000_000L, rig.getCurrentHashrate(), "plotted bytes of the 6 GB drive");
        assertTrue(w.units(CoinMarket.XCH) > xch, "no mojo for plotted space");
        assertEquals(energy, rig.getEnergyStorage().getEnergyStored(), "Chia farming draws no power");
    }

    @Test
    void airDusterAndDustFilterItemsServiceTheMiningRig() {
        MiningRigBlockEntity rig = rigWith(GPU_SERVER);
        // 100 ticks of running let dust gather on the rig's fans.
        runOn(LocalDate.of(2012, 6, 1), rig, 100);
        assertTrue(rig.getThermal().getDustPercent() > 0f, "the rig's fans gather dust");
        ItemStack duster = new ItemStack(ModItems.AIR_DUSTER.get(), 2), filter = new ItemStack(ModItems.DUST_FILTER.get(), 2);
        // The player stands within reach of the rig before using the items on it.
        PLAYER.setPos(rig.getBlockPos().getX() + 2.5, rig.getBlockPos().getY(), rig.getBlockPos().getZ() + 0.5);
        // Each use takes one item from its 2-stack. The duster clears dust to 0 and the filter
        // sets the filter level to 100, before any menu would open.
        use(rig.getBlockPos(), duster);
        use(rig.getBlockPos(), filter);
        assertEquals(0f, rig.getThermal().getDustPercent());
        assertEquals(100f, rig.getThermal().getFilterPercent());
        assertEquals(1, duster.getCount());
        assertEquals(1, filter.getCount());
        assertFalse(PLAYER.containerMenu instanceof MiningRigMenu, "the item is used before the rig's menu opens");
    }

    @Test
    void soloBlockCountsOnTheRigAndRareBlocksAreToldInGold() {
        MiningRigBlockEntity rig = rigWith(GPU_SERVER);
        runOn(LocalDate.of(2009, 2, 1), rig, 200); // a 28 MH/s card against a few MH/s network finds blocks often
        // The rig's saved data carries the solo block count, and the solo block advancement must
        // be complete.
        assertTrue(rig.saveWithoutMetadata(LEVEL.registryAccess()).getLong("soloBlocksFound") > 0);
        assertTrue(PLAYER.getAdvancements().getOrStartProgress(SERVER.getAdvancements().get(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("datacenter", "mining/solo_block"))).isDone());

        // A machine expected to find a block about once in 33 fictional hours: the find is news.
        LocalDate day = LocalDate.of(2010, 6, 1);
        // A machine at 0.5% of that day's network hashrate.
        long hashrate = (long) (BitcoinDifficultyHistory.networkHashrateOn(day).orElseThrow() * 0.005);
        // Searches seeds upward from 0 for the first whose first nextDouble is at least 0.9999.
        // Seeding the level's random with it fixes the payout roll.
        long seed = 0;
        while (net.minecraft.util.RandomSource.create(seed).nextDouble() < 0.9999) seed++;
        int from = PLAYER.getChatMessages().size();
        LEVEL.getRandom().setSeed(seed);
        try {
            assertTrue(BitcoinPayout.tick(LEVEL, day, hashrate, rig.getBlockState().getBlock().getName(), rig.getBlockPos()).blockFound());
        } finally {
            // Reseeding from nanoTime in finally keeps the fixed seed out of later tests.
            LEVEL.getRandom().setSeed(System.nanoTime());
        }
        var said = PLAYER.getChatMessages().subList(from, PLAYER.getChatMessages().size());
        assertEquals(1, said.size(), chatSince(from));
        // There must be exactly one chat line: a BTC amount of 50 with four decimals, the running
        // count, the block's name and position, all styled gold.
        assertTrue(said.get(0).getString().matches("Solo block found: 50\\.\\d{4} BTC \\(\\d+ so far\\) by Mining Rig at .*"), said.get(0).getString());
        assertEquals(net.minecraft.network.chat.Style.EMPTY.applyFormat(net.minecraft.ChatFormatting.GOLD), said.get(0).getStyle());
    }

    @Test
    void shopHashrateFigureFollowsTheEraOrderOfThePartsKind() {
        ItemStack gpu = part("invidia_vtx_8800_gtx"), cpu = part("amp_piston_k6_2_400");
        // For a GPU the shown figure depends on the day: SHA-256 early on, then Scrypt paying LTC
        // ranked 0 once SHA-256 ASICs arrive.
        EraHashrate.Figure y2012 = EraHashrate.on(gpu, LocalDate.of(2012, 6, 1));
        assertEquals(MiningAlgorithm.SHA256, y2012.algorithm());
        assertTrue(y2012.text().endsWith(" SHA-256"), y2012.text());
        EraHashrate.Figure y2014 = EraHashrate.on(gpu, LocalDate.of(2014, 6, 1));
        assertEquals(CoinMarket.LTC, y2014.coin(), "Scrypt first once SHA-256 ASICs arrive");
        assertEquals(0, EraHashrate.rank(com.example.datacenter.component.ProcessorKind.GPU, y2014, LocalDate.of(2014, 6, 1)));
        EraHashrate.Figure y2019 = EraHashrate.on(gpu, LocalDate.of(2019, 6, 1));
        // Later, the card's memory rules ETH out, and its chosen figure is no longer at rank 0.
        assertNotEquals(CoinMarket.ETH, y2019.coin(), "a 768 MB card cannot hold the 2019 DAG");
        assertTrue(EraHashrate.rank(com.example.datacenter.component.ProcessorKind.GPU, y2019, LocalDate.of(2019, 6, 1)) > 0);
        // A CPU prefers Monero once it exists and SHA-256 before that. A storage drive has no
        // hashrate figure at all.
        assertEquals(CoinMarket.XMR, EraHashrate.on(cpu, LocalDate.of(2019, 6, 1)).coin(), "CPUs try Monero first");
        assertEquals(CoinMarket.BTC, EraHashrate.on(cpu, LocalDate.of(2012, 6, 1)).coin(), "before Monero, SHA-256");
        assertNull(EraHashrate.on(part("samcore_hdd_6gb"), LocalDate.of(2019, 6, 1)));
    }
}
