/*
 * Exercises the simulator blocks end to end in a test world. A rack holding the starter server
 * sends compute through a cable to a simulator or animal farm two blocks away. Energy is pushed
 * into the rack every tick until a roll lands, and the rolled item's id is then looked up in the
 * active program's JSON. Other tests cover a full output that keeps its paid progress, loading
 * datapack programs with their order and accent parsing, and the shop entry whose paid price
 * survives breaking the block. The put helper lays a stone floor under every placed block.
 */
package com.example.datacenter.simulation;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;

import com.example.datacenter.animalfarm.AnimalFarmBlockEntity;
import com.example.datacenter.animalfarm.AnimalFarmMenu;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class SimulationTest extends TestHost {
    @Test
    void simulatorSwitchesProgramAndRollsItsLootFromNetCompute() {
        // The rack sits at the area origin, the cable at +1 on x and the simulator at +2, so the
        // cable is the only link between them.
        BlockPos rackPos = area(), simPos = rackPos.offset(2, 0, 0);
        put(ModBlocks.RACK_ITEM.get(), rackPos);
        put(ModBlocks.CABLE_YSTY_ITEM.get(), rackPos.offset(1, 0, 0));
        put(ModBlocks.SIMULATOR_ITEM.get(), simPos);
        ((RackBlockEntity) LEVEL.getBlockEntity(rackPos)).getInventory()
                .insertItem(0, StarterKit.assembledStarterServer(), false);
        SimulatorBlockEntity sim = (SimulatorBlockEntity) LEVEL.getBlockEntity(simPos);
        // A freshly placed simulator starts on the miner program.
        assertEquals(ResourceLocation.fromNamespaceAndPath("datacenter", "miner"), sim.getProgramId());

        // Stands the player two blocks south of the simulator so that using the block reaches it.
        PLAYER.setPos(simPos.getX(), simPos.getY(), simPos.getZ() + 2);
        use(simPos, ItemStack.EMPTY);
        assertInstanceOf(SimulatorMenu.class, PLAYER.containerMenu);
        // The click is sent through the server connection as a client packet would be, and the one
        // tick after it lets the switch take effect before the program id is read.
        PLAYER.connection.handleContainerButtonClick(PLAYER.containerMenu.containerId, SimulatorMenu.PROGRAM_NEXT_BUTTON);
        HOST.tick(1);
        ResourceLocation program = sim.getProgramId();
        assertNotEquals("miner", program.getPath());
        PLAYER.closeContainer();

        // Runs for at most 2000 ticks and stops as soon as output slot 0 holds anything. Before
        // each tick the rack gets 50,000 energy, so the server never runs short of power.
        for (int i = 0; i < 2000 && sim.getInventory().getStackInSlot(0).isEmpty(); i++) {
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, rackPos, null).receiveEnergy(50_000, false);
            HOST.tick(1);
        }
        ItemStack rolled = sim.getInventory().getStackInSlot(0);
        assertFalse(rolled.isEmpty(), "a roll lands in the output");
        String id = BuiltInRegistries.ITEM.getKey(rolled.getItem()).toString();
        // The roll's registry id, in quotes, must appear somewhere in the current program's JSON,
        // which ties the roll to that program's pool.
        assertTrue(sim.program().toJson().toString().contains('"' + id + '"'), id + " comes from " + program);
        // After the roll its cost has been taken from the progress, leaving less than one roll's
        // worth.
        assertTrue(sim.getProgressBytes() < sim.getRollCostBytes());
    }

    @Test
    void animalFarmConsoleClaimedByItsOpenerRollsFarmLootThatAutomationPullsOut() {
        BlockPos rackPos = area(), simPos = rackPos.offset(2, 0, 0);
        put(ModBlocks.RACK_ITEM.get(), rackPos);
        put(ModBlocks.CABLE_YSTY_ITEM.get(), rackPos.offset(1, 0, 0));
        // Set directly with setBlock, so no player places the farm; opening it below is the only
        // contact the player has with it before it rolls.
        LEVEL.setBlock(simPos, ModBlocks.ANIMAL_FARM_SIM.get().defaultBlockState(), 3);
        ((RackBlockEntity) LEVEL.getBlockEntity(rackPos)).getInventory()
                .insertItem(0, StarterKit.assembledStarterServer(), false);
        AnimalFarmBlockEntity farm = (AnimalFarmBlockEntity) LEVEL.getBlockEntity(simPos);
        PLAYER.setPos(simPos.getX(), simPos.getY(), simPos.getZ() + 2);
        use(simPos, ItemStack.EMPTY);
        assertInstanceOf(AnimalFarmMenu.class, PLAYER.containerMenu);
        PLAYER.closeContainer();
        // Both the roll cost and the accent colour come from the program's data.
        assertEquals(400_000L, farm.getRollCostBytes(), "cost from animal_farm.json");
        assertEquals(0x3FBF6F, farm.getAccentRgb());

        for (int i = 0; i < 200 && farm.getInventory().getStackInSlot(0).isEmpty(); i++) {
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, rackPos, null).receiveEnergy(50_000, false);
            HOST.tick(1);
        }
        // The down-facing item handler is what pipes or hoppers below the farm see.
        IItemHandler out = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, simPos, Direction.DOWN);
        ItemStack rolled = out.getStackInSlot(0);
        assertFalse(rolled.isEmpty(), "the farm rolled something");
        assertTrue(farm.program().toJson().toString().contains('"' + BuiltInRegistries.ITEM.getKey(rolled.getItem()).toString() + '"'));
        // Extracting up to 64 takes the whole rolled stack, so the two counts match.
        assertEquals(rolled.getCount(), out.extractItem(0, 64, false).getCount(), "automation pulls the output");
        // The returned stack is the full dirt stack, so the automation side accepts nothing into
        // slot 1.
        assertEquals(new ItemStack(Items.DIRT).getCount(), out.insertItem(1, new ItemStack(Items.DIRT), false).getCount(),
                "nothing goes in");
    }

    @Test
    void aRollThatFitsNoSlotKeepsItsComputeUntilRoomIsMade() {
        BlockPos rackPos = area(), simPos = rackPos.offset(2, 0, 0);
        put(ModBlocks.RACK_ITEM.get(), rackPos);
        put(ModBlocks.CABLE_YSTY_ITEM.get(), rackPos.offset(1, 0, 0));
        put(ModBlocks.ANIMAL_FARM_SIM_ITEM.get(), simPos);
        ((RackBlockEntity) LEVEL.getBlockEntity(rackPos)).getInventory()
                .insertItem(0, StarterKit.assembledStarterServer(), false);
        AnimalFarmBlockEntity farm = (AnimalFarmBlockEntity) LEVEL.getBlockEntity(simPos);
        // Every slot taken by stone the farm never rolls; the last stack still has room for stone only.
        for (int i = 0; i < SimulationBlockEntity.OUTPUT_SLOTS; i++)
            farm.getInventory().setStackInSlot(i, new ItemStack(Items.STONE, i < 8 ? 64 : 1));
        // Ticks with fresh energy until the progress reaches one roll's cost, at most 400 ticks.
        for (int i = 0; i < 400 && farm.getProgressBytes() < farm.getRollCostBytes(); i++) {
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, rackPos, null).receiveEnergy(50_000, false);
            HOST.tick(1);
        }
        // Progress staying at or above the cost shows the roll is held back rather than spent.
        assertTrue(farm.getProgressBytes() >= farm.getRollCostBytes(), "the paid roll waits, it is not thrown away");
        // Slots 0 to 7 hold 64 stone and every later slot holds 1, so slot 8 still holding 1 shows
        // nothing was added.
        assertEquals(1, farm.getInventory().getStackInSlot(8).getCount());

        // Clearing slot 0 and giving one more powered tick is enough for the held roll to land
        // there.
        farm.getInventory().extractItem(0, 64, false);
        LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, rackPos, null).receiveEnergy(50_000, false);
        HOST.tick(1);
        assertNotEquals(Items.STONE, farm.getInventory().getStackInSlot(0).getItem(), "the roll lands once a slot is free");
    }

    @Test
    void datapackProgramsLoadFromJsonInTheirOrder() {
        // The ids come back sorted by each program's order field, which the loop at the end
        // checks.
        List<ResourceLocation> ids = SimPrograms.sortedIds(LEVEL.registryAccess());
        for (String path : List.of("miner", "terrain", "nether", "end", "mob_farm", "animal_farm", "radiation"))
            assertTrue(ids.contains(SimPrograms.id(path)), path + " in " + ids);
        SimProgram farm = SimPrograms.get(LEVEL, SimPrograms.id("animal_farm"));
        assertEquals(400_000L, farm.cost());
        assertEquals(0x3FBF6F, farm.accent());
        // Works on a deep copy so the loaded program's own JSON stays as it is.
        com.google.gson.JsonObject opaque = farm.toJson().deepCopy();
        // An eight-digit hex accent with alpha byte FF must still parse and keep its low 24 bits,
        // 0x3FBF6F.
        opaque.addProperty("accent", "#FF3FBF6F");
        SimProgram opaqueFarm = SimProgram.CODEC.parse(com.mojang.serialization.JsonOps.INSTANCE, opaque).getOrThrow();
        assertNull(opaqueFarm.invalidReason(), "an accent with an alpha byte keeps its low 24 bits");
        assertEquals(0x3FBF6F, opaqueFarm.accent());
        assertEquals("Animal Farm", SimPrograms.displayName(farm, SimPrograms.id("animal_farm")).getString());
        assertEquals(8, farm.poolSize());
        // Each neighbouring pair must have non-decreasing order values.
        for (int i = 1; i < ids.size(); i++)
            assertTrue(SimPrograms.get(LEVEL, ids.get(i - 1)).order() <= SimPrograms.get(LEVEL, ids.get(i)).order());
    }

    /** Places the item's block on a stone floor. */
    private static void put(ItemLike item, BlockPos pos) {
        // Flag 3 updates neighbours and clients, so the floor is in place before the item is used.
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(item, pos);
    }

    @Test
    void simulatorIsSoldFromWorldStartAndKeepsItsPaidPriceWhenBrokenAndCarried() {
        // Finds the shop entry whose created stack is the simulator item, and fails if there is
        // none.
        var entry = com.example.datacenter.shop.ShopCatalog.entries().stream()
                .filter(e -> e.createStack().is(ModBlocks.SIMULATOR_ITEM.get())).findFirst().orElseThrow();
        assertEquals(com.example.datacenter.shop.ShopCategory.INFRASTRUCTURE, entry.category());
        assertEquals(25_000L, entry.basePriceUsdCents());
        assertTrue(entry.isAvailableOn(com.example.datacenter.mining.MiningEra.startDate(LEVEL)));

        BlockPos pos = area();
        ItemStack bought = new ItemStack(ModBlocks.SIMULATOR_ITEM.get());
        // Records a paid price of 21,000 cents, below the 25,000 base price.
        bought.set(com.example.datacenter.registry.ModDataComponents.PAID_CENTS.get(), 21_000);
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        PLAYER.setPos(pos.getX() + 2.5, pos.getY(), pos.getZ() + 0.5);
        // Using the stack on the floor block below places the simulator at pos.
        assertTrue(use(pos.below(), bought).consumesAction());
        assertTrue(standin.Interact.breakBlock(PLAYER, pos));
        // Collects dropped item entities within two blocks of pos and keeps the first simulator
        // stack.
        ItemStack drop = LEVEL.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(pos).inflate(2)).stream().map(e -> e.getItem())
                .filter(s -> s.is(ModBlocks.SIMULATOR_ITEM.get())).findFirst().orElseThrow();
        assertEquals(21_000, drop.get(com.example.datacenter.registry.ModDataComponents.PAID_CENTS.get()));
        long sellBack = com.example.datacenter.shop.ShopPricing.sellBackPriceUsdCents(entry, drop, LEVEL);
        // The sell-back price is round(21,000 × factor), worked out from the paid price and not
        // from the base price.
        assertEquals(Math.round(21_000 * com.example.datacenter.shop.ShopPricing.sellBackFactor()), sellBack, "capped by what was paid");
        // A fresh shop stack carries no paid price and so sells back for more, since it is valued
        // from the 25,000 base.
        assertTrue(sellBack < com.example.datacenter.shop.ShopPricing.sellBackPriceUsdCents(entry, entry.createStack(), LEVEL));
    }
}
