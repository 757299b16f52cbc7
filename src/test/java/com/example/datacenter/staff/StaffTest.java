package com.example.datacenter.staff;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.rack.BladeCabinet;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class StaffTest extends TestHost {

    private static void floor(BlockPos pos) {
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
    }

    /** Places a workstation (owned by the player) and waits until it has hired its technician. */
    private static WorkstationBlockEntity benchWithTechnician(BlockPos pos) {
        floor(pos);
        place(ModBlocks.WORKSTATION_ITEM.get(), pos);
        WorkstationBlockEntity bench = (WorkstationBlockEntity) LEVEL.getBlockEntity(pos);
        HOST.tick(201);
        assertNotNull(bench.findTechnician(LEVEL), "a bench hires a technician within 200 ticks");
        return bench;
    }

    @Test
    void workstationTerminalSetsAndRunsSwapOrderFromCursor() {
        BlockPos pos = area();
        WorkstationBlockEntity bench = benchWithTechnician(pos);
        use(pos, ItemStack.EMPTY);
        WorkstationMenu menu = assertInstanceOf(WorkstationMenu.class, PLAYER.containerMenu);
        assertFalse(menu.getSlot(0).mayPlace(new ItemStack(ModItems.SERVER.get())), "shelf takes only thermal paste");
        assertTrue(menu.getSlot(0).mayPlace(new ItemStack(ModItems.THERMAL_PASTE.get())));

        assertFalse(menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_START), "no order set yet");
        menu.setCarried(new ItemStack(ModItems.FLOWTEK_DRUM_FAN.get()));
        assertTrue(menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_FROM));
        menu.setCarried(new ItemStack(ModItems.THERMAL_PASTE.get()));
        assertTrue(menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_TO));
        menu.setCarried(ItemStack.EMPTY);
        assertFalse(menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_TO), "empty cursor clears nothing");
        assertTrue(menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_START));
        SwapOrder order = bench.getSwapOrder();
        assertTrue(order.isActive());
        assertSame(ModItems.FLOWTEK_DRUM_FAN.get(), order.getFrom());
        assertTrue(menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_STOP));
        assertFalse(order.isActive());
        PLAYER.closeContainer();
    }

    @Test
    void technicianRacksServerFromShelfIntoEmptyBay() {
        BlockPos pos = area();
        WorkstationBlockEntity bench = benchWithTechnician(pos);
        TechnicianEntity tech = bench.findTechnician(LEVEL);
        tech.learn(TechnicianSkill.RACKING);
        bench.getShelf().setStackInSlot(4, new ItemStack(ModItems.SERVER.get()));
        BlockPos rackPos = pos.offset(3, 0, 0);
        floor(rackPos);
        place(ModBlocks.RACK_ITEM.get(), rackPos);
        PLAYER.setPos(rackPos.getX(), rackPos.getY(), rackPos.getZ());
        int before = PLAYER.getActionBarMessages().size();

        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));
        BladeCabinet rack = (BladeCabinet) LEVEL.getBlockEntity(rackPos);
        assertTrue(rack.getInventory().getStackInSlot(0).is(ModItems.SERVER.get()));
        assertTrue(bench.getShelf().getStackInSlot(4).isEmpty());
        assertTrue(PLAYER.getActionBarMessages().get(before).getString().contains(tech.getName().getString()));
    }
}
