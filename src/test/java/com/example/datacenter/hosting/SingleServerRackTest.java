/*
 * Checks the two single-bay hosting stands, the shelf and the cabinet: how they are placed, which
 * bays their menu opens, which products they offer, and how the shop and the early creative tab
 * list them. The stand helper places a rack item, checks that a SingleServerRackBlock landed, and
 * returns its block entity. previousProduct opens the menu and sends the previous-product button
 * through the player's connection, so the mode changes through the same server handler a client
 * click uses. The tests share the level, player and host from TestHost and place their racks at
 * separate positions.
 */
package com.example.datacenter.hosting;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

import standin.Interact;

/**
 * Every test places its blocks at a fresh position from area(), so racks from one test do not
 * touch another's.
 */
class SingleServerRackTest extends TestHost {
    @Test
    void cabinetIsATwoBlockOneBayStandThatShowsItsServer() {
        // The stand's lower half sits at pos and its upper half at pos.above().
        BlockPos pos = area();
        HostingRackBlockEntity rack = stand(SingleServerRacks.SERVER_CABINET_ITEM.get(), pos);
        // UPPER is true only on the top half, so its presence above pos shows the cabinet placed a
        // second block.
        assertTrue(LEVEL.getBlockState(pos.above()).getValue(SingleServerRackBlock.UPPER));
        // Using the top half must open the same menu as the bottom half.
        use(pos.above(), ItemStack.EMPTY);
        HostingRackMenu menu = assertInstanceOf(HostingRackMenu.class, PLAYER.containerMenu);
        assertTrue(menu.getSlot(0).isActive());
        assertFalse(menu.getSlot(1).isActive(), "one bay only");
        // insertItem returns what it could not take, so a non-empty result means bay 1 refused the
        // server.
        assertFalse(rack.getInventory().insertItem(1, StarterKit.assembledStarterServer(), false).isEmpty());
        assertTrue(rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false).isEmpty());
        // Filling bay 0 sets SERVER on both halves, so the model can show the server in either
        // block.
        assertTrue(LEVEL.getBlockState(pos).getValue(SingleServerRackBlock.SERVER));
        assertTrue(LEVEL.getBlockState(pos.above()).getValue(SingleServerRackBlock.SERVER));
        PLAYER.closeContainer();
        // Breaking the upper half must also remove the lower one, which the next assertion checks.
        assertTrue(Interact.breakBlock(PLAYER, pos.above()));
        assertTrue(LEVEL.getBlockState(pos).isAir(), "breaking the top takes the bottom with it");
    }

    @Test
    void cabinetRentsItsEmptyBayAsColocationButTheShelfCannot() {
        // The cabinet sits six blocks along z from the shelf, so the two stands stay apart.
        BlockPos shelfPos = area(), cabinetPos = shelfPos.offset(0, 0, 6);
        HostingRackBlockEntity shelf = stand(SingleServerRacks.SERVER_SHELF_ITEM.get(), shelfPos);
        HostingRackBlockEntity cabinet = stand(SingleServerRacks.SERVER_CABINET_ITEM.get(), cabinetPos);
        // One press of previous product lands on colocation for the cabinet but not for the shelf,
        // so the shelf's product list has no colocation entry to step back to.
        assertNotEquals(HostingProduct.COLOCATION, previousProduct(shelfPos, shelf));
        assertEquals(HostingProduct.COLOCATION, previousProduct(cabinetPos, cabinet));
        // Called after the cabinet has switched to colocation and before any ticks run.
        cabinet.finishMoveForTest();
        // The cabinet gets 50,000 FE on each of 600 ticks, so a shortage of power cannot keep a
        // customer away.
        for (int i = 0; i < 600; i++) {
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, cabinetPos, null).receiveEnergy(50_000, false);
            HOST.tick(1);
        }
        assertTrue(cabinet.getModeCustomers() > 0, "a colocation customer moved in");
        assertTrue(cabinet.getLastUsdCentsPerTick() > 0);
        // Once a colocation tenant occupies bay 0, the player's own server is handed back.
        assertFalse(cabinet.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false).isEmpty(),
                "a rented bay takes no server");
        // The tenant would pay the player's wallet through later tests.
        LEVEL.setBlock(cabinetPos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void shelfAndCabinetAreSoldFromWorldStartAndListedInTheEarlyTab() {
        // The creative tab's display items are filled only when its contents are built, so
        // buildContents must run before getDisplayItems is read.
        var early = com.example.datacenter.DataCenterMod.EARLY_TAB.get();
        early.buildContents(new net.minecraft.world.item.CreativeModeTab.ItemDisplayParameters(true, LEVEL.registryAccess()));
        long[] prices = {SingleServerRacks.SHELF_PRICE_CENTS, SingleServerRacks.CABINET_PRICE_CENTS};
        ItemLike[] items = {SingleServerRacks.SERVER_SHELF_ITEM.get(), SingleServerRacks.SERVER_CABINET_ITEM.get()};
        // prices and items line up by index: index 0 is the shelf and index 1 is the cabinet.
        for (int i = 0; i < 2; i++) {
            ItemLike item = items[i];
            // Finds the shop entry whose stack is this item; orElseThrow fails the test if the
            // catalog does not sell it.
            var entry = com.example.datacenter.shop.ShopCatalog.entries().stream()
                    .filter(e -> e.createStack().is(item.asItem())).findFirst().orElseThrow();
            assertEquals(com.example.datacenter.shop.ShopCategory.INFRASTRUCTURE, entry.category());
            assertEquals(prices[i], entry.basePriceUsdCents());
            // Available on the mining era's start date means the rack can be bought from the first
            // day of a world.
            assertTrue(entry.isAvailableOn(com.example.datacenter.mining.MiningEra.startDate(LEVEL)));
            assertTrue(early.getDisplayItems().stream().anyMatch(s -> s.is(item.asItem())), item.toString());
        }
    }

    /** Opens the stand's menu and presses the "previous product" button. */
    private static HostingProduct previousProduct(BlockPos pos, HostingRackBlockEntity rack) {
        use(pos, ItemStack.EMPTY);
        // The button id goes through the server's packet handler, so the menu changes the rack's
        // product just as a client click would.
        PLAYER.connection.handleContainerButtonClick(PLAYER.containerMenu.containerId, HostingRackMenu.MODE_PREV_BUTTON);
        // Closing the menu before reading the product leaves no open container for the next use()
        // call.
        PLAYER.closeContainer();
        return rack.getProduct();
    }

    /**
     * Fails the test unless the item placed a SingleServerRackBlock, then returns the block entity
     * at pos.
     */
    private static HostingRackBlockEntity stand(ItemLike item, BlockPos pos) {
        place(item, pos);
        BlockState state = LEVEL.getBlockState(pos);
        assertInstanceOf(SingleServerRackBlock.class, state.getBlock());
        return (HostingRackBlockEntity) LEVEL.getBlockEntity(pos);
    }
}
