/*
 * Checks the water loops through the fluid-handler capability: a hydro ASIC takes only plain water
 * and warms it into hot water while it mines, and a heat exchanger takes only hot water and cools
 * it back. Each test places its block in a fresh area, feeds it energy before every tick and steps
 * the shared host one tick at a time, then reads the loop's input and output tanks. The wet tests
 * treat 6 mB per tick as the dry rating and check the water lost to vapour, with the
 * evaporativeCooling config turning wet mode off.
 */
package com.example.datacenter.cooling;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.asic.AsicMinerBlockEntity;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModFluids;

import java.time.LocalDate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.junit.jupiter.api.Test;

/** Water loops: a hydro ASIC warms the water it is fed, a heat exchanger cools it back, wet when it must. */
class CoolingTest extends TestHost {

    @Test
    void hydroAsicWarmsItsWaterAndAHeatExchangerCoolsItBackDry() {
        BlockPos pos = area();
        place(ModBlocks.asicUnits().get("millhash_s21_xp_hydro").get(), pos);
        AsicMinerBlockEntity asic = (AsicMinerBlockEntity) LEVEL.getBlockEntity(pos);
        IFluidHandler asicLoop = fluids(pos);
        // Hot water is refused by the ASIC's loop, so fill reports 0 mB taken.
        assertEquals(0, asicLoop.fill(new FluidStack(ModFluids.HOT_WATER.get(), 100), FluidAction.EXECUTE), "water only");
        assertEquals(4000, asicLoop.fill(new FluidStack(Fluids.WATER, 4000), FluidAction.EXECUTE));
        long before = LEVEL.getDayTime();
        // Sets the world clock to the day time MiningEra maps to a mid-2025 date; the old time is
        // put back in the finally block so later tests see the clock unchanged.
        LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, LocalDate.of(2025, 6, 1)));
        try {
            for (int i = 0; i < 100; i++) {
                // Integer.MAX_VALUE asks for as much as the buffer will take, so the ASIC is
                // topped up before every tick.
                asic.getEnergyStorage().receiveEnergy(Integer.MAX_VALUE, false);
                HOST.tick(1);
            }
        } finally {
            // Restored even when a tick throws.
            LEVEL.setDayTime(before);
        }
        int hot = asic.getCoolant().output().getFluidAmount();
        assertTrue(hot > 0, "the loop carried heat away");
        // Water only moves from the input tank to the output tank, so with 4000 mB filled the two
        // still sum to 4000.
        assertEquals(4000, hot + asic.getCoolant().input().getFluidAmount(), "every mB warmed is accounted for");
        FluidStack drained = asicLoop.drain(hot, FluidAction.EXECUTE);
        assertTrue(drained.getFluid().isSame(ModFluids.HOT_WATER.get()));

        HeatExchangerBlockEntity hx = exchanger();
        // The exchanger's loop refuses plain water, the reverse of the ASIC.
        assertEquals(0, hx.getLoop().fill(new FluidStack(Fluids.WATER, 10), FluidAction.EXECUTE), "hot water only");
        // 5 mB is a trickle: the exchanger stays dry and gives back all 5 mB as water.
        fluids(hx.getBlockPos()).fill(new FluidStack(ModFluids.HOT_WATER.get(), 5), FluidAction.EXECUTE);
        run(hx, 3);
        assertFalse(hx.isWet(), "a trickle is cooled dry");
        // Asking for up to 100 mB drains whatever there is, so the amount checked is exactly what
        // came back.
        FluidStack back = fluids(hx.getBlockPos()).drain(100, FluidAction.EXECUTE);
        assertTrue(back.getFluid().isSame(Fluids.WATER));
        assertEquals(5, back.getAmount(), "dry cooling loses no water");
    }

    @Test
    void heatExchangerFloodedWithHotWaterRunsWetAndEvaporatesSome() {
        HeatExchangerBlockEntity hx = exchanger();
        // 16 000 mB floods the loop, far past what the dry rating clears, so the exchanger has to
        // go wet.
        hx.getLoop().fill(new FluidStack(ModFluids.HOT_WATER.get(), 16_000), FluidAction.EXECUTE);
        run(hx, 100);
        assertTrue(hx.isWet());
        assertTrue(hx.getLastCooledMb() > 6, "more than the dry rating: " + hx.getLastCooledMb());
        int left = hx.getLoop().input().getFluidAmount() + hx.getLoop().output().getFluidAmount();
        // 1.8 L/kWh: about 4 % of the water cooled wet goes up in vapour.
        int cooled = 16_000 - hx.getLoop().input().getFluidAmount();
        // Loss must be 4.2 % of the water that left the input tank, within 1 % of it; e.g. 10 000
        // mB cooled expects about 420 mB gone, give or take 100.
        assertEquals(cooled * 0.042, 16_000 - left, cooled * 0.01);
    }

    @Test
    void withEvaporativeCoolingOffAFloodedExchangerStaysADryCooler() throws Throwable {
        // The block runs with evaporativeCooling set to false.
        withConfig("evaporativeCooling", "false", () -> {
            HeatExchangerBlockEntity hx = exchanger();
            hx.getLoop().fill(new FluidStack(ModFluids.HOT_WATER.get(), 16_000), FluidAction.EXECUTE);
            run(hx, 100);
            assertFalse(hx.isWet());
            assertTrue(hx.getLastCooledMb() > 0 && hx.getLastCooledMb() <= 6, "dry rating only: " + hx.getLastCooledMb());
            // With no evaporation the two tanks still hold all 16 000 mB, split between hot and
            // cooled.
            assertEquals(16_000, hx.getLoop().input().getFluidAmount() + hx.getLoop().output().getFluidAmount(), "no water evaporated");
        });
    }

    /**
     * Sets a north-facing exchanger straight into the level with flag 3, which updates neighbours
     * and sends the change to clients.
     */
    private static HeatExchangerBlockEntity exchanger() {
        BlockPos pos = area();
        LEVEL.setBlock(pos, ModBlocks.HEAT_EXCHANGER.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        return (HeatExchangerBlockEntity) LEVEL.getBlockEntity(pos);
    }

    private static void run(HeatExchangerBlockEntity hx, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // 240 energy goes into the exchanger's own energy capability before each single tick,
            // so it stays powered for the whole run.
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, hx.getBlockPos(), null).receiveEnergy(240, false);
            HOST.tick(1);
        }
    }

    private static IFluidHandler fluids(BlockPos pos) {
        // The sideless fluid handler, used both to fill and to drain the loop.
        return LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
    }
}
