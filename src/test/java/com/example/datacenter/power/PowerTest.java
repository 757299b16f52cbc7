package com.example.datacenter.power;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import com.example.datacenter.TestHost;
import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.wallet.Wallet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class PowerTest extends TestHost {
    @Test
    void gridConnectionFeedsNeighbourCutsOffUnpaidAndReconnectsOnPayment() {
        BlockPos gridPos = area(), rackPos = gridPos.offset(1, 0, 0);
        put(ModBlocks.RACK_ITEM.get(), rackPos);
        put(ModBlocks.GRID_CONNECTION_ITEM.get(), gridPos);
        GridConnectionBlockEntity grid = (GridConnectionBlockEntity) LEVEL.getBlockEntity(gridPos);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(rackPos);
        UUID owner = UUID.randomUUID();
        grid.getOwner().set(owner, "T4 grid");
        Wallet wallet = Wallet.get(LEVEL, owner);
        HOST.tick(40);
        int stored = rack.getEnergyStorage().getEnergyStored();
        assertTrue(stored > 0, "the grid pushed power into the rack");
        assertTrue(grid.getLifetimeWh() > 0);
        assertTrue(grid.isUnpaid(), "an empty wallet cannot pay the bill");
        assertEquals(0, grid.getLastDeliveredFe());
        assertEquals(2, LEVEL.getBlockState(gridPos).getValue(GridConnectionBlock.STATE));
        assertEquals(stored, rack.getEnergyStorage().getEnergyStored());

        wallet.addUsdCents(100);
        HOST.tick(2);
        assertFalse(grid.isUnpaid());
        assertTrue(grid.getLastDeliveredFe() > 0);
        assertEquals(100 - grid.getLifetimeCentsPaid(), wallet.getUsdCents());
        assertTrue(grid.getLifetimeCentsPaid() > 0);
    }

    /** Places the item's block on a stone floor. */
    private static void put(ItemLike item, BlockPos pos) {
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(item, pos);
    }
}
