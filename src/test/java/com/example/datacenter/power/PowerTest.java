/*
 * Checks the power network in a running test world: grid connections that bill an owner's wallet,
 * busways that share one feed among an owner's adjacent machines, UPS batteries, draw limits set
 * from the grid menu, shelves passing charge downward, and the reason a rack reports when it is
 * short of power. Each test builds in a fresh area(), advances the world with HOST.tick, and then
 * reads block entities, block-state properties, wallets and advancements. Config overrides go
 * through withConfig, which the tests nest and which the buffer test shows is undone on exit. The
 * helpers rack, feed, click and put wrap the repeated placement, energy-injection and menu-button
 * steps.
 */
package com.example.datacenter.power;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.dashboard.DashboardBuilder;
import com.example.datacenter.politics.Politics;
import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.wallet.Wallet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

class PowerTest extends TestHost {
    @Test
    void gridConnectionFeedsNeighbourCutsOffUnpaidAndReconnectsOnPayment() {
        // The rack sits one block east of the grid connection, so the grid's push to its
        // neighbours reaches it directly.
        BlockPos gridPos = area(), rackPos = gridPos.offset(1, 0, 0);
        put(ModBlocks.RACK_ITEM.get(), rackPos);
        put(ModBlocks.GRID_CONNECTION_ITEM.get(), gridPos);
        GridConnectionBlockEntity grid = (GridConnectionBlockEntity) LEVEL.getBlockEntity(gridPos);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(rackPos);
        UUID owner = UUID.randomUUID();
        // A fresh random UUID gets a wallet holding nothing, so the first bill the grid raises
        // within the 40 ticks goes unpaid.
        grid.getOwner().set(owner, "Test grid");
        Wallet wallet = Wallet.get(LEVEL, owner);
        HOST.tick(40);
        int stored = rack.getEnergyStorage().getEnergyStored();
        // The grid delivers power before the bill is settled, so energy and lifetime Wh are both
        // positive even though it then cuts off.
        assertTrue(stored > 0, "the grid pushed power into the rack");
        assertTrue(grid.getLifetimeWh() > 0);
        assertTrue(grid.isUnpaid(), "an empty wallet cannot pay the bill");
        assertEquals(0, grid.getLastDeliveredFe());
        assertEquals(2, LEVEL.getBlockState(gridPos).getValue(GridConnectionBlock.STATE));
        // The rack has no server, so it uses none of what it stored; an unchanged amount shows the
        // unpaid grid stopped delivering.
        assertEquals(stored, rack.getEnergyStorage().getEnergyStored());

        // The wallet was empty before this top-up, so every cent the grid has ever been paid comes
        // out of these 100.
        wallet.addUsdCents(100);
        HOST.tick(2);
        assertFalse(grid.isUnpaid());
        assertTrue(grid.getLastDeliveredFe() > 0);
        // Worked example: if the grid has paid 3 cents so far, the wallet must now hold 97.
        assertEquals(100 - grid.getLifetimeCentsPaid(), wallet.getUsdCents());
        assertTrue(grid.getLifetimeCentsPaid() > 0);
    }

    @Test
    void buswaySharesOneFeedAmongTheOwnersMachinesOnly() {
        // Three racks in a row; only the first one is fed, so the other two can get power only
        // over the bus.
        BlockPos fed = area(), mine = fed.offset(1, 0, 0), theirs = mine.offset(1, 0, 0);
        RackBlockEntity a = rack(fed), b = rack(mine), c = rack(theirs);
        // Giving c another owner and then calling Busway.changed at c's position makes the bus
        // rebuild without c; a and b keep the owner that placement gave them.
        c.getOwner().set(UUID.randomUUID(), "Neighbour");
        Busway.changed(LEVEL, theirs);
        // feed offers 50,000 FE to the fed rack on each of 20 ticks, far more than one rack takes,
        // so any spare energy has to travel along the bus.
        for (int i = 0; i < 20; i++) {
            feed(fed);
            HOST.tick(1);
        }
        assertTrue(a.getEnergyStorage().getEnergyStored() > 0);
        assertTrue(b.getEnergyStorage().getEnergyStored() > 0, "the owner's neighbour shares the feed");
        assertEquals(0, c.getEnergyStorage().getEnergyStored(), "another owner's machine is not on the bus");
    }

