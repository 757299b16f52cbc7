/*
 * Tests the enchant downloader, which puts an enchantment on the item in its input slot once
 * enough bytes have been computed over the network. Each test builds a rack holding the starter
 * server and a fan, a cable and the downloader in a row, opens the downloader's menu, and then
 * powers the rack tick by tick. Jobs are started and cancelled with StartEnchantDownloadPayload,
 * and activeDemandUnits stays above 0 while a job runs. Each test closes the menu in a finally
 * block, so the shared player is left with no container open.
 */
package com.example.datacenter.enchant;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.component.Overclock;
import com.example.datacenter.net.LoadStepControl;
import com.example.datacenter.network.StartEnchantDownloadPayload;
import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.server.ServerLayout;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** The enchant downloader, fed over a cable by a powered rack with the starter server. */
class EnchantTest extends TestHost {

    private static Registry<Enchantment> enchantments() {
        return LEVEL.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
    }

    /** Rack (with a fan), cable and downloader in a row; opens the downloader's menu and returns its position. */
    private static BlockPos downloaderFedByARack() {
        // The downloader sits two blocks east of the rack with the cable between; run counts on
        // that spacing to find the rack.
        BlockPos rackPos = area(), pos = rackPos.offset(2, 0, 0);
        place(ModBlocks.RACK_ITEM.get(), rackPos);
        place(ModBlocks.CABLE_YSTY_ITEM.get(), rackPos.offset(1, 0, 0));
        place(ModBlocks.ENCHANT_DOWNLOADER_ITEM.get(), pos);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(rackPos);
        // Slot 0 of the rack takes the assembled starter server, the compute behind every
        // download.
        rack.getInventory().insertItem(0, StarterKit.assembledStarterServer(), false);
        // A fan, or the busy rack grows hot and throttles before the download is done.
        rack.getFanBay().insertItem(0, new ItemStack(com.example.datacenter.registry.ModItems.FLOWTEK_140MM_INDUSTRIAL.get()), false);
        // Using the downloader with an empty hand opens its menu on PLAYER.
        use(pos, ItemStack.EMPTY);
        return pos;
    }

