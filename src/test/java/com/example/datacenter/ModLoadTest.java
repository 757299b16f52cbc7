/*
 * Checks that the mod loaded into the shared server: its blocks, items and menus are registered,
 * the balance command answers, and the load log carries the calendar, starter kit and team wallet
 * summary.
 */
package com.example.datacenter;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ModLoadTest extends TestHost {
    @Test
    void everyBlockItemAndMenuIsRegistered() {
        assertSame(ModBlocks.RACK.get(), BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("datacenter", "rack")));
        assertNotNull(ModMenuTypes.SHOP.get());
        // Counting ids in the mod's namespace catches a whole group of items failing to register.
        assertTrue(BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("datacenter")).count() > 600);
    }

    @Test
    void balanceCommandAnswers() {
        assertFalse(command("balance", 0).getSuccessMessages().isEmpty());
    }

    @Test
    void loadingLogsTheCalendarPaceStarterKitStateAndTeamWallets() {
        assertTrue(LOAD_LOG.contains("FTB Teams found - members of a party share one wallet"), LOAD_LOG);
        // The expected line embeds the current calendar pace config value, so the check follows
        // the config.
        assertTrue(LOAD_LOG.contains("Data Center: calendar runs at " + Config.FICTIONAL_DAYS_PER_MC_DAY.get()
                + " in-world days per Minecraft day, starter kit enabled"), LOAD_LOG);
    }
}
