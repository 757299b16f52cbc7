/*
 * Drives the incident system with rigged random rolls and checks what each incident does to the
 * machines and the owner: a tripped power supply, a grid outage, a DDoS, a fan seizure, a coolant
 * leak and a software crash. HIT is a RandomSource whose doubles are all 0.0, so any chance
 * compared against it comes up. HIT_SEED lets the site-level roll, which uses the level's own
 * random source, come up the same way. ticksFor turns fictional hours into game ticks. run feeds a
 * machine energy while the host ticks. Each test resolves its open incidents or removes its blocks
 * so that later tests start from a clean site.
 */
package com.example.datacenter.incident;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.hosting.HostingRackBlockEntity;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.power.GridConnectionBlockEntity;
import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.wallet.Wallet;
import com.example.datacenter.wallet.WalletOwners;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

/**
 * Incidents come from Incidents.rollMachine for a single machine and from Incidents.tickSite for
 * an owner's whole site; IncidentManager holds what is open and when it ends.
 */
class IncidentTest extends TestHost {
    /** A roll that always comes up: every chance is hit, the first choice is picked. */
    private static final RandomSource HIT = (RandomSource) Proxy.newProxyInstance(RandomSource.class.getClassLoader(),
            new Class<?>[]{RandomSource.class}, (p, m, a) -> m.getReturnType() == double.class ? (Object) 0.0 : (Object) 0);

    /** A seed under which the overworld's next roll comes up below any site incident chance. */
    private static final long HIT_SEED;

    static {
        // Counts up from seed 0 until a fresh RandomSource's first nextDouble is under 1e-7;
        // seeding the level with the result makes its next roll fall below any site incident
        // chance.
        long seed = 0;
        while (RandomSource.create(seed).nextDouble() >= 1e-7) seed++;
        HIT_SEED = seed;
    }

    /** The owner's site ran (grid-fed or hosting) and the end-of-tick site roll comes up. */
    private static void siteRollHits(UUID owner, boolean grid) {
        // The site roll considers only owners reported active this tick: grid reports can raise a
        // grid outage and hosting reports a DDoS.
        if (grid) SiteActivity.reportGrid(LEVEL, owner);
        else SiteActivity.reportHosting(LEVEL, owner);
        // Seeding the level's random right before tickSite makes the roll inside it draw the
        // rigged low value.
        LEVEL.getRandom().setSeed(HIT_SEED);
        Incidents.tickSite(SERVER);
    }

    private static boolean chatHas(String text) {
        // Compares whole chat lines, so a message with extra text does not match.
        return PLAYER.getChatMessages().stream().map(Component::getString).anyMatch(text::equals);
    }

    /** Places an alarm panel, opens it and returns the client's copy (close it afterwards). */
    private static AlarmPanelMenu panel(BlockPos pos) {
        place(ModBlocks.ALARM_PANEL_ITEM.get(), pos);
        use(pos, ItemStack.EMPTY);
        // The menu reaches the client copy only after a tick, so getClientMenu is read after
        // ticking.
        HOST.tick(1);
        return assertInstanceOf(AlarmPanelMenu.class, PLAYER.getClientMenu());
    }

    private static long ticksFor(double hours) {
        // Rounds hours divided by fictional hours per tick; for example, at 0.01 fictional hours
        // per tick, 2 hours is 200 ticks.
        return Math.round(hours / MiningEra.fictionalHoursPerTick());
    }

    private static void run(BlockPos pos, int ticks) {
        // The machine's energy input is looked up once, with no side, and filled with 50,000 FE
        // before each tick.
        IEnergyStorage input = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
        for (int i = 0; i < ticks; i++) {
            input.receiveEnergy(50_000, false);
            HOST.tick(1);
        }
    }

