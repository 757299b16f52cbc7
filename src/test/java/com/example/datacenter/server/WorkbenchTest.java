/*
 * Drives the workbench block through the shared test host. Each test places a bench at a fresh
 * area and opens it by using it with an empty hand from within reach. It ticks the host so the
 * open menu reaches the client, then seats server items in menu slot 0 and shift-clicks parts in.
 * The helpers benchWithEmptyServer and shiftIn carry most tests: the first leaves the menu open
 * with an empty server and an empty inventory, and the second reports whether one stack left the
 * hotbar. Tests close the container before they break or reopen the bench.
 */
package com.example.datacenter.server;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.ProcessorKind;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopEntry;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.phys.AABB;
import standin.Interact;

import org.junit.jupiter.api.Test;

class WorkbenchTest extends TestHost {
    @Test
    void openWorkbenchAndSeatAServerThatStaysInTheBlock() {
        // Flag 3 makes setBlock notify neighbours and send the change to clients, so the client
        // side sees the bench before it is used.
        BlockPos pos = area();
        LEVEL.setBlock(pos, ModBlocks.WORKBENCH.get().defaultBlockState(), 3);
        // Stands the player one block up and two and a half blocks along z from the bench, close
        // enough for the use click to reach it.
        PLAYER.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 2.5);
        use(pos, ItemStack.EMPTY);
        // Opening only happens when the host ticks, so containerMenu and the client menu are read
        // after one tick.
        HOST.tick(1);
        WorkbenchMenu menu = assertInstanceOf(WorkbenchMenu.class, PLAYER.containerMenu);
        assertInstanceOf(WorkbenchMenu.class, PLAYER.getClientMenu());
        assertFalse(menu.hasServer());
        // Slot 0 is the server slot; the client only reports the server after the next tick syncs
        // the menu.
        menu.getSlot(0).set(new ItemStack(ModItems.SERVER.get()));
        HOST.tick(1);
        assertTrue(menu.hasServer());
        assertFalse(menu.hasMainboard());
        assertTrue(((WorkbenchMenu) PLAYER.getClientMenu()).hasServer());
        // The server is kept in the block entity's own slot, not only in the menu, so it stays
        // with the block after the menu closes.
        WorkbenchBlockEntity be = assertInstanceOf(WorkbenchBlockEntity.class, LEVEL.getBlockEntity(pos));
        assertSame(ModItems.SERVER.get(), be.getServerSlot().getStackInSlot(0).getItem());
    }
    /** A workbench beside the player, its menu open with an empty server seated. */
    private static WorkbenchMenu benchWithEmptyServer(BlockPos pos) {
        LEVEL.setBlock(pos, ModBlocks.WORKBENCH.get().defaultBlockState(), 3);
        PLAYER.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 2.5);
        use(pos, ItemStack.EMPTY);
        HOST.tick(1);
        WorkbenchMenu menu = (WorkbenchMenu) PLAYER.containerMenu;
        menu.getSlot(0).set(new ItemStack(ModItems.SERVER.get()));
        // Clearing the inventory after seating the server leaves hotbar slot 0 empty, so shiftIn's
        // emptiness check reflects only the part it puts there.
        PLAYER.getInventory().clearContent();
        return menu;
    }

    /** Shift-clicks the stack from the hotbar's first slot into the bench; true if it went in. */
    private static boolean shiftIn(WorkbenchMenu menu, ItemStack part) {
        PLAYER.getInventory().setItem(0, part);
        // The hotbar's first slot sits 27 menu slots past the start of the player's main inventory
        // rows.
        menu.quickMoveStack(PLAYER, WorkbenchMenu.PLAYER_INV_START + 27);
        // A partial move leaves items behind and counts as refused.
        boolean moved = PLAYER.getInventory().getItem(0).isEmpty();
        // A refused part is cleared so it cannot carry into the next call.
        PLAYER.getInventory().setItem(0, ItemStack.EMPTY);
        return moved;
    }

    @Test
    void assembleAServerFromPartsAndBreakTheBenchToCarryIt() {
        BlockPos pos = area();
        WorkbenchMenu menu = benchWithEmptyServer(pos);
        // The assembled starter server supplies real parts, with its mainboard in container slot
        // 0.
        ItemContainerContents kit = StarterKit.assembledStarterServer().get(DataComponents.CONTAINER);
        ItemStack board = kit.getStackInSlot(0);
        MainboardSpec mb = (MainboardSpec) PartPacks.spec(board);
        // Without a board seated, every part is refused, including a CPU that would later fit.
        assertFalse(shiftIn(menu, kit.getStackInSlot(ServerLayout.cpuSlot(0))), "no board, no parts");
        assertTrue(shiftIn(menu, board.copy()));
        assertTrue(menu.hasMainboard());
        assertTrue(shiftIn(menu, kit.getStackInSlot(ServerLayout.psuSlot(0))));
        assertTrue(menu.isMissingProcessor(), "a PSU but no CPU");
        // Searches the whole shop for a CPU whose socket does not fit this board; orElseThrow
        // fails the test if the catalog has none.
        ItemStack alien = ShopCatalog.entries().stream().map(ShopEntry::createStack)
                .filter(s -> PartPacks.spec(s) instanceof ProcessorSpec p && p.getKind() == ProcessorKind.CPU
                        && p.getSocket() != null && !p.getSocket().fits(mb.getSocket())).findFirst().orElseThrow();
        assertFalse(shiftIn(menu, alien), "a CPU of another socket is refused");
        assertTrue(shiftIn(menu, kit.getStackInSlot(ServerLayout.cpuSlot(0))));
        assertFalse(menu.isMissingProcessor());
        assertTrue(menu.getTotalPowerDemand() > 0);
        // The comparison is strict: demand equal to PSU capacity does not count as underpowered.
        assertEquals(menu.getTotalPowerDemand() > menu.getTotalPsuCapacity(), menu.isUnderpowered());

        PLAYER.closeContainer();
        // The container is closed first so the bench is broken with no menu bound to it; the
        // server drops as an item that holds its parts.
        assertTrue(Interact.breakBlock(PLAYER, pos));
        // Looks for the dropped server in a box grown by two blocks around the bench.
        ItemStack carried = LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .map(ItemEntity::getItem).filter(s -> s.is(ModItems.SERVER.get())).findFirst().orElseThrow();
        ItemContainerContents parts = carried.get(DataComponents.CONTAINER);
        // Compares items slot by slot, because the dropped stacks are separate copies of the kit's
        // parts.
        assertSame(board.getItem(), parts.getStackInSlot(0).getItem());
        assertSame(kit.getStackInSlot(ServerLayout.psuSlot(0)).getItem(), parts.getStackInSlot(ServerLayout.psuSlot(0)).getItem());
        assertSame(kit.getStackInSlot(ServerLayout.cpuSlot(0)).getItem(), parts.getStackInSlot(ServerLayout.cpuSlot(0)).getItem());
    }

    @Test
    void riserKitsFeedSixMoreGpuSlots() {
        WorkbenchMenu menu = benchWithEmptyServer(area());
        // Needs a board that takes riser kits and has more GPU slots in total than it powers
        // natively.
        ItemStack board = ShopCatalog.entries().stream().map(ShopEntry::createStack)
                .filter(s -> PartPacks.spec(s) instanceof MainboardSpec mb && mb.getRiserKitSlots() > 0
                        && mb.getGpuSlots() > mb.getNativeGpuSlots()).findFirst().orElseThrow();
        MainboardSpec mb = (MainboardSpec) PartPacks.spec(board);
        assertTrue(shiftIn(menu, board));
        // The GPU must pass the compatibility check for the first GPU slot of this board.
        ItemStack gpu = ShopCatalog.entries().stream().map(ShopEntry::createStack)
                .filter(s -> PartPacks.spec(s) instanceof ProcessorSpec p && p.getKind() == ProcessorKind.GPU
                        && ServerCompatibility.isValidFor(mb, ServerLayout.gpuSlot(0), s)).findFirst().orElseThrow();
        assertEquals(mb.getNativeGpuSlots(), menu.getPoweredGpuSlots());
        // The loop runs native+1 times because of <=, so with 4 native slots it seats 5 GPUs and
        // one is left unfed.
        for (int i = 0; i <= mb.getNativeGpuSlots(); i++) assertTrue(shiftIn(menu, gpu.copy()));
        assertTrue(menu.hasUnfedGpu(), "one GPU past the native slots");
        assertTrue(shiftIn(menu, new ItemStack(ModItems.RISER_KIT.get())));
        assertEquals(1, menu.getInstalledRiserKits());
        // One kit adds up to six powered slots, capped by the board's total: with 4 native and 8
        // total, min(8, 10) gives 8.
        assertEquals(Math.min(mb.getGpuSlots(), mb.getNativeGpuSlots() + 6), menu.getPoweredGpuSlots());
        assertFalse(menu.hasUnfedGpu());
    }

    @Test
    void serverItemHintsTooltipSumsAndEmptyName() {
        ItemStack server = StarterKit.assembledStarterServer();
        // The count before use is the index where the new hint will appear, so older action-bar
        // messages do not matter.
        int hints = PLAYER.getActionBarMessages().size();
        PLAYER.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, server);
        server.getItem().use(LEVEL, PLAYER, net.minecraft.world.InteractionHand.MAIN_HAND);
        assertEquals("Place the server in a rack.", PLAYER.getActionBarMessages().get(hints).getString());
        java.util.List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
        server.getItem().appendHoverText(server, net.minecraft.world.item.Item.TooltipContext.of(LEVEL), lines,
                net.minecraft.world.item.TooltipFlag.NORMAL);
        // Joins the tooltip lines with newlines; the empty start value gives the result a leading
        // newline, which contains() ignores.
        String tip = lines.stream().map(net.minecraft.network.chat.Component::getString).reduce("", (a, b) -> a + "\n" + b);
        // The tooltip must show a power figure in watts and a per-second rate.
        assertTrue(tip.contains(" W") && tip.contains("/s"), tip);
        // An assembled server gets a name other than the one a bare server item shows.
        assertNotEquals("Empty Server", server.getHoverName().getString());
        assertEquals("Empty Server", new ItemStack(ModItems.SERVER.get()).getHoverName().getString());
    }

    @Test
    void staleLayoutReadoutStackedServersLockedAndUnfittingPartsEjectedOnOpen() {
        BlockPos pos = area();
        WorkbenchMenu menu = benchWithEmptyServer(pos);
        ItemContainerContents kit = StarterKit.assembledStarterServer().get(DataComponents.CONTAINER);
        ItemStack board = kit.getStackInSlot(0);
        MainboardSpec mb = (MainboardSpec) PartPacks.spec(board);
        // With an empty server seated, the menu's layout matches the server.
        assertFalse(menu.isLayoutStale());
        assertTrue(shiftIn(menu, board.copy()));
        // Adding a board makes the layout stale, since the menu kept the slots it built on open.
        assertTrue(menu.isLayoutStale(), "opened on the generic layout, a board went in");
        HOST.tick(1);
        // Renders the current client screen into a fresh GuiGraphics and searches the text it drew
        // for the reopen hint.
        net.minecraft.client.gui.GuiGraphics g = new net.minecraft.client.gui.GuiGraphics(net.minecraft.client.Minecraft.getInstance(), null);
        net.minecraft.client.Minecraft.getInstance().screen.render(g, 0, 0, 0);
        assertTrue(g.allText().contains("Reopen the workbench"), g.allText()); // clipped to the panel width

        // Two servers in one stack share one parts list: the bench takes no parts.
        menu.getSlot(0).set(new ItemStack(ModItems.SERVER.get(), 2));
        HOST.tick(1); // the bench re-reads the seated server
        // With two servers in the stack, the bench refuses the board and reports none seated.
        assertFalse(shiftIn(menu, board.copy()));
        assertFalse(menu.hasMainboard());

        // A server holding a RAM stick past the board's slots: opening the bench drops it beside the bench.
        assertTrue(mb.getRamSlots() < 24);
        // The list is filled out to ServerLayout.SIZE so slots past the kit's own count exist as
        // empties before the kit is copied in.
        net.minecraft.core.NonNullList<ItemStack> parts = net.minecraft.core.NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        kit.copyInto(parts);
        ItemStack ram = ShopCatalog.entries().stream().map(ShopEntry::createStack).filter(s -> PartPacks.spec(s)
                instanceof com.example.datacenter.component.RamSpec r && mb.supportsRam(r.getGeneration())).findFirst().orElseThrow();
        parts.set(ServerLayout.ramSlot(0), ram.copy());
        // Index getRamSlots() is one past the board's last RAM slot: with 4 slots the stick goes
        // to RAM index 4.
        parts.set(ServerLayout.ramSlot(mb.getRamSlots()), ram.copy());
        ItemStack server = new ItemStack(ModItems.SERVER.get());
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        menu.getSlot(0).set(server);
        PLAYER.closeContainer();
        // The eject happens when the bench opens, so the menu is closed and opened again.
        use(pos, ItemStack.EMPTY);
        HOST.tick(1);
        WorkbenchMenu reopened = assertInstanceOf(WorkbenchMenu.class, PLAYER.containerMenu);
        // The reopened menu builds its layout from the seated board, so it is no longer stale.
        assertTrue(reopened.hasMainboard() && !reopened.isLayoutStale());
        ItemContainerContents left = reopened.getServerStack().get(DataComponents.CONTAINER);
        assertTrue(left.getStackInSlot(ServerLayout.ramSlot(mb.getRamSlots())).isEmpty());
        assertSame(ram.getItem(), left.getStackInSlot(ServerLayout.ramSlot(0)).getItem());
        // The ejected stick lands as an item entity within two blocks of the bench, while the
        // fitting stick stays in RAM index 0.
        assertTrue(LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .anyMatch(e -> e.getItem().is(ram.getItem())), "dropped beside the bench");
        PLAYER.closeContainer();
    }
}
