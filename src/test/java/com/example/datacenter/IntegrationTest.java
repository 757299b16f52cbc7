/*
 * Checks what the mod does when companion mods are present: wallets backed by the money mod, FTB
 * Teams parties sharing one wallet, an external calendar supplying start date and pace, SkyWorlds
 * island kits and hooks, and Ponder scenes. A mod counts as loaded when its id is appended to the
 * comma-separated mods system property, and the calendar's values also come from system
 * properties. Tests that change properties, the wallet ledger or parties put them back in finally
 * blocks so the shared server is unchanged for later tests.
 */
package com.example.datacenter;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.moneyintegration.MoneyLedger;
import com.example.datacenter.wallet.UsdLedger;
import com.example.datacenter.wallet.Wallet;
import com.example.datacenter.wallet.WalletOwners;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import money.api.MoneyAPI;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModBlocks;

import com.rhille.skyworlds.api.SkyWorldsApi;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import java.time.LocalDate;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class IntegrationTest extends TestHost {

    @Test
    void withMoneyLoadedWalletUsdLivesInMoneyAccounts() throws Exception {
        // The wallet's static ledger is read by reflection so it can be restored after the money
        // ledger is swapped in.
        Field field = Wallet.class.getDeclaredField("ledger");
        field.setAccessible(true);
        UsdLedger previous = (UsdLedger) field.get(null);
        String mods = System.getProperty("standin.mods");
        try {
            // Appending money to the mods list makes the mod treat the money mod as loaded.
            System.setProperty("standin.mods", mods + ",money");
            Wallet.setLedger(new MoneyLedger()); // what DataCenterMod's constructor does when money is loaded
            // WalletOwners.keyFor gives the wallet's key for this player, which is also the money
            // account id.
            UUID key = WalletOwners.keyFor(LEVEL, PLAYER.getUUID());
            long before = MoneyAPI.getBalance(SERVER, key);
            // addusd takes dollars, so 3 must add 300 cents to the money balance, and the wallet
            // must read that same balance.
            command("addusd Dev 3", 2);
            assertEquals(before + 300, MoneyAPI.getBalance(SERVER, key));
            assertEquals(MoneyAPI.getBalance(SERVER, key), Wallet.of(PLAYER).getUsdCents());
        } finally {
            Wallet.setLedger(previous);
            System.setProperty("standin.mods", mods);
        }
    }

    @Test
    void partyMembersShareOneWallet() {
        ServerPlayer bob = HOST.addPlayer("Bob"), carl = HOST.addPlayer("Carl");
        UUID party = UUID.randomUUID();
        try {
            command("addusd Bob 4", 2);
            // Both balances are taken before joining so the merged total can be checked.
            long bobs = Wallet.of(bob).getUsdCents(), carls = Wallet.of(carl).getUsdCents();
            FTBTeamsAPI.setParty(bob.getUUID(), party);
            FTBTeamsAPI.setParty(carl.getUUID(), party);
            // After twenty ticks Carl's key is the party id and the party wallet holds both old
            // balances, e.g. 400 and 0 cents giving 400.
            HOST.tick(20);
            assertEquals(party, WalletOwners.keyFor(LEVEL, carl.getUUID()));
            assertEquals(bobs + carls, Wallet.of(carl).getUsdCents(), "both wallets moved into the party's");
            // A deposit to one member shows in the other's balance since both read the party
            // wallet.
            command("addusd Carl 1", 2);
            assertEquals(bobs + carls + 100, Wallet.of(bob).getUsdCents());
            assertTrue(bob.getChatMessages().stream().anyMatch(c -> c.getString().equals("Your wallet is now shared with your party.")));
        } finally {
            FTBTeamsAPI.setParty(bob.getUUID(), null);
            FTBTeamsAPI.setParty(carl.getUUID(), null);
            HOST.removePlayer(bob);
            HOST.removePlayer(carl);
        }
    }

    @Test
    void tycoonCalendarOwnsStartAndPaceAndTheClientFollows() {
        String mods = System.getProperty("standin.mods");
        LocalDate start = MiningEra.startDate(LEVEL);
        int pace = MiningEra.configuredFictionalDaysPerMcDay();
        try {
            // The calendar properties are set while the calendar mod is not listed, so startDate
            // must ignore them.
            System.setProperty("standin.tycooncalendar.start", start.plusDays(3).toString());
            System.setProperty("standin.tycooncalendar.pace", String.valueOf(pace + 1));
            assertEquals(start, MiningEra.startDate(LEVEL), "not loaded, not asked");
            System.setProperty("standin.mods", mods + ",tycooncalendar");
            assertEquals(start.plusDays(3), MiningEra.startDate(LEVEL));
            assertEquals(pace + 1, MiningEra.configuredFictionalDaysPerMcDay());
            // After ticking, the client-side pace reads the synced value.
            HOST.tick(101);
            // Client and server share this JVM: the synced pace is what fictionalDaysPerMcDay reads first.
            assertEquals(pace + 1, MiningEra.fictionalDaysPerMcDay());
        } finally {
            System.setProperty("standin.mods", mods);
            System.clearProperty("standin.tycooncalendar.start");
            System.clearProperty("standin.tycooncalendar.pace");
            // Ticking again after clearing lets the restored pace sync back, which the final
            // assertion checks.
            HOST.tick(101);
        }
        assertEquals(pace, MiningEra.fictionalDaysPerMcDay());
    }

    @Test
    void newSkyWorldsIslandGetsTheStarterKit() {
        ServerPlayer islander = HOST.addPlayer("Islander");
        try {
            // An island created through the SkyWorlds API must give its owner the starter kit,
            // seen as a rack.
            SkyWorldsApi.createIsland(islander, new BlockPos(10_000, 80, 10_000), 8);
            assertTrue(islander.getInventory().items.stream().anyMatch(s -> s.is(ModBlocks.RACK_ITEM.get())));
        } finally {
            HOST.removePlayer(islander);
        }
    }

    @Test
    void ponderScenesAreRegisteredForTheModsBlocks() {
        // Each listed block needs at least one Ponder scene, and every scene must have found its
        // schematic and have a non-blank title.
        for (String id : new String[]{"bank_terminal", "trading_terminal", "alarm_panel", "log_buyer", "rack"}) {
            List<PonderScene> scenes = PonderIndex.scenesFor(ResourceLocation.fromNamespaceAndPath("datacenter", id));
            assertFalse(scenes.isEmpty(), id);
            assertTrue(scenes.stream().allMatch(s -> s.schematicFound() && !s.title().isBlank()), id);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T installed(String field) throws Exception {
        Field f = SkyWorldsApi.class.getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(null);
    }

    @Test
    void skyWorldsGetsTheCalendarSeasonScoresAndFrozenDemoRacks() throws Exception {
        com.rhille.skyworlds.api.SeasonClock clock = installed("seasonClock");
        // The season clock reports the mod's calendar: today is the current mining date, the end
        // is the last date with a known bitcoin price, and ticks left is that end's day time minus
        // the current one.
        assertEquals(MiningEra.currentDate(LEVEL), clock.today(LEVEL));
        assertEquals(com.example.datacenter.mining.BitcoinPriceHistory.lastKnownDate(), clock.end(LEVEL));
        assertEquals(MiningEra.dayTimeFor(LEVEL, clock.end(LEVEL)) - LEVEL.getDayTime(), clock.ticksLeft(LEVEL));
        var daylight = LEVEL.getGameRules().getRule(net.minecraft.world.level.GameRules.RULE_DAYLIGHT);
        assertTrue(clock.running(LEVEL));
        // Turning daylight off stops the clock; it is turned back on so later tests keep a running
        // cycle.
        daylight.set(false, SERVER);
        assertFalse(clock.running(LEVEL), "the season pauses with the daylight cycle");
        daylight.set(true, SERVER);

        com.rhille.skyworlds.api.ScoreProvider scores = installed("scoreProvider");
        long dayTime = LEVEL.getDayTime();
        LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, LocalDate.of(2021, 3, 11)));
        // Mining 1,000,000 BTC units and removing the same amount keeps the balance but records
        // mining, after which this wallet must score a positive usdPerDay.
        Wallet.of(PLAYER).mined(com.example.datacenter.trading.CoinMarket.BTC, 1_000_000L);
        Wallet.of(PLAYER).add(com.example.datacenter.trading.CoinMarket.BTC, -1_000_000L);
        HOST.tick(1);
        LEVEL.setDayTime(dayTime);
        UUID key = WalletOwners.keyFor(LEVEL, PLAYER.getUUID());
        assertTrue(scores.scores(SERVER).stream().anyMatch(s -> s.owner().equals(key) && s.usdPerDay() > 0));
        // The scores must list owners in the leaderboard's order.
        assertEquals(com.example.datacenter.endgame.Leaderboard.all().stream().map(e -> e.owner()).toList(),
                scores.scores(SERVER).stream().map(s -> s.owner()).toList());

        com.rhille.skyworlds.api.BlockFreezer freezer = installed("blockFreezer");
        BlockPos pos = area();
        place(ModBlocks.RACK_ITEM.get(), pos);
        var rack = (com.example.datacenter.rack.RackBlockEntity) LEVEL.getBlockEntity(pos);
        assertFalse(freezer.ticksWhileFrozen(rack));
        // Staging a box around the rack for a spawn campus returns 1 and turns the rack into a
        // demo that keeps ticking while frozen, with a server in its first bay.
        assertEquals(1, freezer.stage(LEVEL, pos.offset(-1, -1, -1), pos.offset(1, 1, 1), com.rhille.skyworlds.api.BlockFreezer.Purpose.SPAWN_CAMPUS));
        assertTrue(rack.isDemo() && freezer.ticksWhileFrozen(rack));
        assertTrue(rack.getInventory().getStackInSlot(0).is(com.example.datacenter.registry.ModItems.SERVER.get()), "campus bays get starter servers");
        // Technicians are removed from displays, players are not.
        assertTrue(freezer.removeOnDisplay(com.example.datacenter.registry.ModEntities.TECHNICIAN.get().create(LEVEL)));
        assertFalse(freezer.removeOnDisplay(PLAYER));
        // The rack is removed so the area is free again.
        LEVEL.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
    }
}
