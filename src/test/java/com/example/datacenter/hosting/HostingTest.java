package com.example.datacenter.hosting;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.wallet.Wallet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

class HostingTest extends TestHost {
    @Test
    void poweredDedicatedServerEarnsRentForTheOwner() {
        BlockPos pos = area();
        put(ModBlocks.HOSTING_RACK_ITEM.get(), pos);
        HostingRackBlockEntity rack = (HostingRackBlockEntity) LEVEL.getBlockEntity(pos);
        assertEquals(PLAYER.getUUID(), rack.getOwner().id());
        UUID owner = UUID.randomUUID();
        rack.getOwner().set(owner, "T4 host");
        rack.netLink().ownerChanged();
        assertTrue(rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false).isEmpty());
        IEnergyStorage input = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
        Wallet wallet = Wallet.get(LEVEL, owner);
        long before = wallet.getUsdCents();
        for (int i = 0; i < 200; i++) {
            input.receiveEnergy(50_000, false);
            HOST.tick(1);
        }
        assertEquals(HostingMode.DEDICATED, rack.getHostingMode());
        assertTrue(rack.getLastUsdCentsPerTick() > 0);
        assertTrue(wallet.getUsdCents() > before, "rent paid into the owner's wallet");
    }

    @Test
    void menuButtonsCycleTheProductAndStartAMove() {
        BlockPos pos = area();
        put(ModBlocks.HOSTING_RACK_ITEM.get(), pos);
        HostingRackBlockEntity rack = (HostingRackBlockEntity) LEVEL.getBlockEntity(pos);
        PLAYER.setPos(pos.getX(), pos.getY(), pos.getZ() + 2);
        use(pos, ItemStack.EMPTY);
        assertInstanceOf(HostingRackMenu.class, PLAYER.containerMenu);
        PLAYER.connection.handleContainerButtonClick(PLAYER.containerMenu.containerId, HostingRackMenu.MODE_NEXT_BUTTON);
        assertNotNull(rack.getProduct(), "left dedicated for the next product");
        assertEquals(HostingRackBlockEntity.MODE_MOVING, rack.getModeStatus());
        PLAYER.connection.handleContainerButtonClick(PLAYER.containerMenu.containerId, HostingRackMenu.MODE_PREV_BUTTON);
        assertNull(rack.getProduct());
        assertEquals(HostingMode.DEDICATED, rack.getHostingMode());
        PLAYER.closeContainer();
    }

    /** Places the item's block on a stone floor. */
    private static void put(ItemLike item, BlockPos pos) {
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(item, pos);
    }
}
