/*
 * Tests the life of server parts: warranty stamps, wear and failure rolls, overclock burn-out,
 * servicing items, and the tooltips of part items. Most tests take a starter server and copy its
 * parts out of the container component into a NonNullList. They change those parts, write them
 * back, and put the server into an owned, powered rack that they tick. Hazards are forced by
 * swapping the machine's private random for one whose every draw is zero. Results are then read
 * from the parts inside the rack, from the player's chat and action-bar messages, and from hover
 * text built directly through appendHoverText.
 */
package com.example.datacenter.component;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.StarterKit;
import com.example.datacenter.TestHost;
import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModDataComponents;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.server.ServerLayout;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopEntry;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

class ComponentTest extends TestHost {
    /** A rack owned by the player, holding the given server in bay 0, powered for a few ticks. */
    private static RackBlockEntity runningRack(ItemStack server) {
        BlockPos pos = area();
        place(ModBlocks.RACK_ITEM.get(), pos);
        RackBlockEntity rack = (RackBlockEntity) LEVEL.getBlockEntity(pos);
        // Owned by the test player, whose chat the tests read; the network link is told about the
        // new owner right after.
        rack.getOwner().set(PLAYER.getUUID(), "Dev");
        rack.netLink().ownerChanged();
        // insertItem returns what did not fit, so an empty result means the whole server went into
        // bay 0.
        assertTrue(rack.getInventory().insertItem(0, server, false).isEmpty());
        // Ten powered ticks get the rack running before any test changes its parts or dice.
        power(rack, 10);
        return rack;
    }

    private static void power(RackBlockEntity rack, int ticks) {
        // The rack's block energy capability, reached with no side.
        IEnergyStorage input = LEVEL.getCapability(Capabilities.EnergyStorage.BLOCK, rack.getBlockPos(), null);
        for (int i = 0; i < ticks; i++) {
            // The buffer gets 50,000 before every tick, so power never runs out during a
            // multi-tick run.
            input.receiveEnergy(50_000, false);
            HOST.tick(1);
        }
    }

    /** Every roll of the machine's dice comes up 0, so each hazard that has any chance at all happens. */
    private static void loadedDice(MachineBlockEntity machine) throws ReflectiveOperationException {
        // Fails with NoSuchFieldException if MachineBlockEntity has no declared field named
        // "random".
        java.lang.reflect.Field f = MachineBlockEntity.class.getDeclaredField("random");
        f.setAccessible(true);
        // java.util.Random builds nextInt, nextDouble, nextFloat and nextBoolean from next(bits),
        // so once that always gives 0 they return 0, 0.0 or false, and any roll below a positive
        // chance succeeds.
        f.set(machine, new Random() {
            @Override
            protected int next(int bits) {
                return 0;
            }
        });
    }

    private static ItemStack part(RackBlockEntity rack, int slot) {
        // Reads the live server item in rack bay 0, so parts swapped or damaged during ticks show
        // up here.
        return rack.getInventory().getStackInSlot(0).get(DataComponents.CONTAINER).getStackInSlot(slot);
    }

    private static String tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // Builds the hover text directly, without advanced tooltips, and joins the lines with
        // newlines.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.of(LEVEL), lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    /** The chat lines the player got since there were {@code chat} of them. */
    private static String saidSince(int chat) {
        // Only the messages after index chat count, so messages from setup or earlier tests are
        // ignored.
        return PLAYER.getChatMessages().subList(chat, PLAYER.getChatMessages().size()).stream()
                .map(Component::getString).collect(Collectors.joining("\n"));
    }

