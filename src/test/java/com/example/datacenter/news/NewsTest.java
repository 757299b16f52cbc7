/*
 * Checks external news registered through DataCenterApi and how it is told in chat. registerNews
 * returns false for a repeated id. An id that clashes with a built-in story is accepted, but the
 * built-in message is kept, and an id with no colon throws. The level's day time is then moved
 * across the story's date with MiningEra.dayTimeFor, and the story must appear in chat exactly
 * once, only after the date has passed.
 */
package com.example.datacenter.news;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.api.DataCenterApi;
import com.example.datacenter.mining.MiningEra;

import java.time.LocalDate;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class NewsTest extends TestHost {

    @Test
    void registeredStoryIsToldOnceWhenTheDatePassesIt() {
        LocalDate date = LocalDate.of(2040, 6, 1);
        assertTrue(DataCenterApi.registerNews("test:launch", date, Component.literal("Rocket launched")));
        assertFalse(DataCenterApi.registerNews("test:launch", date, Component.literal("again")));
        // The call returns true for the built-in id, yet NewsEvents keeps a single coin:btc entry.
        // The external copy is unregistered right after, so other tests see only the built-in one.
        assertTrue(DataCenterApi.registerNews("coin:btc", date, Component.literal("Fake genesis")), "only other external ids are checked here");
        assertEquals(1, com.example.datacenter.news.NewsEvents.all().stream().filter(e -> e.id().equals("coin:btc")).count());
        assertNotEquals("Fake genesis", com.example.datacenter.news.NewsEvents.all().stream()
                .filter(e -> e.id().equals("coin:btc")).findFirst().orElseThrow().message().getString(), "the built-in story wins");
        com.example.datacenter.news.NewsEvents.unregisterExternal("coin:btc");
        assertThrows(RuntimeException.class, () -> DataCenterApi.registerNews("nocolon", date, Component.literal("x")));

        long dayTime = LEVEL.getDayTime();
        try {
            // One day before the date, a tick tells nothing. One day after, two ticks must tell it
            // exactly once.
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, date.minusDays(1)));
            HOST.tick(1);
            assertEquals(0, told());
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, date.plusDays(1)));
            HOST.tick(2);
            assertEquals(1, told());
        } finally {
            LEVEL.setDayTime(dayTime);
        }
    }

    /**
     * Counts chat lines equal to the story with its [News] prefix, so a second telling would give
     * 2.
     */
    private static long told() {
        return PLAYER.getChatMessages().stream().map(Component::getString)
                .filter(s -> s.equals("[News] Rocket launched")).count();
    }
}
