/*
 * Tests operating-system software on racks and the software lab in a test world. Covered are
 * research that opens on an OS's release date, starts and cancels from menu buttons and draws
 * compute while running, rack menu buttons that step through the allowed systems, the news line on
 * release day, the software config switched off, and a rack-fed job that unlocks a system for its
 * owner. Tests that move the day time save it first and restore it in a finally block.
 * placeOnFloor lays a stone floor under each block and stands the player beside it.
 */
package com.example.datacenter.software;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.saveddata.SavedData;

import org.junit.jupiter.api.Test;

class SoftwareTest extends TestHost {

    private static void placeOnFloor(net.minecraft.world.level.ItemLike item, BlockPos pos) {
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(item, pos);
        // Stands the player 1.5 blocks off on x so that a later use reaches the block.
        PLAYER.setPos(pos.getX() + 1.5, pos.getY(), pos.getZ() + 0.5);
    }

    @Test
    void softwareLabStartsAndCancelsResearchJob() {
        BlockPos pos = area();
        placeOnFloor(ModBlocks.SOFTWARE_LAB_ITEM.get(), pos);
        use(pos, ItemStack.EMPTY);
        SoftwareLabMenu menu = assertInstanceOf(SoftwareLabMenu.class, PLAYER.containerMenu);
        SoftwareLabBlockEntity lab = menu.getBlockEntity();
        // The lab has an owner once a player has opened it.
        assertNotNull(lab.netMachineOwner().id(), "opening claims the lab");
        OperatingSystem os = OperatingSystem.VMWARE_ESXI;
        long savedTime = LEVEL.getDayTime();
        try {
            // dayTimeFor turns a calendar date into a day time, here one day before the release
            // date.
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, os.release().minusDays(1)));
            assertFalse(lab.canResearch(os), "not before its release");
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, os.release()));
            assertTrue(lab.canResearch(os));
            // DEBIAN is a default system, so the lab offers no research for it.
            assertFalse(lab.canResearch(OperatingSystem.DEBIAN), "a default needs no research");
            // Research buttons are numbered by the OS's ordinal.
            menu.clickMenuButton(PLAYER, os.ordinal());
            HOST.tick(1);
            // The tick syncs the server state to the client-side menu, so the job and its cost are
            // read from the client copy.
            SoftwareLabBlockEntity client = ((SoftwareLabMenu) PLAYER.getClientMenu()).getBlockEntity();
            assertEquals(os, client.getClientJob());
            assertEquals(os.researchCostBytes(), client.getClientJobCost());
            // A running job draws one unit of compute demand.
            assertEquals(1, lab.activeDemandUnits(), "a running job draws compute");

            menu.clickMenuButton(PLAYER, SoftwareLabMenu.CANCEL_BUTTON);
            HOST.tick(1);
            assertNull(client.getClientJob());
            assertEquals(0, lab.activeDemandUnits());
        } finally {
            LEVEL.setDayTime(savedTime);
        }
        PLAYER.closeContainer();
    }

    @Test
    void rackSoftwareButtonsCycleUnlockedSystems() {
        BlockPos pos = area();
        placeOnFloor(ModBlocks.RACK_ITEM.get(), pos);
        MachineBlockEntity rack = (MachineBlockEntity) LEVEL.getBlockEntity(pos);
        OperatingSystem first = rack.getSoftware().current();
        // Systems released before the world's start date are available without research, so there
        // are at least two to choose from.
        assertTrue(SoftwareSwitch.choices(LEVEL, pos, rack.getSoftware()).size() >= 2,
                "systems released before the world began come free");

        use(pos, ItemStack.EMPTY);
        var menu = PLAYER.containerMenu;
        // clickMenuButton returns true when the menu handles the button.
        assertTrue(menu.clickMenuButton(PLAYER, SoftwareSwitch.SOFTWARE_NEXT_BUTTON));
        assertNotEquals(first, rack.getSoftware().current(), "next installs another system");
        assertTrue(menu.clickMenuButton(PLAYER, SoftwareSwitch.SOFTWARE_PREV_BUTTON));
        assertEquals(first, rack.getSoftware().current(), "previous goes back");
        PLAYER.closeContainer();
    }

    @Test
    void newOsReleaseDayBringsANewsLine() {
        OperatingSystem os = OperatingSystem.WINDOWS_SERVER_2016;
        var storage = LEVEL.getDataStorage();
        // Other tests may have run the news clock past 2016: the record of told news starts afresh, then is put back.
        SavedData told = storage.get(new SavedData.Factory<SavedData>(() -> null, (t, r) -> null), "datacenter_news");
        // Removing the record lets the release be announced even if an earlier test's clock has
        // already passed it.
        storage.set("datacenter_news", null);
        long savedTime = LEVEL.getDayTime();
        try {
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, os.release().minusDays(1)));
            // One tick on the day before the release lets the news clock see that day before the
            // jump, and the chat count is taken afterwards.
            HOST.tick(1);
            int chat = PLAYER.getChatMessages().size();
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, os.release()));
            HOST.tick(2);
            // Exactly one line must arrive over the two ticks, and it must be this release notice.
            assertEquals(java.util.List.of("[News] " + os.displayName().getString() + " is released."),
                    PLAYER.getChatMessages().subList(chat, PLAYER.getChatMessages().size()).stream().map(Component::getString).toList());
        } finally {
            LEVEL.setDayTime(savedTime);
            storage.set("datacenter_news", told);
        }
    }

    @Test
    void softwareOffInstallsAtOnceAndTheLabResearchesNothing() throws Throwable {
        BlockPos pos = area(), labPos = pos.offset(2, 0, 0);
        placeOnFloor(ModBlocks.RACK_ITEM.get(), pos);
        placeOnFloor(ModBlocks.SOFTWARE_LAB_ITEM.get(), labPos);
        MachineBlockEntity rack = (MachineBlockEntity) LEVEL.getBlockEntity(pos);
        SoftwareLabBlockEntity lab = (SoftwareLabBlockEntity) LEVEL.getBlockEntity(labPos);
        OperatingSystem os = OperatingSystem.VMWARE_ESXI;
        long savedTime = LEVEL.getDayTime();
        try {
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, os.release()));
            assertTrue(lab.canResearch(os));
            // withConfig runs the block with software set to false, which is why the test declares
            // Throwable.
            withConfig("software", "false", () -> {
                assertFalse(lab.canResearch(os), "nothing to research with software off");
                use(pos, ItemStack.EMPTY);
                assertTrue(PLAYER.containerMenu.clickMenuButton(PLAYER, SoftwareSwitch.SOFTWARE_NEXT_BUTTON));
                // With software off the switch installs the system at once, so no reinstall ticks
                // are left.
                assertEquals(0, rack.getSoftware().reinstallTicks(), "no install downtime");
                PLAYER.closeContainer();
            });
        } finally {
            LEVEL.setDayTime(savedTime);
        }
    }

    @Test
    void labResearchFedByARackUnlocksTheSystemForItsOwner() {
        BlockPos rackPos = area(), labPos = rackPos.offset(2, 0, 0);
        placeOnFloor(ModBlocks.RACK_ITEM.get(), rackPos);
        placeOnFloor(ModBlocks.CABLE_YSTY_ITEM.get(), rackPos.offset(1, 0, 0));
        placeOnFloor(ModBlocks.SOFTWARE_LAB_ITEM.get(), labPos);
        MachineBlockEntity rack = (MachineBlockEntity) LEVEL.getBlockEntity(rackPos);
        // The starter server in slot 0 produces the compute that reaches the lab through the
        // cable.
        rack.getInventory().setStackInSlot(0, com.example.datacenter.StarterKit.assembledStarterServer());
        OperatingSystem os = OperatingSystem.COREOS;
        long savedTime = LEVEL.getDayTime();
        try {
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, os.release()));
            use(labPos, ItemStack.EMPTY);
            SoftwareLabBlockEntity lab = ((SoftwareLabMenu) PLAYER.containerMenu).getBlockEntity();
            assertTrue(PLAYER.containerMenu.clickMenuButton(PLAYER, os.ordinal()));
            PLAYER.closeContainer();
            // Saves the lab, sets its progress one byte short of the research cost and loads it
            // back, so the job finishes within a few ticks.
            var tag = lab.saveWithoutMetadata(LEVEL.registryAccess());
            tag.putLong("progressBytes", os.researchCostBytes() - 1);
            lab.loadWithComponents(tag, LEVEL.registryAccess());
            // Gives the rack energy and ticks until the lab draws no more demand, at most 40
            // times.
            for (int i = 0; i < 40 && lab.activeDemandUnits() > 0; i++) {
                rack.getEnergyStorage().receiveEnergy(50_000, false);
                HOST.tick(1);
            }
            assertEquals(0, lab.activeDemandUnits(), "the job finished");
            // The unlock is recorded at the lab's position, and the following check shows it
            // reaching the rack too.
            assertTrue(SoftwareResearch.of(LEVEL, labPos).isUnlocked(os));
            assertTrue(SoftwareSwitch.choices(LEVEL, rackPos, rack.getSoftware()).contains(os), "the owner's rack may run it");
            assertFalse(lab.canResearch(os), "nothing left to research");
        } finally {
            LEVEL.setDayTime(savedTime);
        }
    }
}
