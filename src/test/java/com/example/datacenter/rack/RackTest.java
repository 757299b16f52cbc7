package com.example.datacenter.rack;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.endgame.ComputeCensus;
import com.example.datacenter.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

class RackTest extends TestHost {
    @Test
    void poweredRackWithServerProducesComputeForItsOwner() {
        BlockPos pos = area();
        put(ModBlocks.RACK_ITEM.get(), pos);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(pos);
        UUID owner = UUID.randomUUID();
        rack.getOwner().set(owner, "T4 rack");
        rack.netLink().ownerChanged();
        assertTrue(rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false).isEmpty());
        assertFalse(rack.getInventory().insertItem(1, new ItemStack(ModBlocks.RACK_ITEM.get()), true).isEmpty());
        HOST.tick(5);
        assertEquals(0.0, ComputeCensus.lastCompute(owner), "no power, no compute");
        IEnergyStorage input = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
        for (int i = 0; i < 20; i++) {
            input.receiveEnergy(50_000, false);
            HOST.tick(1);
        }
        assertTrue(ComputeCensus.lastCompute(owner) > 0);
        assertTrue(rack.getEnergyStorage().getEnergyStored() > 0);
    }

    /** Places the item's block on a stone floor. */
    private static void put(ItemLike item, BlockPos pos) {
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(item, pos);
    }
}