    @Test
    void trippedSupplyCutsTheBayAlertsTheOwnerShowsOnThePanelAndAKitFixesIt() {
        BlockPos pos = area();
        place(ModBlocks.RACK_ITEM.get(), pos);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(pos);
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        run(pos, 5);
        // Bit 0 of the active bay mask is bay 0, which must be running before the trip.
        assertEquals(1, rack.getActiveBayMask() & 1);

        // With bay 0 as the only candidate, HIT trips its supply; the alert counts bays from 1, so
        // bay 0 shows as bay 1.
        Incidents.rollMachine(LEVEL, pos, 40f, false, false, List.of(0), HIT);
        assertEquals(0, Incidents.trippedBay(LEVEL, pos));
        String alert = "A power supply tripped in the machine at %d, %d, %d (bay 1).".formatted(pos.getX(), pos.getY(), pos.getZ());
        assertTrue(PLAYER.getChatMessages().stream().map(Component::getString).anyMatch(alert::equals));
        // The rack sees the trip on its next ticks, so two ticks pass before bay 0 is checked as
        // off.
        run(pos, 2);
        assertEquals(0, rack.getActiveBayMask() & 1);
        assertTrue(rack.isFaulted());

        BlockPos panel = pos.offset(4, 0, 0);
        place(ModBlocks.ALARM_PANEL_ITEM.get(), panel);
        use(panel, ItemStack.EMPTY);
        HOST.tick(1);
        AlarmPanelMenu shown = assertInstanceOf(AlarmPanelMenu.class, PLAYER.getClientMenu());
        assertTrue(java.util.stream.IntStream.range(0, shown.getShownCount()).anyMatch(i -> shown.getPos(i).equals(pos)
                && shown.getType(i) == IncidentType.PSU_TRIP && shown.getBay(i) == 0));
        PLAYER.closeContainer();

        // Using the rack while sneaking with a spare parts kit repairs it; the finally block
        // clears the shift flag so later uses are not sneaking.
        PLAYER.setShiftKeyDown(true);
        try {
            use(pos, new ItemStack(ModItems.SPARE_PARTS_KIT.get()));
        } finally {
            PLAYER.setShiftKeyDown(false);
        }
        assertTrue(PLAYER.getMainHandItem().isEmpty(), "the kit is used up");
        assertEquals(-1, Incidents.trippedBay(LEVEL, pos));
        run(pos, 2);
        assertEquals(1, rack.getActiveBayMask() & 1);
        assertFalse(rack.isFaulted());
    }

    @Test
    void gridOutageCutsTheOwnersGridFeedShowsOnThePanelAndPassesAfterTwoHours() {
        // The rack sits one block along x from the grid connection, so the grid feeds it.
        BlockPos gridPos = area(), rackPos = gridPos.offset(1, 0, 0);
        place(ModBlocks.RACK_ITEM.get(), rackPos);
        ((RackBlockEntity) LEVEL.getBlockEntity(rackPos)).getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        place(ModBlocks.GRID_CONNECTION_ITEM.get(), gridPos);
        GridConnectionBlockEntity grid = (GridConnectionBlockEntity) LEVEL.getBlockEntity(gridPos);
        UUID key = WalletOwners.keyFor(LEVEL, PLAYER.getUUID());
        // 100,000 cents lets the grid connection bill the wallet and keep delivering power.
        Wallet.get(LEVEL, key).addUsdCents(100_000);
        HOST.tick(5);
        assertTrue(grid.getLastDeliveredFe() > 0);

        siteRollHits(key, true);
        assertTrue(Incidents.gridOutage(LEVEL, key));
        assertTrue(chatHas("Grid outage: your grid connections deliver no power."));
        HOST.tick(2);
        assertEquals(0, grid.getLastDeliveredFe());
        // visualState is 2 during an outage and returns to 1 once the grid delivers again.
        assertEquals(2, grid.visualState());
        AlarmPanelMenu shown = panel(gridPos.offset(0, 0, 4));
        assertTrue(shown.isGridOutage());
        assertFalse(shown.isDdos());
        PLAYER.closeContainer();

        // The roll hit at time T, and two ticks plus the panel's one tick have passed, so T +
        // ticksFor(2) - 2 is still inside the two-hour outage and the next four ticks cross its
        // end.
        HOST.tick((int) ticksFor(2.0) - 5);
        assertTrue(Incidents.gridOutage(LEVEL, key), "an outage lasts two fictional hours");
        assertFalse(chatHas("The grid outage is over."));
        HOST.tick(4);
        assertFalse(Incidents.gridOutage(LEVEL, key));
        assertTrue(chatHas("The grid outage is over."));
        HOST.tick(2);
        assertTrue(grid.getLastDeliveredFe() > 0);
        assertEquals(1, grid.visualState());
        LEVEL.setBlock(gridPos, Blocks.AIR.defaultBlockState(), 3); // it bills the player's wallet, which later tests count
    }

