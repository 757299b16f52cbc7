/*
 * Runs one room fan on the server. Each tick it reads the air on its intake side (the cell it
 * faces) and its outlet side (the cell behind it). When neither side is blocked, at least one side
 * is a sealed Room, the two sides are not the same room, and heat is enabled, it draws power and
 * moves heat from the warmer side to the cooler one. Side lookups through RoomFinder and
 * RoomThermalManager happen at most every 100 ticks, and the Room objects it holds are shared with
 * every other block on the same room. The level and energy are saved to NBT, and a
 * ChunkedContainerData carries the level, energy, intake reading and running flag to the client
 * copies.
 */
package com.example.datacenter.rack;

import com.example.datacenter.power.SitePower;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.util.ChunkedContainerData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;

/**
 * A wall fan that ventilates a room: it swaps the air in front of it (its intake) with the air
 * behind it. A warm sealed room next to cooler air loses heat; it can never cool below the air it
 * trades with. Faster levels move more air for more power.
 */
public class RoomFanBlockEntity extends BlockEntity implements MenuProvider {

    /** Airflow per level (CFM). */
    private static final int[] CFM = {400, 600, 800, 1000, 1200};
    /** Draw per level (FE/t). */
    private static final int[] POWER = {20, 40, 70, 110, 160};
    /**
     * Heat carried per kelvin of difference per CFM. At level 0 and full power this is 400 × 0.57
     * = 228 W/K.
     */
    private static final float AIR_WATTS_PER_KELVIN_PER_CFM = 0.57f;
    private static final int RECHECK_INTERVAL_TICKS = 100;

    /**
     * Capacity is 160 × 40 = 6400 FE, with 320 FE/t in and out. These are scaled from the top
     * level's draw, so input can reach twice the fastest draw.
     */
    private final EnergyStorage energyStorage = new EnergyStorage(POWER[POWER.length - 1] * 40,
            POWER[POWER.length - 1] * 2, POWER[POWER.length - 1] * 2);

    private int overclockLevel;

    private RoomFinder.Kind intakeKind = RoomFinder.Kind.OPEN;
    private RoomFinder.Kind outletKind = RoomFinder.Kind.OPEN;
    private Room intakeRoom;
    private Room outletRoom;
    private float ambientC = 20f;
    private long nextRoomCheckTick;
    /**
     * NaN means there is no reading (a blocked intake). The data slot sends it as
     * Integer.MIN_VALUE.
     */
    private float lastIntakeC = Float.NaN;
    private boolean running;

    // Client copies, fed by the menu.
    private int clientLevel;
    private int clientEnergy;
    private int clientEnergyMax;
    private float clientIntakeC = Float.NaN;
    private boolean clientRunning;

    /**
     * The intake temperature travels as hundredths of a degree in an int. For example, 23.456 °C
     * rounds to 2346 and arrives as 23.46. Integer.MIN_VALUE is reserved for NaN in both
     * directions.
     */
    private final ContainerData dataAccess = ChunkedContainerData.builder()
            .addPlain(() -> overclockLevel, v -> clientLevel = v)
            .addInt(energyStorage::getEnergyStored, v -> clientEnergy = v)
            .addInt(energyStorage::getMaxEnergyStored, v -> clientEnergyMax = v)
            .addInt(() -> Float.isNaN(lastIntakeC) ? Integer.MIN_VALUE : Math.round(lastIntakeC * 100f),
                    v -> clientIntakeC = v == Integer.MIN_VALUE ? Float.NaN : v / 100f)
            .addPlain(() -> running ? 1 : 0, v -> clientRunning = v != 0)
            .build();

