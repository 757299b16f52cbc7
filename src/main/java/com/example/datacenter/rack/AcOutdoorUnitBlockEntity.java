package com.example.datacenter.rack;

import com.example.datacenter.power.SitePower;
import com.example.datacenter.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;

/**
 * The AC <b>condenser</b> — the outdoor half of a split system. It draws power, cools every sealed room its refrigerant
 * network's indoor units blow into, and rejects the removed heat plus its own draw into the sealed room in front of it,
 * if there is one.
 */
public class AcOutdoorUnitBlockEntity extends BlockEntity {

    /** How often to re-resolve which rooms are actually cooled. Between checks every lookup is cached. */
    private static final int RECHECK_INTERVAL_TICKS = 100;
    /** What the condenser draws while it is running. */
    private static final int POWER_DRAW_PER_TICK = 180;
    /** At full power this much heat crosses the coils, shared across every cooled room. */
    private static final float RATED_TRANSFER_WATTS = 800f;
    /** The comfort setpoint: a room already at or below this is left alone, so the unit idles instead of freezing it. */
    private static final float MIN_TARGET_C = 20f;

    /**
     * Holds 40 ticks of draw (7,200 FE) and moves two ticks' worth (360 FE) per tick in or out.
     */
    private final EnergyStorage energyStorage = new EnergyStorage(POWER_DRAW_PER_TICK * 40, POWER_DRAW_PER_TICK * 2, POWER_DRAW_PER_TICK * 2);

    /** How often a cached network is re-walked even if its generation has not changed. */
    private static final long NET_REFRESH_TICKS = 1200;
    /** Cached refrigerant network this unit belongs to. */
    private RefrigerantNetwork.Net netCache;
    private int netGeneration;
    private long netFoundAt;
    /** Live thermal rooms this unit cools — the {@link Room} objects themselves, so the cooling lands on the same
     *  temperature the rest of the room's machines use. */
    private final List<Room> indoorRooms = new ArrayList<>();
    /** Where the rejected heat goes — found in front of this unit. */
    private RoomFinder.Kind exhaustKind = RoomFinder.Kind.OPEN;
    private Room exhaustRoom;
    private long nextRoomCheckTick = 0;

    public AcOutdoorUnitBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AC_OUTDOOR_UNIT.get(), pos, state);
    }

    public EnergyStorage getEnergyStorage() { return energyStorage; }

    public static void tick(Level level, BlockPos pos, BlockState state, AcOutdoorUnitBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        Direction facing = getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        ensureLookup(facing);
        int eligible = 0;
        // Only rooms above the setpoint count, so the power is split just among rooms that can
        // take it.
        for (Room room : indoorRooms) if (room.volumeBlocks > 0 && room.temperature > MIN_TARGET_C) eligible++;
        if (eligible == 0) return; // nothing is warmer than the setpoint — idle, draw nothing

        // Takes up to 180 FE, or less when the storage runs low.
        int drawn = energyStorage.extractEnergy(POWER_DRAW_PER_TICK, false);
        SitePower.reportDrawn(level, drawn);
        if (drawn <= 0) return;

        // For example, 90 FE drawn gives 0.5; 800 W × 0.5 shared by 2 rooms is 200 W each.
        float poweredFraction = drawn / (float) POWER_DRAW_PER_TICK;
        float shareWatts = RATED_TRANSFER_WATTS * poweredFraction / eligible;
        float totalRemovedWatts = 0f;
        for (Room room : indoorRooms) {
            float maxDeltaC = room.temperature - MIN_TARGET_C;
            if (room.volumeBlocks <= 0 || maxDeltaC <= 0) continue;
            float perWattIn = RackThermalSimulation.roomDegreesPerWattTick(room.volumeBlocks);
            // Caps removal at what brings the room exactly to the setpoint. A room 1 °C above it
            // at 0.01 °C per watt-tick takes at most 100 W.
            float removedWatts = Math.min(shareWatts, maxDeltaC / perWattIn);
            // Never cool a room below the setpoint.
            room.temperature -= removedWatts * perWattIn;
            // Only what was actually removed is counted, so the rejected heat matches the cooling
            // done.
            totalRemovedWatts += removedWatts;
        }
        // The rejected heat — the rooms' removed watts plus the power drawn — lands in the sealed room in front of the
        // unit, if there is one.
        if (exhaustKind == RoomFinder.Kind.SEALED && exhaustRoom != null && exhaustRoom.volumeBlocks > 0) {
            // The drawn FE counts as watts here. For example, 400 W removed plus 180 drawn rejects
            // 580 W.
            float rejectedWatts = totalRemovedWatts + drawn;
            exhaustRoom.temperature += rejectedWatts
                    * RackThermalSimulation.roomDegreesPerWattTick(exhaustRoom.volumeBlocks);
        }
    }

    /** Resolve, once per interval, which {@link Room}s this unit's refrigerant network actually runs to — each mapped to
     *  the live room its indoor unit blows into — plus the exhaust room in front of this unit. */
    private void ensureLookup(Direction facing) {
        if (level == null) return;
        long now = level.getGameTime();
        if (now < nextRoomCheckTick) return;
        // After a load this field is 0, so the first tick resolves the rooms.
        nextRoomCheckTick = now + RECHECK_INTERVAL_TICKS;

        // Keep the LIVE Room objects across the rebuild: their temperatures must never reset when routing changes.
        List<Room> previous = new ArrayList<>(indoorRooms);
        indoorRooms.clear();

        // The net's topology is cached by generation; the rooms are resolved fresh on every pass.
        int generation = RefrigerantNetwork.generation();
        // The net is re-walked on first use, on a generation change, or every 1,200 ticks.
        if (netCache == null || generation != netGeneration || now - netFoundAt >= NET_REFRESH_TICKS) {
            netCache = RefrigerantNetwork.find(level, worldPosition);
            netGeneration = generation;
            netFoundAt = now;
        }
        for (BlockPos indoorPos : netCache.indoors()) {
            Direction indoorFacing = level.getBlockState(indoorPos).getValue(HorizontalDirectionalBlock.FACING);
            RoomFinder.Result indoorResult = RoomFinder.find(level, indoorPos.relative(indoorFacing));
            if (indoorResult.kind() != RoomFinder.Kind.SEALED) continue;
            Room before = null;
            // Matches by anchor, and the last match wins. The old room is passed on so getOrCreate
            // can carry its temperature over.
            for (Room old : previous) if (old.anchor.equals(indoorResult.anchor())) before = old;
            Room room = RoomThermalManager.getOrCreate(level, indoorResult.anchor(), indoorResult.volumeBlocks(),
                    AmbientTemperature.celsiusAt(level, indoorResult.anchor()), before);
            // Two indoor units blowing into one room would otherwise list it twice, cooling it
            // twice and counting it twice as eligible.
            if (!indoorRooms.contains(room)) indoorRooms.add(room);
        }
        RoomFinder.Result exhaustResult = RoomFinder.find(level, worldPosition.relative(facing));
        exhaustKind = exhaustResult.kind();
        // A front that is not sealed gives no exhaust room, and the rejected heat goes nowhere.
        exhaustRoom = exhaustResult.kind() == RoomFinder.Kind.SEALED
                ? RoomThermalManager.getOrCreate(level, exhaustResult.anchor(), exhaustResult.volumeBlocks(),
                        AmbientTemperature.celsiusAt(level, exhaustResult.anchor()), exhaustRoom)
                : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the charge is saved. The net and the rooms are rebuilt by ensureLookup.
        tag.put("energy", energyStorage.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("energy")) energyStorage.deserializeNBT(registries, tag.get("energy"));
    }
}
