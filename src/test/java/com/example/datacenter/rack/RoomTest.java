/*
 * Builds sealed stone rooms with box() and checks room thermal tracking: racks heating a room and
 * the walls leaking heat back, a room fan venting to outdoor air, single and split air
 * conditioners cooling to a 20 °C floor, hall mode above a cell ceiling, heat rejected by an
 * outdoor unit, cooling counted for certification, and the cached RoomGraph regions. heatedTo
 * warms a room with a hosting rack and removes it, cooledFrom24 then checks a cooler against that
 * room, and room() finds the tracked Room through RoomFinder's anchor, returning null when none is
 * tracked. Since each box is a fresh shell, every test starts from its own untouched room.
 */
package com.example.datacenter.rack;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

/** Sealed rooms: machines heat them, walls leak them back, fans and air conditioners cool them. */
class RoomTest extends TestHost {

    @Test
    void runningRackHeatsItsSealedRoomWhichLeaksBackWhenItStops() {
        BlockPos o = box();
        // The interior spans offsets 1–3 on x and z and 1–2 on y, so (2,1,2) is the middle of the
        // floor.
        BlockPos rackPos = o.offset(2, 1, 2);
        LEVEL.setBlock(rackPos, ModBlocks.RACK.get().defaultBlockState(), 3);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(rackPos);
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        ItemStack fan = new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("datacenter", "flowtek_140mm_industrial")));
        assertTrue(rack.getFanBay().insertItem(0, fan, false).isEmpty());
        // Four hundred ticks at 50,000 FE keep the rack computing long enough to warm the room
        // measurably.
        for (int i = 0; i < 400; i++) {
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, rackPos, null).receiveEnergy(50_000, false);
            HOST.tick(1);
        }
        // The room is looked up from a corner cell rather than the rack's own cell; both lie in
        // the same room.
        Room room = room(o.offset(1, 1, 1));
        assertNotNull(room, "the rack tracks the sealed room it breathes");
        assertEquals(RackThermalSimulation.MODE_ROOM, rack.getThermal().getLastMode());
        float hot = room.getTemperature();
        assertTrue(hot > 20.03f, "room at " + hot);
        // The rack's last reading of the room must be within 0.5 °C of the room itself.
        assertEquals(hot, rack.getThermal().getLastRoomTempC(), 0.5f);

        LEVEL.setBlock(rackPos, Blocks.AIR.defaultBlockState(), 3);
        // With the rack gone, 200 ticks let the walls pull the room back down, but never below 20
        // °C.
        HOST.tick(200);
        assertTrue(room.getTemperature() < hot && room.getTemperature() >= 20f, "room at " + room.getTemperature());
    }

    @Test
    void roomFanRaisedFromItsMenuVentsAHotRoomToOutdoorAir() {
        BlockPos o = box();
        // The fan sits in the west wall facing east, into the room.
        BlockPos fanPos = o.offset(0, 1, 2);
        LEVEL.setBlock(fanPos, facing(ModBlocks.ROOM_FAN.get(), Direction.EAST), 3);
        // The player stands outside the shell, a block and a half west of the fan, so it can use
        // the fan from there.
        PLAYER.setPos(fanPos.getX() - 1.5, fanPos.getY(), fanPos.getZ() + 0.5);
        use(fanPos, ItemStack.EMPTY);
        RoomFanMenu menu = assertInstanceOf(RoomFanMenu.class, PLAYER.containerMenu);
        // Six level-up clicks go past the top level, and the level is clamped there.
        for (int i = 0; i < 6; i++)
            PLAYER.connection.handleContainerButtonClick(menu.containerId, RoomFanMenu.LEVEL_UP_BUTTON);
        HOST.tick(1);
        RoomFanBlockEntity fan = menu.getBlockEntity();
        assertEquals(RoomFanBlockEntity.getMaxOverclockLevel(), fan.getOverclockLevel(), "clamped at the top level");
        PLAYER.closeContainer();

        Room room = heatedTo(o, 40f);
        for (int i = 0; i < 100; i++) {
            // The fan gets 1,000 FE on each of 100 ticks.
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, fanPos, null).receiveEnergy(1_000, false);
            HOST.tick(1);
        }
        // The walls alone would leave it above 39 °C; the fan trades it with 20 °C outdoor air.
        assertTrue(room.getTemperature() < 37f && room.getTemperature() > 20f, "room at " + room.getTemperature());
        assertEquals(room.getTemperature(), fan.getIntakeRoomTempC(), 0.5f);
    }

    @Test
    void airConditionerCoolsItsRoomButNeverBelowTwenty() {
        BlockPos o = box();
        BlockPos acPos = o.offset(0, 1, 2);
        // The air conditioner sits in the west wall facing into the room.
        LEVEL.setBlock(acPos, facing(ModBlocks.AIR_CONDITIONER.get(), Direction.EAST), 3);
        cooledFrom24(acPos, o);
    }

    @Test
    void splitAcCoolsTheRoomItsIndoorUnitBlowsIntoThroughAWallSeal() {
        BlockPos o = box();
        // Outdoor unit two blocks west of the shell, a pipe joining east and west, a wall seal
        // along X in the west wall, and the indoor unit just inside facing east.
        BlockPos outdoor = o.offset(-2, 1, 2);
        LEVEL.setBlock(outdoor, facing(ModBlocks.AC_OUTDOOR_UNIT.get(), Direction.WEST), 3);
        LEVEL.setBlock(o.offset(-1, 1, 2), ModBlocks.REFRIGERANT_PIPE.get().defaultBlockState()
                .setValue(PipeBlock.EAST, true).setValue(PipeBlock.WEST, true), 3);
        LEVEL.setBlock(o.offset(0, 1, 2), ModBlocks.REFRIGERANT_WALL_SEAL.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 3);
        LEVEL.setBlock(o.offset(1, 1, 2), facing(ModBlocks.AC_INDOOR_UNIT.get(), Direction.EAST), 3);
        // The network found from the outdoor unit must reach exactly this one indoor unit.
        assertEquals(java.util.List.of(o.offset(1, 1, 2)), RefrigerantNetwork.find(LEVEL, outdoor).indoors());
        cooledFrom24(outdoor, o);
    }

    /** Heats the room of the box at {@code o} to 24 °C, powers the cooler: it reaches 20 °C, no lower. */
    private static void cooledFrom24(BlockPos cooler, BlockPos o) {
        Room room = heatedTo(o, 24f);
        // assertSame requires the very same Room object, so the cooler and the lookup share one
        // tracked room.
        assertSame(room, room(o.offset(2, 1, 2)), "the cooler tracks the room");
        for (int i = 0; i < 250; i++) {
            // Two hundred and fifty ticks at 400 FE each must bring the room to 20 °C within 0.05
            // and stop it there.
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, cooler, null).receiveEnergy(400, false);
            HOST.tick(1);
        }
        // The walls alone would leave it above 23 °C.
        assertTrue(room.getTemperature() >= 20f, "never below the setpoint: " + room.getTemperature());
        assertEquals(20f, room.getTemperature(), 0.05f);
    }

    /** A hosting rack of five servers and a fan runs in the box at {@code o} until its room passes {@code c} °C, then is taken away. */
    private static Room heatedTo(BlockPos o, float c) {
        // The hosting rack sits at (3,1,2), beside the centre cell that other machines and the
        // cooler check use.
        BlockPos rackPos = o.offset(3, 1, 2);
        LEVEL.setBlock(rackPos, ModBlocks.HOSTING_RACK.get().defaultBlockState(), 3);
        var rack = (com.example.datacenter.hosting.HostingRackBlockEntity) LEVEL.getBlockEntity(rackPos);
        for (int i = 0; i < 5; i++) rack.getInventory().insertItem(i, StarterKit.assembledStarterServer(), false);
        rack.getFanBay().insertItem(0, new ItemStack(com.example.datacenter.registry.ModItems.FLOWTEK_140MM_INDUSTRIAL.get()), false);
        Room room = null;
        // The loop stops once the room reaches c or after 5,000 ticks; room is looked up again
        // each tick because it stays null until the room is tracked.
        for (int i = 0; i < 5_000 && (room == null || room.getTemperature() < c); i++) {
            rack.getEnergyStorage().receiveEnergy(50_000, false);
            HOST.tick(1);
            room = room(o.offset(1, 1, 1));
        }
        // The rack is removed so that afterwards only the cooler acts on the room; the returned
        // room can be null if it was never tracked.
        LEVEL.setBlock(rackPos, Blocks.AIR.defaultBlockState(), 3);
        return room;
    }

    private static BlockState facing(Block block, Direction dir) {
        return block.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, dir);
    }

    private static Room room(BlockPos inside) {
        // RoomFinder gives the room's anchor, and peek returns the Room tracked there or null.
        return RoomThermalManager.peek(LEVEL, RoomFinder.find(LEVEL, inside).anchor());
    }

    /** A stone shell 5×4×5 around a 3×2×3 sealed room; returns its corner. */
    private static BlockPos box() {
        return box(area());
    }

    private static BlockPos box(BlockPos o) {
        for (int x = 0; x <= 4; x++)
            for (int y = 0; y <= 3; y++)
                for (int z = 0; z <= 4; z++) {
                    // A cell is shell when any coordinate lies on the 0 or 4 boundary (0 or 3 for
                    // y); the rest, 3 × 2 × 3 = 18 cells, is cleared to air.
                    boolean shell = x == 0 || x == 4 || y == 0 || y == 3 || z == 0 || z == 4;
                    LEVEL.setBlock(o.offset(x, y, z), (shell ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
                }
        return o;
    }

    @Test
    void roomOverTheConfiguredThermalCeilingCountsAsAHall() throws Throwable {
        BlockPos o = box(), rackPos = o.offset(2, 1, 2);
        // The interior has 18 cells, the rack takes one, and the remaining 17 exceed a ceiling of
        // 16, so the rack runs in hall mode.
        withConfig("thermalMaxCells", "16", () -> {
            LEVEL.setBlock(rackPos, ModBlocks.RACK.get().defaultBlockState(), 3);
            RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(rackPos);
            rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
            rack.getFanBay().insertItem(0, new ItemStack(BuiltInRegistries.ITEM.get(
                    ResourceLocation.fromNamespaceAndPath("datacenter", "flowtek_140mm_industrial"))), false);
            for (int i = 0; i < 20; i++) {
                rack.getEnergyStorage().receiveEnergy(50_000, false);
                HOST.tick(1);
            }
            assertEquals(RackThermalSimulation.MODE_HALL, rack.getThermal().getLastMode(), "17 cells pass a ceiling of 16");
        });
    }

    @Test
    void splitAcOutdoorUnitDrawsAtMost180AndRejectsTheHeatIntoTheSealedRoomInFront() {
        // b starts five blocks west of a, so b's east wall (x=4) stands right against a's west
        // wall (x=0).
        BlockPos a = box(), b = box(a.offset(-5, 0, 0)); // b's east wall stands against a's west wall
        // The outdoor unit sits inside b facing west, into b's room, with wall seals in both
        // touching walls leading to the indoor unit inside a.
        BlockPos outdoor = b.offset(3, 1, 2);
        LEVEL.setBlock(outdoor, facing(ModBlocks.AC_OUTDOOR_UNIT.get(), Direction.WEST), 3);
        for (BlockPos wall : new BlockPos[] { b.offset(4, 1, 2), a.offset(0, 1, 2) })
            LEVEL.setBlock(wall, ModBlocks.REFRIGERANT_WALL_SEAL.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 3);
        LEVEL.setBlock(a.offset(1, 1, 2), facing(ModBlocks.AC_INDOOR_UNIT.get(), Direction.EAST), 3);
        assertEquals(java.util.List.of(a.offset(1, 1, 2)), RefrigerantNetwork.find(LEVEL, outdoor).indoors());
        // One tick lets the units pick up their rooms before heating starts.
        HOST.tick(1);
        Room cooled = heatedTo(a, 24f), front = room(b.offset(1, 1, 2));
        assertNotNull(front, "the unit tracks the sealed room in front of it");
        float hot = cooled.getTemperature(), before = front.getTemperature();
        var unit = (AcOutdoorUnitBlockEntity) LEVEL.getBlockEntity(outdoor);
        int fed = 0;
        for (int i = 0; i < 10; i++) {
            // fed counts what the unit accepted; whatever is still stored after ten ticks was not
            // used, so the difference is what it drew.
            fed += LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, outdoor, null).receiveEnergy(1_000, false);
            HOST.tick(1);
        }
        assertEquals(10 * 180, fed - unit.getEnergyStorage().getEnergyStored(), "180 FE a tick, no more");
        assertTrue(cooled.getTemperature() < hot);
        // The heat taken out of a must turn up in b, raising it by more than 0.1 °C.
        assertTrue(front.getTemperature() > before + 0.1f, "front room " + before + " -> " + front.getTemperature());
    }

    @Test
    void fanAirConditionerAndHeatExchangerInTheShellCountAsCoolingForCertification() {
        BlockPos o = box();
        // Fan in the west wall, air conditioner in the east wall and heat exchanger in the north
        // wall, each facing into the room.
        LEVEL.setBlock(o.offset(0, 1, 2), facing(ModBlocks.ROOM_FAN.get(), Direction.EAST), 3);
        LEVEL.setBlock(o.offset(4, 1, 2), facing(ModBlocks.AIR_CONDITIONER.get(), Direction.WEST), 3);
        LEVEL.setBlock(o.offset(2, 1, 0), facing(ModBlocks.HEAT_EXCHANGER.get(), Direction.SOUTH), 3);
        // The audit is run from the centre cell with the false flag.
        var audit = com.example.datacenter.certification.CertificationAudit.evaluate(LEVEL, o.offset(2, 1, 2), false);
        assertEquals(3, audit.coolingUnits());
        assertEquals(1, audit.refrigerationUnits(), "only the air conditioner refrigerates");
        assertTrue(audit.has(com.example.datacenter.certification.CertificationAudit.COOLING_PRESENT)
                && audit.has(com.example.datacenter.certification.CertificationAudit.COOLING_N1));
        // Three cooling units meet the N+1 level, but not 2N.
        assertFalse(audit.has(com.example.datacenter.certification.CertificationAudit.COOLING_2N));
    }

    @Test
    void roomLookupIsRebuiltAfterABlockChangeTreatsACableAsPassableAndIsFreedOnUnload() {
        BlockPos o = box(), mid = o.offset(2, 1, 2);
        // The empty box gives one region of all 18 interior cells, and a lookup from the opposite
        // corner returns the same cached object.
        var room = com.example.datacenter.room.RoomGraph.at(LEVEL, o.offset(1, 1, 1));
        assertEquals(18, room.size());
        assertSame(room, com.example.datacenter.room.RoomGraph.at(LEVEL, o.offset(3, 2, 3)), "one cached region for the room");
        // Stone in the centre shrinks the room to 17 cells and forces a new region object.
        LEVEL.setBlock(mid, Blocks.STONE.defaultBlockState(), 3);
        var after = com.example.datacenter.room.RoomGraph.at(LEVEL, o.offset(1, 1, 1));
        assertNotSame(room, after);
        assertEquals(17, after.size());
        // A cable counts as open through the room_passable tag, yet it starts no room of its own
        // and is not counted, so the room stays at 17.
        LEVEL.setBlock(mid, ModBlocks.CABLE_YSTY.get().defaultBlockState(), 3);
        assertTrue(com.example.datacenter.room.RoomGraph.isOpen(LEVEL, mid), "datacenter:room_passable");
        assertNull(com.example.datacenter.room.RoomGraph.at(LEVEL, mid), "a cable starts no room");
        assertEquals(17, com.example.datacenter.room.RoomGraph.at(LEVEL, o.offset(1, 1, 1)).size());
        assertTrue(com.example.datacenter.room.RoomGraph.cachedRooms(LEVEL) > 0);
        // Firing the level unload event must drop every cached region for LEVEL.
        com.example.datacenter.room.RoomGraphEvents.onLevelUnload(new net.neoforged.neoforge.event.level.LevelEvent.Unload(LEVEL));
        assertEquals(0, com.example.datacenter.room.RoomGraph.cachedRooms(LEVEL), "an unloading level frees its regions");
    }
}
