package com.example.datacenter.server;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class WorkbenchTest extends TestHost {
    @Test
    void openWorkbenchAndSeatAServerThatStaysInTheBlock() {
        BlockPos pos = area();
        LEVEL.setBlock(pos, ModBlocks.WORKBENCH.get().defaultBlockState(), 3);
        PLAYER.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 2.5);
        use(pos, ItemStack.EMPTY);
        HOST.tick(1);
        WorkbenchMenu menu = assertInstanceOf(WorkbenchMenu.class, PLAYER.containerMenu);
        assertInstanceOf(WorkbenchMenu.class, PLAYER.getClientMenu());
        assertFalse(menu.hasServer());
        menu.getSlot(0).set(new ItemStack(ModItems.SERVER.get()));
        HOST.tick(1);
        assertTrue(menu.hasServer());
        assertFalse(menu.hasMainboard());
        assertTrue(((WorkbenchMenu) PLAYER.getClientMenu()).hasServer());
        WorkbenchBlockEntity be = assertInstanceOf(WorkbenchBlockEntity.class, LEVEL.getBlockEntity(pos));
        assertSame(ModItems.SERVER.get(), be.getServerSlot().getStackInSlot(0).getItem());
    }
}