    @Test
    void partFailureInsideWarrantyIsReplacedOutsideItTurnsDefective() throws Exception {
        ItemStack server = StarterKit.assembledStarterServer();
        NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        // Copies the parts out of the container component so they can be stamped and then written
        // back.
        server.get(DataComponents.CONTAINER).copyInto(parts);
        LocalDate today = MiningEra.currentDate(LEVEL);
        Warranty.stamp(parts.get(ServerLayout.psuSlot(0)), today, false); // new PSU: 7 years
        Warranty.stamp(parts.get(ServerLayout.cpuSlot(0)), today.minusYears(4), false); // 3 years, expired
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        // 7 * 365 is 2555 days, so the expiry counts whole 365-day years and no leap days.
        assertEquals(today.plusDays(7 * 365), Warranty.expiresOn(parts.get(ServerLayout.psuSlot(0))).orElseThrow());

        RackBlockEntity rack = runningRack(server);
        // The chat size is taken after the ten setup ticks, so only the failure messages are read
        // later.
        int chat = PLAYER.getChatMessages().size();
        // The dice are loaded only after setup, so the ten setup ticks ran with the normal random.
        loadedDice(rack);
        // One tick with zero dice makes every part with any failure chance fail.
        power(rack, 1);
        ItemStack psu = part(rack, ServerLayout.psuSlot(0));
        ItemStack cpu = part(rack, ServerLayout.cpuSlot(0));
        // The PSU is still under warranty, so it comes back as a fresh part: not defective, no
        // damage, and the same expiry date.
        assertFalse(ComponentCondition.isDefective(psu), "RMA: a fresh PSU");
        assertEquals(0, psu.getDamageValue());
        assertEquals(today.plusDays(7 * 365), Warranty.expiresOn(psu).orElseThrow(), "the stamps carry over");
        // The CPU's three-year warranty ran out a year earlier, so the same failure leaves it
        // defective.
        assertTrue(ComponentCondition.isDefective(cpu), "out of warranty: defective");
        String said = saidSince(chat);
        assertTrue(said.contains("under warranty and is being replaced"), said);
        // The message names the failed CPU and where it is.
        assertTrue(said.contains(cpu.getHoverName().getString() + " in "), said);
    }

    @Test
    void overclockPastTheSafeHeadroomBurnsTheProcessorDespiteWarranty() throws Exception {
        RackBlockEntity rack = runningRack(StarterKit.assembledStarterServer());
        loadedDice(rack);
        // +10 % (step 2) stays inside the 10 % headroom of a part without upgrade and never burns.
        assertEquals(0.0, Overclock.burnChancePerTick(Overclock.fraction(2), 0, 120f));
        double hot = Overclock.burnChancePerTick(Overclock.fraction(4), 0, 70f);
        assertEquals(2 * Overclock.burnChancePerTick(Overclock.fraction(4), 0, 60f), hot, 1e-10, "doubles per +10 K");
        // Step 2 is the last safe step, so step 4 is two steps over and step 3 is one step over;
        // squared, that is 4 against 1, a factor of four.
        assertEquals(4 * Overclock.burnChancePerTick(Overclock.fraction(3), 0, 70f), hot, 1e-10, "square of the steps over");
        // Each upgrade level widens the safe headroom.
        assertTrue(Overclock.safeHeadroom(1) > Overclock.safeHeadroom(0));

        rack.setOverclockStep(Overclock.MAX_STEP);
        int chat = PLAYER.getChatMessages().size();
        // One tick at the highest step with loaded dice burns the CPU even though its warranty has
        // not run out.
        power(rack, 1);
        assertTrue(ComponentCondition.isDefective(part(rack, ServerLayout.cpuSlot(0))));
        String said = saidSince(chat);
        assertTrue(said.contains("burned out at 50% overclock"), said);
    }

    @Test
    void overclockEnchantedCpuReportsItsUpgradeLevelAndRunsAMaxedDialWithoutBurning() throws Exception {
        Holder<Enchantment> upgrade = LEVEL.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(Overclock.UPGRADE).orElseThrow();
        ItemStack server = StarterKit.assembledStarterServer();
        NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        server.get(DataComponents.CONTAINER).copyInto(parts);
        ItemStack cpu = parts.get(ServerLayout.cpuSlot(0));
        // Enchants the copied CPU at the enchantment's maximum level before the parts are written
        // back.
        cpu.enchant(upgrade, upgrade.value().getMaxLevel());
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        // The maximum level reads as level 4.
        assertEquals(4, Overclock.level(LEVEL, cpu));
        assertTrue(tooltip(cpu).contains("Overclock level 4 (safe headroom 50%)"), tooltip(cpu));

        RackBlockEntity rack = runningRack(server);
        loadedDice(rack);
        rack.setOverclockStep(Overclock.MAX_STEP);
        int chat = PLAYER.getChatMessages().size();
        power(rack, 1);
        String said = saidSince(chat);
        // With loaded dice any positive burn chance would burn the CPU in this tick, so no message
        // proves the chance at the highest step is zero for level 4.
        assertFalse(said.contains("burned out"), "+50 % is within its headroom: " + said);
    }

