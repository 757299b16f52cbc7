/*
 * Drives the mod's client screens end to end through the test host. Each test places a block at a
 * fresh spot, opens it by right-clicking with an empty hand and ticks once. It then renders the
 * current screen into a new GuiGraphics and inspects the texts, item icons and tooltips that the
 * graphics object records. Clicks work by finding where a label was drawn and calling mouseClicked
 * just inside it, so buttons are found by their text rather than by fixed coordinates. Server-side
 * state (overclock step, wallet, incidents, energy) is changed directly, and a tick follows each
 * change so the open screen catches up before the next render.
 */
package com.example.datacenter.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.client.screen.*;
import com.example.datacenter.incident.Incidents;
import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.wallet.Wallet;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

class ScreensTest extends TestHost {
    /**
     * One case of the table test: the block to place, the screen class it must open, and a
     * fragment of text that must appear in the first render.
     */
    private record Row(Supplier<? extends Block> block, Class<? extends Screen> screen, String shows) {}

    /** Sets the block at a fresh spot, stands the player beside it, right-clicks it; returns its position. */
    private static BlockPos open(Supplier<? extends Block> block) {
        BlockPos pos = area();
        // Flag 3 updates neighbours and sends the change to clients, so the client level also sees
        // the new block before it is used.
        LEVEL.setBlock(pos, block.get().defaultBlockState(), 3);
        // Centres the player on the block's x, one block up, and 2.5 blocks away along z, which
        // keeps the block within reach of the use call.
        PLAYER.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 2.5);
        // Clears any leftover screen, so the screen read after the tick can only be the one this
        // use opened.
        Minecraft.getInstance().setScreen(null);
        use(pos, ItemStack.EMPTY);
        // One tick lets the server open the menu and the client receive it and set its screen;
        // without it Minecraft.getInstance().screen would still be null.
        HOST.tick(1);
        return pos;
    }

    private static GuiGraphics render() {
        // A new GuiGraphics for each call, so the texts, tooltips and items read afterwards come
        // from this frame only.
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
        // Renders with the mouse at the corner and partial tick 0.
        Minecraft.getInstance().screen.render(g, 0, 0, 0);
        return g;
    }

    /** Clicks the screen where the label was drawn. */
    private static void click(String label) {
        // Takes the first drawn text equal to the label; if none matches, orElseThrow fails the
        // test here rather than clicking at a wrong place.
        GuiGraphics.Text t = render().texts().stream().filter(x -> x.text().equals(label)).findFirst().orElseThrow();
        // Clicks one pixel inside the text's top-left corner with button 0, the left button.
        Minecraft.getInstance().screen.mouseClicked(t.x() + 1, t.y() + 1, 0);
    }

    @Test
    void everyMenuBlockOpensItsScreenShowingItsData() {
        // Each block is opened in turn in the same world, so every row relies on open() clearing
        // the previous screen.
        List<Row> rows = List.of(
                new Row(ModBlocks.RACK, RackScreen.class, "Energy: 0 / 160k FE"),
                new Row(ModBlocks.HOSTING_RACK, HostingRackScreen.class, "Revenue: $0.00/min"),
                new Row(ModBlocks.WORKBENCH, WorkbenchScreen.class, "Put a server in the slot."),
                new Row(ModBlocks.SHOP, ShopScreen.class, "Processors"),
                new Row(ModBlocks.WORKSTATION, WorkstationScreen.class, "No swap running"),
                new Row(ModBlocks.PARTS_DEPOT, PartsDepotScreen.class, "The depot is empty. Put"),
                new Row(ModBlocks.PARTS_CABINET, PartsCabinetScreen.class, "Parts Cabinet"),
                new Row(ModBlocks.SALVAGE_BENCH, SalvageBenchScreen.class, "Salvage Bench"),
                new Row(ModBlocks.SOFTWARE_LAB, SoftwareLabScreen.class, "Pick a system to research."),
                new Row(ModBlocks.CERTIFICATION_TERMINAL, CertificationTerminalScreen.class, "Not certified"),
                new Row(ModBlocks.ALARM_PANEL, AlarmPanelScreen.class, "No open incidents."),
                new Row(ModBlocks.ASSEMBLY_CONTROLLER, AssemblyLineScreen.class, "0 robot arm"),
                new Row(ModBlocks.SYNTHESIZER, SynthesizerScreen.class, "Making: nothing"),
                new Row(ModBlocks.ENCHANT_DOWNLOADER, EnchantDownloaderScreen.class, "Insert an item."),
                new Row(ModBlocks.SIMULATOR, SimulatorScreen.class, "0 B / 1.00 MB"),
                new Row(ModBlocks.MINER_SIM, MinerSimScreen.class, "0 B / 1.00 MB"),
                new Row(ModBlocks.RADIATION_SIM, RadiationSimScreen.class, "0 B / 1.00 MB"),
                new Row(ModBlocks.ANIMAL_FARM_SIM, AnimalFarmScreen.class, "0 B / 400.00 kB"),
                new Row(ModBlocks.MOB_FARM_SIM, MobFarmScreen.class, "0 B / 700.00 kB"),
                new Row(ModBlocks.NETHER_SIM, NetherSimScreen.class, "0 B / 1.00 MB"),
                new Row(ModBlocks.END_SIM, EndSimScreen.class, "0 B / 2.50 MB"),
                new Row(ModBlocks.TERRAIN_SIM, TerrainSimScreen.class, "0 B / 200.00 kB"),
                new Row(ModBlocks.ROOM_FAN, RoomFanScreen.class, "Level 0 / 4"),
                new Row(ModBlocks.GRID_CONNECTION, GridConnectionScreen.class, "Draw: 0.0 kW (limit 10 kW)"),
                new Row(ModBlocks.MINING_RIG, MiningRigScreen.class, "Bitcoin"),
                new Row(ModBlocks.MINING_DASHBOARD, MiningDashboardScreen.class, "Overview"),
                new Row(ModBlocks.TRADING_TERMINAL, TradingTerminalScreen.class, "Buy BTC"),
                new Row(ModBlocks.BANK_TERMINAL, BankTerminalScreen.class, "Savings: $0.00"),
                new Row(ModBlocks.MINING_CONTAINER, MiningContainerScreen.class, "0 miners, 0 blocks long"),
                new Row(ModBlocks.MILLHASH_E3, AsicMinerScreen.class, "Power: 0 / 760 W"),
                new Row(ModBlocks.ASIC_SHELF_4, AsicShelfScreen.class, "Empty: 0 of 4 bays"),
                new Row(ModBlocks.ASIC_SHELF_12, AsicShelfScreen.class, "Empty: 0 of 12 bays"));
        for (Row row : rows) {
            open(row.block());
            Screen screen = Minecraft.getInstance().screen;
            // The block's name is the failure message, so a wrong screen says which row broke.
            assertInstanceOf(row.screen(), screen, row.block().get().toString());
            String text = render().allText();
            String title = screen.getTitle().getString();
            // Only the first 16 characters of the title are sought: a 10-character title is
            // compared whole, while a 25-character title only needs its first 16 in the render.
            assertTrue(text.contains(title.substring(0, Math.min(title.length(), 16))), text); // long titles are cut
            assertTrue(text.contains(row.shows()), row.shows() + " in " + text);
            // Closes the menu on the server side before the next row opens another block.
            PLAYER.closeContainer();
        }
    }

    @Test
    void miningRigScreenLabelsRateAndNetworkByThePickedChain() {
        open(ModBlocks.MINING_RIG);
        // The button id is the chain's CoinMarket ordinal added to the menu's base id, so each
        // chain has its own button.
        PLAYER.containerMenu.clickMenuButton(PLAYER, com.example.datacenter.mining.MiningRigMenu.CHAIN_BUTTON_BASE
                + com.example.datacenter.trading.CoinMarket.BCH.ordinal());
        // A tick carries the new choice to the server and back to the screen before rendering.
        HOST.tick(1);
        String text = render().allText(); // Bitcoin Cash (SHA-256) has not forked yet in 2008
        // The hash-rate unit must follow the picked chain: BCH appears and the default BTC unit is
        // gone.
        assertTrue(text.contains(" BCH/h") && !text.contains(" BTC/h"), text);
        assertTrue(text.contains("Network: not started yet"), text);
        PLAYER.closeContainer();
    }

    @Test
    void overclockButtonReachesTheServerAndTheScreenFollows() {
        BlockPos pos = open(ModBlocks.RACK);
        // The rack is read from the server level, so the assertion below checks that the click
        // reached the server, not only the client screen.
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(pos);
        int before = rack.getOverclockStep();
        String shown = render().allText();
        click("+");
        HOST.tick(1);
        assertEquals(before + 1, rack.getOverclockStep());
        // The render must change too, which shows that the screen reads the synced step and does
        // not keep showing the value it opened with.
        assertNotEquals(shown, render().allText());
    }

    @Test
    void shopHeaderShowsTheRefusalThenTheReceipt() {
        open(ModBlocks.SHOP);
        Wallet wallet = Wallet.of(PLAYER);
        // Adding the negated balance leaves the wallet at exactly zero cents, whatever earlier
        // tests left in it.
        wallet.addUsdCents(-wallet.getUsdCents());
        click("Buy");
        HOST.tick(1);
        assertTrue(render().allText().contains("Not enough"), render().allText());
        // 1_000_000_00L cents is one million dollars, enough for whatever the first Buy button
        // sells.
        wallet.addUsdCents(1_000_000_00L);
        // Empties the inventory so the first non-empty stack found after the purchase is the item
        // just bought.
        PLAYER.getInventory().clearContent();
        click("Buy");
        HOST.tick(1);
        String bought = PLAYER.getInventory().items.stream().filter(x -> !x.isEmpty()).findFirst().orElseThrow().getHoverName().getString();
        assertTrue(render().allText().contains("Bought 1x"), render().allText());
        // The render only has to hold the start of the receipt; the full text with the item's name
        // is checked on the stored ShopReceipt instead.
        assertTrue(ShopReceipt.current().startsWith("Bought 1x " + bought + " for $"), ShopReceipt.current()); // the header cuts it
        // The render must also record at least one item icon.
        assertFalse(render().items().isEmpty()); // the catalogue lines show their item icons
    }

    @Test
    void cutTextShowsItsWholeLineAsATooltipOnHover() {
        rackWithServer();
        // The first text that ends in "..." is a line that the screen shortened to fit.
        GuiGraphics.Text cut = render().texts().stream().filter(t -> t.text().endsWith("...")).findFirst().orElseThrow();
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
        // Renders again with the mouse one pixel inside the cut text, so the hover tooltip is
        // drawn.
        Minecraft.getInstance().screen.render(g, cut.x() + 1, cut.y() + 1, 0);
        // Strips the three dots: a 20-character cut text gives a 17-character prefix.
        String prefix = cut.text().substring(0, cut.text().length() - 3);
        // Some tooltip's first line must start with that prefix and be longer than it, i.e. be the
        // whole line; with a 17-character prefix it needs at least 18 characters.
        assertTrue(g.tooltips().stream().anyMatch(t -> t.lines().get(0).startsWith(prefix) && t.lines().get(0).length() > prefix.length()),
                g.tooltips().toString());
    }

    /** An open rack screen over a rack that holds a starter server, owned, with no power yet. */
    private static RackBlockEntity rackWithServer() {
        BlockPos pos = open(ModBlocks.RACK);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(pos);
        // A random owner with the name "Tester"; the network link is told about the change right
        // after.
        rack.getOwner().set(UUID.randomUUID(), "Tester");
        rack.netLink().ownerChanged();
        // The insert is real, not simulated (false), and goes into bay 0.
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        // Two ticks let the server take in the server item and the screen receive the new state.
        HOST.tick(2);
        return rack;
    }

    /** One tick (the server's, then the client's) with power fed to the rack. */
    private static void tickBoth(RackBlockEntity rack) {
        // Pushes 50,000 into the rack's block energy capability (null side) before the tick, so
        // the rack has power for that tick.
        LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, rack.getBlockPos(), null).receiveEnergy(50_000, false);
        HOST.tick(1);
    }

    private static int colourOf(GuiGraphics g, String prefix) {
        // Returns the ARGB colour of the first text starting with the prefix, and fails if no such
        // text was drawn.
        return g.texts().stream().filter(t -> t.text().startsWith(prefix)).findFirst().orElseThrow().color();
    }

    @Test
    void linkAndPowerPanelsExplainAnIdleMachine() {
        rackWithServer();
        GuiGraphics g = render();
        // The power line uses the same colour that the consumer's headline uses below.
        assertEquals(0xFFE0554F, colourOf(g, "Power: No power feed"));
        assertTrue(g.allText().contains("Not connected"), g.allText());
        open(ModBlocks.MINER_SIM); // a consumer that wants compute and gets none: red headline, then why
        g = render();
        assertEquals(0xFFE0554F, colourOf(g, "Gets 0 of 10M"));
        // The reason line under the headline uses a different colour from the headline itself.
        assertEquals(0xFFE8A33D, colourOf(g, "Not connected"));
    }

    @Test
    void runningRackHumsOnTheClientTickAndCuesItsFault() {
        RackBlockEntity rack = rackWithServer();
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        // Remembers how many sounds had been played, so only sounds after this point are checked
        // below.
        int before = sounds.played().size();
        // Three powered ticks get the rack running on both sides.
        for (int i = 0; i < 3; i++) tickBoth(rack);
        // The hum is the beacon ambient sound placed at the centre of the rack block in x and z.
        Predicate<SoundInstance> hum = s -> s.getLocation().equals(SoundEvents.BEACON_AMBIENT.getLocation())
                && s.getX() == rack.getBlockPos().getX() + 0.5 && s.getZ() == rack.getBlockPos().getZ() + 0.5;
        assertTrue(sounds.playing().stream().anyMatch(hum));

        // A supply trip (forced by a far too hot roll) faults the rack: the cue plays and the hum stops.
        Incidents.rollMachine(LEVEL, rack.getBlockPos(), 1000f, false, false, List.of(0), RandomSource.create(1), 0);
        // Two more ticks let the fault reach the rack and the client.
        for (int i = 0; i < 2; i++) tickBoth(rack);
        // Only the sounds played since the count above are searched, so a deactivate sound from an
        // earlier test cannot pass this check.
        assertTrue(sounds.played().subList(before, sounds.played().size()).stream()
                .anyMatch(s -> s.getLocation().equals(SoundEvents.BEACON_DEACTIVATE.getLocation())
                        && s.getX() == rack.getBlockPos().getX() + 0.5));
        // A sound manager tick drops sounds that have stopped, so the playing list is current
        // before the hum is looked for.
        sounds.tick();
        assertFalse(sounds.playing().stream().anyMatch(hum));
    }

    @Test
    void upkeepBadgeShowsTheDiscountAndExplainsItOnHover() {
        BlockPos pos = open(ModBlocks.RACK);
        // Two more ticks let the rack work out its upkeep before it is read.
        HOST.tick(2);
        // upkeepPacked holds the whole discount in one value; unpack splits it into its total and
        // its cooling, care and skill parts.
        var d = com.example.datacenter.component.Reliability.Discount.unpack(((RackBlockEntity) LEVEL.getBlockEntity(pos)).upkeepPacked());
        assertTrue(d.total() > 0, "an idle rack at room temperature ages slower");
        // The badge text is the total with a minus sign and a percent sign; a total of 12 is drawn
        // as "-12%".
        GuiGraphics.Text badge = render().texts().stream().filter(x -> x.text().equals("-" + d.total() + "%")).findFirst().orElseThrow();
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
        Minecraft.getInstance().screen.render(g, badge.x() + 1, badge.y() + 1, 0);
        // All tooltip lines are joined with spaces, so the checks below pass whichever line holds
        // each phrase.
        String tip = String.join(" ", g.tooltips().stream().flatMap(t -> t.lines().stream()).toList());
        assertTrue(tip.contains("Parts age " + d.total() + "% slower"), tip);
        assertTrue(tip.contains("Cooling " + d.cooling() + "%, care " + d.care() + "%, skill " + d.skill() + "%"), tip);
        PLAYER.closeContainer();
    }
}
