package com.example.datacenter.cooling;

import com.example.datacenter.Config;
import com.example.datacenter.power.SitePower;
import com.example.datacenter.rack.AmbientTemperature;
import com.example.datacenter.rack.RackThermalSimulation;
import com.example.datacenter.rack.Room;
import com.example.datacenter.rack.RoomFinder;
import com.example.datacenter.rack.RoomThermalManager;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.energy.EnergyStorage;

/**
 * A dry cooler for the water loops: hot water from the miners comes in, its fans blow the heat into
 * the air in front of it, and cool water goes back out.
 *
 * <p>When more hot water arrives than it can cool dry and evaporative cooling is enabled, it runs
 * wet: three times the heat for the same fans, paid for in evaporated loop water at about 1.8 litres
 * per kWh rejected.</p>
 */
public class HeatExchangerBlockEntity extends BlockEntity {

    private static final int TANK_MB = 16_000;
    /** Hot water cooled per tick at full fans, dry, with 20 °C air (about 10 kW). */
    private static final int DRY_MB_PER_TICK = 6;
    /** Wet running multiplies the capacity by this. */
    private static final int WET_MULTIPLIER = 3;
    /** Fan draw at full capacity (FE/t). */
    private static final int POWER_DRAW_PER_TICK = 120;
    /** Heat one mB of hot water holds, as watts over one tick (20 K × 83.6 W/K). */
    private static final float WATTS_PER_MB = 1672f;
    /** Loop water temperature coming in (°C). */
    private static final float HOT_WATER_C = 45f;
    /** Evaporative cooling works against the wet-bulb, this much below the air. */
    private static final float WET_BULB_DEPRESSION_C = 8f;
    /** mB of water evaporated per watt-tick rejected wet: 1.8 L/kWh. */
    private static final float EVAPORATED_MB_PER_WATT_TICK = 1.8f * 1000f * 0.05f / 3_600_000f;
    private static final int RECHECK_INTERVAL_TICKS = 100;

    private final EnergyStorage energyStorage = new EnergyStorage(POWER_DRAW_PER_TICK * 40,
            POWER_DRAW_PER_TICK * 2, POWER_DRAW_PER_TICK * 2);
    private final CoolantLoopHandler loop = new CoolantLoopHandler(TANK_MB,
            stack -> stack.getFluid().isSame(ModFluids.HOT_WATER.get()));

    /** Evaporation not yet taken from the loop (mB, below 1). */
    private float evaporationDebt;
    private boolean lastWet;
    private int lastCooledMb;

    private Room exhaustRoom;
    private boolean exhaustBlocked;
    private float ambientC = 20f;
    private long nextRoomCheckTick;

    public HeatExchangerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HEAT_EXCHANGER.get(), pos, state);
    }

    public EnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    /** The water loop: hot water in, cool water out. */
    public CoolantLoopHandler getLoop() {
        return loop;
    }

    /** It ran wet on the last tick. */
    public boolean isWet() {
        return lastWet;
    }

    /** Hot water cooled on the last tick (mB). */
    public int getLastCooledMb() {
        return lastCooledMb;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, HeatExchangerBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        Direction facing = getBlockState().hasProperty(HorizontalDirectionalBlock.FACING)
                ? getBlockState().getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
        ensureLookup(facing);
        lastWet = false;
        lastCooledMb = 0;
        int waiting = loop.convertible(Integer.MAX_VALUE);
        // A blocked face moves no air.
        if (waiting <= 0 || exhaustBlocked) return;

        float airC = exhaustRoom != null ? exhaustRoom.temperature : ambientC;
        int dry = (int) Math.floor(DRY_MB_PER_TICK * approach(airC));
        int capacity = dry;
        boolean wet = false;
        if (waiting > dry && evaporativeEnabled()) {
            int wetCapacity = (int) Math.floor(DRY_MB_PER_TICK * WET_MULTIPLIER * approach(airC - WET_BULB_DEPRESSION_C));
            if (wetCapacity > dry) {
                capacity = wetCapacity;
                wet = true;
            }
        }
        int wanted = Math.min(waiting, capacity);
        if (wanted <= 0) return;

        // The fans run at the speed the load needs.
        int power = Math.max(1, Math.round(POWER_DRAW_PER_TICK * wanted / (float) capacity));
        int drawn = energyStorage.extractEnergy(power, false);
        SitePower.reportDrawn(level, drawn);
        if (drawn <= 0) return;
        int cooled = loop.convert((int) Math.floor(wanted * drawn / (float) power), Fluids.WATER);
        if (cooled <= 0) return;
        lastCooledMb = cooled;
        lastWet = wet;

        float watts = cooled * WATTS_PER_MB;
        if (wet) {
            evaporationDebt += watts * EVAPORATED_MB_PER_WATT_TICK;
            int evaporated = (int) evaporationDebt;
            if (evaporated > 0) evaporationDebt -= loop.discardOutput(evaporated);
            // Whatever the output could not give stays owed, but never piles up past one tank.
            evaporationDebt = Math.min(evaporationDebt, TANK_MB);
        }
        // Dry or wet, the heat (and the fans' draw) ends up in the air in front.
        if (exhaustRoom != null && exhaustRoom.volumeBlocks > 0) {
            exhaustRoom.temperature += (watts + drawn)
                    * RackThermalSimulation.roomDegreesPerWattTick(exhaustRoom.volumeBlocks);
        }
        setChanged();
    }

    /** Share of the rated capacity left with air at {@code airC}: 1 at 20 °C, none at the water's own temperature. */
    private static float approach(float airC) {
        return Math.max(0f, Math.min(1.5f, (HOT_WATER_C - airC) / (HOT_WATER_C - 20f)));
    }

    private void ensureLookup(Direction facing) {
        long now = level.getGameTime();
        if (now < nextRoomCheckTick) return;
        nextRoomCheckTick = now + RECHECK_INTERVAL_TICKS;
        ambientC = AmbientTemperature.celsiusAt(level, worldPosition);
        RoomFinder.Result front = RoomFinder.find(level, worldPosition.relative(facing));
        exhaustBlocked = front.kind() == RoomFinder.Kind.BLOCKED;
        exhaustRoom = RoomThermalManager.sideRoom(level, front, exhaustRoom);
    }

    private static boolean evaporativeEnabled() {
        try {
            return Config.EVAPORATIVE_COOLING_ENABLED.get();
        } catch (IllegalStateException notLoaded) {
            return true;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("energy", energyStorage.serializeNBT(registries));
        tag.put("loop", loop.save(registries));
        if (evaporationDebt > 0f) tag.putFloat("evaporationDebt", evaporationDebt);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("energy")) energyStorage.deserializeNBT(registries, tag.get("energy"));
        if (tag.contains("loop")) loop.load(registries, tag.getCompound("loop"));
        evaporationDebt = Math.max(0f, tag.getFloat("evaporationDebt"));
    }
}
