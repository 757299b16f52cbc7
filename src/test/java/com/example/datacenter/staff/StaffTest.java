/*
 * Exercises the workstation and its technician from the player's side. Each test builds on a fresh
 * area from TestHost and places a player-owned bench through benchWithTechnician, which waits for
 * the bench to hire. The test then drives the menu buttons, calls TechnicianJobs.perform or runs
 * server ticks, and checks the world and the wallets afterwards. Benches are recorded in BENCHES
 * and turned to air after every test, so their technicians stop charging the shared player. The
 * contract test bills an owner with a wallet of its own, and the retasking test moves the world
 * clock and restores it in a finally block.
 */
package com.example.datacenter.staff;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.rack.BladeCabinet;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import com.example.datacenter.StarterKit;
import com.example.datacenter.component.ComponentCondition;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.MiningRigBlockEntity;
import com.example.datacenter.server.ServerLayout;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.component.ItemContainerContents;

import org.junit.jupiter.api.Test;

class StaffTest extends TestHost {

    /**
     * Puts stone under pos so a block placed there has something to stand on. Flag 3 both notifies
     * neighbours and sends the change to clients.
     */
    private static void floor(BlockPos pos) {
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
    }

    /** Benches placed by a test; removed after it, so their technicians stop drawing wages from the player. */
    private static final java.util.List<BlockPos> BENCHES = new java.util.ArrayList<>();

