/*
 * Checks that the compute control rod sets its insertion from the compute it is granted over a
 * one-cable net from a rack. Insertion is 100 minus the granted share of 2000, in percent. The rod
 * stays fully in while the rack is empty, lowers once a starter server produces, and drops back to
 * 100 when the cable is broken.
 */
package com.example.datacenter.nuclearscienceintegration;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

import standin.Interact;

class ControlRodTest extends TestHost {

    @Test
    void rodWithdrawsByTheShareOfItsComputeThatArrives() {
        BlockPos rackPos = area(), cable = rackPos.offset(1, 0, 0), pos = rackPos.offset(2, 0, 0);
        place(ModBlocks.RACK_ITEM.get(), rackPos);
        place(ModBlocks.CABLE_YSTY_ITEM.get(), cable);
        place(NuclearScienceIntegrationRegistry.BLOCK_ITEM.get(), pos);
        ComputeControlRodBlockEntity rod = (ComputeControlRodBlockEntity) LEVEL.getBlockEntity(pos);
        run(rackPos, 5);
        assertEquals(100, rod.getInsertion(), "an unpowered network grants nothing: fully inserted");

        ((RackBlockEntity) LEVEL.getBlockEntity(rackPos)).getInventory()
                .insertItem(0, StarterKit.assembledStarterServer(), false);
        run(rackPos, 20);
        long granted = rod.netLink().granted();
        assertTrue(granted > 0);
        // For example, 500 granted gives 500/2000 = 0.25, so insertion is round(0.75 × 100) = 75.
        // Anything at or above 2000 gives 0.
        assertEquals(Math.round((1 - Math.min(1f, granted / 2000f)) * 100), rod.getInsertion());
        assertTrue(rod.getInsertion() < 100);

        assertTrue(Interact.breakBlock(PLAYER, cable));
        run(rackPos, 5);
        assertEquals(100, rod.getInsertion(), "cut off, the rod drops back in");
    }

    /**
     * Pushes 50,000 energy into the rack before each tick, so the server keeps producing.
     */
    private static void run(BlockPos rackPos, int ticks) {
        for (int i = 0; i < ticks; i++) {
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, rackPos, null).receiveEnergy(50_000, false);
            HOST.tick(1);
        }
    }
}
