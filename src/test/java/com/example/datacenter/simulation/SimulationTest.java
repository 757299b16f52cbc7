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

import org.junit.jupiter.api.Test;

class SimulationTest extends TestHost {
    @Test
    void simulatorSwitchesProgramAndRollsItsLootFromNetCompute() {
        BlockPos rackPos = area(), simPos = rackPos.offset(2, 0, 0);
        put(ModBlocks.RACK_ITEM.get(), rackPos);
        put(ModBlocks.CABLE_YSTY_ITEM.get(), rackPos.offset(1, 0, 0));
        put(ModBlocks.SIMULATOR_ITEM.get(), simPos);
        ((RackBlockEntity) LEVEL.getBlockEntity(rackPos)).getInventory()
                .insertItem(0, StarterKit.assembledStarterServer(), false);
        SimulatorBlockEntity sim = (SimulatorBlockEntity) LEVEL.getBlockEntity(simPos);
        assertEquals(ResourceLocation.fromNamespaceAndPath("datacenter", "miner"), sim.getProgramId());

        PLAYER.setPos(simPos.getX(), simPos.getY(), simPos.getZ() + 2);
        use(simPos, ItemStack.EMPTY);
        assertInstanceOf(SimulatorMenu.class, PLAYER.containerMenu);
        PLAYER.connection.handleContainerButtonClick(PLAYER.containerMenu.containerId, SimulatorMenu.PROGRAM_NEXT_BUTTON);
        HOST.tick(1);
        ResourceLocation program = sim.getProgramId();
        assertNotEquals("miner", program.getPath());
        PLAYER.closeContainer();

        for (int i = 0; i < 2000 && sim.getInventory().getStackInSlot(0).isEmpty(); i++) {
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, rackPos, null).receiveEnergy(50_000, false);
            HOST.tick(1);
        }
        ItemStack rolled = sim.getInventory().getStackInSlot(0);
        assertFalse(rolled.isEmpty(), "a roll lands in the output");
        String id = BuiltInRegistries.ITEM.getKey(rolled.getItem()).toString();
        assertTrue(sim.program().toJson().toString().contains('"' + id + '"'), id + " comes from " + program);
        assertTrue(sim.getProgressBytes() < sim.getRollCostBytes());
    }

    /** Places the item's block on a stone floor. */
    private static void put(ItemLike item, BlockPos pos) {
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(item, pos);
    }
}