    @Test
    void rollsWearAndFailWithHeatAndDefectivePartsNeverRoll() {
        ItemStack cpu = StarterKit.assembledStarterServer().get(DataComponents.CONTAINER).getStackInSlot(ServerLayout.cpuSlot(0));
        Random zero = new Random() {
            @Override
            public double nextDouble() {
                // 0.0 is below any positive chance, so every roll that has a chance happens.
                return 0.0;
            }
        };
        Random one = new Random() {
            @Override
            public double nextDouble() {
                // 0.999999 is above any chance below that, so nothing happens.
                return 0.999999;
            }
        };
        assertEquals(Reliability.Kind.CPU, Reliability.kindOf(cpu));
        assertEquals(Reliability.Outcome.FAIL, Reliability.roll(cpu, 40f, zero));
        assertEquals(Reliability.Outcome.NONE, Reliability.roll(cpu, 40f, one));
        // The fourth argument scales all hazards; at 0.0 even the zero roll does nothing.
        assertEquals(Reliability.Outcome.NONE, Reliability.roll(cpu, 40f, zero, 0.0), "upkeep factor 0 stops all hazards");
        assertEquals(2.0, Reliability.heatFactor(50f), 1e-9);
        assertEquals(16.0, Reliability.heatFactor(200f), 1e-9);
        // Heat doubles the factor for each 10 degrees above 40 (50 gives 2), yet 200 gives only 16
        // and -100 gives 0.25, so the factor is held within 0.25 and 16.
        assertEquals(0.25, Reliability.heatFactor(-100f), 1e-9);
        // 50 degrees gives a fan exactly twice the failure chance it has at 40.
        assertEquals(2 * Reliability.failureChance(Reliability.Kind.FAN, 40f), Reliability.failureChance(Reliability.Kind.FAN, 50f), 1e-15);

        // Wear of one less than the maximum damage leaves the CPU worn but still working.
        ItemStack worn = ComponentCondition.wear(cpu, cpu.getMaxDamage() - 1, LEVEL, BlockPos.ZERO);
        assertTrue(ComponentCondition.isWorn(worn) && !ComponentCondition.isDefective(worn));
        ItemStack dead = ComponentCondition.wear(worn, 5, LEVEL, BlockPos.ZERO);
        assertTrue(ComponentCondition.isDefective(dead));
        // Five more points of wear on a part one point from the end stop at the maximum damage,
        // with no overshoot.
        assertEquals(cpu.getMaxDamage(), dead.getDamageValue());
        // A defective part is skipped even with zero dice.
        assertEquals(Reliability.Outcome.NONE, Reliability.roll(dead, 40f, zero), "a defective part never rolls");
    }

    @Test
    void airDusterAndDustFilterServiceAMachine() {
        ItemStack server = StarterKit.assembledStarterServer();
        NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        server.get(DataComponents.CONTAINER).copyInto(parts);
        // Fan slot 0 gets the first catalogue stack whose spec is a fan.
        parts.set(ServerLayout.fanSlot(0), ShopCatalog.entries().stream().map(ShopEntry::createStack)
                .filter(s -> PartPacks.spec(s) instanceof FanSpec).findFirst().orElseThrow());
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        RackBlockEntity rack = runningRack(server);
        // Dust builds up over the ten powered setup ticks.
        assertTrue(rack.getThermal().getDustPercent() > 0, "a running machine gathers dust");
        ItemStack duster = new ItemStack(ModItems.AIR_DUSTER.get(), 16);
        use(rack.getBlockPos(), duster);
        assertEquals(0f, rack.getThermal().getDustPercent());
        // One use clears all the dust and uses up one can: 16 becomes 15.
        assertEquals(15, duster.getCount());
        assertEquals("Dust blown out.", last());
        use(rack.getBlockPos(), duster);
        // A second use with no dust refuses and keeps the can.
        assertEquals(15, duster.getCount(), "no dust, the can is kept");
        assertEquals("No dust here.", last());

        ItemStack filter = new ItemStack(ModItems.DUST_FILTER.get(), 16);
        // Filters stack to 16, unlike parts, which stack to 1.
        assertEquals(16, filter.getMaxStackSize());
        use(rack.getBlockPos(), filter);
        // One filter brings the filter to 100 percent.
        assertEquals(100f, rack.getThermal().getFilterPercent());
        assertEquals(15, filter.getCount());
        use(rack.getBlockPos(), filter);
        // With the filter full, a second use keeps the stack at 15.
        assertEquals(15, filter.getCount());
        assertEquals("This machine does not need a new filter.", last());
    }