    public RoomFanBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ROOM_FAN.get(), pos, state);
    }

    public EnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public static int getMaxOverclockLevel() {
        return CFM.length - 1;
    }

    public int getOverclockLevel() {
        return overclockLevel;
    }

    public void setOverclockLevel(int level) {
        // The level is clamped to 0..4, so a menu button pressed at either end leaves it unchanged
        // and does not mark the entity dirty.
        int clamped = Math.max(0, Math.min(getMaxOverclockLevel(), level));
        if (clamped != overclockLevel) {
            overclockLevel = clamped;
            setChanged();
        }
    }

    /** The temperature of the air at the intake (°C); NaN when there is no reading. */
    public float getIntakeRoomTempC() {
        return lastIntakeC;
    }

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    public int getClientOverclockLevel() { return clientLevel; }
    public int getClientEnergyStored() { return clientEnergy; }
    public int getClientEnergyMax() { return clientEnergyMax; }
    public float getClientIntakeTempC() { return clientIntakeC; }
    public boolean isClientRunning() { return clientRunning; }

    public static void tick(Level level, BlockPos pos, BlockState state, RoomFanBlockEntity be) {
        // Rooms live only on the server. The client sees the fan only through the menu data.
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        // Falls back to north when the state has no facing property.
        Direction facing = getBlockState().hasProperty(HorizontalDirectionalBlock.FACING)
                ? getBlockState().getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
        ensureLookup(facing);
        running = false;
        // The reading is refreshed before any idle check, so the panel still shows it while the
        // fan is stopped. An open intake reads the cached ambient.
        lastIntakeC = intakeKind == RoomFinder.Kind.BLOCKED ? Float.NaN
                : intakeRoom != null ? intakeRoom.temperature : ambientC;
        // Blocked on either side, or nothing sealed to ventilate, or one room on both sides: idle.
        if (intakeKind == RoomFinder.Kind.BLOCKED || outletKind == RoomFinder.Kind.BLOCKED) return;
        if (intakeRoom == null && outletRoom == null) return;
        // Both sides lead into one room, so trading its air with itself would change nothing.
        if (intakeRoom == outletRoom) return;
        // With the heat model off there is nothing to move; the fan idles.
        if (!RoomThermalManager.heatEnabled()) return;

        // A partial draw scales the airflow below. For example, if level 0 needs 20 FE/t but gets
        // only 10, it runs at half conductance.
        int power = POWER[overclockLevel];
        int drawn = energyStorage.extractEnergy(power, false);
        SitePower.reportDrawn(level, drawn);
        if (drawn <= 0) return;
        running = true;

        // Worked example at level 2 and full power: 800 × 0.57 = 456 W/K. An intake at 30 °C and
        // an outlet at 20 °C then gives 4560 W out of the intake.
        float conductance = CFM[overclockLevel] * AIR_WATTS_PER_KELVIN_PER_CFM * (drawn / (float) power);
        float intakeC = intakeRoom != null ? intakeRoom.temperature : ambientC;
        float outletC = outletRoom != null ? outletRoom.temperature : ambientC;
        float watts = conductance * (intakeC - outletC);
        // An open side has a factor of 0, so its temperature never changes and only the sealed
        // side moves.
        float kIn = intakeRoom != null ? RackThermalSimulation.roomDegreesPerWattTick(intakeRoom.volumeBlocks) : 0f;
        float kOut = outletRoom != null ? RackThermalSimulation.roomDegreesPerWattTick(outletRoom.volumeBlocks) : 0f;
        // Never more than evens the two sides out.
        float limit = Math.abs(intakeC - outletC) / Math.max(1e-9f, kIn + kOut);
        // The clamp keeps the sign of watts, so heat still flows only from warmer to cooler, and
        // the sides cannot swap places.
        watts = Math.max(-limit, Math.min(limit, watts));
        // A warmer intake gives positive watts, which cools the intake and warms the outlet. A
        // warmer outlet reverses both.
        if (intakeRoom != null) intakeRoom.temperature -= watts * kIn;
        if (outletRoom != null) outletRoom.temperature += watts * kOut;
    }

    private void ensureLookup(Direction facing) {
        long now = level.getGameTime();
        // Between checks the cached kinds and rooms are used, so a wall change can take up to 100
        // ticks to reach the fan.
        if (now < nextRoomCheckTick) return;
        nextRoomCheckTick = now + RECHECK_INTERVAL_TICKS;
        ambientC = AmbientTemperature.celsiusAt(level, worldPosition);
        RoomFinder.Result intake = RoomFinder.find(level, worldPosition.relative(facing));
        RoomFinder.Result outlet = RoomFinder.find(level, worldPosition.relative(facing.getOpposite()));
        intakeKind = intake.kind();
        outletKind = outlet.kind();
        // Passing the old room keeps its temperature when a missing room is recreated at the same
        // anchor. Any side that is not sealed yields null.
        intakeRoom = RoomThermalManager.sideRoom(level, intake, intakeRoom);
        outletRoom = RoomThermalManager.sideRoom(level, outlet, outletRoom);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("energy", energyStorage.serializeNBT(registries));
        tag.putInt("overclock", overclockLevel);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // An entity saved without an energy tag keeps its empty storage.
        if (tag.contains("energy")) energyStorage.deserializeNBT(registries, tag.get("energy"));
        // Clamped so a saved level outside 0..4 cannot index past the end of CFM or POWER.
        overclockLevel = Math.max(0, Math.min(getMaxOverclockLevel(), tag.getInt("overclock")));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.datacenter.room_fan");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu reads and changes the level through this same entity.
        return new RoomFanMenu(containerId, playerInventory, this);
    }
}
