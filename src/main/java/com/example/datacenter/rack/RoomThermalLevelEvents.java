package com.example.datacenter.rack;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/** Drops the room temperatures of a level when it unloads, and all of them when the server stops. */
public final class RoomThermalLevelEvents {
    private RoomThermalLevelEvents() {
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof Level level && !level.isClientSide()) {
            RoomThermalManager.clear(level);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        RoomThermalManager.clearAll();
    }
}
