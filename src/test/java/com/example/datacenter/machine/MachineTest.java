/*
 * Drives a rack machine through its menu buttons and server ticks to check service contracts, the
 * overclock dial, crash cooldowns, installed software multipliers and power draw that depends on
 * the link. The helpers build on one another: openRack places a rack on stone and opens its menu
 * as the test player, and runningRack puts an assembled starter server in bay 0 and runs five
 * powered ticks. Each powered tick refills the energy buffer first, so output never stops for lack
 * of power. Tests that sign contracts or install software remove the block at the end so nothing
 * later bills the shared player.
 */
package com.example.datacenter.machine;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;
import com.example.datacenter.component.Overclock;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.wallet.Wallet;
import com.example.datacenter.Config;
import com.example.datacenter.incident.IncidentManager;
import com.example.datacenter.incident.IncidentType;
import com.example.datacenter.incident.Incidents;
import com.example.datacenter.software.OperatingSystem;
import net.minecraft.util.RandomSource;
import com.example.datacenter.staff.ServiceContract;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import com.example.datacenter.StarterKit;


import org.junit.jupiter.api.Test;

class MachineTest extends TestHost {

    /** A rack placed by the player, its menu opened. */
    private static MachineBlockEntity openRack(BlockPos pos) {
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        place(ModBlocks.RACK_ITEM.get(), pos);
        // The player is moved beside the rack, one block over on X and centred on Z, so the use
        // reaches it and the opened menu stays in reach.
        PLAYER.setPos(pos.getX() + 1.5, pos.getY(), pos.getZ() + 0.5);
        use(pos, ItemStack.EMPTY);
        // The use runs before this cast, so the returned entity already has the player's menu open
        // against it.
        return (MachineBlockEntity) LEVEL.getBlockEntity(pos);
    }

    /** A rack placed by the player with the starter server in it, run powered for five ticks. */
    private static MachineBlockEntity runningRack(BlockPos pos) {
        place(ModBlocks.RACK_ITEM.get(), pos);
        MachineBlockEntity rack = (MachineBlockEntity) LEVEL.getBlockEntity(pos);
        // The server goes straight into slot 0 through the inventory handler, with no menu
        // involved.
        rack.getInventory().setStackInSlot(0, StarterKit.assembledStarterServer());
        // Five powered ticks give the rack a last compute output and power demand, which the tests
        // read as their baseline.
        for (int i = 0; i < 5; i++) powered(rack);
        return rack;
    }

    /** One tick with the rack's buffer topped up. */
    private static void powered(MachineBlockEntity rack) {
        // 50,000 is offered without simulation on every tick. Whatever the buffer cannot hold is
        // simply not received, so the buffer starts each tick as full as it can be.
        rack.getEnergyStorage().receiveEnergy(50_000, false);
        HOST.tick(1);
    }

    @Test
    void serviceContractButtonSignsAndCancels() {
        MachineBlockEntity rack = openRack(area());
        // Chat is counted from here, so the final check sees only the sign and cancel messages.
        int before = PLAYER.getChatMessages().size();
        Wallet wallet = Wallet.of(PLAYER);
        wallet.addUsdCents(10_000);
        long cents = wallet.getUsdCents();
        // clickMenuButton returns true when the menu handled the id. Here it signs the contract
        // and takes the advance from the balance topped up above.
        assertTrue(PLAYER.containerMenu.clickMenuButton(PLAYER, ServiceContract.TOGGLE_BUTTON));
        assertTrue(rack.getServiceContract().isActive());
        assertTrue(wallet.getUsdCents() < cents, "the signup advance is charged");
        cents = wallet.getUsdCents();
        // A second press of the same button cancels the contract, and the wallet must stay where
        // the signup left it.
        assertTrue(PLAYER.containerMenu.clickMenuButton(PLAYER, ServiceContract.TOGGLE_BUTTON));
        assertFalse(rack.getServiceContract().isActive());
        assertEquals(cents, wallet.getUsdCents(), "no refund");
        assertEquals(2, PLAYER.getChatMessages().size() - before, "signed, then cancelled");
        PLAYER.closeContainer();
    }