    @Test
    void ddosCutsHostingIncomeShowsOnThePanelAndAWatchedBackboneHalvesIt() {
        BlockPos pos = area();
        place(ModBlocks.HOSTING_RACK_ITEM.get(), pos);
        HostingRackBlockEntity rack = (HostingRackBlockEntity) LEVEL.getBlockEntity(pos);
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        UUID key = WalletOwners.keyFor(LEVEL, PLAYER.getUUID());
        IncidentManager incidents = IncidentManager.get(LEVEL);
        // 100 ticks of power let the hosting rack reach a steady income before the attack.
        run(pos, 100);
        double income = rack.getLastUsdCentsPerTick();
        assertTrue(income > 0);

        siteRollHits(key, false);
        long start = LEVEL.getGameTime();
        assertTrue(chatHas("DDoS attack: your hosting traffic and income drop."));
        // siteOpen takes a game time: the DDoS is open at start + ticksFor(4) - 1 and closed at
        // start + ticksFor(4), so it lasts exactly four fictional hours.
        assertTrue(incidents.siteOpen(key, IncidentType.DDOS, start + ticksFor(4.0) - 1));
        assertFalse(incidents.siteOpen(key, IncidentType.DDOS, start + ticksFor(4.0)));
        run(pos, 1);
        // During the attack income falls to about a fifth of normal, within 0.02.
        assertEquals(0.2, rack.getLastUsdCentsPerTick() / income, 0.02);
        AlarmPanelMenu shown = panel(pos.offset(0, 0, 4));
        assertTrue(shown.isDdos());
        PLAYER.closeContainer();
        // Opening the DDoS again with the current game time ends it by the next tick, as the chat
        // message then shows.
        incidents.openSite(key, IncidentType.DDOS, LEVEL.getGameTime());
        HOST.tick(1);
        assertTrue(chatHas("The DDoS attack is over."));
        assertEquals(1.0f, Incidents.hostingFactor(LEVEL, key));

        // A watched backbone is reported and a site tick runs before the rigged roll, so the next
        // DDoS starts with the watch in effect.
        BackboneWatch.report(LEVEL, key);
        Incidents.tickSite(SERVER);
        siteRollHits(key, false);
        start = LEVEL.getGameTime();
        assertTrue(incidents.siteOpen(key, IncidentType.DDOS, start + ticksFor(2.0) - 1));
        // With the watch the DDoS ends at start + ticksFor(2), half the four hours seen above.
        assertFalse(incidents.siteOpen(key, IncidentType.DDOS, start + ticksFor(2.0)), "a watched backbone halves it");
        incidents.openSite(key, IncidentType.DDOS, start);
        HOST.tick(1);
        LEVEL.setBlock(pos, Blocks.AIR.defaultBlockState(), 3); // it pays rent into the player's wallet, which later tests count
    }

