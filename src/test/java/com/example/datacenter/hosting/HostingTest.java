/*
 * Tests the hosting rack: a server in it earns rent in USD cents for the rack's owner, and the
 * menu buttons switch it between dedicated hosting and products such as shared web, shared game
 * and VPS. Shared products win customers and orders and build reputation per owner, kept by
 * HostingCustomers and HostingReputation, and overheating into a crash costs both. Most tests
 * place a rack on stone with put, set an owner and call netLink().ownerChanged(), insert a server
 * and then feed 50 000 energy each tick through powered. Config changes are scoped to a withConfig
 * block or undone in a finally block.
 */
package com.example.datacenter.hosting;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.UUID;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.simulation.SimulationBlockEntity;
import com.example.datacenter.software.OperatingSystem;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import com.example.datacenter.news.NewsEvent;
import com.example.datacenter.news.NewsEvents;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.server.ServerLayout;
import com.example.datacenter.wallet.Wallet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

class HostingTest extends TestHost {
    @Test
    void poweredDedicatedServerEarnsRentForTheOwner() {
        BlockPos pos = area();
        put(ModBlocks.HOSTING_RACK_ITEM.get(), pos);
        HostingRackBlockEntity rack = (HostingRackBlockEntity) LEVEL.getBlockEntity(pos);
        // A rack placed by PLAYER starts out owned by that player.
        assertEquals(PLAYER.getUUID(), rack.getOwner().id());
        UUID owner = UUID.randomUUID();
        // A fresh random owner gets the rent in a wallet no other test touches; ownerChanged tells
        // the net link about the new owner.
        rack.getOwner().set(owner, "Test host");
        rack.netLink().ownerChanged();
        // An empty remainder from insertItem means the server was taken.
        assertTrue(rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false).isEmpty());
        IEnergyStorage input = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
        Wallet wallet = Wallet.get(LEVEL, owner);
        long before = wallet.getUsdCents();
        for (int i = 0; i < 200; i++) {
            input.receiveEnergy(50_000, false);
            HOST.tick(1);
        }
        // No product was chosen, so the rack is still in dedicated mode.
        assertEquals(HostingMode.DEDICATED, rack.getHostingMode());
        assertTrue(rack.getLastUsdCentsPerTick() > 0);
        assertTrue(wallet.getUsdCents() > before, "rent paid into the owner's wallet");
    }

    @Test
    void menuButtonsCycleTheProductAndStartAMove() {
        BlockPos pos = area();
        put(ModBlocks.HOSTING_RACK_ITEM.get(), pos);
        HostingRackBlockEntity rack = (HostingRackBlockEntity) LEVEL.getBlockEntity(pos);
        // Stands the player two blocks south of the rack so it is within reach for use.
        PLAYER.setPos(pos.getX(), pos.getY(), pos.getZ() + 2);
        use(pos, ItemStack.EMPTY);
        assertInstanceOf(HostingRackMenu.class, PLAYER.containerMenu);
        // MODE_NEXT steps from dedicated to a product and starts a move; MODE_PREV then returns to
        // dedicated, whose product is null.
        PLAYER.connection.handleContainerButtonClick(PLAYER.containerMenu.containerId, HostingRackMenu.MODE_NEXT_BUTTON);
        assertNotNull(rack.getProduct(), "left dedicated for the next product");
        assertEquals(HostingRackBlockEntity.MODE_MOVING, rack.getModeStatus());
        PLAYER.connection.handleContainerButtonClick(PLAYER.containerMenu.containerId, HostingRackMenu.MODE_PREV_BUTTON);
        assertNull(rack.getProduct());
        assertEquals(HostingMode.DEDICATED, rack.getHostingMode());
        PLAYER.closeContainer();
    }

    @Test
    void fillButtonsStepThroughTheFillLevelsOnlyForSharedHosting() {
        BlockPos pos = area();
        HostingRackBlockEntity rack = openRack(pos);
        // In dedicated the fill stays at 100 and FILL_DOWN does nothing.
        click(HostingRackMenu.FILL_DOWN_BUTTON);
        assertEquals(100, rack.getHostingFill(), "dedicated has no fill level");
        click(HostingRackMenu.MODE_NEXT_BUTTON);
        // Once on a shared product one step down lands on 75.
        click(HostingRackMenu.FILL_DOWN_BUTTON);
        assertEquals(75, rack.getHostingFill());
        // Ten clicks up must end on the last entry of FILL_STEPS and stay there instead of
        // wrapping to the first.
        for (int i = 0; i < 10; i++) click(HostingRackMenu.FILL_UP_BUTTON);
        int[] steps = HostingModeRates.FILL_STEPS;
        assertEquals(steps[steps.length - 1], rack.getHostingFill(), "stops at the top, no wrap");
        PLAYER.closeContainer();
    }

    @Test
    void sharedWebHostingWinsCustomersAndReputationVpsNeedsAHypervisor() throws Throwable {
        BlockPos pos = area();
        UUID owner = UUID.randomUUID();
        HostingRackBlockEntity rack = sharedWebRack(pos, owner);
        assertEquals(HostingProduct.SHARED_WEB, rack.getProduct());
        double reputation = HostingReputation.get(LEVEL, owner).getPoints();
        // Incidents off: a software crash rolled on the last ticks would leave no places offered.
        withConfig("incidents", "false", () -> powered(pos, 600));
        assertEquals(HostingRackBlockEntity.MODE_OK, rack.getModeStatus());
        assertTrue(rack.getModeCapacity() > 0 && rack.getModeCustomers() > 0, "places offered and customers signed up");
        assertTrue(HostingCustomers.get(LEVEL).flow(owner, HostingProduct.SHARED_WEB).orders() > 0);
        assertEquals(0.0, rack.getLastUsdCentsPerTick(), "a handful of customers do not cover the panel licence");
        assertTrue(HostingReputation.get(LEVEL, owner).getPoints() > reputation, "served customers build reputation");
        // Switching to VPS starts a move; finishMoveForTest completes it, so after one tick the
        // status is VPS's, and with no hypervisor installed that is MODE_NO_HYPERVISOR.
        assertTrue(rack.setProduct(HostingProduct.VPS));
        rack.finishMoveForTest();
        HOST.tick(1);
        assertEquals(HostingRackBlockEntity.MODE_NO_HYPERVISOR, rack.getModeStatus());
    }

    @Test
    void aRackInTheCrashZoneCrashesCostingReputationAndCustomers() throws Throwable {
        BlockPos pos = area();
        UUID owner = UUID.randomUUID();
        HostingRackBlockEntity rack = sharedWebRack(pos, owner);
        // Incidents off from the start: a supply tripped here would stay tripped below.
        withConfig("incidents", "false", () -> powered(pos, 600));
        HostingReputation reputation = HostingReputation.get(LEVEL, owner);
        // Adds 100 points first, so the drop by CRASH_PENALTY is measured from a known start.
        reputation.change(SERVER, 100);
        double points = reputation.getPoints();
        // Sums the shared-web customers over all segments, read afresh on each call.
        java.util.function.DoubleSupplier customers = () -> java.util.Arrays.stream(
                HostingCustomers.get(LEVEL).segments(owner, HostingProduct.SHARED_WEB)).sum();
        assertTrue(customers.getAsDouble() > 0);
        // No fans: it heats past throttling and wear into the crash zone. Incidents are off, so a
        // supply tripped by the heat cannot stop it first.
        double[] before = {0};
        withConfig("incidents", "false", () -> {
            // Up to 12 000 single powered ticks, stopping at the first that leaves the rack
            // cooling down after a crash; before holds the count taken just ahead of that tick, so
            // the drop compared below is the crash's own.
            for (int i = 0; i < 12_000 && !rack.getThermal().isCoolingDown(); i++) {
                before[0] = customers.getAsDouble();
                powered(pos, 1);
            }
        });
        assertTrue(rack.getThermal().isCoolingDown(), "crashed at " + rack.getThermal().getTempC());
        // Reputation must fall by CRASH_PENALTY, within one point.
        assertEquals(points - HostingReputation.CRASH_PENALTY, reputation.getPoints(), 1.0);
        assertTrue(customers.getAsDouble() < before[0] * 0.99, "an outage booked: 3 % of the customers cancel at once");
    }

    @Test
    void sharedNeedsAPanelOrAGameSystemWhileVpsOnAHypervisorPaysAndItsBookReachesTheClient() {
        BlockPos pos = area();
        HostingRackBlockEntity rack = openRack(pos);
        UUID owner = UUID.randomUUID();
        rack.getOwner().set(owner, "VPS host");
        rack.netLink().ownerChanged();
        rack.getInventory().insertItem(0, guestReadyServer(), false);
        // The hypervisor is installed before the loop; the statuses show the two shared products
        // still lack a panel and a game system while VPS runs.
        assertTrue(rack.getSoftware().install(OperatingSystem.PROXMOX_VE));
        HostingProduct[] products = {HostingProduct.SHARED_WEB, HostingProduct.SHARED_GAME, HostingProduct.VPS};
        int[] status = {HostingRackBlockEntity.MODE_NO_PANEL, HostingRackBlockEntity.MODE_NO_GAME_OS, HostingRackBlockEntity.MODE_OK};
        // Each product is set, its move finished and one powered tick run, then the status must
        // match the entry at the same index in status.
        for (int i = 0; i < products.length; i++) {
            assertTrue(rack.setProduct(products[i]));
            rack.finishMoveForTest();
            powered(pos, 1);
            assertEquals(status[i], rack.getModeStatus(), products[i].name());
        }
        powered(pos, 600);
        assertTrue(rack.getModeCustomers() > 0 && rack.getLastUsdCentsPerTick() > 0, "VPS guests pay, no panel licence");
        // The client copy of the rack, reached through the player's client menu, must carry the
        // customer stock and the orders within 0.051 of the server's values.
        HostingRackBlockEntity client = ((HostingRackMenu) PLAYER.getClientMenu()).getBlockEntity();
        double[] segments = HostingCustomers.get(LEVEL).segments(owner, HostingProduct.VPS);
        assertEquals(java.util.Arrays.stream(segments).sum(), client.getClientStock(), 0.051);
        assertEquals(HostingCustomers.get(LEVEL).flow(owner, HostingProduct.VPS).orders(), client.getClientOrders(), 0.051);
        var mix = client.getClientMix();
        // The client mix holds one to four entries, sorted by value from largest down.
        assertTrue(!mix.isEmpty() && mix.size() <= 4, mix.toString());
        for (int i = 1; i < mix.size(); i++) assertTrue(mix.get(i - 1).getValue() >= mix.get(i).getValue(), mix.toString());
        PLAYER.closeContainer();
    }

    @Test
    void unlockedClassRaisesRentOnlyUpToTheCertifiedClassAndIsSavedPerOwner() throws Exception {
        BlockPos plainPos = area(), famousPos = plainPos.offset(0, 0, 8);
        UUID plain = UUID.randomUUID(), famous = UUID.randomUUID();
        HostingRackBlockEntity low = dedicatedRack(plainPos, plain), high = dedicatedRack(famousPos, famous);
        // 900 points unlock the finance class, yet rent rises only to the certified class;
        // uncertified, the famous rack's rent is the plain rack's times the small-business
        // multiplier.
        HostingReputation.get(LEVEL, famous).change(SERVER, 900);
        assertEquals(CustomerClass.FINANCE, HostingReputation.get(LEVEL, famous).getUnlockedClass());
        for (int i = 0; i < 40; i++) {
            // Both racks get the same energy; powered on the second also steps the host, so each
            // pass is one tick for both.
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, plainPos, null).receiveEnergy(50_000, false);
            powered(famousPos, 1);
        }
        assertTrue(low.getLastUsdCentsPerTick() > 0);
        assertEquals(CustomerClass.SMALL_BUSINESS.incomeMultiplier, high.getLastUsdCentsPerTick() / low.getLastUsdCentsPerTick(),
                1e-6, "an uncertified room serves small business at most");
        // Saving writes the hosting reputations to disk, where the owners list must hold this
        // owner's UUID with at least 900 points.
        LEVEL.getDataStorage().save();
        net.minecraft.nbt.CompoundTag saved = net.minecraft.nbt.NbtIo.read(
                LEVEL.getDataStorage().getDataFile("datacenter_hosting_reputations"));
        assertTrue(saved.getCompound("data").getList("owners", Tag.TAG_COMPOUND).stream().map(t -> (net.minecraft.nbt.CompoundTag) t)
                .anyMatch(e -> e.getUUID("owner").equals(famous) && e.getDouble("points") >= 900));
    }

    /**
     * A rack on stone with the starter server for owner, left in dedicated mode.
     */
    private static HostingRackBlockEntity dedicatedRack(BlockPos pos, UUID owner) {
        put(ModBlocks.HOSTING_RACK_ITEM.get(), pos);
        HostingRackBlockEntity rack = (HostingRackBlockEntity) LEVEL.getBlockEntity(pos);
        rack.getOwner().set(owner, "Class host");
        rack.netLink().ownerChanged();
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        return rack;
    }

    @Test
    void withTheLoadCurveAndGreenPremiumOffRentIsFlat() throws Throwable {
        BlockPos pos = area();
        HostingRackBlockEntity rack = dedicatedRack(pos, UUID.randomUUID());
        long dayTime = LEVEL.getDayTime();
        try {
            // Steps the day time from 0 until the demand factor is at least 0.1 away from 1, so
            // the curve makes a measurable difference; the search stops at 24 000, one full day.
            for (long t = 0; t < 24_000 && Math.abs(LoadCurve.demandFactor(LEVEL) - 1) < 0.1; t++) LEVEL.setDayTime(t);
            powered(pos, 20);
            double on = rack.getLastUsdCentsPerTick();
            // factor is the demand factor times the green hosting premium, the two multipliers the
            // switches below turn off; e.g. with factor 1.2 and 120 cents on, flat rent should
            // read 100 cents.
            double factor = LoadCurve.demandFactor(LEVEL) * com.example.datacenter.power.SitePower.hostingPremium(LEVEL);
            assertTrue(Math.abs(factor - 1) > 0.02, "an hour off the daily mean: " + factor);
            // This withConfig takes the body first and then key, value pairs; the tolerance is 0.2
            // % of the rent with both on.
            withConfig(() -> {
                powered(pos, 1);
                assertEquals(on / factor, rack.getLastUsdCentsPerTick(), on * 2e-3);
            }, "loadCurve", "false", "greenPremium", "false");
        } finally {
            LEVEL.setDayTime(dayTime);
        }
    }

    @Test
    void newsFeedCarriesTheDatedInternetOutbreaks() {
        NewsEvent worm = NewsEvents.all().stream().filter(e -> e.id().equals("internet:code_red")).findFirst().orElseThrow();
        assertEquals(LocalDate.of(2001, 7, 13), worm.date());
        assertFalse(worm.message().getString().startsWith("news."), "the story has its text: " + worm.message().getString());
    }

    @Test
    void hostingRackSharesOnlyTheComputeItsCustomersLeaveOverOnTheNet() {
        BlockPos pos = area();
        UUID owner = UUID.randomUUID();
        SimulationBlockEntity sim = hostBesideSimulator(pos, owner);
        powered(pos, 40);
        // granted is the compute the simulator got over the net link, compared with the owner's
        // last compute from ComputeCensus: the surplus must be positive and under half of it.
        long spare = sim.netLink().granted();
        double compute = com.example.datacenter.endgame.ComputeCensus.lastCompute(owner);
        assertTrue(spare > 0, "the surplus reaches the simulator");
        assertTrue(spare < compute / 2, spare + " of " + compute + ": customers keep most");
    }

    @Test
    void starterKitCarriesTheHostingRackOfItsEra() {
        ServerPlayer kid = HOST.addPlayer("HostKid");
        try {
            // The kit gives a server shelf before the crypto era and the hosting rack from then
            // on, so the expected item follows the world's current date.
            ItemLike expected = MiningEra.currentDate(LEVEL).isBefore(MiningEra.CRYPTO_ERA)
                    ? SingleServerRacks.SERVER_SHELF_ITEM.get() : ModBlocks.HOSTING_RACK_ITEM.get();
            assertFalse(command("datacenter starterkit HostKid", 2).getSuccessMessages().isEmpty());
            assertTrue(kid.getInventory().items.stream().anyMatch(s -> s.is(expected.asItem())));
        } finally {
            HOST.removePlayer(kid);
        }
    }

    @Test
    void configScalesRentAndTheCustomersShareOfCompute() throws Exception {
        BlockPos pos = area();
        UUID owner = UUID.randomUUID();
        SimulationBlockEntity sim = hostBesideSimulator(pos, owner);
        HostingRackBlockEntity rack = (HostingRackBlockEntity) LEVEL.getBlockEntity(pos);
        // Edits the real config file: each regex replaces the value after hostingIncomeMultiplier
        // = and customerLoad = on whichever line holds it, keeping key and indentation through $1.
        Path file = FMLPaths.CONFIGDIR.get().resolve("datacenter-common.toml");
        String before = Files.readString(file);
        try {
            Files.writeString(file, before.replaceAll("(?m)^(\\s*hostingIncomeMultiplier\\s*=).*$", "$1 0.0")
                    .replaceAll("(?m)^(\\s*customerLoad\\s*=).*$", "$1 10.0"));
            // reloadConfigs makes the edited file take effect; the finally block writes the old
            // text back and reloads again, so later tests run on the defaults.
            HOST.reloadConfigs();
            powered(pos, 40);
            assertTrue(com.example.datacenter.endgame.ComputeCensus.lastCompute(owner) > 0);
            assertEquals(0.0, rack.getLastUsdCentsPerTick(), "multiplier 0 pays no rent");
            assertEquals(0, sim.netLink().granted(), "customers take all the compute");
        } finally {
            Files.writeString(file, before);
            HOST.reloadConfigs();
        }
        // Five ticks with the defaults back must pay rent and share compute again.
        powered(pos, 5);
        assertTrue(rack.getLastUsdCentsPerTick() > 0 && sim.netLink().granted() > 0, "defaults restored");
    }

    /** A hosting rack with the starter server, cabled to a simulator; both belong to owner. */
    private static SimulationBlockEntity hostBesideSimulator(BlockPos pos, UUID owner) {
        // The simulator stands two blocks east with a cable between; each net link is told of its
        // owner change after the owner is set.
        BlockPos simPos = pos.offset(2, 0, 0);
        put(ModBlocks.HOSTING_RACK_ITEM.get(), pos);
        put(ModBlocks.CABLE_YSTY_ITEM.get(), pos.offset(1, 0, 0));
        put(ModBlocks.SIMULATOR_ITEM.get(), simPos);
        HostingRackBlockEntity rack = (HostingRackBlockEntity) LEVEL.getBlockEntity(pos);
        SimulationBlockEntity sim = (SimulationBlockEntity) LEVEL.getBlockEntity(simPos);
        rack.getOwner().set(owner, "Net host");
        rack.netLink().ownerChanged();
        sim.netMachineOwner().set(owner, "Net host");
        sim.netLink().ownerChanged();
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        return sim;
    }

    private static void powered(BlockPos pos, int ticks) {
        // The energy capability is fetched once and fed 50 000 before every tick.
        IEnergyStorage input = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
        for (int i = 0; i < ticks; i++) {
            input.receiveEnergy(50_000, false);
            HOST.tick(1);
        }
    }

    /** A hosting rack placed by the player, with its menu open. */
    private static HostingRackBlockEntity openRack(BlockPos pos) {
        put(ModBlocks.HOSTING_RACK_ITEM.get(), pos);
        use(pos, ItemStack.EMPTY);
        assertInstanceOf(HostingRackMenu.class, PLAYER.containerMenu);
        return (HostingRackBlockEntity) LEVEL.getBlockEntity(pos);
    }

    /** A placed hosting rack switched to shared web hosting for the owner, with a guest-ready server, its move done. */
    private static HostingRackBlockEntity sharedWebRack(BlockPos pos, UUID owner) {
        // The menu is opened only to click MODE_NEXT, then closed before owner and server are set.
        HostingRackBlockEntity rack = openRack(pos);
        click(HostingRackMenu.MODE_NEXT_BUTTON);
        PLAYER.closeContainer();
        rack.getOwner().set(owner, "Web host");
        rack.netLink().ownerChanged();
        rack.getInventory().insertItem(0, guestReadyServer(), false);
        // finishMoveForTest ends the move at once instead of waiting it out.
        rack.finishMoveForTest();
        return rack;
    }

    /** The starter server with RAM and a drive fitted, since guests need both. */
    private static ItemStack guestReadyServer() {
        ItemStack server = StarterKit.assembledStarterServer();
        // Copies the starter server's parts into a list of ServerLayout.SIZE slots, fills the
        // first RAM and storage slots and writes the list back as the new container contents.
        NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        server.get(DataComponents.CONTAINER).copyInto(parts);
        parts.set(ServerLayout.ramSlot(0), new ItemStack(ModItems.KINGSLEY_DDR1_1024.get()));
        parts.set(ServerLayout.storageSlot(0), new ItemStack(ModItems.WESTDRIVE_BLACK_SSD_4TB.get()));
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        return server;
    }

    private static void click(int button) {
        PLAYER.connection.handleContainerButtonClick(PLAYER.containerMenu.containerId, button);
    }

    /** Places the item's block on a stone floor. */
    private static void put(ItemLike item, BlockPos pos) {
        // Flag 3 updates neighbours and sends the change to clients.
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(item, pos);
    }
}
