/*
 * Tests buying from the shop: the reorder menu, which prices and duplicates a server placed in its
 * slot; refusals that give a reason; buying a data-pack part by id; and crafted categories that
 * sell a blueprint instead of the part. Tests open the shop through ShopTest.openShop and set cash
 * with ShopTest.setCash. They then send packets or click menu buttons and tick the host so the
 * change reaches both sides, and read the text shown through ShopReceipt.current(). The world's
 * day time and the config file are put back in finally blocks.
 */
package com.example.datacenter.shop;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.client.screen.ReorderScreen;
import com.example.datacenter.client.screen.ShopReceipt;
import com.example.datacenter.component.PsuSpec;
import com.example.datacenter.component.Warranty;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.network.BuyPartPayload;
import com.example.datacenter.network.OpenReorderMenuPayload;
import com.example.datacenter.network.SellItemPayload;
import com.example.datacenter.registry.ModDataComponents;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.server.ServerLayout;
import com.example.datacenter.util.UsdFormat;
import com.example.datacenter.wallet.Wallet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class ReorderTest extends TestHost {
    /**
     * Returns the first catalog entry in catalog order that passes the test; orElseThrow fails the
     * test when none does.
     */
    private static ShopEntry first(Predicate<ShopEntry> test) {
        return ShopCatalog.entries().stream().filter(test).findFirst().orElseThrow();
    }

    /** Clicks the buy button of a line, one item; returns the receipt or refusal shown. */
    private static String buy(ShopMenu menu, ShopEntry entry) {
        // The button id comes from the entry's index in the full catalog; false selects the
        // single-item button rather than the stack one.
        menu.clickMenuButton(PLAYER, ShopCatalog.buyButtonId(ShopCatalog.entries().indexOf(entry), false));
        HOST.tick(1);
        return ShopReceipt.current();
    }

    private static ItemContainerContents parts(ItemStack server) {
        return server.get(DataComponents.CONTAINER);
    }

    @Test
    void reorderMenuQuotesAServerAndBuysAFreshDuplicate() {
        ShopTest.openShop();
        // Two ticks let the open request reach the server and the opened menu and screen reach the
        // client.
        PacketDistributor.sendToServer(new OpenReorderMenuPayload());
        HOST.tick(2);
        ReorderMenu menu = assertInstanceOf(ReorderMenu.class, PLAYER.containerMenu);
        assertInstanceOf(ReorderScreen.class, Minecraft.getInstance().screen);
        LocalDate today = MiningEra.currentDate(LEVEL);
        // The template is the first prebuilt server that is on sale today.
        ItemStack template = first(e -> e.category() == ShopCategory.PREBUILT && e.isAvailableOn(today)).createStack();
        long sum = 0;
        // Only the parts inside are priced; each part is looked up through its own catalog line at
        // today's price.
        for (ItemStack part : parts(template).nonEmptyItems()) {
            sum += ShopPricing.currentPriceUsdCents(ShopCatalog.findEntryFor(part).orElseThrow(), LEVEL);
        }
        // The quote adds five percent: parts summing to 200,000 cents give 210,000.
        long quote = Math.round(sum * 1.05);
        menu.getSlot(0).set(template.copy());
        HOST.tick(1);
        // The quote is read from the client copy of the menu after one tick of sync.
        assertEquals(quote, ((ReorderMenu) PLAYER.getClientMenu()).getClientQuoteUsdCents());

        // One cent short makes the click return false and names the full quote in the refusal.
        ShopTest.setCash(quote - 1);
        assertFalse(menu.clickMenuButton(PLAYER, ReorderMenu.BUTTON_REORDER));
        HOST.tick(1);
        assertEquals("Not enough money: " + UsdFormat.format(quote) + " needed.", ShopReceipt.current());

        ShopTest.setCash(quote);
        // Clearing the inventory makes the first non-empty stack afterwards the bought copy.
        PLAYER.getInventory().clearContent();
        assertTrue(menu.clickMenuButton(PLAYER, ReorderMenu.BUTTON_REORDER));
        HOST.tick(1);
        // Cash equal to the quote leaves the wallet at exactly zero.
        assertEquals(0, Wallet.of(PLAYER).getUsdCents());
        assertTrue(ShopReceipt.current().startsWith("Reordered 1x"), ShopReceipt.current());
        ItemStack copy = PLAYER.getInventory().items.stream().filter(s -> !s.isEmpty()).findFirst().orElseThrow();
        assertSame(template.getItem(), copy.getItem());
        for (int i = 0; i < ServerLayout.SIZE; i++) {
            // The template's container may hold fewer slots than ServerLayout.SIZE; slots past its
            // end are treated as empty.
            ItemStack was = parts(template).getSlots() > i ? parts(template).getStackInSlot(i) : ItemStack.EMPTY;
            ItemStack now = parts(copy).getStackInSlot(i);
            assertSame(was.getItem(), now.getItem(), "slot " + i);
            // Each damageable part in the copy is new: no damage and a warranty that covers today.
            if (!now.isEmpty() && now.isDamageableItem()) {
                assertEquals(0, now.getDamageValue());
                assertTrue(Warranty.covers(now, today), "fresh part under warranty, slot " + i);
            }
        }
        // The template stays in the slot and goes back to the player when the menu closes.
        PLAYER.closeContainer();
        HOST.tick(1);
        // One stack is the bought copy and the other is the template returned from the slot.
        assertEquals(2, PLAYER.getInventory().items.stream().filter(s -> s.is(template.getItem())).count());
    }

    @Test
    void aServerWithAPartNotYetOnSaleCannotBeReordered() {
        ShopTest.openShop();
        PacketDistributor.sendToServer(new OpenReorderMenuPayload());
        HOST.tick(2);
        ReorderMenu menu = assertInstanceOf(ReorderMenu.class, PLAYER.containerMenu);
        LocalDate today = MiningEra.currentDate(LEVEL);
        // The template is a prebuilt whose release date is still ahead, so at least one of its
        // parts is not on sale yet.
        ItemStack template = first(e -> e.category() == ShopCategory.PREBUILT && !e.releasedOn(today)).createStack();
        menu.getSlot(0).set(template);
        HOST.tick(1);
        // The client menu shows the NO_QUOTE value instead of a price.
        assertEquals(ReorderMenu.NO_QUOTE, ((ReorderMenu) PLAYER.getClientMenu()).getClientQuoteUsdCents());
        ShopTest.setCash(1_000_000_000L);
        assertFalse(menu.clickMenuButton(PLAYER, ReorderMenu.BUTTON_REORDER));
        HOST.tick(1);
        assertEquals("This item can no longer be reordered.", ShopReceipt.current());
        // The refused reorder charges nothing even when the wallet could pay.
        assertEquals(1_000_000_000L, Wallet.of(PLAYER).getUsdCents());
    }

    @Test
    void refusalsNameTheReasonAndDate() {
        ShopMenu menu = ShopTest.openShop();
        ShopTest.setCash(1_000_000_000L);
        LocalDate today = MiningEra.currentDate(LEVEL);
        // Both lines below pass this check yet fail isAvailableOn, so the refusal reason comes
        // from the sales window alone.
        Predicate<ShopEntry> buyable = e -> ShopCatalog.isAvailable(e, LEVEL) && !ShopWindows.discontinued(e, today);
        ShopEntry usedSoon = first(buyable.and(e -> e.category() == ShopCategory.USED && e.releasedOn(today)
                && !e.isAvailableOn(today)));
        // A used line opens one year after the model's release, and the message names that day.
        assertEquals("No used ones until " + usedSoon.releaseDate().plusYears(1) + ".", buy(menu, usedSoon));
        // A new line in a category that also has used stock, released but past its window, is
        // refused as no longer sold new.
        ShopEntry old = first(buyable.and(e -> UsedMarket.ELIGIBLE.contains(e.category())
                && e.category() != ShopCategory.USED && e.releasedOn(today) && !e.isAvailableOn(today)));
        assertEquals("No longer sold new.", buy(menu, old));
        assertEquals(1_000_000_000L, Wallet.of(PLAYER).getUsdCents());

        long dayTime = LEVEL.getDayTime();
        try {
            // Moves the world's calendar to a fixed day by which prebuilts released on the chosen
            // earlier day count as replaced; the original day time is restored in finally.
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, LocalDate.of(2010, 3, 1)));
            ShopEntry replaced = first(e -> e.category() == ShopCategory.PREBUILT
                    && e.releaseDate().equals(LocalDate.of(2008, 12, 31)));
            assertEquals("This model has been replaced.", buy(menu, replaced));
        } finally {
            LEVEL.setDayTime(dayTime);
        }
    }

    @Test
    void dataPackPartIsBoughtByIdWithItsOwnSpec() {
        ShopTest.openShop();
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("testlab", "lab_psu");
        // The spec comes from a data pack under the testlab namespace, not from a built-in item.
        PsuSpec spec = assertInstanceOf(PsuSpec.class, PartPacks.packSpec(id));
        assertEquals(500, spec.getMaxPowerThroughput());
        // The pack line also gets a used twin, looked up with the true flag.
        assertTrue(ShopCatalog.packEntry(id, true).isPresent(), "a used twin");
        long price = ShopCatalog.shopPriceUsdCents(ShopCatalog.packEntry(id).orElseThrow(), LEVEL);
        ShopTest.setCash(price);
        PLAYER.getInventory().clearContent();
        PacketDistributor.sendToServer(new BuyPartPayload(id, false, false));
        HOST.tick(2);
        assertEquals(0, Wallet.of(PLAYER).getUsdCents());
        ItemStack got = PLAYER.getInventory().items.stream().filter(s -> !s.isEmpty()).findFirst().orElseThrow();
        // The bought part is the shared PART item; its PART_ID component carries the pack id and
        // PartPacks.spec resolves it back to the same spec instance.
        assertSame(ModItems.PART.get(), got.getItem());
        assertEquals(id, got.get(ModDataComponents.PART_ID.get()));
        assertEquals("Lab PSU 500", got.getHoverName().getString());
        assertSame(spec, PartPacks.spec(got));
        assertTrue(Warranty.covers(got, MiningEra.currentDate(LEVEL)));
    }

    @Test
    void craftedCategoriesSellABlueprintInsteadAndNeverBuyItBack() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("datacenter-common.toml");
        String before = Files.readString(file);
        try {
            // The multiline regex rewrites only the craftedCategories line; $1 keeps the key and
            // its equals sign, and the value becomes a list holding CPU_AMD.
            Files.writeString(file, before.replaceAll("(?m)^(\\s*craftedCategories\\s*=).*$", "$1 [\"CPU_AMD\"]"));
            // Reloading makes ShopCatalog.crafted read the edited file.
            HOST.reloadConfigs();
            assertTrue(ShopCatalog.crafted(ShopCategory.CPU_AMD));
            ShopMenu menu = ShopTest.openShop();
            LocalDate today = MiningEra.currentDate(LEVEL);
            ShopEntry cpu = first(e -> e.category() == ShopCategory.CPU_AMD && e.isAvailableOn(today)
                    && ShopCatalog.isLicensed(e, LEVEL));
            // A licensed, in-window CPU of a crafted category is still not available as a part.
            assertFalse(ShopCatalog.isAvailable(cpu, LEVEL));
            long price = ShopCatalog.shopPriceUsdCents(cpu, LEVEL);
            // The blueprint price is the line's current price times the blueprint factor times the
            // age factor, rounded to whole cents.
            assertEquals(Math.round(ShopPricing.currentPriceUsdCents(cpu, LEVEL) * com.example.datacenter.ConfigSync.blueprintPriceFactor()
                    * ShopCatalog.blueprintAgeFactor(cpu, LEVEL)), price);
            ShopTest.setCash(price);
            PLAYER.getInventory().clearContent();
            assertTrue(buy(menu, cpu).startsWith("Bought 1x"), ShopReceipt.current());
            ItemStack got = PLAYER.getInventory().getItem(0);
            assertSame(ModItems.BLUEPRINT.get(), got.getItem());
            CompoundTag tag = got.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // The blueprint's custom data names the product by its item registry id under the
            // product key.
            assertEquals(BuiltInRegistries.ITEM.getKey(cpu.createStack().getItem()).toString(), tag.getString("product"));
            assertTrue(Warranty.expiresOn(got).isEmpty());

            // A real part of a crafted category is not bought back either.
            PLAYER.getInventory().setItem(1, cpu.createStack());
            // Slot 0 holds the blueprint and slot 1 the real CPU; both sells are refused, so both
            // stacks stay and the wallet stays empty.
            PacketDistributor.sendToServer(new SellItemPayload(0));
            PacketDistributor.sendToServer(new SellItemPayload(1));
            HOST.tick(2);
            assertFalse(PLAYER.getInventory().getItem(0).isEmpty() || PLAYER.getInventory().getItem(1).isEmpty());
            assertEquals(0, Wallet.of(PLAYER).getUsdCents());
        } finally {
            // The file is written back and reloaded even when an assertion fails; the check below
            // the try confirms the reload took effect.
            Files.writeString(file, before);
            HOST.reloadConfigs();
        }
        assertFalse(ShopCatalog.crafted(ShopCategory.CPU_AMD));
    }
}
