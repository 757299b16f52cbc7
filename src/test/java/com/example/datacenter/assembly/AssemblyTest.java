/*
 * Tests the assembly line: a controller with conveyors, two robot arms and an output port laid
 * east of it, built by line() and patternedLine() and driven by host ticks. The controller's data
 * slots are read back as state: index 3 is the status code, index 2 the arm count and index 0 the
 * fitting progress. Chassis and parts go in through the controller's own item capability and
 * energy through its energy capability, and finished servers come out through the port's
 * capability three blocks east. One test also checks the shop prices of the four assembly blocks
 * on the world's start date.
 */
package com.example.datacenter.assembly;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import com.example.datacenter.StarterKit;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;

import com.example.datacenter.mining.MiningEra;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.junit.jupiter.api.Test;

class AssemblyTest extends TestHost {

    private static void set(BlockPos pos, Block block) {
        // Flag 3 combines the neighbour-update and send-to-clients flags of Level.setBlock, so
        // capabilities and block entities see the change at once.
        LEVEL.setBlock(pos, block.defaultBlockState(), 3);
    }

    /** Conveyors, two arms and the output port east of the controller at c. */
    private static void line(BlockPos c) {
        set(c.offset(1, 0, 0), ModBlocks.ASSEMBLY_CONVEYOR.get());
        set(c.offset(2, 0, 0), ModBlocks.ASSEMBLY_CONVEYOR.get());
        set(c.offset(1, 1, 0), ModBlocks.ASSEMBLY_ROBOT_ARM.get());
        set(c.offset(2, 0, 1), ModBlocks.ASSEMBLY_ROBOT_ARM.get());
        set(c.offset(3, 0, 0), ModBlocks.ASSEMBLY_OUTPUT.get());
    }

    @Test
    void assemblyLineIsRecognisedAndOutputPortReachesController() {
        // The controller stands alone at first, so the scan after 21 ticks must find no line.
        BlockPos c = area();
        set(c, ModBlocks.ASSEMBLY_CONTROLLER.get());
        AssemblyControllerBlockEntity controller = (AssemblyControllerBlockEntity) LEVEL.getBlockEntity(c);
        HOST.tick(21);
        assertEquals(AssemblyControllerBlockEntity.STATUS_NO_LINE, controller.getDataAccess().get(3));
        // The port position is still empty here, so no item capability exists there yet.
        assertNull(LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, c.offset(3, 0, 0), null));

        line(c);
        HOST.tick(21);
        // line() puts one arm above the first conveyor at (1,1,0) and one beside the second at
        // (2,0,1); both must count.
        assertEquals(2, controller.getDataAccess().get(2), "two arms along the run");
        // Once the line exists, the status moves on to the next missing thing, the empty pattern
        // slot.
        assertEquals(AssemblyControllerBlockEntity.STATUS_NO_PATTERN, controller.getDataAccess().get(3));

