/*
 * Exercises the salvage bench end to end: it is placed on a stone floor and opened by hand to
 * check its menu, then fed through its block item handler capability. Slot 0 takes only parts.
 * After one salvage cycle's worth of ticks, one of the two parts is gone and materials appear in
 * the other slots.
 */
package com.example.datacenter.lifecycle;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class SalvageTest extends TestHost {

    @Test
    void salvageBenchBreaksPartIntoMaterials() {
        BlockPos pos = area();
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(ModBlocks.SALVAGE_BENCH_ITEM.get(), pos);
        use(pos, ItemStack.EMPTY);
        assertInstanceOf(SalvageBenchMenu.class, PLAYER.containerMenu);
        PLAYER.closeContainer();

        IItemHandler pipe = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        ItemStack paste = new ItemStack(ModItems.THERMAL_PASTE.get());
        // insertItem returns what it could not insert, so a leftover count of 1 means the single
        // paste item was refused outright.
        assertEquals(1, pipe.insertItem(0, paste, false).getCount(), "non-parts are refused");
        assertTrue(pipe.insertItem(0, new ItemStack(ModItems.FLOWTEK_DRUM_FAN.get(), 2), false).isEmpty());

        HOST.tick(SalvageBenchBlockEntity.SALVAGE_TICKS);
        assertEquals(1, pipe.getStackInSlot(0).getCount(), "one part salvaged per cycle");
        int materials = 0;
        for (int i = 1; i < pipe.getSlots(); i++) materials += pipe.getStackInSlot(i).getCount();
        assertTrue(materials > 0, "materials land in the output slots");
    }
}
