/*
 * Tests the certification audit and its effects on hosting. room() builds a sealed stone box, and
 * a terminal set in its west wall and facing east audits the space in front of it; the client menu
 * then reports a criteria bit mask, a machine count and a tier. A filing made through
 * CertificationRegistry raises a hosting rack's rent and reputation gain by tier and runs out when
 * not renewed. Settings switched off through withConfig let criteria tied to those settings pass.
 */
package com.example.datacenter.certification;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

import com.example.datacenter.StarterKit;
import com.example.datacenter.hosting.HostingRackBlockEntity;

import org.junit.jupiter.api.Test;

class CertificationTest extends TestHost {

    /** A sealed stone room, 5×3×5 inside, with its corner at o. */
    private static void room(BlockPos o) {
        // Builds a 7×5×7 block box; a block is shell when any coordinate sits on its edge (0 or 6
        // for x and z, 0 or 4 for y), which leaves a 5×3×5 air space inside.
        for (int x = 0; x <= 6; x++)
            for (int y = 0; y <= 4; y++)
                for (int z = 0; z <= 6; z++) {
                    boolean shell = x == 0 || x == 6 || y == 0 || y == 4 || z == 0 || z == 6;
                    LEVEL.setBlock(o.offset(x, y, z), (shell ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
                }
    }

    @Test
    void terminalAuditsTheSealedRoomInFront() {
        BlockPos o = area();
        room(o);
        // The terminal replaces a stone block in the west wall at mid height, so facing east it
        // looks into the room.
        BlockPos terminal = o.offset(0, 1, 3);
        LEVEL.setBlock(terminal, ModBlocks.CERTIFICATION_TERMINAL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST), 3);
        // An empty rack at the room's centre counts as a machine but runs nothing.
        LEVEL.setBlock(o.offset(3, 1, 3), ModBlocks.RACK.get().defaultBlockState(), 3);
        // The player stands inside the room, one and a half blocks east of the terminal, within
        // reach for use().
        PLAYER.setPos(terminal.getX() + 1.5, terminal.getY(), terminal.getZ() + 0.5);

        use(terminal, ItemStack.EMPTY);
        CertificationTerminalMenu menu = assertInstanceOf(CertificationTerminalMenu.class, PLAYER.containerMenu);
        // clickMenuButton returns true when the menu handles the audit button id.
        assertTrue(menu.clickMenuButton(PLAYER, CertificationTerminalMenu.BUTTON_AUDIT));
        HOST.tick(1);
        CertificationTerminalMenu client = (CertificationTerminalMenu) PLAYER.getClientMenu();
        // The failure message prints the whole mask to show which bits were set.
        assertTrue(client.has(CertificationAudit.ROOM_SEALED), "mask " + client.criteriaMask());
        assertFalse(client.has(CertificationAudit.HAS_MACHINE), "an empty rack runs nothing");
        assertEquals(1, client.machines());
        assertFalse(client.has(CertificationAudit.UPS_PRESENT));
        assertFalse(client.has(CertificationAudit.COOLING_PRESENT));
        assertEquals(CertificationTier.NONE, client.tier(), "Tier I needs cooling");
        PLAYER.closeContainer();
    }

    @Test
    void certifiedRoomRaisesTheHostingRentByItsTier() {
        BlockPos o = area();
        room(o);
        BlockPos pos = o.offset(3, 1, 3);
        // The hosting rack stands at the room's centre so the filing below covers it.
        LEVEL.setBlock(pos, ModBlocks.HOSTING_RACK.get().defaultBlockState(), 3);
        HostingRackBlockEntity rack = (HostingRackBlockEntity) LEVEL.getBlockEntity(pos);
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        // Twenty powered ticks let the rack run its server and settle a rent rate before the plain
        // rate is read.
        for (int i = 0; i < 20; i++) {
            rack.getEnergyStorage().receiveEnergy(50_000, false);
            HOST.tick(1);
        }
        double plain = rack.getLastUsdCentsPerTick();
        assertTrue(plain > 0);
        // A fresh random owner gives a reputation no other test has touched, so gains start from a
        // known state.
        java.util.UUID owner = java.util.UUID.randomUUID(); // a reputation of its own
        rack.getOwner().set(owner, "Tenant");
        var reputation = com.example.datacenter.hosting.HostingReputation.get(LEVEL, owner);
        // Measures reputation points gained over one powered tick.
        java.util.function.DoubleSupplier gain = () -> {
            double before = reputation.getPoints();
            rack.getEnergyStorage().receiveEnergy(50_000, false);
            HOST.tick(1);
            return reputation.getPoints() - before;
        };
        double plainGain = gain.getAsDouble();
        assertTrue(plainGain > 0);
        // Files Tier III for the room, addressed by an inside corner at o+(1,1,1) and with 100 as
        // the last argument; the call returns 1 here.
        assertEquals(1, CertificationRegistry.certify(LEVEL, o.offset(1, 1, 1), CertificationTier.TIER_III, 100));
        double certifiedGain = gain.getAsDouble();
        assertEquals(CertificationTier.TIER_III, CertificationRegistry.tierFor(LEVEL, rack.getThermal()));
        // The rent must be 1.20 times the plain rate, within 1 %.
        assertEquals(plain * 1.20, rack.getLastUsdCentsPerTick(), plain * 0.01, "Tier III pays 20 % more");
        // Three tier levels at 25 % each give 1 + 3 × 0.25 = 1.75 times the plain gain, within 1
        // %.
        assertEquals(plainGain * 1.75, certifiedGain, plainGain * 0.01, "reputation grows 25 % faster per tier level");
        HOST.tick(100);
        // After 100 more ticks without renewal, the filing is gone and the rack has no tier again.
        assertEquals(CertificationTier.NONE, CertificationRegistry.tierFor(LEVEL, rack.getThermal()), "an unrenewed filing runs out");
    }

    @Test
    void terminalFilesTierIForACooledRunningRoomAndHeatAndDustOffPassTheirCriteria() throws Throwable {
        BlockPos o = area();
        room(o);
        BlockPos terminal = o.offset(0, 1, 3), rackPos = o.offset(3, 1, 3);
        LEVEL.setBlock(terminal, ModBlocks.CERTIFICATION_TERMINAL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST), 3);
        LEVEL.setBlock(rackPos, ModBlocks.RACK.get().defaultBlockState(), 3);
        LEVEL.setBlock(o.offset(3, 1, 1), ModBlocks.ROOM_FAN.get().defaultBlockState(), 3);
        var rack = (com.example.datacenter.machine.MachineBlockEntity) LEVEL.getBlockEntity(rackPos);
        // A server in the rack's first slot makes the rack a running machine.
        rack.getInventory().setStackInSlot(0, StarterKit.assembledStarterServer());
        PLAYER.setPos(terminal.getX() + 1.5, terminal.getY(), terminal.getZ() + 0.5);

        use(terminal, ItemStack.EMPTY);
        HOST.tick(1);
        CertificationTerminalMenu client = (CertificationTerminalMenu) PLAYER.getClientMenu();
        assertTrue(client.has(CertificationAudit.HAS_MACHINE) && client.has(CertificationAudit.COOLING_PRESENT),
                "mask " + client.criteriaMask());
        assertEquals(CertificationTier.TIER_I, client.tier());
        assertEquals(CertificationTier.TIER_I, CertificationRegistry.tierFor(LEVEL, rack.getThermal()), "filed for the room");
        assertFalse(client.has(CertificationAudit.FILTERS), "no dust filter fitted");
        // With the heat and dust settings off, a fresh audit must pass the four criteria those
        // settings govern, even though no dust filter is fitted.
        withConfig(() -> {
            assertTrue(PLAYER.containerMenu.clickMenuButton(PLAYER, CertificationTerminalMenu.BUTTON_AUDIT));
            HOST.tick(1);
            for (int bit : new int[] {CertificationAudit.FILTERS, CertificationAudit.AIRFLOW_CLEAR,
                    CertificationAudit.NO_THROTTLE, CertificationAudit.ROOM_TEMP_OK})
                assertTrue(client.has(bit), "criterion " + bit + " holds with its law off");
        }, "heat", "false", "dust", "false");
        PLAYER.closeContainer();
    }
}
