/*
 * Tests the politics system: policy rolls that move the grid price, connection freeze, hosting and
 * mining factors, read together through factors(). Tests raise politicsFrequency, by rewriting the
 * config file or through withConfig, then call Politics.tick(SERVER) in bounded loops until the
 * wanted climate appears. Policy state is shared with the rest of the run, so each test rolls back
 * until factors() equals the list taken at its start. The tests also check change announcements,
 * neutral factors at frequency 0 or with politics off, that MiningIncome.scale refreshes only on a
 * server tick, and that a moratorium blocks raising a draw limit.
 */
package com.example.datacenter.politics;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.Config;
import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.hosting.HostingRackBlockEntity;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.MiningIncome;
import com.example.datacenter.power.GridConnectionBlockEntity;
import com.example.datacenter.power.GridConnectionMenu;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.wallet.Wallet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

import standin.ModConfigs;

class PoliticsTest extends TestHost {

    /** Writes features.politicsFrequency into the mod's config file and reloads it, as an admin would. */
    private static void frequency(String value) throws Exception {
        // Rewrites every config file of the container that contains politicsFrequency, then
        // reloads once. Files without the key are left untouched.
        for (ModConfig config : HOST.container().getConfigs()) {
            Path file = ModConfigs.fileOf(config);
            String text = Files.readString(file);
            if (text.contains("politicsFrequency")) {
                // The pattern matches only digits and dots, so values must be plain decimals like
                // "100.0".
                Files.writeString(file, text.replaceAll("politicsFrequency = [0-9.]+", "politicsFrequency = " + value));
            }
        }
        HOST.reloadConfigs();
    }

    /** What the policies do, as the rest of the mod sees it (water has no factor). */
    private static List<Object> factors() {
        // Index 0 is the grid price factor, 1 the freeze flag, 2 the hosting factor and 3 the
        // mining factor; the assertions below index by this order.
        return List.of(Politics.gridPriceFactor(LEVEL), Politics.connectionsFrozen(LEVEL),
                Politics.hostingFactor(LEVEL), Politics.miningFactor(LEVEL));
    }

    @Test
    void aPolicyChangeIsAnnouncedAsNewsAndMovesItsFactor() throws Exception {
        List<Object> before = factors();
        int chat = PLAYER.getChatMessages().size();
        frequency("100.0");
        try {
            // The 2,000,000-tick cap ends a climate that never changes with a failed
            // assertNotEquals instead of a hang.
            for (int i = 0; i < 2_000_000 && factors().equals(before); i++) Politics.tick(SERVER);
            List<Object> after = factors();
            assertNotEquals(before, after);
            List<String> news = PLAYER.getChatMessages().subList(chat, PLAYER.getChatMessages().size()).stream()
                    .map(Component::getString).filter(s -> s.startsWith("[News] ")).toList();
            // 1.0 is the neutral value. The grid factor must be one of four values, and hosting
            // and mining one of two each.
            assertTrue(List.of(0.85, 1.25, 1.0625, 1.0).contains(after.get(0)), after.toString());
            assertTrue(List.of(1.0, 1.15).contains(after.get(2)) && List.of(1.0, 0.8).contains(after.get(3)), after.toString());
            // Each factor that changed must be matched by a news line naming it.
            if (!after.get(0).equals(before.get(0))) assertTrue(news.stream().anyMatch(s -> s.contains("grid power") || s.contains("renewable")), news.toString());
            if (!after.get(1).equals(before.get(1))) assertTrue(news.stream().anyMatch(s -> s.contains("rid connection")), news.toString());
            if (!after.get(3).equals(before.get(3))) assertTrue(news.stream().anyMatch(s -> s.contains("Mining")), news.toString());
            if (!after.get(2).equals(before.get(2))) assertTrue(news.stream().anyMatch(s -> s.contains("hosting mandate")), news.toString());

            frequency("0.0");
            // The reload alone neutralises every factor, with no tick in between.
            assertEquals(List.of(1.0, false, 1.0, 1.0), factors(), "frequency 0 turns every factor neutral");
            frequency("100.0");
            // The cap is ten times larger, since returning to all four starting values at once is
            // rarer than any single change.
            for (int i = 0; i < 20_000_000 && !factors().equals(before); i++) Politics.tick(SERVER);
            assertEquals(before, factors(), "back to where the other tests expect the world");
        } finally {
            frequency("1.0");
        }
    }

