/*
 * Checks rack block entities in a running test world: compute output, which needs power and an
 * owner; AI racks offering their GPU as an accelerator host; dust collection and filters; the
 * periodic debug log; the AI rack's shop entry; the heat and dust switches; and demo mode. Racks
 * go on a stone floor through put and get an assembled starter server in slot 0, and runPowered
 * drives them by putting 50,000 FE straight into the rack's own storage before each tick. Results
 * are read from ComputeCensus, the rack's thermal simulation, its network link and captured log
 * output.
 */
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

import com.example.datacenter.api.AcceleratorHost;
import com.example.datacenter.server.ServerLayout;

import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemContainerContents;

import org.junit.jupiter.api.Test;

class RackTest extends TestHost {
    @Test
    void poweredRackWithServerProducesComputeForItsOwner() {
        BlockPos pos = area();
        put(ModBlocks.RACK_ITEM.get(), pos);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(pos);
        UUID owner = UUID.randomUUID();
        // The owner must be set before ownerChanged is called, so the network link picks up the
        // new owner.
        rack.getOwner().set(owner, "Test rack");
        rack.netLink().ownerChanged();
        assertTrue(rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false).isEmpty());
        // simulate is true, so this only checks that slot 1 refuses a rack item; nothing is
        // actually inserted.
        assertFalse(rack.getInventory().insertItem(1, new ItemStack(ModBlocks.RACK_ITEM.get()), true).isEmpty());
        HOST.tick(5);
        // Five ticks without energy must leave the owner's census entry at zero.
        assertEquals(0.0, ComputeCensus.lastCompute(owner), "no power, no compute");
        // Here the rack is fed through the world capability with no side, unlike runPowered, which
        // fills its storage directly.
        IEnergyStorage input = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
        for (int i = 0; i < 20; i++) {
            input.receiveEnergy(50_000, false);
            HOST.tick(1);
        }
        assertTrue(ComputeCensus.lastCompute(owner) > 0);
        assertTrue(rack.getEnergyStorage().getEnergyStored() > 0);
    }

    @Test
    void aiRackOffersItsGpuAsAnAcceleratorHostOnlyWhileItComputes() {
        // The two racks stand four blocks apart on the z axis, and each gets a cable on its east
        // side.
        BlockPos ai = area(), plain = ai.offset(0, 0, 4);
        put(ModBlocks.AI_RACK_ITEM.get(), ai);
        put(ModBlocks.RACK_ITEM.get(), plain);
        put(ModBlocks.CABLE_YSTY_ITEM.get(), ai.offset(1, 0, 0));
        put(ModBlocks.CABLE_YSTY_ITEM.get(), plain.offset(1, 0, 0));
        RackBlockEntity aiRack = (RackBlockEntity) LEVEL.getBlockEntity(ai);
        RackBlockEntity plainRack = (RackBlockEntity) LEVEL.getBlockEntity(plain);
        ResourceLocation card = ResourceLocation.fromNamespaceAndPath("datacenter", "invidia_vtx_8800_gtx");
        for (RackBlockEntity rack : new RackBlockEntity[] {aiRack, plainRack}) {
            ItemStack server = StarterKit.assembledStarterServer();
            // The server's container contents are copied into a list ServerLayout.SIZE long, the
            // first GPU slot is replaced with the card, and a new component is written back.
            NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
            server.get(DataComponents.CONTAINER).copyInto(parts);
            parts.set(ServerLayout.gpuSlot(0), new ItemStack(BuiltInRegistries.ITEM.get(card)));
            server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
            rack.getInventory().insertItem(0, server, false);
            // A fan, or it grows hot and crashes, and a crashed rack never drains its buffer below.
            rack.getFanBay().insertItem(0, new ItemStack(BuiltInRegistries.ITEM.get(
                    ResourceLocation.fromNamespaceAndPath("datacenter", "flowtek_140mm_industrial"))), false);
        }
        // Five ticks at 50,000 FE each are enough for both racks to compute, so only the rack type
        // can explain why one of them offers accelerators.
        for (int i = 0; i < 5; i++) {
            aiRack.getEnergyStorage().receiveEnergy(50_000, false);
            plainRack.getEnergyStorage().receiveEnergy(50_000, false);
            HOST.tick(1);
        }
        assertTrue(aiRack.isAiRack() && !plainRack.isAiRack());
        assertTrue(aiRack.getLastComputeOutput() > 0 && plainRack.getLastComputeOutput() > 0);
        // Maps each advertised host to a count, which must be positive while the rack computes.
        Map<AcceleratorHost, Long> hosts = aiRack.netLink().acceleratorHosts();
        assertEquals(1, hosts.size(), "hosts " + hosts);
        AcceleratorHost host = hosts.keySet().iterator().next();
        assertEquals(card, host.card());
        assertEquals(1, host.cards());
        assertTrue(hosts.get(host) > 0);
        assertTrue(plainRack.netLink().acceleratorHosts().isEmpty(), "a plain rack offers no accelerators");

        while (aiRack.getEnergyStorage().getEnergyStored() > 0) HOST.tick(1);
        HOST.tick(2);
        assertEquals(0, aiRack.getLastComputeOutput());
        assertTrue(aiRack.netLink().acceleratorHosts().isEmpty(), "a stalled rack advertises nothing");
    }

    @Test
    void fanAirflowGathersDustThatBlowsOutAndAFilterHoldsBack() {
        BlockPos pos = area();
        put(ModBlocks.RACK_ITEM.get(), pos);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(pos);
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        rack.getFanBay().insertItem(0, new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("datacenter", "flowtek_140mm_industrial"))), false);
        RackThermalSimulation thermal = rack.getThermal();
        // Two hundred powered ticks with a fan move air, and with no filter fitted that air leaves
        // dust in the rack.
        runPowered(rack, 200);
        float open = thermal.getDustPercent();
        assertTrue(open > 0f);
        // blowDust succeeds only when there is dust, clears it to 0, and then refuses a second
        // time.
        assertTrue(rack.blowDust());
        assertEquals(0f, thermal.getDustPercent());
        assertFalse(rack.blowDust(), "nothing left to blow");

        // installFilter fits a fresh filter at 100% and refuses another while that one is still
        // fresh.
        assertTrue(rack.installFilter());
        assertEquals(100f, thermal.getFilterPercent());
        assertFalse(rack.installFilter(), "the fitted filter is still fresh");
        runPowered(rack, 200);
        assertTrue(thermal.getFilterPercent() < 100f, "the filter wears");
        // The same 200 ticks with a filter leave 5% of the unfiltered dust, give or take 1%; for
        // example, 10% open dust must end at 0.5 ± 0.1%.
        assertEquals(open * 0.05f, thermal.getDustPercent(), open * 0.01f);
    }

    @Test
    void machineDebugLogWritesTheRackStateEveryTwentyTicks() throws Throwable {
        BlockPos pos = area();
        put(ModBlocks.RACK_ITEM.get(), pos);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(pos);
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        // With the setting off, 40 ticks write no line tagged with this rack's position.
        assertFalse(logged(() -> runPowered(rack, 40)).contains("[Rack " + pos));
        withConfig("machineDebugLog", "true", () -> {
            String log = logged(() -> runPowered(rack, 40));
            // With the -1 limit, split keeps empty trailing pieces, so pieces minus one counts the
            // tagged lines; 40 ticks at one line per 20 ticks gives 2.
            assertEquals(2, log.split(java.util.regex.Pattern.quote("[Rack " + pos + "] mode="), -1).length - 1, log);
        });
    }

    private static void runPowered(RackBlockEntity rack, int ticks) {
        for (int i = 0; i < ticks; i++) {
            rack.getEnergyStorage().receiveEnergy(50_000, false);
            HOST.tick(1);
        }
    }

    /** Places the item's block on a stone floor. */
    private static void put(ItemLike item, BlockPos pos) {
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(item, pos);
    }

    @Test
    void aiRackIsSoldAsInfrastructureForThreeHundredDollarsFromWorldStart() {
        // The first catalogue entry whose stack is an AI rack is used; orElseThrow fails the test
        // if there is none.
        var entry = com.example.datacenter.shop.ShopCatalog.entries().stream()
                .filter(e -> e.createStack().is(ModBlocks.AI_RACK_ITEM.get())).findFirst().orElseThrow();
        assertEquals(com.example.datacenter.shop.ShopCategory.INFRASTRUCTURE, entry.category());
        // 30,000 cents is the $300 price.
        assertEquals(30_000L, entry.basePriceUsdCents());
        assertTrue(entry.isAvailableOn(com.example.datacenter.mining.MiningEra.startDate(LEVEL)));
    }

    @Test
    void heatAndDustOffKeepARunningRackAtThirtyAndClean() throws Throwable {
        BlockPos pos = area();
        put(ModBlocks.RACK_ITEM.get(), pos);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(pos);
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        rack.getFanBay().insertItem(0, new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("datacenter", "flowtek_140mm_industrial"))), false);
        // With heat and dust both off, a running rack stays at exactly 30 °C, outside the crash
        // zone, and collects no dust.
        withConfig("heat", "false", () -> withConfig("dust", "false", () -> {
            runPowered(rack, 200);
            assertTrue(rack.getLastComputeOutput() > 0, "it runs");
            assertEquals(30f, rack.getThermal().getTempC());
            assertFalse(rack.getThermal().isCrashZone());
            assertEquals(0f, rack.getThermal().getDustPercent());
        }));
    }

    @Test
    void demoRackDrawsAndComputesNothingButShowsItsBaysRunning() {
        BlockPos pos = area();
        put(ModBlocks.RACK_ITEM.get(), pos);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(pos);
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        // In demo mode the buffer stays full after 20 powered ticks, so the rack draws nothing,
        // yet bay mask 1 still marks the one server in slot 0 as running.
        rack.setDemo(true);
        runPowered(rack, 20);
        assertEquals(rack.getEnergyStorage().getMaxEnergyStored(), rack.getEnergyStorage().getEnergyStored(), "a demo draws nothing");
        assertEquals(0, rack.getLastComputeOutput());
        assertEquals(1, rack.getActiveBayMask());
        // Switching demo off makes the same rack compute again from its full buffer.
        rack.setDemo(false);
        runPowered(rack, 20);
        assertTrue(rack.getLastComputeOutput() > 0);
    }
}
