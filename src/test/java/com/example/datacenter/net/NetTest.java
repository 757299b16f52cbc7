/*
 * Exercises the compute network end to end in a running test world. Racks holding the starter
 * server produce compute, cables and switches carry it, and simulators and the rod block draw it
 * through their net links. Most tests build a layout with put or rackToSimulator, then drive the
 * world with run and assert on the consumer's granted amount and NetReason. Config-dependent
 * checks wrap their settings in withConfig, so cable capacity, maxBlocksPerNet and load steps
 * differ only inside the lambda. Other tests cover the simulator screen, cable tooltips, switch
 * energy buffers and the analyzer's shop entry.
 */
package com.example.datacenter.net;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.simulation.SimulationBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

import standin.Interact;

class NetTest extends TestHost {
    @Test
    void cableCarriesRackComputeToSimulatorUntilCut() {
        // cable is the one block rackToSimulator puts directly east of the rack, so breaking it
        // later cuts the only path to the simulator.
        BlockPos rackPos = area(), cable = rackPos.offset(1, 0, 0);
        SimulationBlockEntity sim = rackToSimulator(rackPos, ModBlocks.CABLE_YSTY_ITEM.get());
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(rackPos);
        run(rackPos, 20);
        // The simulator is granted compute yet still short, because one starter server makes less
        // than it asks for. The rack's utilisation of 1.0 shows all of its output is taken.
        assertEquals(NetReason.PRODUCTION_SHORT, sim.netLink().reason(), "the simulator wants more than one server makes");
        assertTrue(sim.netLink().granted() > 0);
        assertEquals(1.0, rack.netLink().utilisation(), 1e-9);

        // With the single cable gone, five more powered ticks are enough for the link to report
        // NOT_CONNECTED with nothing granted.
        assertTrue(Interact.breakBlock(PLAYER, cable));
        run(rackPos, 5);
        assertEquals(NetReason.NOT_CONNECTED, sim.netLink().reason());
        assertEquals(0, sim.netLink().granted());
    }

    @Test
    void switchJoinsTwoCableRunsAndTheAnalyzerReportsIt() {
        // The run is cable, switch, cable, so the switch sits at rack+2 and the simulator ends at
        // rack+4.
        BlockPos rackPos = area(), switchPos = rackPos.offset(2, 0, 0);
        SimulationBlockEntity sim = rackToSimulator(rackPos, ModBlocks.CABLE_YSTY_ITEM.get(), ModBlocks.SWITCH_ITEM.get(),
                ModBlocks.CABLE_YSTY_ITEM.get());
        run(rackPos, 20);
        assertTrue(sim.netLink().granted() > 0, "compute crosses the switch");

        // The chat size is recorded first, so only the messages added by using the analyzer are
        // read.
        int before = PLAYER.getChatMessages().size();
        use(switchPos, new ItemStack(ModItems.NETWORK_ANALYZER.get()));
        String report = PLAYER.getChatMessages().subList(before, PLAYER.getChatMessages().size()).toString();
        // Five blocks are the rack, two cables, the switch and the simulator. The rack is the one
        // producer and the simulator the one consumer.
        assertTrue(report.startsWith("[Switch, Network: 5 blocks, 2 cables, 1 producers, 1 consumers"), report);
    }