    /** Rolls the policies directly until the wanted climate holds. */
    private static void rollUntil(BooleanSupplier wanted) {
        // Fails through the assertion if 50,000,000 rolls never bring the wanted climate.
        for (int i = 0; i < 50_000_000 && !wanted.getAsBoolean(); i++) Politics.tick(SERVER);
        assertTrue(wanted.getAsBoolean());
    }

    @Test
    void theServerTickRollsPoliciesAndRefreshesMiningIncome() throws Throwable {
        List<Object> before = factors();
        long dayTime = LEVEL.getDayTime();
        LocalDate today = MiningEra.currentDate(LEVEL);
        // The target is the mining value other than the current one, so the roll must change it:
        // 1.0 now aims for 0.8, and anything else aims for 1.0.
        double regulated = Politics.miningFactor(LEVEL) == 1.0 ? 0.8 : 1.0;
        try {
            MiningEra.setServerPace(365); // the client's mirror, which this shared process reads first
            withConfig(() -> {
                rollUntil(() -> Politics.miningFactor(LEVEL) == regulated);
                // After the roll, MiningIncome.scale still holds the old factor until a host tick.
                // With a multiplier of 2 and 0.8 regulated, it reads 1.6 only after that tick.
                assertNotEquals(regulated * Config.MINING_INCOME_MULTIPLIER.get(), MiningIncome.scale(1.0), 1e-9, "cached until the tick");
                HOST.tick(1);
                assertEquals(regulated * Config.MINING_INCOME_MULTIPLIER.get(), MiningIncome.scale(1.0), 1e-9);

                List<Object> now = factors();
                LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, today)); // the fast pace would move the date
                // Up to 5000 real server ticks are allowed for the tick itself to roll a new
                // climate.
                for (int i = 0; i < 5000 && factors().equals(now); i++) HOST.tick(1);
                assertNotEquals(now, factors(), "the server tick rolls the policies");
            }, "politicsFrequency", "100.0", "fictionalDaysPerMcDay", "365");
            // Mining is put back to 0.8 first, so the neutral scale read with politics off proves
            // a refresh.
            rollUntil(() -> Politics.miningFactor(LEVEL) == 0.8);
            withConfig("politics", "false", () -> {
                assertEquals(List.of(1.0, false, 1.0, 1.0), factors(), "politics off: every factor neutral");
                HOST.tick(1);
                assertEquals(Config.MINING_INCOME_MULTIPLIER.get(), MiningIncome.scale(1.0), 1e-9);
            });
        } finally {
            MiningEra.setServerPace(MiningEra.configuredFictionalDaysPerMcDay());
            LEVEL.setDayTime(dayTime);
            // Pace and day time are restored before rolling back to the starting factors. The
            // final tick refreshes the cached mining income.
            withConfig("politicsFrequency", "100.0", () -> rollUntil(() -> factors().equals(before)));
            HOST.tick(1);
        }
    }

    @Test
    void aMoratoriumFreezesDrawLimitsAndPoliciesPriceTheBillAndHostingIncome() throws Throwable {
        List<Object> before = factors();
        BlockPos gridPos = area(), rackPos = gridPos.offset(1, 0, 0);
        // The hosting rack sits one block east of the grid connection.
        place(ModBlocks.HOSTING_RACK_ITEM.get(), rackPos);
        ((HostingRackBlockEntity) LEVEL.getBlockEntity(rackPos)).getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        place(ModBlocks.GRID_CONNECTION_ITEM.get(), gridPos);
        GridConnectionBlockEntity grid = (GridConnectionBlockEntity) LEVEL.getBlockEntity(gridPos);
        HostingRackBlockEntity rack = (HostingRackBlockEntity) LEVEL.getBlockEntity(rackPos);
        long usd = Wallet.of(PLAYER).getUsdCents();
        // The 1,000,000 cents added keep billing from running dry; finally spends back to the
        // recorded balance.
        Wallet.of(PLAYER).addUsdCents(1_000_000);
        use(gridPos, ItemStack.EMPTY);
        int id = PLAYER.containerMenu.containerId;
        try {
            int limit = grid.getDrawLimitKw() + 10;
            // +10 kW, with no policy in force: a moratorium rolled earlier in the run would refuse it
            withConfig("politics", "false", () -> PLAYER.connection.handleContainerButtonClick(id, 4));
            assertEquals(limit, grid.getDrawLimitKw());
            // Rolls until all three hold at once, so the draw-limit, price and income checks below
            // each run under a policy.
            withConfig("politicsFrequency", "100.0", () -> rollUntil(() -> Politics.connectionsFrozen(LEVEL)
                    && Politics.hostingFactor(LEVEL) > 1.0 && Politics.gridPriceFactor(LEVEL) != 1.0));
            PLAYER.connection.handleContainerButtonClick(id, 4);
            assertEquals(limit, grid.getDrawLimitKw(), "no raise under a moratorium");
            PLAYER.connection.handleContainerButtonClick(id, 2); // -1 kW
            assertEquals(limit - 1, grid.getDrawLimitKw());
            PLAYER.connection.handleContainerButtonClick(id, GridConnectionMenu.BUTTON_UNLIMITED); // unlimited
            assertEquals(0, grid.getDrawLimitKw());
            PLAYER.connection.handleContainerButtonClick(id, 4);
            // From unlimited (0), the +10 kW button sets a 10 kW cap. A cap counts as lowering, so
            // the freeze allows it.
            assertEquals(10, grid.getDrawLimitKw(), "capping an unlimited connection lowers it, which stays allowed");
            PLAYER.connection.handleContainerButtonClick(id, GridConnectionMenu.BUTTON_UNLIMITED);
            PLAYER.closeContainer();

            // With loadCurve off the tariff is steady, so the two price measurements differ only
            // by the policy factor.
            withConfig("loadCurve", "false", () -> { // a steady tariff through the day
                double factor = Politics.gridPriceFactor(LEVEL);
                double withPolicy = pricePerKwh(grid, 50);
                double income = rack.getLastUsdCentsPerTick();
                withConfig("politics", "false", () -> {
                    HOST.tick(1);
                    // Hosting income with the policy over income without it must be about 1.15,
                    // within 0.02.
                    assertEquals(1.15, income / rack.getLastUsdCentsPerTick(), 0.02);
                    assertEquals(factor, withPolicy / pricePerKwh(grid, 50), 0.01);
                });
            });
        } finally {
            PLAYER.closeContainer();
            LEVEL.setBlock(gridPos, Blocks.AIR.defaultBlockState(), 3);
            LEVEL.setBlock(rackPos, Blocks.AIR.defaultBlockState(), 3);
            Wallet.of(PLAYER).trySpendUsdCents(Wallet.of(PLAYER).getUsdCents() - usd);
            withConfig("politicsFrequency", "100.0", () -> rollUntil(() -> factors().equals(before)));
        }
    }

    /** Cents billed per kWh the connection delivered over the next ticks. */
    private static double pricePerKwh(GridConnectionBlockEntity grid, int ticks) {
        // Billing is taken as lifetime paid plus owed before and after the ticks. Each tick draws
        // up to 20,000 FE and sums what was delivered.
        double cents = grid.getLifetimeCentsPaid() + grid.getOwedCents();
        long fe = 0;
        for (int i = 0; i < ticks; i++) {
            grid.getSupplyView().extractEnergy(20_000, false); // a machine drawing from it
            HOST.tick(1);
            fe += grid.getLastDeliveredFe();
        }
        assertTrue(fe > 0);
        // Delivered FE becomes kWh as fe × fictionalHoursPerTick / 1000; for example, 4000 FE at
        // 0.5 hours per tick is 2 kWh. The fe > 0 check keeps this divisor nonzero.
        return (grid.getLifetimeCentsPaid() + grid.getOwedCents() - cents) / (fe * MiningEra.fictionalHoursPerTick() / 1000.0);
    }
}
