package com.example.datacenter.net;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.simulation.SimulationBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

import standin.Interact;

class NetTest extends TestHost {
    @Test
    void cableCarriesRackComputeToSimulatorUntilCut() {
        BlockPos rackPos = area(), cable = rackPos.offset(1, 0, 0), simPos = cable.offset(1, 0, 0);
        put(ModBlocks.RACK_ITEM.get(), rackPos);
        put(ModBlocks.CABLE_YSTY_ITEM.get(), cable);
        put(ModBlocks.SIMULATOR_ITEM.get(), simPos);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(rackPos);
        SimulationBlockEntity sim = (SimulationBlockEntity) LEVEL.getBlockEntity(simPos);
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        run(rackPos, 20);
        assertEquals(NetReason.PRODUCTION_SHORT, sim.netLink().reason(), "the simulator wants more than one server makes");
        assertTrue(sim.netLink().granted() > 0);
        assertEquals(1.0, rack.netLink().utilisation(), 1e-9);

        assertTrue(Interact.breakBlock(PLAYER, cable));
        run(rackPos, 5);
        assertEquals(NetReason.NOT_CONNECTED, sim.netLink().reason());
        assertEquals(0, sim.netLink().granted());
    }

    private static void run(BlockPos powered, int ticks) {
        for (int i = 0; i < ticks; i++) {
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, powered, null).receiveEnergy(50_000, false);
            HOST.tick(1);
        }
    }

    /** Places the item's block on a stone floor. */
    private static void put(ItemLike item, BlockPos pos) {
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(item, pos);
    }
}