    @Test
    void upsChargesFromSurplusAndCarriesTheRackWhenTheFeedStops() {
        BlockPos rackPos = area(), upsPos = rackPos.offset(1, 0, 0);
        RackBlockEntity rack = rack(rackPos);
        // Only a rack with a server draws power, and that draw is what empties the UPS once the
        // feed stops.
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        place(ModBlocks.UPS_ITEM.get(), upsPos);
        UpsBlockEntity ups = (UpsBlockEntity) LEVEL.getBlockEntity(upsPos);
        // Each tick offers 50,000 FE, more than the rack takes in, so the surplus charges the
        // adjacent UPS.
        for (int i = 0; i < 100; i++) {
            feed(rackPos);
            HOST.tick(1);
        }
        int charged = ups.getEnergyStorage().getEnergyStored();
        assertTrue(charged > 0, "surplus went into the battery");
        assertTrue(LEVEL.getBlockState(upsPos).getValue(UpsBlock.CHARGE) > 0);
        // Nothing is fed during these 30 ticks, so the rack's draw can only come from the UPS, and
        // the rack's reason becomes ON_UPS.
        HOST.tick(30);
        assertTrue(ups.getEnergyStorage().getEnergyStored() < charged, "the battery feeds the rack");
        assertEquals(PowerReason.ON_UPS, Busway.reasonOf(rack));
    }

    @Test
    void gridConnectionMenuButtonsSetAndClearTheDrawLimit() throws Throwable {
        BlockPos pos = area();
        place(ModBlocks.GRID_CONNECTION_ITEM.get(), pos);
        GridConnectionBlockEntity grid = (GridConnectionBlockEntity) LEVEL.getBlockEntity(pos);
        // Using the block with an empty hand opens its GridConnectionMenu for PLAYER.
        use(pos, ItemStack.EMPTY);
        assertInstanceOf(GridConnectionMenu.class, PLAYER.containerMenu);
        withConfig("politics", "false", () -> click(3)); // a moratorium rolled earlier in the run would refuse the raise
        // Button 3 is a +1 kW step, so the limit moves from DEFAULT_LIMIT_KW to one above it.
        assertEquals(GridConnectionBlockEntity.DEFAULT_LIMIT_KW + 1, grid.getDrawLimitKw());
        // Button 0 steps the limit down, but it stops at 1 kW instead of reaching 0, which would
        // mean unlimited.
        click(0);
        assertEquals(1, grid.getDrawLimitKw(), "a set limit never drops below 1 kW");
        click(GridConnectionMenu.BUTTON_UNLIMITED);
        assertEquals(0, grid.getDrawLimitKw());
        // From unlimited (0), button 1 jumps straight to its own step size, so the limit becomes
        // 10 kW rather than 0 + 10 counted from 1.
        click(1);
        assertEquals(10, grid.getDrawLimitKw(), "from unlimited a step starts at its size");
        PLAYER.closeContainer();
    }

    @Test
    void dashboardShowsTheEraGridPrice() {
        double price = DashboardBuilder.build(PLAYER).centsPerKwh;
        // The dashboard must show exactly the price GridPrices gives for the level's current
        // mining date, and that price must fall inside the 5–10 cent band.
        assertEquals(GridPrices.centsPerKwh(MiningEra.currentDate(LEVEL)), price);
        assertTrue(price > 5 && price < 10, "about 7 c/kWh in 2009: " + price);
    }

