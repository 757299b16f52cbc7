/*
 * Tests ASIC mining in three forms: a single placed unit, shelves that seat units in bays, and a
 * multi-block container fed through a port. Each form, when powered, mines coins into the owner's
 * Wallet. runOn moves the level's day time to a chosen date, tops up a buffer every tick and
 * restores the day time in finally. Other tests cover the chain and algorithm menu buttons, wear,
 * burn-out and exchange, drops that keep grade and wear, tooltips, the refusal messages on the
 * action bar, the shelf renderer, water cooling, and the facing and shape states a unit takes from
 * its neighbours.
 */
package com.example.datacenter.asic;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;

import com.example.datacenter.TestHost;
import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.trading.CoinMarket;
import com.example.datacenter.wallet.Wallet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import com.example.datacenter.component.Grade;
import com.example.datacenter.component.Overclock;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.rack.RackThermalSimulation;
import com.example.datacenter.registry.ModDataComponents;
import com.example.datacenter.registry.ModFluids;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import standin.Interact;

import org.junit.jupiter.api.Test;

class AsicTest extends TestHost {
    /** Runs the ticks on the given fictional date, topping up the unit's buffer each tick, then puts the clock back. */
    private static void runOn(LocalDate date, IEnergyStorage buffer, int ticks) {
        // The day time is saved and restored in finally, so later tests keep the world's own date
        // even if a tick throws.
        long before = LEVEL.getDayTime();
        LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, date));
        try {
            for (int i = 0; i < ticks; i++) {
                // Integer.MAX_VALUE fills the buffer as far as it will take each tick. A null
                // buffer runs the ticks with no energy added.
                if (buffer != null) buffer.receiveEnergy(Integer.MAX_VALUE, false);
                HOST.tick(1);
            }
        } finally {
            LEVEL.setDayTime(before);
        }
    }

    private static AsicMinerBlockEntity placeUnit(String model) {
        BlockPos pos = area();
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        // asicUnits maps a model id to the block registered for it, and place puts that block at
        // the new area.
        place(ModBlocks.asicUnits().get(model).get(), pos);
        return (AsicMinerBlockEntity) LEVEL.getBlockEntity(pos);
    }

    @Test
    void placedAsicMinesBitcoinIntoTheOwnersWalletAndCanBeSteered() {
        AsicMinerBlockEntity be = placeUnit("millhash_s9");
        assertNotNull(be);
        long before = Wallet.of(PLAYER).units(CoinMarket.BTC);
        // One hundred powered ticks on the chosen date must give the unit a hash rate and raise
        // the owner's BTC units.
        runOn(LocalDate.of(2018, 6, 1), be.getEnergyStorage(), 100);
        assertTrue(be.getCurrentHashrate() > 0);
        assertTrue(Wallet.of(PLAYER).units(CoinMarket.BTC) > before, "S9 paid no satoshi");

        use(be.getBlockPos(), ItemStack.EMPTY);
        assertInstanceOf(AsicMinerMenu.class, PLAYER.containerMenu);
        // The chain button id is CHAIN_BUTTON_BASE plus the coin's ordinal. clickMenuButton
        // returns true when the menu accepts the click.
        assertTrue(PLAYER.containerMenu.clickMenuButton(PLAYER, AsicMinerMenu.CHAIN_BUTTON_BASE + CoinMarket.BCH.ordinal()));
        assertEquals(CoinMarket.BCH, be.activeChain());
        // A bare algorithm ordinal as the button id asks for Scrypt. The unit keeps SHA256, so
        // that request is refused.
        PLAYER.containerMenu.clickMenuButton(PLAYER, MiningAlgorithm.SCRYPT.ordinal());
        assertEquals(MiningAlgorithm.SHA256, be.getAlgorithm(), "a SHA-256 ASIC was flashed to Scrypt");
        PLAYER.closeContainer();
    }

    @Test
    void chainSwitchWithinTheAlgorithmReachesTheClient() {
        AsicMinerBlockEntity be = placeUnit("millhash_s9");
        use(be.getBlockPos(), ItemStack.EMPTY);
        try {
            PLAYER.containerMenu.clickMenuButton(PLAYER, AsicMinerMenu.CHAIN_BUTTON_BASE + CoinMarket.BCH.ordinal());
            // One tick lets the chain change reach the client copy of the menu's block entity.
            HOST.tick(1);
            assertEquals(CoinMarket.BCH, ((AsicMinerMenu) PLAYER.getClientMenu()).getBlockEntity().getClientChain());
        } finally {
            PLAYER.closeContainer();
        }
    }

    @Test
    void scryptAsicMergeMinesDogeAndDropsTheBonusWhenUnpowered() {
        AsicMinerBlockEntity be = placeUnit("millhash_l3_plus");
        long doge = Wallet.of(PLAYER).units(CoinMarket.DOGE);
        var home = PLAYER.position();
        PLAYER.setPos(be.getBlockPos().getX() + 0.5, be.getBlockPos().getY(), be.getBlockPos().getZ() + 2.5); // menus close out of reach
        try {
            use(be.getBlockPos(), ItemStack.EMPTY); // the readouts reach the screen through the open menu
            // Forty powered ticks are enough to credit DOGE and to show a nonzero DOGE rate in the
            // open menu.
            runOn(LocalDate.of(2018, 6, 1), be.getEnergyStorage(), 40);
            assertTrue(Wallet.of(PLAYER).units(CoinMarket.DOGE) > doge, "no merge-mined DOGE");
            AsicMinerBlockEntity shown = ((AsicMinerMenu) PLAYER.getClientMenu()).getBlockEntity();
            assertTrue(shown.getClientDogeRatePerHour() > 0);
            // Ten ticks without any top-up leave the unit unpowered. Both the hash rate and the
            // client's DOGE rate must then read 0.
            runOn(LocalDate.of(2018, 6, 1), null, 10);
            assertEquals(0L, be.getCurrentHashrate());
            assertEquals(0L, shown.getClientDogeRatePerHour(), "an unpowered unit still shows its DOGE bonus");
        } finally {
            PLAYER.closeContainer();
            PLAYER.setPos(home.x, home.y, home.z);
        }
    }

    @Test
    void wornOutAsicStopsMiningUntilExchanged() {
        AsicMinerBlockEntity be = placeUnit("millhash_s9");
        // Wear 1000 marks the unit as needing exchange, and while it does the unit mines nothing.
        // By the tooltip test, wear 450 shows 55% condition, so 1000 is 0%.
        be.setWear(1000);
        assertTrue(be.needsExchange());
        runOn(LocalDate.of(2018, 6, 1), be.getEnergyStorage(), 5);
        assertEquals(0L, be.getCurrentHashrate());
        // exchangeDevice clears the need for exchange, and the next five powered ticks show a hash
        // rate again.
        be.exchangeDevice();
        runOn(LocalDate.of(2018, 6, 1), be.getEnergyStorage(), 5);
        assertFalse(be.needsExchange());
        assertTrue(be.getCurrentHashrate() > 0);
    }

    /** Right-clicks the upper-left bay area of a shelf (the block centre is a gap between bays). */
    private static void clickBay(BlockPos pos, ItemStack held) {
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, held);
        BlockState state = LEVEL.getBlockState(pos);
        // The hit lies 0.25, 0.75, 0.25 from the block's lower corner on the north face, which is
        // inside the upper-left bay.
        BlockHitResult hit = new BlockHitResult(Vec3.atLowerCornerOf(pos).add(0.25, 0.75, 0.25), Direction.NORTH, pos, false);
        // When the held item passes to the default interaction, the click falls back to
        // useWithoutItem, as a bare-hand click would.
        if (state.useItemOn(held, LEVEL, PLAYER, InteractionHand.MAIN_HAND, hit) == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION)
            state.useWithoutItem(LEVEL, PLAYER, hit);
    }

    @Test
    void shelfSeatsOnlyFittingUnitsMinesWithThemAndGivesThemBack() {
        BlockPos pos = area();
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(ModBlocks.ASIC_SHELF_4_ITEM.get(), pos);
        AsicShelfBlockEntity shelf = (AsicShelfBlockEntity) LEVEL.getBlockEntity(pos);
        ItemStack big = new ItemStack(ModBlocks.asicUnits().get("millhash_s9").get());
        // The S9 stack keeps its count of 1, so the 4-bay shelf did not take it.
        clickBay(pos, big);
        assertEquals(1, big.getCount(), "a large S9 was seated in a 4-bay shelf");
        // A small S1 fits, so the shelf then holds exactly one unit.
        clickBay(pos, new ItemStack(ModBlocks.asicUnits().get("millhash_s1").get()));
        assertEquals(1, shelf.getUnitCount());

        long before = Wallet.of(PLAYER).units(CoinMarket.BTC);
        // The shelf gets its own energy buffer topped up, and runs on an earlier date than the
        // single-unit tests.
        runOn(LocalDate.of(2014, 6, 1), shelf.getEnergyStorage(), 100);
        assertTrue(shelf.getLastHashrate() > 0);
        assertTrue(Wallet.of(PLAYER).units(CoinMarket.BTC) > before, "shelf paid no satoshi");

        // A bare-hand click on the same bay takes the S1 back out and puts it in the player's
        // inventory.
        clickBay(pos, ItemStack.EMPTY);
        assertEquals(0, shelf.getUnitCount());
        assertTrue(PLAYER.getInventory().items.stream().anyMatch(s -> s.is(ModBlocks.asicUnits().get("millhash_s1").get().asItem())));
    }

    @Test
    void shelfRendererDrawsStockedBaysAndTheSpinningVariantWhileRunning() {
        BlockPos pos = area();
        place(ModBlocks.ASIC_SHELF_4_ITEM.get(), pos);
        clickBay(pos, new ItemStack(ModBlocks.asicUnits().get("millhash_s1").get()));
        HOST.tick(1);
        // The renderer is given the client level's copy of the shelf after one tick has sent it
        // over.
        AsicShelfBlockEntity shelf = (AsicShelfBlockEntity) net.minecraft.client.Minecraft.getInstance().level.getBlockEntity(pos);
        // This ItemRenderer records every item it draws, so the test can read back each draw's
        // model.
        net.minecraft.client.renderer.entity.ItemRenderer items = new net.minecraft.client.renderer.entity.ItemRenderer();
        var renderer = net.minecraft.client.renderer.blockentity.BlockEntityRenderers.create(
                com.example.datacenter.registry.ModBlockEntities.ASIC_SHELF.get(),
                new net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context(items));
        // While idle, the one stocked bay is drawn with no model, which is the plain item.
        renderer.render(shelf, 0, new com.mojang.blaze3d.vertex.PoseStack(), null, 0, 0);
        assertEquals(1, items.drawn().size());
        assertNull(items.drawn().get(0).model(), "idle: the static item");

        // The server's shelf is powered for 20 ticks. The client copy is then rendered again, so
        // drawn entry 1 is the second draw, which uses the running model.
        runOn(LocalDate.of(2014, 6, 1), ((AsicShelfBlockEntity) LEVEL.getBlockEntity(pos)).getEnergyStorage(), 20);
        assertTrue(shelf.isRunning());
        renderer.render(shelf, 0, new com.mojang.blaze3d.vertex.PoseStack(), null, 0, 0);
        assertEquals("datacenter:block/millhash_s1_run#standalone", String.valueOf(items.drawn().get(1).model()));
    }

    /** Builds a 3-long container (shell and one port) behind a placed core; returns the port. */
    private static BlockPos container(BlockPos core) {
        LEVEL.setBlock(core.below(), Blocks.STONE.defaultBlockState(), 3);
        place(ModBlocks.MINING_CONTAINER_ITEM.get(), core);
        // back is the opposite of the core's facing, and right is back turned counter-clockwise.
        Direction back = LEVEL.getBlockState(core).getValue(HorizontalDirectionalBlock.FACING).getOpposite();
        Direction right = back.getCounterClockWise();
        // The port sits two blocks behind the core and one block up, which is the top of the last
        // slice.
        BlockPos port = core.relative(back, 2).above();
        // Each of the three depth slices is 2 wide and 2 high, so there are four positions per
        // slice. The core is skipped, the port position gets CONTAINER_PORT and every other
        // position gets shell.
        for (int depth = 0; depth < 3; depth++)
            for (BlockPos p : new BlockPos[] { core, core.relative(right), core.above(), core.relative(right).above() }) {
                BlockPos q = p.relative(back, depth);
                if (!q.equals(core))
                    LEVEL.setBlock(q, (q.equals(port) ? ModBlocks.CONTAINER_PORT : ModBlocks.CONTAINER_SHELL).get().defaultBlockState(), 3);
            }
        // A tick, then invalidateStructure on the core, then another tick, so the core forms over
        // the finished blocks before the test reads it.
        HOST.tick(1);
        ((MiningContainerBlockEntity) LEVEL.getBlockEntity(core)).invalidateStructure();
        HOST.tick(1);
        return port;
    }

    @Test
    void containerFormsFromShellAndPortsAndMinesWhatThePortsFeedIt() {
        BlockPos core = area();
        BlockPos port = container(core);
        MiningContainerBlockEntity be = (MiningContainerBlockEntity) LEVEL.getBlockEntity(core);
        // A three-deep container reports length 3 and three active slots.
        assertEquals(3, be.getLength());
        assertEquals(3, be.activeSlots());

        var items = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, port, null);
        // Two S9 units in one stack go into the port's slot 0. An empty remainder shows the port
        // passed them on to the core.
        ItemStack left = items.insertItem(0, new ItemStack(ModBlocks.asicUnits().get("millhash_s9").get(), 2), false);
        assertTrue(left.isEmpty(), "the port did not reach the core's slots");
        long before = Wallet.of(PLAYER).units(CoinMarket.BTC);
        // Energy goes in through the port's capability rather than through the core's.
        runOn(LocalDate.of(2018, 6, 1), LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, port, null), 100);
        assertTrue(Wallet.of(PLAYER).units(CoinMarket.BTC) > before, "container paid no satoshi");
    }

    @Test
    void waterCooledContainerTurnsPortWaterIntoHotWater() {
        BlockPos core = area();
        BlockPos port = container(core);
        MiningContainerBlockEntity be = (MiningContainerBlockEntity) LEVEL.getBlockEntity(core);
        LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, port, null)
                .insertItem(0, new ItemStack(ModBlocks.asicUnits().get("millhash_s21_xp_hydro").get()), false);
        IFluidHandler loop = LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, port, null);
        // The port's fluid handler takes all 8,000 mB of water.
        assertEquals(8_000, loop.fill(new FluidStack(Fluids.WATER, 8_000), IFluidHandler.FluidAction.EXECUTE));
        runOn(LocalDate.of(2024, 6, 1), LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, port, null), 100);
        // The water left in the input tank shows how much was used. Draining up to 64,000 mB must
        // return hot water of exactly 8,000 minus that amount.
        int water = be.getCoolant().input().getFluidAmount();
        assertTrue(water < 8_000, "no water used");
        FluidStack hot = loop.drain(64_000, IFluidHandler.FluidAction.EXECUTE);
        assertTrue(hot.getFluid().isSame(ModFluids.HOT_WATER.get()), "out comes hot water");
        assertEquals(8_000 - water, hot.getAmount(), "every mB taken in comes out hot");
        // The core's thermal simulation last ran in liquid mode.
        assertEquals(RackThermalSimulation.MODE_LIQUID, be.getThermal().getLastMode());
    }

    @Test
    void brokenAsicKeepsGradeAndWearOnTheItemShowsThemInTheTooltipAndPlacesThemAgain() {
        BlockPos pos = area();
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        ItemStack unit = new ItemStack(ModBlocks.asicUnits().get("millhash_s9").get());
        // Grade and wear are set on the item before it is placed, so the new block entity must
        // read them from the stack.
        unit.set(ModDataComponents.GRADE.get(), Grade.PRIME);
        unit.set(ModDataComponents.WEAR.get(), 300);
        PLAYER.setPos(pos.getX() + 2.5, pos.getY(), pos.getZ() + 0.5);
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, unit);
        Interact.useOn(PLAYER, pos.below(), Direction.UP);
        AsicMinerBlockEntity be = (AsicMinerBlockEntity) LEVEL.getBlockEntity(pos);
        assertEquals(Grade.PRIME, be.getGrade());
        assertEquals(300, be.getWear());
        // Wear is raised to 450 so the drop's value can be told apart from the 300 it was placed
        // with.
        be.setWear(450);

        assertTrue(Interact.breakBlock(PLAYER, pos));
        // Finds the dropped unit among item entities within 2 blocks of the spot, and fails the
        // test if there is none.
        ItemStack drop = LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .map(ItemEntity::getItem).filter(s -> s.getItem() instanceof AsicMinerBlockItem).findFirst().orElseThrow();
        assertEquals(Grade.PRIME, Grade.of(drop));
        assertEquals(450, drop.get(ModDataComponents.WEAR.get()));
        List<Component> lines = new ArrayList<>();
        // The tooltip is built with a level context and NORMAL flags, then joined line by line for
        // the text checks.
        drop.getItem().appendHoverText(drop, Item.TooltipContext.of(LEVEL), lines, TooltipFlag.NORMAL);
        String tip = lines.stream().map(Component::getString).collect(Collectors.joining("\n"));
        // Wear 450 gives "Condition: 55%", that is 100 minus 450 / 10.
        assertTrue(tip.contains("ASIC") && tip.contains("Hashrate: ") && tip.contains("Condition: 55%"), tip);
        assertTrue(tip.contains("Prime grade: ") && tip.contains("Power draw: "), tip);
    }

    @Test
    void overclockedAsicThatBurnsOutStopsAndTellsTheOwner() throws ReflectiveOperationException {
        AsicMinerBlockEntity be = placeUnit("millhash_s9");
        // The private random field of MachineBlockEntity is replaced through reflection with a
        // Random whose next always returns 0. Every roll then gives its lowest value, and at the
        // top overclock step the unit burns out within 25 ticks.
        java.lang.reflect.Field dice = MachineBlockEntity.class.getDeclaredField("random");
        dice.setAccessible(true);
        dice.set(be, new Random() {
            @Override
            protected int next(int bits) {
                return 0;
            }
        });
        be.setOverclockStep(Overclock.MAX_STEP);
        int chat = PLAYER.getChatMessages().size();
        runOn(LocalDate.of(2018, 6, 1), be.getEnergyStorage(), 25);
        // Burn-out leaves wear at 1000 and the hash rate at 0. Only chat messages sent after the
        // count was taken are searched for the notice.
        assertEquals(1000, be.getWear());
        assertEquals(0L, be.getCurrentHashrate());
        String said = PLAYER.getChatMessages().subList(chat, PLAYER.getChatMessages().size()).stream()
                .map(Component::getString).collect(Collectors.joining("\n"));
        assertTrue(said.contains("MillHash S9 at ") && said.contains("burned out."), said);
    }

    @Test
    void twelveBayShelfTakesSixCellsAndAnyBrokenCellTakesTheGroup() {
        BlockPos pos = area();
        LEVEL.setBlock(pos.above(2), Blocks.STONE.defaultBlockState(), 3); // blocks the top of the grid
        place(ModBlocks.ASIC_SHELF_12_ITEM.get(), pos);
        // The stone two blocks up occupies a cell the shelf needs, so placement does nothing.
        assertFalse(LEVEL.getBlockState(pos).is(ModBlocks.ASIC_SHELF_12.get()), "placed over a blocked cell");
        LEVEL.setBlock(pos.above(2), Blocks.AIR.defaultBlockState(), 3);
        place(ModBlocks.ASIC_SHELF_12_ITEM.get(), pos);
        List<BlockPos> cells = new ArrayList<>();
        // Every 12-bay shelf block in the 3x3x3 box around pos is collected. The test expects six
        // cells.
        for (BlockPos p : BlockPos.betweenClosed(pos.getX() - 1, pos.getY(), pos.getZ() - 1, pos.getX() + 1, pos.getY() + 2, pos.getZ() + 1))
            if (LEVEL.getBlockState(p).is(ModBlocks.ASIC_SHELF_12.get())) cells.add(p.immutable());
        assertEquals(6, cells.size());
        AsicShelfBlockEntity shelf = (AsicShelfBlockEntity) LEVEL.getBlockEntity(pos);
        assertEquals(12, shelf.getBays());
        // An S9 is seated directly into inventory slot 0, so breaking the shelf has a unit to
        // drop.
        shelf.getInventory().insertItem(0, new ItemStack(ModBlocks.asicUnits().get("millhash_s9").get()), false);

        // Breaking the last cell found must remove every cell of the group and drop the seated
        // unit within 3 blocks.
        assertTrue(Interact.breakBlock(PLAYER, cells.get(cells.size() - 1)));
        assertTrue(cells.stream().noneMatch(p -> LEVEL.getBlockState(p).is(ModBlocks.ASIC_SHELF_12.get())));
        assertTrue(LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3)).stream()
                .anyMatch(e -> e.getItem().is(ModBlocks.asicUnits().get("millhash_s9").get().asItem())), "the seated unit was lost");
    }

    @Test
    void placedUnitFacesThePlayerAndTakesShelfAndWalledFormsFromItsSurroundings() {
        BlockPos pos = area();
        PLAYER.setYRot(90f); // the player, east of the spot, looks west at it
        // place sets the player east of the spot, so the unit faces east toward the player.
        place(ModBlocks.asicUnits().get("millhash_s9").get(), pos);
        PLAYER.setYRot(0f);
        BlockState s = LEVEL.getBlockState(pos);
        assertEquals(Direction.EAST, s.getValue(AsicMinerBlock.FACING));
        assertFalse(s.getValue(AsicMinerBlock.SHELF) || s.getValue(AsicMinerBlock.WALLED));
        // Removing the stone below turns on the shelf form.
        LEVEL.setBlock(pos.below(), Blocks.AIR.defaultBlockState(), 3);
        assertTrue(LEVEL.getBlockState(pos).getValue(AsicMinerBlock.SHELF), "no support below sprouts a shelf");
        // Stone to the north and above still leaves one side open. Placing a second unit to the
        // south closes it, while the new unit stays open on its own sides.
        LEVEL.setBlock(pos.north(), Blocks.STONE.defaultBlockState(), 3);
        LEVEL.setBlock(pos.above(), Blocks.STONE.defaultBlockState(), 3);
        assertFalse(LEVEL.getBlockState(pos).getValue(AsicMinerBlock.WALLED), "one side still open");
        place(ModBlocks.asicUnits().get("millhash_s9").get(), pos.relative(Direction.SOUTH));
        assertTrue(LEVEL.getBlockState(pos).getValue(AsicMinerBlock.WALLED), "a miner beside closes the last side");
        assertFalse(LEVEL.getBlockState(pos.relative(Direction.SOUTH)).getValue(AsicMinerBlock.WALLED), "its own sides are open");
    }

    private static String actionBar() {
        // The most recent action-bar message is the last one in the list, and this throws if the
        // list is empty.
        List<Component> bar = PLAYER.getActionBarMessages();
        return bar.get(bar.size() - 1).getString();
    }

    @Test
    void shelfTellsWhyItRefusesAUnit() {
        BlockPos pos = area();
        place(ModBlocks.ASIC_SHELF_4_ITEM.get(), pos);
        // The S9 is too large for a 4-bay shelf, and the reason is shown on the action bar.
        clickBay(pos, new ItemStack(ModBlocks.asicUnits().get("millhash_s9").get()));
        assertEquals("MillHash S9 does not fit in this 4-bay shelf.", actionBar());
        ItemStack hydro = new ItemStack(ModBlocks.asicUnits().get("millhash_s21_xp_hydro").get());
        clickBay(pos, hydro);
        // A water-cooled unit is refused by a shelf without cooling, and the held stack keeps its
        // count.
        assertEquals(hydro.getHoverName().getString() + " needs water cooling; this 4-bay shelf has none.", actionBar());
        assertEquals(1, hydro.getCount());
        clickBay(pos, new ItemStack(ModBlocks.asicUnits().get("millhash_s1").get()));
        ItemStack second = new ItemStack(ModBlocks.asicUnits().get("millhash_s1").get());
        // clickBay always hits the same upper-left bay, so the second S1 finds it taken and stays
        // in hand.
        clickBay(pos, second);
        assertEquals("That bay is taken.", actionBar());
        assertEquals(1, second.getCount());
        assertEquals(1, ((AsicShelfBlockEntity) LEVEL.getBlockEntity(pos)).getUnitCount());
    }

    @Test
    void asicFedThroughItsEnergyCapabilityMinesAndGivesNothingBack() {
        AsicMinerBlockEntity be = placeUnit("millhash_s9");
        // The energy capability fetched from the north side must reach the unit, since the unit
        // then shows a hash rate.
        IEnergyStorage input = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, be.getBlockPos(), Direction.NORTH);
        runOn(LocalDate.of(2018, 6, 1), input, 40);
        assertTrue(be.getCurrentHashrate() > 0, "the busway input never reached the unit");
        // The input only receives: it cannot extract, and a request for 1000 returns 0.
        assertFalse(input.canExtract());
        assertEquals(0, input.extractEnergy(1000, false));
    }

    @Test
    void fpgaTooltipListsItsBitstreamsAndAHydroUnitItsWaterFlow() {
        // Builds the tooltip text of a freshly made unit stack from its model id.
        java.util.function.Function<String, String> tip = id -> {
            ItemStack stack = new ItemStack(ModBlocks.asicUnits().get(id).get());
            List<Component> lines = new ArrayList<>();
            stack.getItem().appendHoverText(stack, Item.TooltipContext.of(LEVEL), lines, TooltipFlag.NORMAL);
            return lines.stream().map(Component::getString).collect(Collectors.joining("\n"));
        };
        String fpga = tip.apply("gateforge_lc200");
        // The FPGA lists one line per algorithm it can run, and shows no water-cooling line.
        assertTrue(fpga.contains("FPGA (programmable)") && fpga.contains("\nSHA-256 (Bitcoin): ") && fpga.contains("\nScrypt (Litecoin): "), fpga);
        assertFalse(fpga.contains("Water-cooled"), fpga);
        AsicSpec hydro = ((AsicMinerBlockItem) ModBlocks.asicUnits().get("millhash_s21_xp_hydro").get().asItem()).getSpec();
        String water = tip.apply("millhash_s21_xp_hydro");
        // The water-cooled unit's flow line uses the spec's ratedFlowMb. It has no bitstream text
        // and no SHA-256 algorithm line.
        assertTrue(water.contains("Water-cooled: needs " + hydro.ratedFlowMb() + " mB/t") && !water.contains("bitstream"), water);
        assertFalse(water.contains("SHA-256 (Bitcoin): "), water);
    }
}
