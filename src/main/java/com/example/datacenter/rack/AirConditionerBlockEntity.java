package com.example.datacenter.rack;

import com.example.datacenter.power.SitePower;
import com.example.datacenter.registry.ModBlockEntities;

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
 * A one-block air conditioner set in a wall: it cools the sealed room in front of it and rejects the
 * removed heat plus its own draw behind it, into the room there if that side is sealed.
 */
public class AirConditionerBlockEntity extends BlockEntity {

    private static final int RECHECK_INTERVAL_TICKS = 100;
    private static final int POWER_DRAW_PER_TICK = 220;
    private static final float RATED_TRANSFER_WATTS = 1000f;
    /** A room at or below this is left alone. */
    private static final float MIN_TARGET_C = 20f;

    /** 40 ticks of draw, two ticks' worth in or out per tick. */
    private final EnergyStorage energyStorage = new EnergyStorage(POWER_DRAW_PER_TICK * 40,
            POWER_DRAW_PER_TICK * 2, POWER_DRAW_PER_TICK * 2);

    private Room cooledRoom;
    private Room exhaustRoom;
    private long nextRoomCheckTick;

    public AirConditionerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AIR_CONDITIONER.get(), pos, state);
    }

    public EnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, AirConditionerBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        Direction facing = getBlockState().hasProperty(HorizontalDirectionalBlock.FACING)
                ? getBlockState().getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
        ensureLookup(facing);
        // With the heat model off the room is always at ambient: nothing to do.
        if (!RoomThermalManager.heatEnabled()) return;
        Room room = cooledRoom;
        if (room == null || room.volumeBlocks <= 0 || room.temperature <= MIN_TARGET_C) return;

        int drawn = energyStorage.extractEnergy(POWER_DRAW_PER_TICK, false);
        SitePower.reportDrawn(level, drawn);
        if (drawn <= 0) return;

        float perWatt = RackThermalSimulation.roomDegreesPerWattTick(room.volumeBlocks);
        float wanted = RATED_TRANSFER_WATTS * drawn / (float) POWER_DRAW_PER_TICK;
        // Never below the setpoint.
        float removed = Math.min(wanted, (room.temperature - MIN_TARGET_C) / perWatt);
        room.temperature -= removed * perWatt;
        if (exhaustRoom != null && exhaustRoom != room && exhaustRoom.volumeBlocks > 0) {
            exhaustRoom.temperature += (removed + drawn)
                    * RackThermalSimulation.roomDegreesPerWattTick(exhaustRoom.volumeBlocks);
        }
    }

    private void ensureLookup(Direction facing) {
        long now = level.getGameTime();
        if (now < nextRoomCheckTick) return;
        nextRoomCheckTick = now + RECHECK_INTERVAL_TICKS;
        cooledRoom = RoomThermalManager.sideRoom(level,
                RoomFinder.find(level, worldPosition.relative(facing)), cooledRoom);
        exhaustRoom = RoomThermalManager.sideRoom(level,
                RoomFinder.find(level, worldPosition.relative(facing.getOpposite())), exhaustRoom);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("energy", energyStorage.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("energy")) energyStorage.deserializeNBT(registries, tag.get("energy"));
    }
}
