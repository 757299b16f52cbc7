/*
 * Checks that a rack fed with energy supplies compute through a cable to an AE2 power interface,
 * which charges the AE2 grid it joins and reports its state to the open menu and screen. Every
 * test builds the same row with interfaceFedBy, then moves time forward with run. Each run tick
 * tops up the rack, ticks the host once and then ticks the grid once. Readouts are checked on the
 * client copy of the block entity that the open menu holds. The menu is closed in finally, so no
 * later test starts with it still open.
 */
package com.example.datacenter.ae2integration;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.registry.ModBlocks;

import appeng.me.Grid;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

class Ae2Test extends TestHost {

    @Test
    void rackComputeChargesTheJoinedAeGridAndTheMenuShowsIt() {
        // The interface sits two blocks east of the rack, with the cable on the block between
        // them, which is the layout interfaceFedBy builds.
        BlockPos rackPos = area(), pos = rackPos.offset(2, 0, 0);
        Ae2PowerInterfaceBlockEntity be = interfaceFedBy(rackPos);
        Grid grid = new Grid(10_000.0);
        grid.getEnergyService().setIdleUsage(1.0);

        // Ten ticks run before the interface joins any grid, so the grid stays empty and the
        // interface is granted nothing.
        run(rackPos, grid, 10);
        assertEquals(0.0, grid.getEnergyService().getStoredPower(), "no compute is asked for without a grid");
        assertEquals(0, be.netLink().granted());

        // Setting the grid on the interface's main node is what lets the next 20 ticks charge it.
        be.getMainNode().setGrid(grid);
        run(rackPos, grid, 20);
        double stored = grid.getEnergyService().getStoredPower();
        assertTrue(stored > 0.0, "the grid is charged");
        assertTrue(grid.getEnergyService().isNetworkPowered());

        // A bare-hand click opens the menu. The client readouts are read only after two more
        // ticks, which gives the server time to send them.
        use(pos, ItemStack.EMPTY);
        try {
            assertInstanceOf(Ae2PowerInterfaceMenu.class, PLAYER.containerMenu);
            assertInstanceOf(Ae2PowerInterfaceScreen.class, Minecraft.getInstance().screen);
            run(rackPos, grid, 2);
            Ae2PowerInterfaceBlockEntity client = ((Ae2PowerInterfaceMenu) PLAYER.getClientMenu()).getBlockEntity();
            assertTrue(client.isClientConnected());
            assertTrue(client.isClientGridPowered());
            assertEquals(10_000.0, client.getClientAeCapacity());
            // The stored figure from before the menu opened is the baseline, so a higher client
            // value shows the grid was still charging.
            assertTrue(client.getClientAeStored() > stored, "still charging: " + client.getClientAeStored());
            assertTrue(client.getClientComputeReceived() > 0);
            // The GuiGraphics collects the text the screen draws, so allText can be searched for
            // the status word.
            GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
            Minecraft.getInstance().screen.render(g, 0, 0, 0);
            assertTrue(g.allText().contains("Running"), g.allText());
        } finally {
            PLAYER.closeContainer();
        }
    }

    @Test
    void loadStepButtonsOnTheMenuCapWhatTheInterfaceAsksFor() {
        BlockPos rackPos = area(), pos = rackPos.offset(2, 0, 0);
        Ae2PowerInterfaceBlockEntity be = interfaceFedBy(rackPos);
        // The grid is far larger than in the first test, so its buffer stays nearly empty and the
        // interface asks for its whole step rate.
        Grid grid = new Grid(10_000_000.0);
        be.getMainNode().setGrid(grid);
        use(pos, ItemStack.EMPTY);
        try {
            int id = PLAYER.containerMenu.containerId;
            // The button id is BUTTON_BASE plus a step index. BUTTON_BASE alone selects step 0,
            // and BUTTON_BASE + 2 selects step 2 further down.
            PLAYER.connection.handleContainerButtonClick(id, com.example.datacenter.net.LoadStepControl.BUTTON_BASE);
            assertEquals(0, be.getLoadStep());
            run(rackPos, grid, 20);
            long rate = com.example.datacenter.net.LoadSteps.rate(0);
            // This client view is fetched once and checked again after step 2 without being
            // fetched anew.
            var shown = ((Ae2PowerInterfaceMenu) PLAYER.getClientMenu()).getBlockEntity().netLink().view();
            assertEquals(0, shown.step);
            assertEquals(rate, shown.wanted, "a big empty buffer asks for the whole step");
            // What is granted may fall short of the step rate, but it must be above zero and never
            // above the rate.
            assertTrue(be.netLink().granted() > 0 && be.netLink().granted() <= rate);
            PLAYER.connection.handleContainerButtonClick(id, com.example.datacenter.net.LoadStepControl.BUTTON_BASE + 2);
            assertEquals(2, be.getLoadStep());
            run(rackPos, grid, 5);
            assertEquals(com.example.datacenter.net.LoadSteps.rate(2), shown.wanted);
        } finally {
            PLAYER.closeContainer();
        }
    }

    /**
     * Rack (a starter server and a fan), cable and AE2 interface in a row from {@code rackPos}; returns the interface.
     * The fan, because the rack runs on its buffer after the test and would grow hot and open incidents that later tests see.
     */
    private static Ae2PowerInterfaceBlockEntity interfaceFedBy(BlockPos rackPos) {
        BlockPos pos = rackPos.offset(2, 0, 0);
        place(ModBlocks.RACK_ITEM.get(), rackPos);
        place(ModBlocks.CABLE_YSTY_ITEM.get(), rackPos.offset(1, 0, 0));
        place(Ae2IntegrationRegistry.BLOCK_ITEM.get(), pos);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(rackPos);
        // The starter server goes into rack slot 0 and the fan into fan-bay slot 0.
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        rack.getFanBay().insertItem(0, new ItemStack(com.example.datacenter.registry.ModItems.FLOWTEK_140MM_INDUSTRIAL.get()), false);
        return (Ae2PowerInterfaceBlockEntity) LEVEL.getBlockEntity(pos);
    }

    /**
     * Each tick offers the rack 50,000 energy through its block capability with no side, then
     * ticks the world and then the grid. The grid therefore sees whatever the interface delivered
     * in that same tick.
     */
    private static void run(BlockPos rackPos, Grid grid, int ticks) {
        for (int i = 0; i < ticks; i++) {
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, rackPos, null).receiveEnergy(50_000, false);
            HOST.tick(1);
            grid.tick();
        }
    }
}