    @Test
    void overclockButtonsStepClampAndSyncToScreen() {
        MachineBlockEntity rack = openRack(area());
        AbstractContainerMenu menu = PLAYER.containerMenu;

        // At step 0 the down button is still accepted, but the step stays at 0.
        assertTrue(menu.clickMenuButton(PLAYER, MachineMenu.OVERCLOCK_DOWN_BUTTON));
        assertEquals(0, rack.getOverclockStep(), "no step below 0");
        // Pressing up two more times than MAX_STEP tests the upper clamp: from 0, MAX_STEP presses
        // reach the top and the extra two change nothing.
        for (int i = 0; i < Overclock.MAX_STEP + 2; i++) menu.clickMenuButton(PLAYER, MachineMenu.OVERCLOCK_UP_BUTTON);
        assertEquals(Overclock.MAX_STEP, rack.getOverclockStep(), "clamped at the top");
        menu.clickMenuButton(PLAYER, MachineMenu.OVERCLOCK_DOWN_BUTTON);
        // One step down, then one tick so the menu data sync reaches the client copy, which should
        // then read MAX_STEP - 1.
        HOST.tick(1);
        // The client menu's block entity is the client-side copy, read through its getClient
        // accessors.
        MachineBlockEntity client = ((MachineMenu<?>) PLAYER.getClientMenu()).getBlockEntity();
        assertEquals(Overclock.MAX_STEP - 1, client.getClientOverclockStep(), "the screen sees the dial");
        PLAYER.closeContainer();
    }

    @Test
    void crashStopsOutputForTheCooldownThenTheMachineResumes() {
        BlockPos pos = area();
        MachineBlockEntity rack = runningRack(pos);
        Runnable powered = () -> powered(rack);
        assertTrue(rack.getLastComputeOutput() > 0);

        // The cooldown is started directly on the thermal model instead of provoking a real crash.
        rack.getThermal().startCrashCooldown();
        // 599 powered ticks must still be inside the cooldown, with output, demand and the fault
        // flag all showing the crash.
        for (int i = 0; i < 599; i++) powered.run();
        assertTrue(rack.getThermal().isCoolingDown(), "600 ticks off at least");
        assertEquals(0, rack.getLastComputeOutput());
        assertEquals(0, rack.getLastPowerDemand());
        assertTrue(rack.isFaulted(), "the crash shows as a fault");
        // Two more ticks, 601 in total, must end the cooldown and bring output back with the fault
        // cleared.
        for (int i = 0; i < 2; i++) powered.run();
        assertFalse(rack.getThermal().isCoolingDown());
        assertTrue(rack.getLastComputeOutput() > 0, "cooled down, it computes again");
        assertFalse(rack.isFaulted());
    }

