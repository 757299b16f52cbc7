package com.example.datacenter.certification;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

import org.junit.jupiter.api.Test;

class CertificationTest extends TestHost {

    @Test
    void terminalAuditsTheSealedRoomInFront() {
        BlockPos o = area();
        for (int x = 0; x <= 6; x++)
            for (int y = 0; y <= 4; y++)
                for (int z = 0; z <= 6; z++) {
                    boolean shell = x == 0 || x == 6 || y == 0 || y == 4 || z == 0 || z == 6;
                    LEVEL.setBlock(o.offset(x, y, z), (shell ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
                }
        BlockPos terminal = o.offset(0, 1, 3);
        LEVEL.setBlock(terminal, ModBlocks.CERTIFICATION_TERMINAL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST), 3);
        LEVEL.setBlock(o.offset(3, 1, 3), ModBlocks.RACK.get().defaultBlockState(), 3);
        PLAYER.setPos(terminal.getX() + 1.5, terminal.getY(), terminal.getZ() + 0.5);

        use(terminal, ItemStack.EMPTY);
        CertificationTerminalMenu menu = assertInstanceOf(CertificationTerminalMenu.class, PLAYER.containerMenu);
        assertTrue(menu.clickMenuButton(PLAYER, CertificationTerminalMenu.BUTTON_AUDIT));
        HOST.tick(1);
        CertificationTerminalMenu client = (CertificationTerminalMenu) PLAYER.getClientMenu();
        assertTrue(client.has(CertificationAudit.ROOM_SEALED), "mask " + client.criteriaMask());
        assertFalse(client.has(CertificationAudit.HAS_MACHINE), "an empty rack runs nothing");
        assertEquals(1, client.machines());
        assertFalse(client.has(CertificationAudit.UPS_PRESENT));
        assertFalse(client.has(CertificationAudit.COOLING_PRESENT));
        assertEquals(CertificationTier.NONE, client.tier(), "Tier I needs cooling");
        PLAYER.closeContainer();
    }
}