    @Test
    void machineIncidentsSeizeFansLeakAndCrashUntilPartsAreSwapped() throws Throwable {
        BlockPos pos = area();
        place(ModBlocks.RACK_ITEM.get(), pos);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(pos);
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        // The fan is looked up by its registry name, so the test needs that item registered under
        // the datacenter namespace.
        ItemStack fan = new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("datacenter", "flowtek_140mm_industrial")));
        rack.getFanBay().insertItem(0, fan, false);
        run(pos, 5);
        float cfm = rack.totalFanCfm();
        assertTrue(cfm > 0 && rack.getLastComputeOutput() > 0);
        IncidentManager incidents = IncidentManager.get(LEVEL);
        // With the incidents setting off, even a sure roll at 90 C opens nothing.
        withConfig("incidents", "false", () -> Incidents.rollMachine(LEVEL, pos, 90f, true, true, List.of(0), HIT, 1.0));
        assertFalse(Incidents.anyFault(LEVEL, pos), "incidents off: nothing opens");

        // 200 ticks let the temperature settle; the 40 ticks after that measure the drift that
        // remains while the fan works.
        run(pos, 200);
        float steady = rack.getThermal().getTempC();
        run(pos, 40);
        float drift = rack.getThermal().getTempC() - steady;
        // An empty bay list means no supply can trip; the fan and leak flags let HIT seize the fan
        // and open a coolant leak.
        Incidents.rollMachine(LEVEL, pos, 40f, true, true, List.of(), HIT);
        assertEquals(0f, rack.totalFanCfm(), "a seized fan moves no air");
        assertTrue(incidents.isOpen(LEVEL, pos, IncidentType.COOLANT_LEAK));
        float seized = rack.getThermal().getTempC();
        run(pos, 40);
        // The rise over 40 ticks with a seized fan must beat the earlier 40-tick drift by 30
        // percent.
        assertTrue(rack.getThermal().getTempC() - seized > drift * 1.3f, "without airflow it heats faster");

        // With the extra 1.0 argument this roll opens a software crash; with no bays listed, no
        // supply trips.
        Incidents.rollMachine(LEVEL, pos, 40f, true, true, List.of(), HIT, 1.0);
        assertTrue(Incidents.softwareCrashed(LEVEL, pos));
        assertEquals(-1, Incidents.trippedBay(LEVEL, pos));
        run(pos, 2);
        assertEquals(0, rack.getLastComputeOutput(), "a crashed machine computes nothing");
        // This roll lists bay 0, so its supply trips while the fan, leak and crash are still open.
        Incidents.rollMachine(LEVEL, pos, 40f, true, true, List.of(0), HIT);

        // Swapping the fan raises the fan bay change, which clears the seizure and restores the
        // original airflow.
        rack.getFanBay().extractItem(0, 1, false);
        rack.getFanBay().insertItem(0, fan.copy(), false);
        assertFalse(Incidents.fanSeized(LEVEL, pos), "a new fan clears the seizure");
        assertEquals(cfm, rack.totalFanCfm());
        assertEquals(0, Incidents.trippedBay(LEVEL, pos));
        // Taking the server out and putting it back counts as reseating it, which clears only that
        // bay's trip.
        rack.getInventory().insertItem(0, rack.getInventory().extractItem(0, 1, false), false);
        assertEquals(-1, Incidents.trippedBay(LEVEL, pos), "reseating the server clears its bay's supply");
        assertTrue(Incidents.anyFault(LEVEL, pos), "the leak and the crash stay until dealt with");
        // The leak and the crash need an explicit resolve; -1 is passed as the bay because neither
        // incident belongs to a bay.
        incidents.resolve(LEVEL, IncidentType.COOLANT_LEAK, pos, -1);
        incidents.resolve(LEVEL, IncidentType.SOFTWARE_CRASH, pos, -1);
        LEVEL.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void hardwareIncidentsComeTwiceAsOftenForEveryTenDegreesAboveForty() {
        BlockPos pos = area();
        // Per-tick fan seizure chance at 40 C: yearly rate times fictional hours per tick, divided
        // by the 8760 hours in a year, times the configured frequency.
        double at40 = IncidentType.FAN_SEIZURE.perYear * MiningEra.fictionalHoursPerTick() / 8760.0
                * com.example.datacenter.Config.INCIDENT_FREQUENCY.get();
        // The roll always draws 1.5 times the 40 C chance; at 50 C the chance doubles to 2 times
        // that, so the same draw now comes in under it.
        RandomSource roll = (RandomSource) Proxy.newProxyInstance(RandomSource.class.getClassLoader(),
                new Class<?>[]{RandomSource.class}, (p, m, a) -> m.getReturnType() == double.class ? (Object) (1.5 * at40) : (Object) 0);
        Incidents.rollMachine(LEVEL, pos, 40f, true, false, List.of(), roll);
        assertFalse(Incidents.fanSeized(LEVEL, pos), "1.5x the 40 C chance misses");
        Incidents.rollMachine(LEVEL, pos, 50f, true, false, List.of(), roll);
        assertTrue(Incidents.fanSeized(LEVEL, pos), "the chance doubled at 50 C");
        // A fan bay change clears the seizure opened here, so no open incident is left at this
        // position.
        Incidents.onFanBayChanged(LEVEL, pos);
    }
}
