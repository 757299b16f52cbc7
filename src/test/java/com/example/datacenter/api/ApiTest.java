/*
 * Exercises DataCenterApi as outside code would use it. It covers account money, block ownership
 * with a save and load, an accelerator port attached to another mod block entity, part queries
 * with the list on sale, reputation limits, and who controls and is billed for a placed machine.
 * Every test uses the shared player from TestHost and builds in its own area(). Extra players are
 * removed again, and the placed machine is cleared in finally.
 */
package com.example.datacenter.api;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.server.ServerLayout;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

class ApiTest extends TestHost {
    @Test
    void moneyMovesThroughThePlayersAccount() {
        // The balance is read first because other tests may already have moved money in this same
        // account.
        UUID account = DataCenterApi.accountOf(LEVEL, PLAYER.getUUID());
        long before = DataCenterApi.balanceCents(LEVEL, account);
        DataCenterApi.deposit(LEVEL, account, 500);
        assertEquals(before + 500, DataCenterApi.balanceCents(LEVEL, account));
        // Depositing 500 and then withdrawing 200 leaves before + 300. Asking for before + 301 is
        // one cent more than the account holds, so it fails and the balance stays unchanged.
        assertTrue(DataCenterApi.withdraw(LEVEL, account, 200));
        assertFalse(DataCenterApi.withdraw(LEVEL, account, before + 301));
        assertEquals(before + 300, DataCenterApi.balanceCents(LEVEL, account));
        // Negative amounts are rejected with IllegalArgumentException rather than treated as a
        // withdrawal.
        assertThrows(IllegalArgumentException.class, () -> DataCenterApi.deposit(LEVEL, account, -1));
    }

    @Test
    void ownerClaimsOnceControlsAndSurvivesSave() {
        BlockOwner owner = DataCenterApi.newOwner();
        // Only the first claim succeeds, because once the owner is set a second claim, even by the
        // same player, returns false.
        assertTrue(owner.claimIfUnowned(PLAYER));
        assertFalse(owner.claimIfUnowned(PLAYER));
        assertTrue(owner.mayControl(LEVEL, PLAYER));
        assertEquals(DataCenterApi.accountOf(LEVEL, PLAYER.getUUID()), owner.account(LEVEL));
        // Saving writes the owner into the tag and loading fills a fresh owner from it. The loaded
        // owner keeps the player id and the name "Dev" that TestHost gave the player.
        CompoundTag tag = new CompoundTag();
        owner.save(tag);
        BlockOwner loaded = DataCenterApi.newOwner();
        loaded.load(tag);
        assertEquals(PLAYER.getUUID(), loaded.playerId());
        assertEquals("Dev", loaded.name());
    }

