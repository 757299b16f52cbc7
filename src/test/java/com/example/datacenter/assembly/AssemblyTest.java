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

import org.junit.jupiter.api.Test;

class AssemblyTest extends TestHost {

    private static void set(BlockPos pos, Block block) {
        LEVEL.setBlock(pos, block.defaultBlockState(), 3);
    }

    @Test
    void assemblyLineIsRecognisedAndOutputPortReachesController() {
        BlockPos c = area();
        set(c, ModBlocks.ASSEMBLY_CONTROLLER.get());
        AssemblyControllerBlockEntity controller = (AssemblyControllerBlockEntity) LEVEL.getBlockEntity(c);
        HOST.tick(21);
        assertEquals(AssemblyControllerBlockEntity.STATUS_NO_LINE, controller.getDataAccess().get(3));
        assertNull(LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, c.offset(3, 0, 0), null));

        set(c.offset(1, 0, 0), ModBlocks.ASSEMBLY_CONVEYOR.get());
        set(c.offset(2, 0, 0), ModBlocks.ASSEMBLY_CONVEYOR.get());
        set(c.offset(1, 1, 0), ModBlocks.ASSEMBLY_ROBOT_ARM.get());
        set(c.offset(2, 0, 1), ModBlocks.ASSEMBLY_ROBOT_ARM.get());
        set(c.offset(3, 0, 0), ModBlocks.ASSEMBLY_OUTPUT.get());
        HOST.tick(21);
        assertEquals(2, controller.getDataAccess().get(2), "two arms along the run");
        assertEquals(AssemblyControllerBlockEntity.STATUS_NO_PATTERN, controller.getDataAccess().get(3));

        controller.getInventory().setStackInSlot(AssemblyControllerBlockEntity.OUTPUT_SLOT, new ItemStack(ModItems.SERVER.get()));
        IItemHandler port = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, c.offset(3, 0, 0), null);
        assertEquals(1, port.insertItem(0, new ItemStack(ModItems.SERVER.get()), false).getCount(), "nothing goes in");
        assertTrue(port.extractItem(0, 1, false).is(ModItems.SERVER.get()), "finished servers come out");
    }
}
