/*
 * Checks that mined coin value puts the owner on the leaderboard and that crossing into a new
 * month posts the board in chat. The world clock is moved with MiningEra to dates in early 2021
 * and is restored in the finally block.
 */
package com.example.datacenter.endgame;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.wallet.Wallet;
import com.example.datacenter.wallet.WalletOwners;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class LeaderboardTest extends TestHost {

    @Test
    void minedValueRanksTheOwnerAndANewMonthPostsTheBoard() {
        long dayTime = LEVEL.getDayTime();
        try {
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, LocalDate.of(2021, 3, 10)));
            HOST.tick(1);
            // Board entries are keyed by the wallet key WalletOwners gives for the player, not by
            // the player's UUID itself.
            UUID key = WalletOwners.keyFor(LEVEL, PLAYER.getUUID());
            // Credits 100 000 000 units of BTC as mined; the tick after it lets the board pick up
            // the entry.
            Wallet.of(PLAYER).mined(CoinMarket.BTC, 100_000_000L);
            HOST.tick(1);
            Leaderboard.Entry mine = Leaderboard.all().stream().filter(e -> e.owner().equals(key)).findFirst().orElseThrow();
            assertTrue(mine.usdPerDay() > 0);

            int before = PLAYER.getChatMessages().size();
            // Moving from March to April counts as a new month, so the next tick posts the board
            // for 2021-04.
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, LocalDate.of(2021, 4, 2)));
            HOST.tick(1);
            List<String> posted = PLAYER.getChatMessages().subList(before, PLAYER.getChatMessages().size())
                    .stream().map(Component::getString).toList();
            assertTrue(posted.contains("Leaderboard for 2021-04"), posted.toString());
            // At most three entries are posted, each a line like "1. name: … FLOPS, $… a day".
            int shown = Math.min(3, Leaderboard.all().size());
            assertEquals(shown, posted.stream().filter(s -> s.matches("\\d\\. .*: .* FLOPS, \\$.* a day")).count(), posted.toString());
        } finally {
            LEVEL.setDayTime(dayTime);
        }
    }
}