    @Test
    void contractChargesSignupPerServerRestsWhileUnpaidAndRefusesStrangers() {
        BlockPos pos = area();
        MachineBlockEntity rack = openRack(pos);
        rack.getInventory().setStackInSlot(0, StarterKit.assembledStarterServer());
        rack.getInventory().setStackInSlot(1, StarterKit.assembledStarterServer());
        Wallet wallet = Wallet.of(PLAYER);
        wallet.addUsdCents(100_000);
        long cents = wallet.getUsdCents();
        assertTrue(PLAYER.containerMenu.clickMenuButton(PLAYER, ServiceContract.TOGGLE_BUTTON));
        // Two servers are in the rack, so the advance is fee per server × 2 × signup days. For
        // example, a 100-cent fee with 3 signup days would take 600 cents.
        assertEquals(ServiceContract.feePerServerCents() * 2 * Config.SERVICE_CONTRACT_SIGNUP_DAYS.get(),
                cents - wallet.getUsdCents(), "fee x servers x signup days");
        PLAYER.closeContainer();

        long left = wallet.getUsdCents();
        // Spending the entire balance leaves nothing for the next fee collection.
        assertTrue(wallet.trySpendUsdCents(left));
        var chat = PLAYER.getChatMessages();
        int before = chat.size();
        // Ticks in 40-tick steps until the contract leaves ACTIVE, at most ten steps (400 ticks),
        // so the test cannot hang if the state never changes.
        for (int i = 0; i < 10 && rack.getServiceContract().state() == ServiceContract.ACTIVE; i++) HOST.tick(40);
        assertEquals(ServiceContract.RESTING, rack.getServiceContract().state(), "the fee could not be paid");
        // Giving the money back lets the next 40 ticks resume the contract.
        wallet.addUsdCents(left);
        HOST.tick(40);
        assertEquals(ServiceContract.ACTIVE, rack.getServiceContract().state());
        // Only the messages sent after the wallet was emptied are joined, and both the pause
        // notice and the resume notice must be among them.
        String said = chat.subList(before, chat.size()).stream().map(c -> c.getString()).toList().toString();
        assertTrue(said.contains("paused") && said.contains("resumed"), said);

        rack.getServiceContract().cancel();
        // After the cancel, ownership passes to a random id, which makes the test player a
        // stranger to this rack.
        rack.getOwner().set(java.util.UUID.randomUUID(), "Someone else");
        use(pos, ItemStack.EMPTY);
        // The button's return value is left unchecked. The outcome is judged by the contract
        // staying inactive and by the last chat line.
        PLAYER.containerMenu.clickMenuButton(PLAYER, ServiceContract.TOGGLE_BUTTON);
        assertFalse(rack.getServiceContract().isActive());
        assertTrue(chat.get(chat.size() - 1).getString().startsWith("Only the owner"));
        PLAYER.closeContainer();
    }

    @Test
    void tickAppliesTheSystemsMultipliersOnlyWithSoftwareOnAndStopsOnACrashOrInDemo() throws Throwable {
        BlockPos pos = area();
        MachineBlockEntity rack = runningRack(pos);
        Runnable powered = () -> powered(rack);
        long output = rack.getLastComputeOutput();
        int demand = rack.getLastPowerDemand();
        Wallet wallet = Wallet.of(PLAYER);
        wallet.addUsdCents(10_000);
        long cents = wallet.getUsdCents();
        OperatingSystem os = OperatingSystem.WINDOWS_SERVER_2008_R2;
        // withConfig runs this block with the software option set to false. The install still
        // succeeds, but for three ticks output, demand and the wallet all stay unchanged.
        withConfig("software", "false", () -> {
            assertTrue(rack.getSoftware().install(os));
            for (int i = 0; i < 3; i++) powered.run();
            assertEquals(output, rack.getLastComputeOutput(), "software off: no multipliers");
            assertEquals(demand, rack.getLastPowerDemand());
            assertEquals(cents, wallet.getUsdCents(), "and no licence");
        });
        // With the setting back, one tick applies the system's output and power factors and bills
        // one month's licence.
        powered.run();
        // Output must be within 1% of the base output times the system's output factor. Demand
        // gets 1% plus one unit of slack for integer rounding.
        assertEquals(output * os.output(), rack.getLastComputeOutput(), output * 0.01);
        assertEquals(demand * os.power(), rack.getLastPowerDemand(), demand * 0.01 + 1);
        assertEquals(cents - os.licenceCentsPerMonth(), wallet.getUsdCents(), "the month's licence");

        // The proxy answers every int-returning RandomSource method with 0 and every other method
        // with 0.0, which makes the incident roll below deterministic.
        RandomSource zero = (RandomSource) java.lang.reflect.Proxy.newProxyInstance(RandomSource.class.getClassLoader(),
                new Class<?>[] {RandomSource.class}, (p, m, a) -> m.getReturnType() == int.class ? (Object) 0 : (Object) 0.0);
        // With that random source, the roll at this position is expected to raise the software
        // crash that is resolved further down.
        Incidents.rollMachine(LEVEL, pos, 40f, false, false, java.util.List.of(), zero, 1.0);
        powered.run();
        assertEquals(0, rack.getLastComputeOutput(), "a crashed system computes nothing");
        // The crash is resolved before demo mode is switched on, so the zeros below come from the
        // demo alone.
        IncidentManager.get(LEVEL).resolve(LEVEL, IncidentType.SOFTWARE_CRASH, pos, -1);
        rack.setDemo(true);
        powered.run();
        assertEquals(0, rack.getLastComputeOutput());
        assertEquals(0, rack.getLastPowerDemand(), "a demo draws nothing");
        LEVEL.setBlock(pos, Blocks.AIR.defaultBlockState(), 3); // its licence bills no one later
    }