    private static String last() {
        List<Component> bar = PLAYER.getActionBarMessages();
        // The newest action-bar message; it throws if the player has none.
        return bar.get(bar.size() - 1).getString();
    }

    @Test
    void partTooltipsShowStatsOverclockAndCoinRatesOnceLaunched() {
        ItemStack server = StarterKit.assembledStarterServer();
        // Slot 0 of the starter server holds its mainboard, so the cast below relies on that
        // layout.
        ItemStack board = server.get(DataComponents.CONTAINER).getStackInSlot(0);
        MainboardSpec mb = (MainboardSpec) PartPacks.spec(board);
        String boardText = tooltip(board);
        assertTrue(boardText.contains("PSU slots: " + mb.getPsuSlots()) && boardText.contains("Socket"), boardText);

        // The first catalogue CPU that has a socket and a RandomX hash rate above zero.
        ShopEntry xmr = ShopCatalog.entries().stream().filter(e -> PartPacks.spec(e.createStack()) instanceof ProcessorSpec p
                && p.getSocket() != null && p.getRandomXHashesPerSecond() > 0).findFirst().orElseThrow();
        ItemStack cpu = xmr.createStack();
        String before = tooltip(cpu);
        assertTrue(before.contains("Compute: ") && before.contains("Socket: "), before);
        assertTrue(before.contains("Overclock level 0 (safe headroom 10%)"), before);
        assertFalse(before.contains("RandomX"), "Monero has not launched in 2008: " + before);
        // Saves the world time so the finally block can put the starting date back for later
        // tests.
        long dayTime = LEVEL.getDayTime();
        try {
            // Moves the in-game calendar to a date after that coin's launch, so its rate line
            // appears.
            LEVEL.setDayTime(MiningEra.dayTimeFor(LEVEL, LocalDate.of(2015, 1, 1)));
            assertTrue(tooltip(cpu).contains("RandomX"), tooltip(cpu));
        } finally {
            LEVEL.setDayTime(dayTime);
        }

        assertTrue(tooltip(new ItemStack(ModItems.RISER_KIT.get())).contains("Feeds 6 GPU slots"));
        ItemStack orphan = new ItemStack(ModItems.PART.get());
        orphan.set(ModDataComponents.PART_ID.get(), ResourceLocation.fromNamespaceAndPath("gone", "chip"));
        // A part id that no pack defines gives a single "Unknown part" line and no stats.
        assertEquals("Unknown part", tooltip(orphan));
    }

    /** The first catalogue stack whose spec is of the given type. */
    private static ItemStack first(Class<?> spec) {
        return ShopCatalog.entries().stream().map(ShopEntry::createStack)
                .filter(s -> spec.isInstance(PartPacks.spec(s)) && PartPacks.partId(s) == null).findFirst().orElseThrow();
    }

