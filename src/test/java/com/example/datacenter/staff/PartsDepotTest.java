/*
 * Tests the parts depot, which surveys the enclosed room it faces and makes one bin per part found
 * installed in racks there. Each bin is stocked from pipe input up to a target, and stock is shown
 * as a comparator signal. Parts can be handed to the player, defective parts collected, and orders
 * raise a target for a limited time. The helpers build parts by registry id in the datacenter
 * namespace, build a server stack holding a mainboard and one power supply, and count what the
 * player carries. The room tests build a 7×5×7 stone shell and put the depot in a gap in one wall.
 */
package com.example.datacenter.staff;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.server.ServerLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class PartsDepotTest extends TestHost {

    private static ItemStack part(String id) {
        // Builds one item of the given datacenter registry path.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("datacenter", id)));
    }

    private static ItemStack server() {
        // Every server slot starts empty, and only the mainboard and the first power supply slot
        // are filled.
        NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        parts.set(ServerLayout.MAINBOARD, part("vertex_core_super7"));
        parts.set(ServerLayout.psuSlot(0), part("seastone_atx_250"));
        ItemStack server = new ItemStack(ModItems.SERVER.get());
        // The parts are stored in the container component, where the rack and the depot's census
        // read them.
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        return server;
    }

    private static int held(Item item) {
        int n = 0;
        // Counts only the main inventory list, not armour or offhand slots.
        for (ItemStack stack : PLAYER.getInventory().items) if (stack.is(item)) n += stack.getCount();
        return n;
    }

    @Test
    void depotCountsItsRoomShowsBinsSignalsAndTakesPartsFromPipes() {
        BlockPos o = area();
        for (int x = 0; x <= 6; x++)
            for (int y = 0; y <= 4; y++)
                for (int z = 0; z <= 6; z++) {
                    // Any block with a coordinate on the outer face (x or z of 0 or 6, y of 0 or
                    // 4) is wall, which leaves a 5×3×5 air room inside.
                    boolean wall = x == 0 || x == 6 || y == 0 || y == 4 || z == 0 || z == 6;
                    LEVEL.setBlock(o.offset(x, y, z), (wall ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
                }
        // The depot sits in the z = 6 wall at the middle x, with that wall block cleared first.
        BlockPos pos = o.offset(3, 1, 6);
        LEVEL.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        // Fixes the player's yaw before placing, so the depot ends up facing the same way on every
        // run.
        PLAYER.setYRot(0f);
        place(ModBlocks.PARTS_DEPOT_ITEM.get(), pos);
        LEVEL.setBlock(o.offset(3, 1, 2), ModBlocks.RACK.get().defaultBlockState(), 3);
        MachineBlockEntity rack = (MachineBlockEntity) LEVEL.getBlockEntity(o.offset(3, 1, 2));
        rack.getInventory().setStackInSlot(0, server());
        Item psu = part("seastone_atx_250").getItem();

        use(pos, ItemStack.EMPTY);
        PartsDepotMenu menu = assertInstanceOf(PartsDepotMenu.class, PLAYER.containerMenu);
        PartsDepotBlockEntity depot = menu.depot();
        // Ten ticks let the depot count the room and sync its bins to the client menu.
        HOST.tick(10);
        var bins = ((PartsDepotMenu) PLAYER.getClientMenu()).depot().view();
        assertEquals(2, bins.size(), "board and supply: " + bins);
        // One server gives one board and one supply, so each bin shows 1 installed, a target of 1,
        // auto on and nothing in stock.
        assertTrue(bins.stream().allMatch(b -> b.installed() == 1 && b.target() == 1 && b.auto() && b.count() == 0));
        // An empty depot gives the strongest signal, 15.
        assertEquals(15, LEVEL.getBlockState(pos).getAnalogOutputSignal(LEVEL, pos), "nothing in stock");

        IItemHandler pipe = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        // The first supply is taken whole, so the returned stack is empty; the second comes back
        // because the bin has reached its target of 1.
        assertTrue(pipe.insertItem(PartsDepotMenu.INTAKE_SLOT, part("seastone_atx_250"), false).isEmpty());
        assertEquals(1, pipe.insertItem(PartsDepotMenu.INTAKE_SLOT, part("seastone_atx_250"), false).getCount(),
                "the bin is full");
        assertEquals(1, depot.count(psu));
        assertEquals(8, depot.signal(), "ceil(15 × 1/2)");

        // ACTION_MORE raises the supply bin's target from 1 to 2.
        assertTrue(menu.clickMenuButton(PLAYER, PartsDepotMenu.button(psu, PartsDepotMenu.ACTION_MORE)));
        assertEquals(2, depot.target(psu));
        int held = held(psu);
        // ACTION_TAKE moves the one stocked supply into the player's inventory and leaves the bin
        // empty.
        assertTrue(menu.clickMenuButton(PLAYER, PartsDepotMenu.button(psu, PartsDepotMenu.ACTION_TAKE)));
        assertEquals(held + 1, held(psu));
        assertEquals(0, depot.count(psu));

        ItemStack dead = part("seastone_atx_250");
        // Damage at its maximum marks the supply as defective.
        dead.setDamageValue(dead.getMaxDamage());
        assertTrue(menu.clickMenuButton(PLAYER, PartsDepotMenu.TOGGLE_COLLECT));
        // offerDefective returns whatever it does not take, so a non-empty result means the toggle
        // switched collection off.
        assertFalse(depot.offerDefective(dead.copy()).isEmpty(), "collection switched off");
        assertTrue(menu.clickMenuButton(PLAYER, PartsDepotMenu.TOGGLE_COLLECT));
        assertTrue(depot.offerDefective(dead).isEmpty());
        // Slot 0 of the pipe handler is the output, and it gives out the defective supply.
        assertTrue(pipe.extractItem(0, 1, false).is(psu), "pipes empty the output");
        PLAYER.closeContainer();

        rack.getInventory().setStackInSlot(1, server());
        // A second server is added and then 1201 ticks pass, enough for the periodic census to run
        // again.
        HOST.tick(1201);
        assertEquals(2, depot.view().stream().filter(b -> b.item() == psu).findFirst().orElseThrow().installed(),
                "the periodic census sees the second server");
    }

    @Test
    void depotBehindACableStillCountsItsRoom() {
        BlockPos o = area();
        for (int x = 0; x <= 6; x++)
            for (int y = 0; y <= 4; y++)
                for (int z = 0; z <= 6; z++)
                    LEVEL.setBlock(o.offset(x, y, z), (x == 0 || x == 6 || y == 0 || y == 4 || z == 0 || z == 6
                            ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
        BlockPos pos = o.offset(3, 1, 6);
        LEVEL.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        PLAYER.setYRot(0f);
        place(ModBlocks.PARTS_DEPOT_ITEM.get(), pos);
        // The cable sits in the room directly in front of the depot, on the block it would survey
        // first.
        LEVEL.setBlock(o.offset(3, 1, 5), ModBlocks.CABLE_CAT.get().defaultBlockState(), 3);
        LEVEL.setBlock(o.offset(3, 1, 2), ModBlocks.RACK.get().defaultBlockState(), 3);
        ((MachineBlockEntity) LEVEL.getBlockEntity(o.offset(3, 1, 2))).getInventory().setStackInSlot(0, server());

        use(pos, ItemStack.EMPTY);
        PartsDepotBlockEntity depot = assertInstanceOf(PartsDepotMenu.class, PLAYER.containerMenu).depot();
        PLAYER.closeContainer();
        assertEquals(2, depot.view().size(), "the cable in front hides no room: board and supply");
    }

    @Test
    void depotIsSoldInTheShop() {
        assertTrue(com.example.datacenter.shop.ShopCatalog.entries().stream()
                .anyMatch(e -> e.createStack().is(ModBlocks.PARTS_DEPOT_ITEM.get())));
    }

    @Test
    void anOrderRaisesTheTargetUpToTheCapUntilItLapsesAndOnlyTheOwnerMayPress() throws Throwable {
        BlockPos pos = area();
        place(ModBlocks.PARTS_DEPOT_ITEM.get(), pos);
        PartsDepotBlockEntity depot = (PartsDepotBlockEntity) LEVEL.getBlockEntity(pos);
        Item psu = part("seastone_atx_250").getItem();
        withConfig("depotMaxStockPerPart", "3", () -> {
            // The request asks for 5 while the per-part cap is set to 3.
            depot.request(psu, 5);
            assertEquals(3, depot.target(psu), "capped per part");
        });
        // Once the config is back to normal, the same order shows its full target of 5.
        assertEquals(5, depot.target(psu), "the order raises the target");
        // After 1501 ticks the order has lapsed, and scanNow forces a census that drops the idle
        // bin.
        HOST.tick(1501);
        depot.scanNow(LEVEL);
        assertFalse(depot.hasBin(psu), "the lapsed order leaves an idle bin, pruned");

        use(pos, ItemStack.EMPTY);
        PartsDepotMenu menu = assertInstanceOf(PartsDepotMenu.class, PLAYER.containerMenu);
        // Giving the depot a random owner means the player pressing the button no longer owns it,
        // so the toggle is refused and the collect flag stays the same.
        depot.getOwner().set(java.util.UUID.randomUUID(), "Someone else");
        boolean collects = depot.collectsDefective();
        assertFalse(menu.clickMenuButton(PLAYER, PartsDepotMenu.TOGGLE_COLLECT));
        assertEquals(collects, depot.collectsDefective());
        PLAYER.closeContainer();
    }
}
