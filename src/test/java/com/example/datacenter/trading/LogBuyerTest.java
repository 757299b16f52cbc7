/*
 * Sells logs to a placed log buyer and checks the money, the market and saving. TimberMarket is
 * server-wide data read before and after the sale. A stack of 64 oak logs must be taken whole,
 * paid into the player's wallet for less than 64 times the starting price, and must lower the
 * current price. The sold tally must grow at the constant LOG_PRICE_CENTS per log. A non-log stack
 * is left in hand, and a full save must write the tally into the market's data file.
 */
package com.example.datacenter.trading;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.wallet.Wallet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class LogBuyerTest extends TestHost {

    @Test
    void logsSellIntoTheWalletLowerTheWorldPriceAndTheTotalIsSaved() throws Exception {
        BlockPos pos = area();
        place(ModBlocks.LOG_BUYER_ITEM.get(), pos);
        TimberMarket market = TimberMarket.get(SERVER);
        long price = market.logPriceCents(), usd = Wallet.of(PLAYER).getUsdCents();
        double sold = market.soldUsd();

        use(pos, new ItemStack(Items.OAK_LOG, 64));
        assertTrue(PLAYER.getMainHandItem().isEmpty());
        long paid = Wallet.of(PLAYER).getUsdCents() - usd;
        // Paid must be positive but below 64 × the starting price, since the price falls as the
        // logs sell; with a starting price of 100 cents the payout must be under 6,400.
        assertTrue(paid > 0 && paid < 64 * price, "paid " + paid);
        assertTrue(market.logPriceCents() < price);
        // The tally grows by 64 × LOG_PRICE_CENTS / 100 dollars whatever was actually paid,
        // checked to within 1e-9.
        assertEquals(sold + 64 * TimberMarket.LOG_PRICE_CENTS / 100.0, market.soldUsd(), 1e-9);
        assertTrue(PLAYER.getActionBarMessages().stream().anyMatch(c -> c.getString().startsWith("Sold 64 logs for $")));

        // A stack of three stone is offered to show the buyer leaves anything but logs in hand.
        use(pos, new ItemStack(Items.STONE, 3));
        assertEquals(3, PLAYER.getMainHandItem().getCount(), "only logs are bought");

        // saveEverything writes the saved data to disk, so the file read next holds the current
        // tally under data.soldUsd.
        SERVER.saveEverything(true, true, true);
        double saved = NbtIo.read(LEVEL.getDataStorage().getDataFile("datacenter_timber_market"))
                .getCompound("data").getDouble("soldUsd");
        assertEquals(market.soldUsd(), saved, 1e-9);
    }
}
