/*
 * Exercises the synthesizer block inside the running test host, sharing its static LEVEL, PLAYER
 * and HOST. wired builds a rack, a cable and a synthesizer in a row along x, puts a starter server
 * in the rack and opens the synthesizer's menu. target sends a target payload and ticks once, and
 * run powers the rack while ticking. The tests check that the menu's button sets the load step and
 * that targets at another block, for items that cannot be made, or for jobs past the tier's slots
 * are dropped. They also check that accepted targets yield items in the job's output slot. Each
 * test closes the menu in finally so PLAYER starts the next test with no container open.
 */
package com.example.datacenter.synthesizer;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.net.LoadStepControl;
import com.example.datacenter.network.SetSynthesizerTargetPayload;
import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class SynthesizerTest extends TestHost {

    /** A powered rack with a starter server, a cable, and the synthesizer beside it, whose menu the player opens. */
    private static SynthesizerBlockEntity wired(ItemLike synthesizer, BlockPos rackPos) {
        // The rack sits at rackPos, the cable one block east and the synthesizer two blocks east,
        // so the cable is the only link between them.
        place(ModBlocks.RACK_ITEM.get(), rackPos);
        place(ModBlocks.CABLE_YSTY_ITEM.get(), rackPos.offset(1, 0, 0));
        place(synthesizer, rackPos.offset(2, 0, 0));
        ((RackBlockEntity) LEVEL.getBlockEntity(rackPos)).getInventory()
                .insertItem(0, StarterKit.assembledStarterServer(), false);
        // Using the synthesizer with an empty hand opens its menu; the next line fails the test if
        // any other menu opened.
        use(rackPos.offset(2, 0, 0), ItemStack.EMPTY);
        return assertInstanceOf(SynthesizerMenu.class, PLAYER.containerMenu).getBlockEntity();
    }

    private static void target(BlockPos pos, int job, Item item) {
        // The item travels as its numeric id in the item registry, not as an object.
        PacketDistributor.sendToServer(new SetSynthesizerTargetPayload(pos, job, BuiltInRegistries.ITEM.getId(item)));
        // The one tick lets the sent payload take effect before the caller asserts on it.
        HOST.tick(1);
    }

    private static void run(BlockPos rackPos, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Energy is pushed into the rack's block energy capability with a null side and
            // simulate false before every tick.
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, rackPos, null).receiveEnergy(50_000, false);
            HOST.tick(1);
        }
    }

    @Test
    void targetSetByPayloadIsMadeFromRackComputeAndLoadStepsAreChosen() {
        BlockPos rackPos = area(), pos = rackPos.offset(2, 0, 0);
        SynthesizerBlockEntity be = wired(ModBlocks.SYNTHESIZER_ITEM.get(), rackPos);
        try {
            // The basic tier has two job slots, so only jobs 0 and 1 are valid and job 2 must be
            // refused below.
            assertEquals(2, be.getJobSlots());
            int id = PLAYER.containerMenu.containerId;
            // The button id is LoadStepControl.BUTTON_BASE plus the wanted step, so BUTTON_BASE +
            // 2 selects load step 2.
            PLAYER.connection.handleContainerButtonClick(id, LoadStepControl.BUTTON_BASE + 2);
            assertEquals(2, be.getLoadStep());

            target(pos, 0, Items.DIRT);
            target(pos.above(), 1, Items.DIRT); // aimed at another block: ignored
            target(pos, 1, Items.GOLD_NUGGET); // not synthesizable: ignored
            target(pos, 2, Items.DIRT); // the basic tier has no third job
            // Of the four targets sent, only job 0 aimed at this block for dirt is accepted.
            assertEquals(1, be.activeJobCount());
            // The cost is read from the client-side copy of the menu, so it shows the target's
            // cost was sent to the client.
            assertEquals(SynthesizerRecipes.costOf(Items.DIRT), ((SynthesizerMenu) PLAYER.getClientMenu())
                    .getBlockEntity().getClientTargetCost(0), "the screen sees the target's cost");
            run(rackPos, 200);
            ItemStack out = be.getInventory().getStackInSlot(SynthesizerBlockEntity.outputSlot(0));
            assertTrue(out.is(Items.DIRT) && out.getCount() > 0, "dirt is made: " + out);
            // Raw slot 1 is read directly, as slot 2 is for the third job in the next test, and it
            // stays empty because no job-1 target was accepted.
            assertTrue(be.getInventory().getStackInSlot(1).isEmpty());
        } finally {
            PLAYER.closeContainer();
        }
    }

    @Test
    void advancedTierRunsAThirdJob() {
        BlockPos rackPos = area(), pos = rackPos.offset(2, 0, 0);
        SynthesizerBlockEntity be = wired(ModBlocks.SYNTHESIZER_ADVANCED_ITEM.get(), rackPos);
        try {
            assertEquals(SynthesizerTier.ADVANCED, be.getTier());
            target(pos, 2, Items.SAND);
            assertEquals(1, be.activeJobCount());
            run(rackPos, 200);
            // Job 2 exists only on the advanced tier, and its sand is found in raw slot 2.
            assertTrue(be.getInventory().getStackInSlot(2).is(Items.SAND));
        } finally {
            PLAYER.closeContainer();
        }
    }
}