    @Test
    void simulatorScreenShowsTheNetStatusAndLoadStepButtonsSetTheStep() {
        BlockPos pos = area();
        // A lone simulator with nothing attached, so its screen must read Not connected.
        put(ModBlocks.SIMULATOR_ITEM.get(), pos);
        SimulationBlockEntity sim = (SimulationBlockEntity) LEVEL.getBlockEntity(pos);
        use(pos, ItemStack.EMPTY);
        HOST.tick(2);
        // allText gathers what the open screen drew during render, so the status line can be
        // searched as text.
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), null);
        Minecraft.getInstance().screen.render(g, 0, 0, 0);
        assertTrue(g.allText().contains("Not connected"), g.allText());
        int id = PLAYER.containerMenu.containerId;
        // Button ids start at LoadStepControl.BUTTON_BASE. BASE+1 selects step index 1,
        // BASE+count() is one past the last index and leaves the step unchanged, and BASE alone
        // selects index 0.
        PLAYER.connection.handleContainerButtonClick(id, LoadStepControl.BUTTON_BASE + 1);
        assertEquals(1, sim.netLoadStep());
        PLAYER.connection.handleContainerButtonClick(id, LoadStepControl.BUTTON_BASE + LoadSteps.count());
        assertEquals(1, sim.netLoadStep(), "a step past the last is refused");
        PLAYER.connection.handleContainerButtonClick(id, LoadStepControl.BUTTON_BASE);
        assertEquals(0, sim.netLoadStep());
        PLAYER.closeContainer();
    }

    /**
     * Before every tick, up to 50,000 energy is pushed into the rack's block energy capability (no
     * side), so production never stalls for lack of power.
     */
    private static void run(BlockPos powered, int ticks) {
        for (int i = 0; i < ticks; i++) {
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, powered, null).receiveEnergy(50_000, false);
            HOST.tick(1);
        }
    }

    /** A rack with the starter server at rackPos, the run of blocks east of it, and a simulator at the run's end. */
    private static SimulationBlockEntity rackToSimulator(BlockPos rackPos, ItemLike... run) {
        put(ModBlocks.RACK_ITEM.get(), rackPos);
        // run[x] goes to rack+x+1, so the simulator at rack+run.length+1 touches the last run
        // block. An empty run would put it right beside the rack.
        for (int x = 0; x < run.length; x++) put(run[x], rackPos.offset(x + 1, 0, 0));
        BlockPos simPos = rackPos.offset(run.length + 1, 0, 0);
        // The starter server is inserted into rack slot 0 only after every block is in place.
        put(ModBlocks.SIMULATOR_ITEM.get(), simPos);
        ((RackBlockEntity) LEVEL.getBlockEntity(rackPos)).getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        return (SimulationBlockEntity) LEVEL.getBlockEntity(simPos);
    }

    /** Places the item's block on a stone floor. */
    private static void put(ItemLike item, BlockPos pos) {
        // Flag 3 in setBlock both updates neighbours and sends the change to clients. The stone
        // below gives each placed block a floor.
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(item, pos);
    }

    @Test
    void cableInAnUnloadedChunkDropsOutAndIsRescannedWhenItLoads() {
        // The run turns along z: cables at rack+(1,0,z) for z 0 to 2. The simulator at
        // rack+(0,0,2) is beside the last cable, not the rack.
        BlockPos rackPos = area().offset(15, 0, 0), simPos = rackPos.offset(0, 0, 2);
        put(ModBlocks.RACK_ITEM.get(), rackPos);
        for (int z = 0; z < 3; z++) put(ModBlocks.CABLE_YSTY_ITEM.get(), rackPos.offset(1, 0, z));
        put(ModBlocks.SIMULATOR_ITEM.get(), simPos);
        ((RackBlockEntity) LEVEL.getBlockEntity(rackPos)).getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        SimulationBlockEntity sim = (SimulationBlockEntity) LEVEL.getBlockEntity(simPos);
        run(rackPos, 20);
        assertTrue(sim.netLink().granted() > 0);
        var cableChunk = LEVEL.getChunkAt(rackPos.offset(1, 0, 0));
        int cx = cableChunk.getPos().x, cz = cableChunk.getPos().z;
        // Only the unload event is posted. The handler marks the cable's chunk unloaded, and the
        // run through it drops out of the net.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ChunkEvent.Unload(cableChunk));
        run(rackPos, 5);
        assertTrue(ComputeNets.grid(LEVEL).isUnloaded(cx, cz));
        assertEquals(0, sim.netLink().granted(), "the run through the unloaded chunk is gone");
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ChunkEvent.Load(cableChunk, false));
        // A load event alone does not clear the mark for a chunk holding cables. The mark clears
        // only after the next ticks have scanned it.
        assertTrue(ComputeNets.grid(LEVEL).isUnloaded(cx, cz), "a chunk with cables waits for its scan");
        run(rackPos, 5);
        assertFalse(ComputeNets.grid(LEVEL).isUnloaded(cx, cz));
        assertTrue(sim.netLink().granted() > 0, "the scan found the cables again");
    }

    @Test
    void theWeakestGradeCapsAMixedRunAndTheTooltipShowsEachGradesCapacity() throws Throwable {
        // The run is CAT then LWL, so cable at rack+1 is the CAT block. Swapping it for YSTY later
        // leaves exactly one YSTY cable in the path.
        BlockPos rackPos = area(), cable = rackPos.offset(1, 0, 0);
        SimulationBlockEntity sim = rackToSimulator(rackPos, ModBlocks.CABLE_CAT_ITEM.get(), ModBlocks.CABLE_LWL_ITEM.get());
        run(rackPos, 20);
        long full = sim.netLink().granted();
        assertTrue(full > 3, "twisted pair and fibre carry the rack's output");
        // The tooltip's last line carries the grade's bandwidth, here 250,000 for CAT.
        assertEquals("Bandwidth: 250,000 compute/tick", tooltip(ModBlocks.CABLE_CAT_ITEM.get()));
        // capacity 3 applies only inside the lambda. The run has no YSTY block yet, so granted
        // must stay at full.
        withConfig("capacity", "3", () -> {
            run(rackPos, 5);
            assertEquals(full, sim.netLink().granted(), "the copper limit does not touch other grades");
            assertTrue(tooltip(ModBlocks.CABLE_YSTY_ITEM.get()).contains(" 3 "));
            assertTrue(Interact.breakBlock(PLAYER, cable));
            put(ModBlocks.CABLE_YSTY_ITEM.get(), cable);
            run(rackPos, 5);
            // A run is limited by its weakest block: the single YSTY cable at capacity 3 caps the
            // whole path to 3.
            assertEquals(3, sim.netLink().granted(), "one copper cable caps the whole run");
        });
    }

    /**
     * Builds the hover text of a fresh stack in LEVEL's context and returns its last line, which
     * these tests read as the capacity line.
     */
    private static String tooltip(ItemLike item) {
        java.util.List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
        ItemStack stack = new ItemStack(item);
        stack.getItem().appendHoverText(stack, net.minecraft.world.item.Item.TooltipContext.of(LEVEL), lines,
                net.minecraft.world.item.TooltipFlag.NORMAL);
        return lines.get(lines.size() - 1).getString();
    }

    @Test
    void netNamesWhyComputeFallsShortAdoptsOwnerlessMachinesAndServesFixedDemandFirst() throws Throwable {
        // Rack, 14 YSTY cables and the simulator make 16 blocks. The rod added later makes 17, one
        // over the limit set further down.
        BlockPos rackPos = area(), simPos = rackPos.offset(15, 0, 0);
        put(ModBlocks.RACK_ITEM.get(), rackPos);
        for (int x = 1; x < 15; x++) put(ModBlocks.CABLE_YSTY_ITEM.get(), rackPos.offset(x, 0, 0));
        put(ModBlocks.SIMULATOR_ITEM.get(), simPos);
        SimulationBlockEntity sim = (SimulationBlockEntity) LEVEL.getBlockEntity(simPos);
        // The rack is still empty, so the simulator names NO_PRODUCER.
        run(rackPos, 3);
        assertEquals(NetReason.NO_PRODUCER, sim.netLink().reason(), "an empty rack makes nothing");
        ((RackBlockEntity) LEVEL.getBlockEntity(rackPos)).getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        // An owner other than the player who placed the rack blocks delivery. ownerChanged is
        // called after each owner change so the link takes it up.
        sim.netMachineOwner().set(java.util.UUID.randomUUID(), "Stranger");
        sim.netLink().ownerChanged();
        run(rackPos, 5);
        assertEquals(NetReason.OWNER_MISMATCH, sim.netLink().reason());
        assertEquals(0, sim.netLink().granted());
        // A null id with an empty name leaves the simulator ownerless. A few ticks later it takes
        // PLAYER's id, the only owner feeding it.
        sim.netMachineOwner().set(null, "");
        sim.netLink().ownerChanged();
        run(rackPos, 3);
        assertEquals(PLAYER.getUUID(), sim.netMachineOwner().id(), "the sole feeding owner adopts it");
        // The rod block at rack+(1,0,1) is beside the first cable and joins the net as a
        // NetMachine.
        put(com.example.datacenter.nuclearscienceintegration.NuclearScienceIntegrationRegistry.BLOCK_ITEM.get(), rackPos.offset(1, 0, 1));
        NetMachine rod = (NetMachine) LEVEL.getBlockEntity(rackPos.offset(1, 0, 1));
        run(rackPos, 3);
        long produced = sim.netLink().status().produced(), rodGets = rod.netLink().granted();
        // The rod's fixed demand of 2000 is served first, capped by production, and the simulator
        // gets the rest within 1. For example, 2500 produced gives the rod 2000 and the simulator
        // 500.
        assertEquals(Math.min(2000, produced), rodGets, "the rod's fixed demand comes first");
        assertEquals(produced - rodGets, sim.netLink().granted(), 1);
        // At capacity 3, only 3 pass the line, all of it to the rod. The simulator gets 0 and
        // names LINE_LIMITED.
        withConfig("capacity", "3", () -> {
            run(rackPos, 2);
            assertEquals(NetReason.LINE_LIMITED, sim.netLink().reason());
            assertEquals(3, rod.netLink().granted());
            assertEquals(0, sim.netLink().granted());
        });
        // With maxBlocksPerNet 16, the 17-block net is refused as a whole, so even the rod gets
        // nothing.
        withConfig("maxBlocksPerNet", "16", () -> {
            run(rackPos, 2);
            assertEquals(NetReason.TOO_LARGE, sim.netLink().reason(), "17 blocks");
            assertEquals(0, rod.netLink().granted());
        });
    }

    @Test
    void loadStepListAndStartingStepComeFromTheConfig() throws Throwable {
        // The key/value pairs after the lambda hold for the whole body, so the simulator is
        // created under loadSteps [5, 7, 9] with defaultLoadStep 1.
        withConfig(() -> {
            BlockPos rackPos = area();
            SimulationBlockEntity sim = rackToSimulator(rackPos, ModBlocks.CABLE_YSTY_ITEM.get());
            assertEquals(1, sim.netLoadStep(), "a new consumer starts on the configured step");
            run(rackPos, 10);
            // Step index 1 picks 7 from the list. The full 7 is granted, hence OK.
            assertEquals(7, sim.netLink().status().demanded());
            assertEquals(7, sim.netLink().granted());
            assertEquals(NetReason.OK, sim.netLink().reason());
        }, "loadSteps", "[5, 7, 9]", "defaultLoadStep", "1");
    }

    @Test
    void eachSwitchGradeBuffersTwentyTicksOfItsDrawAndGivesNoEnergyBack() {
        // items is indexed by SwitchTier.ordinal(), so its order must match the enum's declaration
        // order.
        ItemLike[] items = {ModBlocks.SWITCH_ITEM.get(), ModBlocks.SWITCH_ADVANCED_ITEM.get(), ModBlocks.SWITCH_BACKBONE_ITEM.get()};
        for (var tier : com.example.datacenter.cable.SwitchTier.values()) {
            BlockPos pos = area();
            put(items[tier.ordinal()], pos);
            var energy = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
            int draw = tier.getPowerDrawPerTick();
            // The buffer holds twenty ticks of draw; a draw of 50 would give 1000.
            assertEquals(20 * draw, energy.getMaxEnergyStored(), tier.name());
            // Even when offered 1,000,000, one call takes only one tick's draw. Extraction yields
            // 0, so exactly draw stays stored.
            assertEquals(draw, energy.receiveEnergy(1_000_000, false), "one tick's draw at a time");
            assertEquals(0, energy.extractEnergy(draw, false));
            assertEquals(draw, energy.getEnergyStored());
        }
    }

    @Test
    void analyzerIsSoldAsInfrastructureForTwentyFiveDollarsFromWorldStart() {
        // orElseThrow fails the test if no catalog entry creates the analyzer.
        var entry = com.example.datacenter.shop.ShopCatalog.entries().stream()
                .filter(e -> e.createStack().is(ModItems.NETWORK_ANALYZER.get())).findFirst().orElseThrow();
        assertEquals(com.example.datacenter.shop.ShopCategory.INFRASTRUCTURE, entry.category());
        // Prices are in US cents, so 2,500 is twenty-five dollars.
        assertEquals(2_500L, entry.basePriceUsdCents());
        assertTrue(entry.isAvailableOn(com.example.datacenter.mining.MiningEra.startDate(LEVEL)));
    }

    @Test
    void copperCapacityFromTheConfigCapsWhatTheCableCarries() throws Throwable {
        BlockPos rackPos = area();
        SimulationBlockEntity sim = rackToSimulator(rackPos, ModBlocks.CABLE_YSTY_ITEM.get());
        run(rackPos, 20);
        long full = sim.netLink().granted();
        assertTrue(full > 3);
        // Inside the lambda the single YSTY cable carries 3. Once withConfig returns, five powered
        // ticks bring granted back to full.
        withConfig("capacity", "3", () -> {
            run(rackPos, 5);
            assertEquals(3, sim.netLink().granted(), "the copper run carries only its configured capacity");
        });
        run(rackPos, 5);
        assertEquals(full, sim.netLink().granted(), "restored");
    }
}
