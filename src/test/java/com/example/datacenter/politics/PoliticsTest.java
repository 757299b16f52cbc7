package com.example.datacenter.politics;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

import standin.ModConfigs;

class PoliticsTest extends TestHost {

    /** Writes features.politicsFrequency into the mod's config file and reloads it, as an admin would. */
    private static void frequency(String value) throws Exception {
        for (ModConfig config : HOST.container().getConfigs()) {
            Path file = ModConfigs.fileOf(config);
            String text = Files.readString(file);
            if (text.contains("politicsFrequency")) {
                Files.writeString(file, text.replaceAll("politicsFrequency = [0-9.]+", "politicsFrequency = " + value));
            }
        }
        HOST.reloadConfigs();
    }

    /** What the policies do, as the rest of the mod sees it (water has no factor). */
    private static List<Object> factors() {
        return List.of(Politics.gridPriceFactor(LEVEL), Politics.connectionsFrozen(LEVEL),
                Politics.hostingFactor(LEVEL), Politics.miningFactor(LEVEL));
    }

    @Test
    void aPolicyChangeIsAnnouncedAsNewsAndMovesItsFactor() throws Exception {
        List<Object> before = factors();
        int chat = PLAYER.getChatMessages().size();
        frequency("100.0");
        try {
            for (int i = 0; i < 2_000_000 && factors().equals(before); i++) Politics.tick(SERVER);
            List<Object> after = factors();
            assertNotEquals(before, after);
            List<String> news = PLAYER.getChatMessages().subList(chat, PLAYER.getChatMessages().size()).stream()
                    .map(Component::getString).filter(s -> s.startsWith("[News] ")).toList();
            assertTrue(List.of(0.85, 1.25, 1.0625, 1.0).contains(after.get(0)), after.toString());
            assertTrue(List.of(1.0, 1.15).contains(after.get(2)) && List.of(1.0, 0.8).contains(after.get(3)), after.toString());
            if (!after.get(0).equals(before.get(0))) assertTrue(news.stream().anyMatch(s -> s.contains("grid power") || s.contains("renewable")), news.toString());
            if (!after.get(1).equals(before.get(1))) assertTrue(news.stream().anyMatch(s -> s.contains("rid connection")), news.toString());
            if (!after.get(3).equals(before.get(3))) assertTrue(news.stream().anyMatch(s -> s.contains("Mining")), news.toString());
            if (!after.get(2).equals(before.get(2))) assertTrue(news.stream().anyMatch(s -> s.contains("hosting mandate")), news.toString());

            frequency("0.0");
            assertEquals(List.of(1.0, false, 1.0, 1.0), factors(), "frequency 0 turns every factor neutral");
            frequency("100.0");
            for (int i = 0; i < 20_000_000 && !factors().equals(before); i++) Politics.tick(SERVER);
            assertEquals(before, factors(), "back to where the other tests expect the world");
        } finally {
            frequency("1.0");
        }
    }
}