    @Test
    void aPaidGridFeedAHalfChargedUpsAndANewCustomerClassEarnTheirAdvancements() {
        // A separate player is added so that these advancements start unearned and do not depend
        // on earlier tests.
        net.minecraft.server.level.ServerPlayer founder = HOST.addPlayer("Founder");
        // done looks up the advancement datacenter:<path> on the server and reports whether the
        // founder has completed it.
        java.util.function.Predicate<String> done = path -> founder.getAdvancements().getOrStartProgress(SERVER.getAdvancements()
                .get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("datacenter", path))).isDone();
        BlockPos gridPos = area(), rackPos = gridPos.offset(1, 0, 0), upsPos = rackPos.offset(1, 0, 0);
        rack(rackPos);
        put(ModBlocks.GRID_CONNECTION_ITEM.get(), gridPos);
        place(ModBlocks.UPS_ITEM.get(), upsPos);
        ((GridConnectionBlockEntity) LEVEL.getBlockEntity(gridPos)).getOwner().set(founder.getUUID(), "Founder");
        UpsBlockEntity ups = (UpsBlockEntity) LEVEL.getBlockEntity(upsPos);
        ups.getOwner().set(founder.getUUID(), "Founder");
        Wallet.of(founder).addUsdCents(10_000);
        for (int i = 0; i < 40; i++) {
            // Each tick, receiveEnergy is called until the UPS accepts nothing more, which keeps
            // it full for the ups_charged advancement.
            while (ups.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false) > 0) { }
            HOST.tick(1);
        }
        assertTrue(done.test("operations/grid_connected"), "delivered and paid");
        assertTrue(done.test("operations/ups_charged"));
        // The three blocks are cleared with flag 3 so that none of them keeps running in this area
        // after the test.
        for (BlockPos pos : new BlockPos[] {gridPos, rackPos, upsPos}) LEVEL.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);

        assertFalse(done.test("operations/customers_small_business"));
        // Reputation is raised by exactly the SMALL_BUSINESS threshold; that is enough for the
        // small-business advancement but not for the agencies one.
        com.example.datacenter.hosting.HostingReputation.get(LEVEL, founder.getUUID())
                .change(SERVER, com.example.datacenter.hosting.CustomerClass.SMALL_BUSINESS.threshold);
        assertTrue(done.test("operations/customers_small_business"));
        assertFalse(done.test("operations/customers_agencies"));
        // The extra player is removed so that later tests see only PLAYER.
        HOST.removePlayer(founder);
    }

    /**
     * Calls Politics.tick up to 50 million times and stops as soon as the condition holds; the
     * assert fails the test if it never does.
     */
    private static void rollPolitics(java.util.function.BooleanSupplier wanted) {
        for (int i = 0; i < 50_000_000 && !wanted.getAsBoolean(); i++) Politics.tick(SERVER);
        assertTrue(wanted.getAsBoolean());
    }

    private static RackBlockEntity rack(BlockPos pos) {
        put(ModBlocks.RACK_ITEM.get(), pos);
        return (RackBlockEntity) LEVEL.getBlockEntity(pos);
    }

    private static void feed(BlockPos pos) {
        // Offers 50,000 FE through the block's energy capability with no side, the way an unsided
        // neighbour would.
        LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null).receiveEnergy(50_000, false);
    }

    private static void click(int button) {
        // Sends the button through the player's server connection, as a client click would, so the
        // menu's own handling runs.
        PLAYER.connection.handleContainerButtonClick(PLAYER.containerMenu.containerId, button);
    }

    /** Places the item's block on a stone floor. */
    private static void put(ItemLike item, BlockPos pos) {
        // Flag 3 both updates neighbours and sends the change to clients, so the floor counts as
        // placed before the item goes on it.
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(item, pos);
    }

    @Test
    void aShortMachineNamesWhatCapsItsGridFeed() throws Throwable {
        BlockPos gridPos = area(), rackPos = gridPos.offset(1, 0, 0);
        // A one-element array lets the lambda passed to withConfig hand the rack it creates back
        // out.
        RackBlockEntity[] made = new RackBlockEntity[1];
        withConfig("rackExtractFePerTick", "1", () -> made[0] = rack(rackPos)); // always short of its draw
        RackBlockEntity rack = made[0];
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        put(ModBlocks.GRID_CONNECTION_ITEM.get(), gridPos);
        GridConnectionBlockEntity grid = (GridConnectionBlockEntity) LEVEL.getBlockEntity(gridPos);
        UUID owner = UUID.randomUUID();
        grid.getOwner().set(owner, "Line grid");
        // The rack is given the grid's owner, and Busway.changed rebuilds the bus so the two share
        // it.
        rack.getOwner().set(owner, "Line grid");
        Busway.changed(LEVEL, rackPos);
        Wallet wallet = Wallet.get(LEVEL, owner);
        // A balance this large keeps the wallet from running dry during the limit checks below.
        wallet.addUsdCents(1_000_000);
        // A 1 kW cabinet limit shows up as 1000 FE delivered per tick, and 2 kW later as 2000, so
        // the expected values are kW × 1000.
        grid.setDrawLimitKw(1);
        withConfig("politics", "false", () -> { // a moratorium rolled earlier in the run would name itself instead
            HOST.tick(3);
            assertEquals(1000, grid.getLastDeliveredFe(), "the cabinet limit");
            assertEquals(PowerReason.LIMIT, Busway.reasonOf(rack));
            // A limit of 0 means unlimited, so the cap now comes from the gridConnectionKw
            // setting.
            grid.setDrawLimitKw(0);
            withConfig("gridConnectionKw", "2", () -> {
                HOST.tick(3);
                assertEquals(2000, grid.getLastDeliveredFe(), "the server's connection cap");
                assertEquals(PowerReason.LIMIT, Busway.reasonOf(rack));
            });
        });
        // This runs outside the politics override, yet the site capacity still caps the feed at
        // 1000 FE and reports SITE_LIMIT.
        withConfig("gridSiteCapacityKw", "1", () -> {
            HOST.tick(3);
            assertEquals(1000, grid.getLastDeliveredFe(), "the site's capacity");
            assertEquals(PowerReason.SITE_LIMIT, Busway.reasonOf(rack));
        });
        grid.setDrawLimitKw(1);
        // The four policy values are captured as one list so they can be rolled back to their
        // current state later.
        java.util.function.Supplier<Object> policies = () -> java.util.List.of(Politics.gridPriceFactor(LEVEL),
                Politics.connectionsFrozen(LEVEL), Politics.hostingFactor(LEVEL), Politics.miningFactor(LEVEL));
        Object before = policies.get();
        // A politicsFrequency of 100 makes rolls frequent, so rollPolitics soon lands on a
        // connection freeze, which the rack reports as MORATORIUM.
        withConfig("politicsFrequency", "100.0", () -> rollPolitics(() -> Politics.connectionsFrozen(LEVEL)));
        HOST.tick(3);
        assertEquals(PowerReason.MORATORIUM, Busway.reasonOf(rack));
        // Rolling again until all four policies match the snapshot keeps the freeze from affecting
        // the wallet and feed checks that follow.
        withConfig("politicsFrequency", "100.0", () -> rollPolitics(() -> policies.get().equals(before)));
        assertTrue(wallet.trySpendUsdCents(wallet.getUsdCents()));
        // After the balance is spent, ticks run until the grid flags itself unpaid, up to 400; the
        // extra tick after that lets the rack pick up the cut-off as WALLET_EMPTY.
        for (int i = 0; i < 400 && !grid.isUnpaid(); i++) HOST.tick(1);
        HOST.tick(1);
        assertEquals(PowerReason.WALLET_EMPTY, Busway.reasonOf(rack));
        // The grid connection is broken by the player, so nothing feeds the bus any more.
        assertTrue(standin.Interact.breakBlock(PLAYER, gridPos));
        for (int i = 0; i < 45; i++) {
            // 5 FE per tick is far below the rack's draw, so power does arrive but too little,
            // which is reported as WEAK_FEED rather than as no power.
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, rackPos, null).receiveEnergy(5, false);
            HOST.tick(1);
        }
        assertEquals(PowerReason.WEAK_FEED, Busway.reasonOf(rack), "power arrives, too little");
    }

    @Test
    void upsPushesItsChargeIntoAnAdjacentMachineOffTheBus() {
        BlockPos upsPos = area(), switchPos = upsPos.offset(1, 0, 0);
        // The switch is not on the UPS's bus, so the UPS reaches it only by pushing into an
        // adjacent block.
        put(ModBlocks.UPS_ITEM.get(), upsPos);
        put(ModBlocks.SWITCH_ITEM.get(), switchPos);
        UpsBlockEntity ups = (UpsBlockEntity) LEVEL.getBlockEntity(upsPos);
        ups.getEnergyStorage().receiveEnergy(10_000, false);
        HOST.tick(3);
        int pushed = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, switchPos, null).getEnergyStored();
        assertTrue(pushed > 0, "the switch is not on the bus, so the UPS pushes to it");
        // Energy is conserved: whatever the switch holds has left the 10,000 FE placed in the UPS.
        assertEquals(10_000 - pushed, ups.getEnergyStorage().getEnergyStored());
    }

    @Test
    void rackBufferAndIntakeComeFromThePowerConfig() throws Throwable {
        // Settings are read when a rack is created, so each check builds a new rack inside the
        // override.
        withConfig("rackBufferFe", "5000", () -> {
            RackBlockEntity rack = rack(area());
            assertEquals(5000, rack.getEnergyStorage().getMaxEnergyStored());
            withConfig("rackReceiveFePerTick", "700", () -> assertEquals(700,
                    rack(area()).getEnergyStorage().receiveEnergy(50_000, false), "intake per tick"));
        });
        // Outside the override, a new rack gets the 160,000 FE buffer again.
        assertEquals(160_000, rack(area()).getEnergyStorage().getMaxEnergyStored(), "default restored");
    }

    @Test
    void shelfPassesItsChargeIntoTheBlockBelowOnlyWithPassEnergyDownOn() throws Exception {
        BlockPos low = area(), high = low.above();
        LEVEL.setBlock(low, ModBlocks.ASIC_SHELF_2.get().defaultBlockState(), 3);
        LEVEL.setBlock(high, ModBlocks.ASIC_SHELF_2.get().defaultBlockState(), 3);
        // Both shelves are queried from their UP face.
        var below = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, low, net.minecraft.core.Direction.UP);
        var above = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, high, net.minecraft.core.Direction.UP);
        // This option is changed in the config file itself, and reloadConfigs makes the game read
        // it again.
        java.nio.file.Path file = net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get().resolve("datacenter-common.toml");
        String before = java.nio.file.Files.readString(file);
        try {
            // The multiline regex keeps the passEnergyDown key and its indentation and replaces
            // only the value with false.
            java.nio.file.Files.writeString(file, before.replaceAll("(?m)^(\\s*passEnergyDown\\s*=).*$", "$1 false"));
            HOST.reloadConfigs();
            assertFalse(com.example.datacenter.Config.PASS_ENERGY_DOWN.get());
            above.receiveEnergy(500, false);
            HOST.tick(5);
            assertEquals(0, below.getEnergyStored(), "passed down with the option off");
            assertEquals(500, above.getEnergyStored());
        } finally {
            java.nio.file.Files.writeString(file, before);
            HOST.reloadConfigs();
        }
        // With the restored file the option is on, so the same 500 FE has moved from the top shelf
        // into the one below.
        HOST.tick(5);
        assertEquals(500, below.getEnergyStored() + above.getEnergyStored());
        assertTrue(below.getEnergyStored() > 0 && above.getEnergyStored() == 0, "the charge stayed on top");
    }
}