        // The port works on the controller's OUTPUT_SLOT, so a server placed there directly must
        // be extractable through it.
        controller.getInventory().setStackInSlot(AssemblyControllerBlockEntity.OUTPUT_SLOT, new ItemStack(ModItems.SERVER.get()));
        IItemHandler port = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, c.offset(3, 0, 0), null);
        // insertItem returns the remainder, so a count of 1 means the port accepted nothing.
        assertEquals(1, port.insertItem(0, new ItemStack(ModItems.SERVER.get()), false).getCount(), "nothing goes in");
        assertTrue(port.extractItem(0, 1, false).is(ModItems.SERVER.get()), "finished servers come out");
    }

    @Test
    void lineBuildsAServerFromThePatternOutOfPipedChassisAndParts() {
        BlockPos c = area();
        // The starter server is a complete build, and patternedLine copies it into the pattern
        // slot as the model to copy.
        ItemStack pattern = StarterKit.assembledStarterServer();
        AssemblyControllerBlockEntity controller = patternedLine(c, pattern);
        // The controller block itself is the pipe target for chassis and parts.
        IItemHandler pipe = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, c, null);
        // ItemHandlerHelper.insertItem returns what it could not place, so an empty result means
        // the chassis was taken.
        assertTrue(ItemHandlerHelper.insertItem(pipe, new ItemStack(ModItems.SERVER.get()), false).isEmpty(), "an empty chassis goes in");
        List<Item> parts = partsOf(pattern);
        for (Item part : parts) assertTrue(ItemHandlerHelper.insertItem(pipe, new ItemStack(part), false).isEmpty());
        // A server that already carries parts is refused as a chassis, so the remainder comes back
        // non-empty.
        assertFalse(ItemHandlerHelper.insertItem(pipe, pattern.copy(), false).isEmpty(), "a built server is no chassis");
        IEnergyStorage power = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, c, null);
        IItemHandler port = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, c.offset(3, 0, 0), null);
        // ticks counts loop passes and caps the wait at 400 host ticks, so a stalled line fails
        // the assertion below instead of looping forever.
        int ticks = 0;
        while (port.getStackInSlot(0).isEmpty() && ticks++ < 400) {
            // The buffer is offered 4,000 FE before every tick so a lack of power never slows the
            // build.
            power.receiveEnergy(4_000, false);
            HOST.tick(1);
        }
        ItemStack built = port.extractItem(0, 1, false);
        assertTrue(built.is(ModItems.SERVER.get()), "no server after " + ticks + " ticks");
        // Both lists come from partsOf in slot order, so the built server must match the pattern
        // part for part and in the same order.
        assertEquals(parts, partsOf(built), "built to the pattern");
        // A lower bound on build time: with two arms each part takes at least 30 ticks, so a
        // pattern of 4 parts must need 120 ticks or more.
        assertTrue(ticks >= parts.size() * 30, "two arms fit a part in 30 ticks, took " + ticks);
        HOST.tick(1);
        // The one finished server has been taken and no second chassis was piped in, so the
        // controller reports that it lacks a chassis.
        assertEquals(AssemblyControllerBlockEntity.STATUS_NO_CHASSIS, controller.getDataAccess().get(3));
    }

    /** A controller with its line at c, set to build copies of the pattern. */
    private static AssemblyControllerBlockEntity patternedLine(BlockPos c, ItemStack pattern) {
        set(c, ModBlocks.ASSEMBLY_CONTROLLER.get());
        // The controller is placed before the line and the pattern is set only after the block
        // entity exists at c.
        line(c);
        AssemblyControllerBlockEntity controller = (AssemblyControllerBlockEntity) LEVEL.getBlockEntity(c);
        // A copy is stored so the caller's pattern stack is never changed by the controller.
        controller.getInventory().setStackInSlot(AssemblyControllerBlockEntity.PATTERN_SLOT, pattern.copy());
        return controller;
    }

    /**
     * Lists the items of the server's non-empty CONTAINER slots in slot order; the stack must
     * carry that component, as get() is dereferenced directly.
     */
    private static List<Item> partsOf(ItemStack server) {
        List<Item> parts = new java.util.ArrayList<>();
        server.get(DataComponents.CONTAINER).nonEmptyItems().forEach(p -> parts.add(p.getItem()));
        return parts;
    }

    @Test
    void shopSellsTheFourAssemblyBlocksFromWorldStart() {
        // Maps each infrastructure item on sale on START_DATE to its price in USD cents; if two
        // entries share an item, the merge keeps the first.
        Map<Item, Long> offers = ShopCatalog.entries().stream()
                .filter(e -> e.category() == ShopCategory.INFRASTRUCTURE && e.isAvailableOn(MiningEra.START_DATE))
                .collect(Collectors.toMap(e -> e.createStack().getItem(), ShopEntry::priceUsdCents, (a, b) -> a));
        // 250,000 cents is $2,500 for the controller; the conveyor, arm and port follow at $20,
        // $400 and $100.
        assertEquals(250_000L, offers.get(ModBlocks.ASSEMBLY_CONTROLLER_ITEM.get().asItem()));
        assertEquals(2_000L, offers.get(ModBlocks.ASSEMBLY_CONVEYOR_ITEM.get().asItem()));
        assertEquals(40_000L, offers.get(ModBlocks.ASSEMBLY_ROBOT_ARM_ITEM.get().asItem()));
        assertEquals(10_000L, offers.get(ModBlocks.ASSEMBLY_OUTPUT_ITEM.get().asItem()));
    }

    @Test
    void armsDrawTheirEnergyOnlyWhileFittingAndStallWithoutIt() {
        BlockPos c = area();
        ItemStack pattern = StarterKit.assembledStarterServer();
        AssemblyControllerBlockEntity controller = patternedLine(c, pattern);
        IItemHandler pipe = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, c, null);
        // Only a chassis goes in, with no parts, so after 25 ticks the controller must report a
        // missing part.
        ItemHandlerHelper.insertItem(pipe, new ItemStack(ModItems.SERVER.get()), false);
        HOST.tick(25);
        assertEquals(AssemblyControllerBlockEntity.STATUS_NO_PART, controller.getDataAccess().get(3));
        IEnergyStorage power = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, c, null);
        power.receiveEnergy(1_000, false);
        HOST.tick(5);
        // With nothing to fit, the arms draw nothing and the 1,000 FE stays put.
        assertEquals(1_000, power.getEnergyStored(), "no part to fit, no draw");

        // Piping in the pattern's first part lets the arms start fitting.
        ItemHandlerHelper.insertItem(pipe, new ItemStack(partsOf(pattern).get(0)), false);
        HOST.tick(5);
        // 5 ticks × 2 arms × 40 FE = 400 FE drawn, leaving 600 of the 1,000.
        assertEquals(1_000 - 5 * 2 * 40, power.getEnergyStored(), "40 FE per arm and tick");
        // Progress in slot 0 rises by one per powered tick, so it reads 5 after 5 ticks.
        assertEquals(5, controller.getDataAccess().get(0));
        // Draining through the controller's own storage empties the store the capability reports,
        // as the next assertion confirms.
        controller.getEnergyStorage().extractEnergy(power.getEnergyStored(), false);
        assertEquals(0, power.getEnergyStored());
        HOST.tick(5);
        assertEquals(AssemblyControllerBlockEntity.STATUS_NO_POWER, controller.getDataAccess().get(3));
        // Without energy, progress stays at 5 instead of rising.
        assertEquals(5, controller.getDataAccess().get(0), "no power, no progress");
    }
}