    /**
     * Looks up an item by path in the datacenter namespace from the built-in item registry.
     */
    private static ItemStack part(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("datacenter", id)));
    }

    @Test
    void acceleratorPortSeesTheAiRacksCardsAndHonoursItsFilter() {
        BlockPos rackPos = area(), cable = rackPos.offset(1, 0, 0), upsPos = cable.offset(1, 0, 0);
        place(ModBlocks.AI_RACK_ITEM.get(), rackPos);
        place(ModBlocks.CABLE_YSTY_ITEM.get(), cable);
        place(ModBlocks.UPS_ITEM.get(), upsPos);
        ItemStack server = StarterKit.assembledStarterServer();
        ItemContainerContents parts = server.get(DataComponents.CONTAINER);
        // The starter server's parts are copied into a full-size slot list so one slot can be
        // replaced. The list is then written back as the server's container component.
        NonNullList<ItemStack> slots = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        parts.copyInto(slots);
        // GPU slot 0 gets the card that the port's filter accepts later in the test.
        slots.set(ServerLayout.gpuSlot(0), part("amp_meridian_9700_pro"));
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(slots));
        ((RackBlockEntity) LEVEL.getBlockEntity(rackPos)).getInventory().insertItem(0, server, false);

        BlockOwner owner = DataCenterApi.newOwner();
        owner.claimIfUnowned(PLAYER);
        boolean[] takeRadeon = {true};
        // The port is attached to the UPS block entity beside the cable. The filter lambda reads
        // takeRadeon[0], a one-element array, so the test can change its answer after the port is
        // built.
        AcceleratorPort port = DataCenterApi.acceleratorConsumer(LEVEL.getBlockEntity(upsPos), owner, () -> 1_000_000,
                card -> takeRadeon[0] && card.getPath().startsWith("amp_meridian"));
        // onLoad is called once before the first tick, as a block entity would be loaded.
        port.onLoad();
        // Each of the 20 ticks feeds the rack 50,000 energy, ticks the port and then ticks the
        // world.
        for (int i = 0; i < 20; i++) {
            LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, rackPos, null).receiveEnergy(50_000, false);
            port.tick();
            HOST.tick(1);
        }
        ResourceLocation card = ResourceLocation.fromNamespaceAndPath("datacenter", "amp_meridian_9700_pro");
        assertTrue(port.connected());
        // Only the one card the filter accepts shows up in the supply, keyed by its id.
        assertEquals(Set.of(card), port.supply().keySet());
        // The host record reports which card it carries and how many, here one.
        AcceleratorHost host = port.hosts().keySet().iterator().next();
        assertEquals(card, host.card());
        assertEquals(1, host.cards());
        assertTrue(port.eligible() > 0);
        // What is granted is above zero and never more than what is eligible.
        assertTrue(port.granted() > 0 && port.granted() <= port.eligible());

        // Switching the filter off and calling filterChanged drops the card. After two ticks
        // nothing is eligible or granted.
        takeRadeon[0] = false;
        port.filterChanged();
        HOST.tick(2);
        assertEquals(0, port.eligible());
        assertEquals(0, port.granted());
        // onRemoved disconnects the port.
        port.onRemoved();
        assertFalse(port.connected());
    }

    @Test
    void partQueriesKnowAcceleratorsAndWhatIsOnSaleToday() {
        ItemStack radeon = part("amp_meridian_9700_pro");
        assertEquals(ResourceLocation.fromNamespaceAndPath("datacenter", "amp_meridian_9700_pro"), DataCenterApi.partId(radeon));
        // An empty stack has no part id, so partId returns null.
        assertNull(DataCenterApi.partId(ItemStack.EMPTY));
        assertTrue(DataCenterApi.isAccelerator(radeon));
        // The asserted cases show that mining-only GPUs and CPUs are not accelerators.
        assertFalse(DataCenterApi.isAccelerator(part("invidia_cmx_30")), "a mining-only card");
        assertFalse(DataCenterApi.isAccelerator(new ItemStack(ModItems.AMP_PISTON_ATHLON_64_3500PLUS.get())), "a CPU");
        List<ItemStack> onSale = DataCenterApi.acceleratorsOnSale(LEVEL);
        assertFalse(onSale.isEmpty());
        assertTrue(onSale.stream().allMatch(DataCenterApi::isAccelerator));
        // The number of distinct ids equals the list size, so no card is listed twice.
        assertEquals(onSale.size(), onSale.stream().map(DataCenterApi::partId).distinct().count(), "one stack per card");
        // The world's current date stays before the bound, so a card launched later must be
        // missing from the list on sale.
        assertTrue(DataCenterApi.currentDate(LEVEL).getYear() < 2023);
        assertTrue(onSale.stream().noneMatch(s -> DataCenterApi.partId(s).getPath().equals("amp_impulse_mi300x")), "not launched yet");
    }

    @Test
    void reputationIsClampedAndTheOwnerHearsOfANewCustomerClass() {
        // A fresh player starts with zero reputation, and its chat count is not mixed with the
        // shared player's.
        ServerPlayer host = HOST.addPlayer("RepHolder");
        UUID account = DataCenterApi.accountOf(LEVEL, host.getUUID());
        assertEquals(0.0, DataCenterApi.reputation(LEVEL, account));
        int chat = host.getChatMessages().size();
        // Adding 5000 is clamped to REPUTATION_MAX, and reaching it sends the owner at least one
        // chat message. Taking 5000 away returns 0.0.
        assertEquals(DataCenterApi.REPUTATION_MAX, DataCenterApi.changeReputation(LEVEL, account, 5000));
        assertEquals(DataCenterApi.REPUTATION_MAX, DataCenterApi.reputation(LEVEL, account));
        assertTrue(host.getChatMessages().size() > chat, "told about the class gained");
        assertEquals(0.0, DataCenterApi.changeReputation(LEVEL, account, -5000));
        // A null account throws NullPointerException.
        assertThrows(NullPointerException.class, () -> DataCenterApi.changeReputation(LEVEL, null, 1));
        HOST.removePlayer(host);
    }

    @Test
    void machineAccountAndControlFollowItsOwner() {
        BlockPos pos = area();
        // The player places this block, so the player owns it.
        place(ModBlocks.GRID_CONNECTION_ITEM.get(), pos);
        ServerPlayer other = HOST.addPlayer("ApiStranger");
        try {
            // An owned machine bills its owner's account, and only the owner may control it.
            assertEquals(DataCenterApi.accountOf(LEVEL, PLAYER.getUUID()), DataCenterApi.accountAt(LEVEL, pos));
            assertTrue(DataCenterApi.mayControl(LEVEL, pos, PLAYER));
            assertFalse(DataCenterApi.mayControl(LEVEL, pos, other));
            // The spot five blocks above holds no machine, so there is no account and no control
            // there.
            assertNull(DataCenterApi.accountAt(LEVEL, pos.above(5)), "no machine there");
            assertFalse(DataCenterApi.mayControl(LEVEL, pos.above(5), PLAYER));
            BlockPos unowned = pos.offset(0, 0, 3);
            // setBlock places the machine with no owner. Anyone may then control it, and it bills
            // no account.
            LEVEL.setBlock(unowned, ModBlocks.GRID_CONNECTION.get().defaultBlockState(), 3);
            assertTrue(DataCenterApi.mayControl(LEVEL, unowned, other), "anyone controls a machine nobody placed");
            assertNull(DataCenterApi.accountAt(LEVEL, unowned), "and it bills no account in a world without a legacy owner");
            // The unowned block is removed here, and the owned one in finally.
            LEVEL.setBlock(unowned, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        } finally {
            LEVEL.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
            HOST.removePlayer(other);
        }
    }
}