    /** Powers the rack (two blocks west of the downloader) each tick. */
    private static void run(BlockPos pos, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Only the rack is powered; the downloader draws its compute over the cable.
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, pos.offset(-2, 0, 0), null).receiveEnergy(50_000, false);
            HOST.tick(1);
        }
    }

    @Test
    void aDownloadOverTheNetworkPutsTheOverclockUpgradeOnTheCpu() {
        BlockPos pos = downloaderFedByARack();
        EnchantDownloaderMenu menu = assertInstanceOf(EnchantDownloaderMenu.class, PLAYER.containerMenu);
        EnchantDownloaderBlockEntity be = menu.getBlockEntity();
        try {
            // Puts a copy of the starter server's first CPU into player slot 9, the first
            // main-inventory slot; quickMoveStack on menu slot 1 is then expected to shift it into
            // the input, as getInputStack shows.
            PLAYER.getInventory().setItem(9, StarterKit.assembledStarterServer().get(DataComponents.CONTAINER)
                    .getStackInSlot(ServerLayout.CPU_START).copy());
            menu.quickMoveStack(PLAYER, 1);
            Holder<Enchantment> upgrade = enchantments().getHolder(Overclock.UPGRADE).orElseThrow();
            assertEquals(List.of(upgrade), EnchantDownloads.applicableEnchantments(LEVEL.registryAccess(),
                    menu.getInputStack()), "a CPU takes the overclock upgrade and no vanilla enchantment");

            // The payload names the enchantment by its registry id and asks for level 2; one tick
            // lets the server handle it.
            PacketDistributor.sendToServer(new StartEnchantDownloadPayload(pos, enchantments().getId(upgrade.value()), 2));
            HOST.tick(1);
            // The cost is read after that tick and must equal what costBytes gives for this CPU,
            // enchantment and level.
            long cost = be.getRollCostBytes();
            assertEquals(EnchantDownloads.costBytes(menu.getInputStack(), upgrade, 2), cost);
            // The client menu's block entity must hold the same job, so the start reached the
            // client too.
            assertEquals(upgrade, ((EnchantDownloaderMenu) PLAYER.getClientMenu()).getBlockEntity().getClientJob().orElseThrow());
            // At most 2000 ticks, stopping as soon as no demand is left, so a stalled job fails
            // the level check below instead of hanging.
            for (int i = 0; i < 2000 && be.activeDemandUnits() > 0; i++) run(pos, 1);

            ItemStack done = be.getInventory().getStackInSlot(EnchantDownloaderBlockEntity.INPUT_SLOT);
            assertEquals(2, Overclock.level(LEVEL, done), "the upgrade lands once the bytes cover " + cost);
            assertEquals(0, be.activeDemandUnits(), "the job is done");
        } finally {
            PLAYER.closeContainer();
        }
    }

    @Test
    void aBookIsOfferedEveryEnchantmentButABadRequestStartsNothingAndDrawsNoCompute() {
        BlockPos pos = downloaderFedByARack();
        EnchantDownloaderMenu menu = assertInstanceOf(EnchantDownloaderMenu.class, PLAYER.containerMenu);
        EnchantDownloaderBlockEntity be = menu.getBlockEntity();
        try {
            // The click goes through the server connection; BUTTON_BASE + 1 must leave the
            // downloader at load step 1.
            PLAYER.connection.handleContainerButtonClick(menu.containerId, LoadStepControl.BUTTON_BASE + 1);
            assertEquals(1, be.getLoadStep(), "the load-step bar reaches the downloader");

            PLAYER.getInventory().setItem(9, new ItemStack(Items.DIRT));
            menu.quickMoveStack(PLAYER, 1);
            assertTrue(menu.getInputStack().isEmpty(), "dirt cannot be enchanted");
            PLAYER.getInventory().setItem(9, new ItemStack(Items.BOOK));
            menu.quickMoveStack(PLAYER, 1);
            assertTrue(menu.getInputStack().is(Items.BOOK));
            // A plain book may take every registered enchantment, so the list is as long as the
            // registry.
            assertEquals(enchantments().size(),
                    EnchantDownloads.applicableEnchantments(LEVEL.registryAccess(), menu.getInputStack()).size());

            // Registry ids run from 0 to size - 1, so size names no enchantment. None of the three
            // bad requests may start a job, which the checks after 20 ticks confirm by no demand,
            // no granted compute, no client job and the book still in place.
            PacketDistributor.sendToServer(new StartEnchantDownloadPayload(pos, enchantments().size(), 1)); // unknown id
            PacketDistributor.sendToServer(new StartEnchantDownloadPayload(pos, 0,
                    enchantments().byId(0).getMaxLevel() + 1)); // past the max level
            PacketDistributor.sendToServer(new StartEnchantDownloadPayload(pos, 0, 0)); // cancel with no job
            run(pos, 20);
            assertEquals(0, be.activeDemandUnits());
            assertEquals(0, be.netLink().granted(), "no job, no compute drawn");
            assertTrue(((EnchantDownloaderMenu) PLAYER.getClientMenu()).getBlockEntity().getClientJob().isEmpty());
            assertTrue(be.getInventory().getStackInSlot(EnchantDownloaderBlockEntity.INPUT_SLOT).is(Items.BOOK),
                    "the book is left as it was");
        } finally {
            PLAYER.closeContainer();
        }
    }

    @Test
    void aBookFedByAutomationBecomesAnEnchantedBookAndAJobStopsWhenCancelledOrTheBookIsTaken() {
        BlockPos pos = downloaderFedByARack();
        EnchantDownloaderBlockEntity be = ((EnchantDownloaderMenu) PLAYER.containerMenu).getBlockEntity();
        try {
            var items = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
            // insertItem returns what it could not take: the single dirt comes back whole, while
            // an empty remainder means the book went in.
            assertEquals(1, items.insertItem(0, new ItemStack(Items.DIRT), false).getCount(), "dirt is refused");
            assertTrue(items.insertItem(0, new ItemStack(Items.BOOK), false).isEmpty());
            Holder<Enchantment> first = enchantments().getHolder(0).orElseThrow();
            // Level 1 of the enchantment with id 0, the same one held as first.
            PacketDistributor.sendToServer(new StartEnchantDownloadPayload(pos, 0, 1));
            run(pos, 3);
            assertEquals(1, be.activeDemandUnits());
            PacketDistributor.sendToServer(new StartEnchantDownloadPayload(pos, 0, 0)); // level 0 cancels
            run(pos, 3);
            assertEquals(0, be.activeDemandUnits());

            PacketDistributor.sendToServer(new StartEnchantDownloadPayload(pos, 0, 1));
            run(pos, 3);
            // Taking the book out for one tick and putting it back must end the job, even though
            // the slot then holds the same book again.
            ItemStack book = items.extractItem(0, 1, false);
            run(pos, 1);
            items.insertItem(0, book, false);
            run(pos, 3);
            assertEquals(0, be.activeDemandUnits(), "taking the book out aborted the job");
            assertTrue(items.getStackInSlot(0).is(Items.BOOK));

            PacketDistributor.sendToServer(new StartEnchantDownloadPayload(pos, 0, 1));
            // One tick lets the start be handled first; without it the loop below could read no
            // demand and stop at once.
            run(pos, 1);
            for (int i = 0; i < 2000 && be.activeDemandUnits() > 0; i++) run(pos, 1);
            ItemStack done = items.getStackInSlot(0);
            // The book turns into an enchanted book holding level 1 of first in its stored
            // enchantments, not as a regular enchantment.
            assertTrue(done.is(Items.ENCHANTED_BOOK), done.toString());
            assertEquals(1, done.get(DataComponents.STORED_ENCHANTMENTS).getLevel(first));
        } finally {
            PLAYER.closeContainer();
        }
    }
}
