package com.example.datacenter.incident;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;

import java.lang.reflect.Proxy;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

class IncidentTest extends TestHost {
    /** A roll that always comes up: every chance is hit, the first choice is picked. */
    private static final RandomSource HIT = (RandomSource) Proxy.newProxyInstance(RandomSource.class.getClassLoader(),
            new Class<?>[]{RandomSource.class}, (p, m, a) -> m.getReturnType() == double.class ? (Object) 0.0 : (Object) 0);

    private static void run(BlockPos pos, int ticks) {
        IEnergyStorage input = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
        for (int i = 0; i < ticks; i++) {
            input.receiveEnergy(50_000, false);
            HOST.tick(1);
        }
    }

    @Test
    void trippedSupplyCutsTheBayAlertsTheOwnerShowsOnThePanelAndAKitFixesIt() {
        BlockPos pos = area();
        place(ModBlocks.RACK_ITEM.get(), pos);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(pos);
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        run(pos, 5);
        assertEquals(1, rack.getActiveBayMask() & 1);

        Incidents.rollMachine(LEVEL, pos, 40f, false, false, List.of(0), HIT);
        assertEquals(0, Incidents.trippedBay(LEVEL, pos));
        String alert = "A power supply tripped in the machine at %d, %d, %d (bay 1).".formatted(pos.getX(), pos.getY(), pos.getZ());
        assertTrue(PLAYER.getChatMessages().stream().map(Component::getString).anyMatch(alert::equals));
        run(pos, 2);
        assertEquals(0, rack.getActiveBayMask() & 1);
        assertTrue(rack.isFaulted());

        BlockPos panel = pos.offset(4, 0, 0);
        place(ModBlocks.ALARM_PANEL_ITEM.get(), panel);
        use(panel, ItemStack.EMPTY);
        HOST.tick(1);
        AlarmPanelMenu shown = assertInstanceOf(AlarmPanelMenu.class, PLAYER.getClientMenu());
        assertTrue(java.util.stream.IntStream.range(0, shown.getShownCount()).anyMatch(i -> shown.getPos(i).equals(pos)
                && shown.getType(i) == IncidentType.PSU_TRIP && shown.getBay(i) == 0));
        PLAYER.closeContainer();

        PLAYER.setShiftKeyDown(true);
        try {
            use(pos, new ItemStack(ModItems.SPARE_PARTS_KIT.get()));
        } finally {
            PLAYER.setShiftKeyDown(false);
        }
        assertTrue(PLAYER.getMainHandItem().isEmpty(), "the kit is used up");
        assertEquals(-1, Incidents.trippedBay(LEVEL, pos));
        run(pos, 2);
        assertEquals(1, rack.getActiveBayMask() & 1);
        assertFalse(rack.isFaulted());
    }
}
