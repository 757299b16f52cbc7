/*
 * Exercises core behaviour against the shared running server from TestHost: creative tab contents,
 * config file migration, the starter kit command with its login and island triggers, display
 * formatters, the per-tick hash census and client-side config sync. Tests drive the server through
 * the inherited command helper and HOST.tick, and inspect players through the count and text
 * helpers below. Tests that add players remove them again at the end, and those that move the day
 * time or the client session put them back in finally blocks, so later tests on the same server
 * see the original state.
 */
package com.example.datacenter;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.ae2integration.Ae2IntegrationRegistry;
import com.example.datacenter.deko.DekoBlocks;
import com.example.datacenter.hosting.SingleServerRacks;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.component.Socket;
import com.example.datacenter.endgame.HashCensus;
import com.example.datacenter.mining.HashrateCensus;
import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.util.ByteFormat;
import com.example.datacenter.util.HashrateFormat;
import com.example.datacenter.util.SocketFormat;
import com.example.datacenter.util.CoinFormat;
import com.example.datacenter.util.UsdFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreTest extends TestHost {
    /**
     * Fills the tab's display list before reading it, since getDisplayItems returns what
     * buildContents last produced; the test level's registry access is passed in for building.
     */
    private static List<ItemStack> contents(CreativeModeTab tab) {
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, LEVEL.registryAccess()));
        return tab.getDisplayItems();
    }

    /**
     * Sums the counts of every stack of the item over all slots the inventory reports, so stacks
     * of 10 and 6 cables give 16.
     */
    private static int count(ServerPlayer player, ItemLike item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item.asItem())) n += stack.getCount();
        }
        return n;
    }

    /**
     * Joins the plain strings with newlines; the reduce starts from an empty string, so [a, b]
     * gives "\na\nb" with a leading newline, which is harmless because callers only test contains.
     */
    private static String text(List<Component> lines) {
        return lines.stream().map(Component::getString).reduce("", (a, b) -> a + "\n" + b);
    }

    @Test
    void creativeTabsSplitTheCatalogBetweenComponentsAndEarly() {
        // The main tab must hold the rack, thermal paste, both integration block items, the server
        // and the payment voucher.
        List<ItemStack> main = contents(DataCenterMod.MAIN_TAB.get());
        assertTrue(main.stream().anyMatch(s -> s.is(ModBlocks.RACK_ITEM.get())));
        assertTrue(main.stream().anyMatch(s -> s.is(ModItems.THERMAL_PASTE.get())));
        assertTrue(main.stream().anyMatch(s -> s.is(Ae2IntegrationRegistry.BLOCK_ITEM.get())));
        assertTrue(main.stream().anyMatch(s -> s.is(com.example.datacenter.nuclearscienceintegration.NuclearScienceIntegrationRegistry.BLOCK_ITEM.get())));
        assertTrue(main.stream().anyMatch(s -> s.is(ModItems.SERVER.get())));
        assertTrue(main.stream().anyMatch(s -> s.is(ModItems.PAYMENT_VOUCHER.get())));
        List<ItemStack> components = contents(DataCenterMod.COMPONENTS_TAB.get());
        List<ItemStack> early = contents(DataCenterMod.EARLY_TAB.get());
        // Only catalog entries that yield a non-empty stack are counted, and the components and
        // early tabs together must hold exactly that many stacks (over 100), with the server shelf
        // placed in early and not in components.
        long nonEmpty = ShopCatalog.entries().stream().filter(e -> !e.createStack().isEmpty()).count();
        assertTrue(nonEmpty > 100);
        assertEquals(nonEmpty, components.size() + early.size());
        assertTrue(early.stream().anyMatch(s -> s.is(SingleServerRacks.SERVER_SHELF_ITEM.get())));
        assertTrue(components.stream().noneMatch(s -> s.is(SingleServerRacks.SERVER_SHELF_ITEM.get())));
        // The decorative blocks' own tab must not be empty.
        assertFalse(contents(DekoBlocks.tab().get()).isEmpty());
    }

    @Test
    void oldConfigFileMovesKeysKeepsBackupAndLeavesGarbageAlone(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("datacenter-common.toml");
        // Old layout: connectionKw sits inside a [grid] table, and migration must flatten it into
        // gridConnectionKw and drop the table.
        Files.writeString(file, "[grid]\nconnectionKw = 77\n\n[power]\nupsCapacity = 5\n");
        // A true result means the file was rewritten; the untouched original must remain in the
        // backup file and no .tmp file may be left behind.
        assertTrue(ConfigMigration.migrateFile(file));
        String migrated = Files.readString(file);
        assertTrue(migrated.contains("gridConnectionKw = 77"), migrated);
        assertFalse(migrated.contains("[grid]"), migrated);
        assertTrue(Files.readString(dir.resolve("datacenter-common.toml.pre-2.0.bak")).contains("[grid]"));
        assertFalse(Files.exists(dir.resolve("datacenter-common.toml.tmp")));
        // A second run finds nothing left to move and returns false, so running migration again
        // does nothing.
        assertFalse(ConfigMigration.migrateFile(file));

        Path broken = dir.resolve("broken.toml");
        // Unparseable TOML must be reported as not migrated and left exactly as written.
        Files.writeString(broken, "[grid\nconnectionKw = = 7");
        assertFalse(ConfigMigration.migrateFile(broken));
        assertEquals("[grid\nconnectionKw = = 7", Files.readString(broken));
    }

    @Test
    void starterkitCommandGrantsOncePerPlayerWithPanelHint() {
        ServerPlayer kid = HOST.addPlayer("KitTaker");
        // Permission level 2 is passed; the first grant must give exactly one success message, and
        // the failure messages are shown if it does not.
        var first = command("datacenter starterkit KitTaker", 2);
        assertEquals(1, first.getSuccessMessages().size(), text(first.getFailureMessages()));
        assertEquals(1, count(kid, ModBlocks.RACK_ITEM.get()));
        // The kit holds one rack, 16 cable items and one log buyer; the server count is only
        // bounded below because it depends on the date band, as the date test shows.
        assertEquals(16, count(kid, ModBlocks.CABLE_YSTY_ITEM.get()));
        assertTrue(count(kid, ModItems.SERVER.get()) >= 2);
        assertEquals(1, count(kid, ModBlocks.LOG_BUYER_ITEM.get()));
        assertTrue(text(kid.getChatMessages()).contains(Component.translatable("starter.datacenter.panel_hint").getString()));
        // Chat size is recorded so the repeat below can prove no second hint is sent.
        int chat = kid.getChatMessages().size();

        // A repeat grant for the same player fails with one message and changes neither the
        // inventory nor the chat.
        var again = command("datacenter starterkit KitTaker", 2);
        assertTrue(again.getSuccessMessages().isEmpty());
        assertEquals(1, again.getFailureMessages().size());
        assertEquals(1, count(kid, ModBlocks.RACK_ITEM.get()));
        assertEquals(chat, kid.getChatMessages().size());
        // At permission level 0 the command must produce no success message.
        assertTrue(command("datacenter starterkit Dev", 0).getSuccessMessages().isEmpty());
        HOST.removePlayer(kid);
    }

    @Test
    void configuredTriggerCommandGrantsTheKit() throws Throwable {
        ServerPlayer islander = HOST.addPlayer("SkyStarter");
        try {
            // withConfig sets starterKitCommand to a quoted TOML string only for the duration of
            // the lambda.
            withConfig("starterKitCommand", "\"sky create\"", () -> {
                assertEquals("sky create", Config.STARTER_KIT_COMMAND.get());
                // The typed command differs in case and has a doubled space, yet must still grant
                // the kit, so trigger matching tolerates both; the source is built at level 0.
                SERVER.getCommands().performPrefixedCommand(new CommandSourceStack(CommandSource.NULL, LEVEL, 0,
                        "SkyStarter", islander.getName(), SERVER, islander), "/Sky  Create");
                assertEquals(1, count(islander, ModBlocks.RACK_ITEM.get()));
            });
        } finally {
            HOST.removePlayer(islander);
        }
    }

    @Test
    void changesCommandShowsElevenLinesAndGivesNoTerminal() {
        int terminals = count(PLAYER, ModBlocks.TRADING_TERMINAL_ITEM.get());
        var source = command("datacenter changes", 0);
        // Run at level 0, the command must print eleven lines whose first is resolved text rather
        // than the raw translation key, and the player's trading terminal count must not change.
        assertEquals(11, source.getSuccessMessages().size());
        assertNotEquals("migration.datacenter.header", source.getSuccessMessages().get(0).getString());
        assertEquals(terminals, count(PLAYER, ModBlocks.TRADING_TERMINAL_ITEM.get()));
    }

    @Test
    void displayHelpersFormatMoneyBytesAndCoins() {
        // UsdFormat takes cents: 123456 cents is $1,234.56 and -5 cents is -$0.05, with the sign
        // before the dollar sign.
        assertEquals("$1,234.56", UsdFormat.format(123456));
        assertEquals("-$0.05", UsdFormat.format(-5));
        assertEquals("512 B", ByteFormat.format(512));
        // ByteFormat uses decimal units here: 4,770,000 bytes is 4.77 MB, while 512 stays in plain
        // bytes.
        assertEquals("4.77 MB", ByteFormat.format(4_770_000));
        // CoinFormat shows the small fraction in full and groups whole amounts with commas.
        assertEquals("0.00012345", CoinFormat.coin(0.00012345));
        assertEquals("21,000", CoinFormat.coin(21000));
    }

    @Test
    void hashCensusTotalsArePublishedInTheSameServerTick() {
        // The reported value is far above what the test world mines, so a total of at least this
        // much can only come from this report.
        long huge = 1_000_000_000_000_000_000L;
        HashCensus.report(LEVEL, area(), MiningAlgorithm.SCRYPT, huge);
        // After one tick the total is already published, so the census publishes at the end of the
        // same tick; after the next tick the tally has restarted and falls below it.
        HOST.tick(1);
        assertTrue(HashrateCensus.lastTick(MiningAlgorithm.SCRYPT) >= huge, "reported during the tick, published at its end");
        HOST.tick(1);
        assertTrue(HashrateCensus.lastTick(MiningAlgorithm.SCRYPT) < huge, "the next tick starts a new tally");
    }

    @Test
    void loginGivesKitHoldersThePanelHintOnceAndRetriesTheHandbook() {
        ServerPlayer vet = HOST.addPlayer("Veteran");
        String hint = Component.translatable("starter.datacenter.panel_hint").getString();
        // A fresh player without the kit gets no hint.
        assertFalse(text(vet.getChatMessages()).contains(hint), "no kit, no hint");
        // Older versions kept the kit flag at the root of the persistent data.
        vet.getPersistentData().putBoolean("datacenter_starter_kit_given", true);
        // Two logins with the legacy flag set must give the hint exactly once, so the first login
        // records that it was sent.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(vet));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(vet));
        assertEquals(1, vet.getChatMessages().stream().filter(m -> m.getString().equals(hint)).count());
        // Without Patchouli no book is made, so the handbook is not marked given and is tried again next login.
        assertFalse(vet.getPersistentData().getCompound("PlayerPersisted").getBoolean("datacenter_handbook_given"));
        // Patchouli installed later: the next login hands the guide over, once.
        net.minecraft.core.component.DataComponentType<ResourceLocation> book = net.minecraft.core.Registry.register(
                BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.fromNamespaceAndPath("patchouli", "book"),
                net.minecraft.core.component.DataComponentType.<ResourceLocation>builder().persistent(ResourceLocation.CODEC).build());
        // With the book data component and the guide_book item registered in the patchouli
        // namespace, two more logins must give exactly one guide whose book component points at
        // datacenter:guide.
        net.minecraft.world.item.Item guide = net.minecraft.core.Registry.register(BuiltInRegistries.ITEM,
                ResourceLocation.fromNamespaceAndPath("patchouli", "guide_book"),
                new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(vet));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(vet));
        assertEquals(1, count(vet, guide));
        assertEquals(ResourceLocation.fromNamespaceAndPath("datacenter", "guide"), vet.getInventory().items.stream()
                .filter(s -> s.is(guide)).findFirst().orElseThrow().get(book));
        // The legacy flag also counts for the command: the kit is refused and no rack is given.
        assertFalse(command("datacenter starterkit Veteran", 2).getFailureMessages().isEmpty());
        assertEquals(0, count(vet, ModBlocks.RACK_ITEM.get()));
        HOST.removePlayer(vet);
    }

    @Test
    void hashrateAndSocketLabels() {
        // format divides by powers of 1000 with two decimals and stops at EH/s, so 2.5e21 prints
        // as 2500.00 EH/s.
        assertEquals("4.77 TH/s", HashrateFormat.format(4.77e12));
        assertEquals("2500.00 EH/s", HashrateFormat.format(2.5e21));
        // compact rounds before picking the unit: 99.96 rounds up to 100 H/s, while 999.6 crosses
        // into 1.00 kH/s; the extra argument replaces the H unit with B.
        assertEquals("100 H/s", HashrateFormat.compact(99.96));
        assertEquals("1.00 kH/s", HashrateFormat.compact(999.6));
        assertEquals("12.3 MB/s", HashrateFormat.compact(12_340_000, "B"));
        // SocketFormat prints names with a space or a plus sign, and a dash for null.
        assertEquals("LGA 1155", SocketFormat.format(Socket.LGA1155));
        assertEquals("AM2+", SocketFormat.format(Socket.AM2_PLUS));
        assertEquals("SP5", SocketFormat.format(Socket.SP5));
        assertEquals("-", SocketFormat.format(null));
    }

    /** The kit's date band picks the parts and whether a rig comes along; the switch and a custom command stop island grants. */
    @Test
    void starterKitFollowsTheDateAndIslandGrantsHonourTheSwitches() throws Throwable {
        // The level's day time is saved so the finally block can put the shared level back.
        long dayTime = LEVEL.getDayTime();
        ServerPlayer early = HOST.addPlayer("EarlyKid"), crypto = HOST.addPlayer("CryptoKid"), off = HOST.addPlayer("OffKid");
        try {
            // MiningEra.dayTimeFor turns a calendar date into a level day time, which places this
            // kit in the early band without rig or terminal.
            LEVEL.setDayTime(com.example.datacenter.mining.MiningEra.dayTimeFor(LEVEL, java.time.LocalDate.of(1999, 6, 1)));
            command("datacenter starterkit EarlyKid", 2);
            assertEquals(0, count(early, ModBlocks.MINING_RIG_ITEM.get()));
            assertEquals(0, count(early, ModBlocks.TRADING_TERMINAL_ITEM.get()));
            assertEquals(2, count(early, ModItems.SERVER.get()));
            // The early kit's servers come assembled: the container component's first CPU slot
            // holds the early-band processor.
            ItemStack server = early.getInventory().items.stream().filter(s -> s.is(ModItems.SERVER.get())).findFirst().orElseThrow();
            assertTrue(server.get(net.minecraft.core.component.DataComponents.CONTAINER)
                    .getStackInSlot(com.example.datacenter.server.ServerLayout.cpuSlot(0)).is(ModItems.FLINT_RIDGE_CELERON_333.get()));

            // In the crypto era the kit adds a mining rig, a trading terminal and a third server.
            LEVEL.setDayTime(com.example.datacenter.mining.MiningEra.dayTimeFor(LEVEL, com.example.datacenter.mining.MiningEra.CRYPTO_ERA));
            command("datacenter starterkit CryptoKid", 2);
            assertEquals(1, count(crypto, ModBlocks.MINING_RIG_ITEM.get()));
            assertEquals(1, count(crypto, ModBlocks.TRADING_TERMINAL_ITEM.get()));
            assertEquals(3, count(crypto, ModItems.SERVER.get()));

            // Island creation is tried once with the kit disabled and once with a custom trigger
            // command set, and neither may grant.
            withConfig("starterKit", "false", () -> com.rhille.skyworlds.api.SkyWorldsApi.createIsland(off, new net.minecraft.core.BlockPos(20_000, 80, 20_000), 8));
            withConfig("starterKitCommand", "\"sky create\"", () -> com.rhille.skyworlds.api.SkyWorldsApi.createIsland(off, new net.minecraft.core.BlockPos(20_000, 80, 20_000), 8));
            assertEquals(0, count(off, ModBlocks.RACK_ITEM.get()), "island creation grants only under the island command, with the kit on");
            // This withConfig overload takes the action first and then key/value pairs; even the
            // matching trigger grants nothing while the kit switch is off.
            withConfig(() -> SERVER.getCommands().performPrefixedCommand(new CommandSourceStack(CommandSource.NULL, LEVEL, 0,
                    "OffKid", off.getName(), SERVER, off), "/sky create"), "starterKit", "false", "starterKitCommand", "\"sky create\"");
            assertEquals(0, count(off, ModBlocks.RACK_ITEM.get()));
        } finally {
            LEVEL.setDayTime(dayTime);
            HOST.removePlayer(early);
            HOST.removePlayer(crypto);
            HOST.removePlayer(off);
        }
    }

    /** A client on a remote server keeps the server's values from login, so graded parts draw what the server says. */
    @Test
    void aRemoteClientTakesTheServersConfigAtLoginForGradePower() throws Throwable {
        // The client's current level and player are kept so the session can be restored.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        var clientLevel = mc.level;
        var clientPlayer = mc.player;
        try {
            // Logging in again over a Connection built with false sets up the remote-client case;
            // the finally block logs in again with true.
            mc.logout();
            mc.login(clientLevel, clientPlayer, PLAYER, new net.minecraft.network.Connection(false));
            // While the server's select factor is 0.5, a login event plus one tick sends the
            // config; the checks run after withConfig has restored the local setting, so they see
            // what the client kept.
            withConfig("gradePowerFactorSelect", "0.5", () -> {
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(PLAYER));
                HOST.tick(1);
            });
            assertTrue(ConfigSync.isSynced());
            assertEquals(0.5, ConfigSync.gradePowerFactorSelect(), "the server's value, not the local file's");
            ItemStack cpu = new ItemStack(ModItems.AMP_PISTON_ATHLON_64_3500PLUS.get());
            // PartPacks.spec gives the CPU's base spec; a SELECT grade scales its draw by the
            // synced 0.5, so a base of 80 would give 40.
            var spec = (com.example.datacenter.component.ProcessorSpec) com.example.datacenter.catalog.PartPacks.spec(cpu);
            cpu.set(com.example.datacenter.registry.ModDataComponents.GRADE.get(), com.example.datacenter.component.Grade.SELECT);
            assertEquals(spec.getPowerDrawPerTick() * 0.5f, com.example.datacenter.component.Grade.powerDraw(cpu, spec), 1e-3);
            cpu.set(com.example.datacenter.registry.ModDataComponents.GRADE.get(), com.example.datacenter.component.Grade.PRIME);
            // The prime factor was not changed, so the local config value serves as the expected
            // factor.
            assertEquals(spec.getPowerDrawPerTick() * Config.GRADE_POWER_FACTOR_PRIME.get(), com.example.datacenter.component.Grade.powerDraw(cpu, spec), 1e-3);
            assertTrue(Config.GRADE_POWER_FACTOR_PRIME.get() < 1.0, "prime draws less");
        } finally {
            // Cleanup clears the synced values, restores the original login and re-applies the
            // server's part pack registry so later tests see the normal specs.
            ConfigSync.clear();
            mc.logout();
            mc.login(clientLevel, clientPlayer, PLAYER, new net.minecraft.network.Connection(true));
            com.example.datacenter.catalog.PartPacks.apply(SERVER.registryAccess().registryOrThrow(com.example.datacenter.catalog.PartPacks.KEY));
        }
    }
}