    @Test
    void screenSeesTheSystemItsInstallAndTheContract() {
        BlockPos pos = area();
        MachineBlockEntity rack = openRack(pos);
        rack.getInventory().setStackInSlot(0, StarterKit.assembledStarterServer());
        Wallet.of(PLAYER).addUsdCents(10_000);
        // SOFTWARE_NEXT_BUTTON moves to the next system choice and starts its install, which is
        // why reinstall ticks are above zero after one tick.
        assertTrue(PLAYER.containerMenu.clickMenuButton(PLAYER, com.example.datacenter.software.SoftwareSwitch.SOFTWARE_NEXT_BUTTON));
        assertTrue(PLAYER.containerMenu.clickMenuButton(PLAYER, ServiceContract.TOGGLE_BUTTON));
        // One tick syncs the server-side state into the client copy read below.
        HOST.tick(1);
        MachineBlockEntity client = ((MachineMenu<?>) PLAYER.getClientMenu()).getBlockEntity();
        assertEquals(rack.getSoftware().current(), client.getClientOperatingSystem());
        assertEquals(rack.getSoftware().reinstallTicks(), client.getClientReinstallTicks());
        assertTrue(client.getClientReinstallTicks() > 0, "installing");
        assertEquals(com.example.datacenter.software.SoftwareSwitch.choices(LEVEL, pos, rack.getSoftware()).size(),
                client.getClientSoftwareChoices());
        // The client holds the contract as a single status value. stateOf and serversOf read the
        // state and the server count back out of it.
        assertEquals(ServiceContract.ACTIVE, ServiceContract.stateOf(client.serviceContractStatus()));
        assertEquals(1, ServiceContract.serversOf(client.serviceContractStatus()));
        assertEquals(ServiceContract.feePerServerCents(), client.serviceContractFee());
        PLAYER.closeContainer();
        LEVEL.setBlock(pos, Blocks.AIR.defaultBlockState(), 3); // nothing bills the player later
    }

    @Test
    void anIdleRackDrawsAFifthOfWhatItDrawsWhenItsLinkIsBusy() {
        BlockPos pos = area();
        MachineBlockEntity rack = runningRack(pos);
        Runnable powered = () -> powered(rack);
        int idle = rack.getLastPowerDemand();
        // A cable and then a simulator are placed in a row along +X from the rack, each on stone,
        // so the rack's link has traffic.
        for (var block : java.util.List.of(ModBlocks.CABLE_YSTY_ITEM.get(), ModBlocks.SIMULATOR_ITEM.get())) {
            pos = pos.offset(1, 0, 0);
            LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
            place(block, pos);
        }
        // Twenty powered ticks let utilisation settle at full.
        for (int i = 0; i < 20; i++) powered.run();
        assertEquals(1.0, ((com.example.datacenter.rack.RackBlockEntity) rack).netUtilisation(), 1e-9);
        // Demand scales as 0.2 + 0.8 × utilisation, so full use is 5 times idle. For example, an
        // idle draw of 40 becomes 200, with 5 units of slack.
        assertEquals(idle * 5.0, rack.getLastPowerDemand(), 5.0, "0.2 + 0.8 x utilisation");
    }
}