    @Test
    void partItemsRegisterDurabilityStackSizeWarrantyAndTooltipsPerKind() {
        for (Class<?> kind : List.of(ProcessorSpec.class, MiningGpuSpec.class, RamSpec.class, PsuSpec.class, MainboardSpec.class)) {
            ItemStack s = first(kind);
            // Mainboards wear twice as slowly, with 400 durability against 200 for the other
            // kinds.
            assertEquals(kind == MainboardSpec.class ? 400 : 200, s.getMaxDamage(), kind.getSimpleName());
            assertEquals(1, s.getMaxStackSize(), kind.getSimpleName());
        }
        LocalDate today = MiningEra.currentDate(LEVEL);
        ItemStack ram = first(RamSpec.class);
        ItemStack miner = first(MiningGpuSpec.class);
        ItemStack used = first(PsuSpec.class);
        Warranty.stamp(ram, today, false);
        Warranty.stamp(miner, today, false);
        // true stamps the PSU as used.
        Warranty.stamp(used, today, true);
        // New RAM gets 3650 days, a new mining GPU 90, and a used PSU 30.
        assertEquals(List.of(today.plusDays(3650), today.plusDays(90), today.plusDays(30)),
                List.of(Warranty.expiresOn(ram).orElseThrow(), Warranty.expiresOn(miner).orElseThrow(), Warranty.expiresOn(used).orElseThrow()));
        // A new fan gets 730 days.
        assertEquals(730, Warranty.daysFor(Reliability.Kind.FAN, false));

        RamSpec r = (RamSpec) PartPacks.spec(ram);
        assertTrue(tooltip(ram).contains("Generation: " + r.getGeneration().displayName()), tooltip(ram));
        PsuSpec p = (PsuSpec) PartPacks.spec(used);
        assertTrue(tooltip(used).contains("Max output: " + p.getMaxPowerThroughput() + " W"), tooltip(used));
        ItemStack disk = first(StorageSpec.class);
        assertTrue(tooltip(disk).contains("Capacity: " + ((StorageSpec) PartPacks.spec(disk)).getCapacityGb() + " GB")
                && (tooltip(disk).contains("Hard disk drive") || tooltip(disk).contains("Solid-state drive")), tooltip(disk));
        ItemStack fan = first(FanSpec.class);
        assertTrue(tooltip(fan).contains("Airflow: " + ((FanSpec) PartPacks.spec(fan)).getAirflowCfm() + " CFM"), tooltip(fan));

        ItemStack cpu = first(ProcessorSpec.class);
        int base = ((ProcessorSpec) PartPacks.spec(cpu)).getPowerDrawPerTick();
        // A CPU without a grade shows no grade line.
        assertFalse(tooltip(cpu).contains("grade"), tooltip(cpu));
        cpu.set(ModDataComponents.GRADE.get(), Grade.PRIME);
        float factor = (float) com.example.datacenter.ConfigSync.gradePowerFactorPrime();
        assertTrue(factor < 1f);
        // The draw is the base draw times the prime factor, rounded: a base of 95 with a factor of
        // 0.8 would show 76 W and "20% less power".
        assertTrue(tooltip(cpu).contains("Power draw: " + Math.round(base * factor) + " W"), tooltip(cpu));
        assertTrue(tooltip(cpu).contains("Prime grade: " + Math.round((1 - factor) * 100) + "% less power"), tooltip(cpu));
    }

    @Test
    void eachOverclockStepRaisesTheRacksOutputAndItsPowerDemand() {
        RackBlockEntity rack = runningRack(StarterKit.assembledStarterServer());
        // One slot for each of steps 0, 1 and 2.
        long[] out = new long[3];
        int[] demand = new int[3];
        for (int step = 0; step <= 2; step++) { // steps within the safe headroom never burn
            rack.setOverclockStep(step);
            // Two powered ticks per step, so the last output and demand read below come from the
            // new step.
            power(rack, 2);
            out[step] = rack.getLastComputeOutput();
            demand[step] = rack.getLastPowerDemand();
        }
        assertTrue(out[0] > 0 && out[0] < out[1] && out[1] < out[2], java.util.Arrays.toString(out));
        assertTrue(demand[0] < demand[1] && demand[1] < demand[2], java.util.Arrays.toString(demand));
        // Step 2 must give out[0] times 1.10, within 1 percent of out[0]: an out[0] of 1000 needs
        // out[2] between 1090 and 1110.
        assertEquals(out[0] * 1.10, out[2], out[0] * 0.01, "+5 % output per step");
    }
}