    /**
     * Runs after each test. Clearing the list afterwards keeps a later test from turning to air a
     * position it never placed a bench on.
     */
    @org.junit.jupiter.api.AfterEach
    void removeBenches() {
        BENCHES.forEach(pos -> LEVEL.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3));
        BENCHES.clear();
    }

    /** Places a workstation (owned by the player) and waits until it has hired its technician. */
    private static WorkstationBlockEntity benchWithTechnician(BlockPos pos) {
        // The floor goes down before placing. The bench is listed for removal before the hiring
        // assertion, so it is still cleared if that assertion fails.
        floor(pos);
        place(ModBlocks.WORKSTATION_ITEM.get(), pos);
        BENCHES.add(pos);
        WorkstationBlockEntity bench = (WorkstationBlockEntity) LEVEL.getBlockEntity(pos);
        // 201 ticks is one more than the 200 the assertion allows for hiring.
        HOST.tick(201);
        assertNotNull(bench.findTechnician(LEVEL), "a bench hires a technician within 200 ticks");
        return bench;
    }

    /**
     * Drives the bench menu as a player would: FROM and TO take whatever item is on the cursor
     * when pressed, and START succeeds only once an order is set.
     */
    @Test
    void workstationTerminalSetsAndRunsSwapOrderFromCursor() {
        BlockPos pos = area();
        WorkstationBlockEntity bench = benchWithTechnician(pos);
        use(pos, ItemStack.EMPTY);
        WorkstationMenu menu = assertInstanceOf(WorkstationMenu.class, PLAYER.containerMenu);
        assertFalse(menu.getSlot(0).mayPlace(new ItemStack(ModItems.SERVER.get())), "shelf takes only thermal paste");
        assertTrue(menu.getSlot(0).mayPlace(new ItemStack(ModItems.THERMAL_PASTE.get())));

        // clickMenuButton returns whether the press did anything, so START with neither part
        // chosen returns false.
        assertFalse(menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_START), "no order set yet");
        menu.setCarried(new ItemStack(ModItems.FLOWTEK_DRUM_FAN.get()));
        assertTrue(menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_FROM));
        menu.setCarried(new ItemStack(ModItems.THERMAL_PASTE.get()));
        assertTrue(menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_TO));
        // With the cursor empty, TO is refused and the paste chosen before stays, so START below
        // still finds a full order.
        menu.setCarried(ItemStack.EMPTY);
        assertFalse(menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_TO), "empty cursor clears nothing");
        assertTrue(menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_START));
        SwapOrder order = bench.getSwapOrder();
        assertTrue(order.isActive());
        assertSame(ModItems.FLOWTEK_DRUM_FAN.get(), order.getFrom());
        // STOP acts on the same SwapOrder the test fetched above, so that reference sees it go
        // inactive.
        assertTrue(menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_STOP));
        assertFalse(order.isActive());
        PLAYER.closeContainer();
    }

    /**
     * With RACKING, a server on shelf slot 4 (not the first slot) must end up in the empty rack's
     * bay 0, leaving that shelf slot empty.
     */
    @Test
    void technicianRacksServerFromShelfIntoEmptyBay() {
        BlockPos pos = area();
        WorkstationBlockEntity bench = benchWithTechnician(pos);
        TechnicianEntity tech = bench.findTechnician(LEVEL);
        tech.learn(TechnicianSkill.RACKING);
        bench.getShelf().setStackInSlot(4, new ItemStack(ModItems.SERVER.get()));
        BlockPos rackPos = pos.offset(3, 0, 0);
        floor(rackPos);
        place(ModBlocks.RACK_ITEM.get(), rackPos);
        // The player stands at the rack. The message count taken now makes index before the first
        // report of the job, which must name the technician.
        PLAYER.setPos(rackPos.getX(), rackPos.getY(), rackPos.getZ());
        int before = PLAYER.getActionBarMessages().size();

        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));
        BladeCabinet rack = (BladeCabinet) LEVEL.getBlockEntity(rackPos);
        assertTrue(rack.getInventory().getStackInSlot(0).is(ModItems.SERVER.get()));
        assertTrue(bench.getShelf().getStackInSlot(4).isEmpty());
        assertTrue(PLAYER.getActionBarMessages().get(before).getString().contains(tech.getName().getString()));
    }

    /** The bench's technician with only the given skill (the rolled ones cleared). */
    private static TechnicianEntity techWith(BlockPos pos, TechnicianSkill skill) {
        TechnicianEntity tech = benchWithTechnician(pos).findTechnician(LEVEL);
        // Saving to a tag, overwriting "skills" with 0 and loading it back wipes the skills rolled
        // at hire without any setter. Only the given skill is then learned.
        CompoundTag tag = new CompoundTag();
        tech.addAdditionalSaveData(tag);
        tag.putInt("skills", 0);
        tech.readAdditionalSaveData(tag);
        tech.learn(skill);
        return tech;
    }

    /**
     * The rig starts on Ethash, and the clock is set to a day MiningEra maps to an era in which
     * Ethash is not mined. hasWork then reports a job and perform moves the rig to RandomX, after
     * which a second check finds nothing to do.
     */
    @Test
    void retaskingTechnicianPointsARigAtTheMostProfitableAlgorithm() {
        BlockPos pos = area();
        TechnicianEntity tech = techWith(pos, TechnicianSkill.RETASKING);
        BlockPos rigPos = pos.offset(3, 0, 0);
        floor(rigPos);
        LEVEL.setBlock(rigPos, ModBlocks.MINING_RIG.get().defaultBlockState(), 3);
        MiningRigBlockEntity rig = (MiningRigBlockEntity) LEVEL.getBlockEntity(rigPos);
        rig.getInventory().setStackInSlot(0, StarterKit.assembledStarterServer());
        rig.setAlgorithm(MiningAlgorithm.ETHASH);
        PLAYER.setPos(rigPos.getX() + 1.5, rigPos.getY(), rigPos.getZ() + 0.5);
        // The day time is restored in finally, so the era chosen here cannot leak into later tests
        // even when an assertion fails.
        long saved = LEVEL.getDayTime();
        try {
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, LocalDate.of(2014, 6, 1)));
            assertTrue(TechnicianJobs.hasWork(LEVEL, tech, rigPos), "Ethash is not mined in 2014");
            assertTrue(TechnicianJobs.perform(LEVEL, tech, rigPos));
            assertEquals(MiningAlgorithm.RANDOMX, rig.getAlgorithm(), "a CPU in 2014 earns most on Monero");
            assertFalse(TechnicianJobs.hasWork(LEVEL, tech, rigPos), "already on the best");
            assertFalse(TechnicianJobs.perform(LEVEL, tech, rigPos));
        } finally {
            LEVEL.setDayTime(saved);
        }
        var bar = PLAYER.getActionBarMessages();
        assertTrue(bar.get(bar.size() - 1).getString().contains("more profitable coin"));
    }

    /**
     * The rack holds a starter server whose first PSU is dead. The contract is signed for a fresh
     * owner, so every cent leaving that wallet goes to the contract.
     */
    @Test
    void runningServiceContractBillsByFictionalDayAndFitsADeadPart() {
        BlockPos pos = area();
        floor(pos);
        place(ModBlocks.RACK_ITEM.get(), pos);
        MachineBlockEntity rack = (MachineBlockEntity) LEVEL.getBlockEntity(pos);
        ItemStack server = StarterKit.assembledStarterServer();
        // The server's parts are copied into a list of ServerLayout.SIZE slots and the PSU in
        // psuSlot(0) is damaged to its maximum. The list is written back as a new container
        // component before the server goes into bay 0.
        NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        server.get(DataComponents.CONTAINER).copyInto(parts);
        ItemStack psu = parts.get(ServerLayout.psuSlot(0));
        psu.setDamageValue(psu.getMaxDamage());
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        rack.getInventory().setStackInSlot(0, server);
        java.util.UUID owner = java.util.UUID.randomUUID(); // a wallet of its own, billed by nothing else
        rack.getOwner().set(owner, "Contract owner");
        Wallet wallet = Wallet.get(LEVEL, owner);
        wallet.addUsdCents(1_000_000);
        assertTrue(rack.getServiceContract().sign(LEVEL, rack));
        long cents = wallet.getUsdCents();

        // After 560 ticks the dead PSU is still fitted, so the charge so far is the fee alone:
        // feePerServerCents × days, where days = 560 × fictionalHoursPerTick / 24. For example,
        // 0.1 hours per tick gives about 2.33 days; the check allows a 2-cent difference.
        HOST.tick(560);
        assertTrue(ComponentCondition.isDefective(psuOf(rack)), "repairs wait for the response time");
        double days = 560 * MiningEra.fictionalHoursPerTick() / 24;
        assertEquals(ServiceContract.feePerServerCents() * days, cents - wallet.getUsdCents(), 2.0, "fee per server-day");
        // 120 more ticks (680 in all) pass the response time and the PSU is replaced. The total
        // spend must then exceed 680 ticks of fees by more than 2 cents, which leaves the part's
        // price as the rest.
        HOST.tick(120);
        assertFalse(ComponentCondition.isDefective(psuOf(rack)), "the contract fitted a new PSU");
        double fees = ServiceContract.feePerServerCents() * 680 * MiningEra.fictionalHoursPerTick() / 24;
        assertTrue(cents - wallet.getUsdCents() > fees + 2, "the part is paid from the owner's wallet too");
    }

    /**
     * Reads the PSU in psuSlot(0) of the server in bay 0, fetching it from the rack each call so
     * the check sees the current stack.
     */
    private static ItemStack psuOf(MachineBlockEntity rack) {
        return rack.getInventory().getStackInSlot(0).get(DataComponents.CONTAINER).getStackInSlot(ServerLayout.psuSlot(0));
    }

    /**
     * With serviceContractEnabled set to false inside withConfig, pressing the contract toggle in
     * the rack's menu must neither activate the contract nor charge the player.
     */
    @Test
    void disabledServiceContractsCannotBeSigned() throws Throwable {
        BlockPos pos = area();
        floor(pos);
        place(ModBlocks.RACK_ITEM.get(), pos);
        MachineBlockEntity rack = (MachineBlockEntity) LEVEL.getBlockEntity(pos);
        Wallet.of(PLAYER).addUsdCents(10_000);
        long cents = Wallet.of(PLAYER).getUsdCents();
        withConfig("serviceContractEnabled", "false", () -> {
            use(pos, ItemStack.EMPTY);
            PLAYER.containerMenu.clickMenuButton(PLAYER, ServiceContract.TOGGLE_BUTTON);
            assertFalse(rack.getServiceContract().isActive());
            assertEquals(cents, Wallet.of(PLAYER).getUsdCents(), "nothing charged");
            PLAYER.closeContainer();
        });
    }
}
