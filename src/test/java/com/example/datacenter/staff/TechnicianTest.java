/*
 * Tests what a hired technician does when sent to a machine or left to patrol its room. It covers
 * walking to a seized rack, giving up when walled off, and selling courses. It also covers
 * clearing incidents one per visit and replacing dead, doomed or worn parts from the shelf, parts
 * cabinets, a room depot or the shop. Maintenance skills, swap orders, the parts cabinet and the
 * renderer are tested too. hire places a funded, player-owned bench, waits for its technician and
 * resets its skills to those the test names. Most tests call TechnicianJobs.perform as one visit
 * and read the machine, the wallet and the last action-bar message.
 */
package com.example.datacenter.staff;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.List;

import com.example.datacenter.TestHost;
import com.example.datacenter.asic.AsicMinerBlockEntity;
import com.example.datacenter.component.ComponentCondition;
import com.example.datacenter.incident.IncidentManager;
import com.example.datacenter.incident.IncidentType;
import com.example.datacenter.incident.Incidents;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.rack.RoomFanBlockEntity;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModEntities;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.server.ServerLayout;
import com.example.datacenter.wallet.Wallet;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopPricing;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class TechnicianTest extends TestHost {

    /**
     * Registry path of the power supply used throughout; part resolves it in the datacenter
     * namespace.
     */
    private static final String PSU = "seastone_atx_250";

    /**
     * Looks the item up by path in the datacenter namespace and returns a new one-item stack each
     * call, so tests may damage or fit it freely.
     */
    private static ItemStack part(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("datacenter", id)));
    }

    /**
     * Damages the given stack to its maximum in place and returns that same stack, which the tests
     * treat as a dead part.
     */
    private static ItemStack dead(ItemStack part) {
        part.setDamageValue(part.getMaxDamage());
        return part;
    }

    /** A server with a board, a power supply and a processor. */
    private static ItemStack server(ItemStack board, ItemStack psu) {
        // Every other slot of the layout stays empty. The condition of the board and PSU passed in
        // decides which fault the test sets up, and the processor is always a sound one.
        NonNullList<ItemStack> parts = NonNullList.withSize(ServerLayout.SIZE, ItemStack.EMPTY);
        parts.set(ServerLayout.MAINBOARD, board);
        parts.set(ServerLayout.psuSlot(0), psu);
        parts.set(ServerLayout.cpuSlot(0), part("amp_piston_k6_2_400"));
        ItemStack server = new ItemStack(ModItems.SERVER.get());
        server.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(parts));
        return server;
    }

    /**
     * Reads the stack in the given layout slot of the server currently in bay 0.
     */
    private static ItemStack partIn(MachineBlockEntity rack, int role) {
        return rack.getInventory().getStackInSlot(0).get(DataComponents.CONTAINER).getStackInSlot(role);
    }

    /** Benches placed by a test; removed after it, so their technicians stop drawing wages from the player. */
    private static final java.util.List<BlockPos> BENCHES = new java.util.ArrayList<>();

    @org.junit.jupiter.api.AfterEach
    void removeBenches() {
        BENCHES.forEach(pos -> LEVEL.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3));
        BENCHES.clear();
    }

    /** A workstation placed by the player (facing north, so its room lies north), with its hired technician. */
    private static TechnicianEntity hire(BlockPos pos, TechnicianSkill... skills) {
        // The player is funded before placing so the bench can pay its technician's wages; the
        // course test checks that the first day's wage was paid.
        Wallet.of(PLAYER).addUsdCents(100_000);
        // Yaw 0 before placing sets the direction the bench gets, which decides where its room
        // lies.
        PLAYER.setYRot(0f);
        place(ModBlocks.WORKSTATION_ITEM.get(), pos);
        BENCHES.add(pos);
        HOST.tick(201);
        TechnicianEntity tech = ((WorkstationBlockEntity) LEVEL.getBlockEntity(pos)).findTechnician(LEVEL);
        assertNotNull(tech, "a bench hires a technician within 200 ticks");
        // A save/load round trip with "skills" overwritten by 0 clears the rolled skills. Only the
        // skills passed in are then learned, so a test never meets a skill it did not ask for.
        CompoundTag tag = new CompoundTag();
        tech.addAdditionalSaveData(tag);
        tag.putInt("skills", 0);
        tech.readAdditionalSaveData(tag);
        for (TechnicianSkill skill : skills) tech.learn(skill);
        return tech;
    }

    private static WorkstationBlockEntity bench(TechnicianEntity tech) {
        return tech.workstationEntity();
    }

    /** A rack set beside the bench (no owner, so never foreign), with the player next to it. */
    private static MachineBlockEntity rack(BlockPos pos, ItemStack server) {
        // setBlock is used instead of a player placement, so the rack gets no owner. An empty
        // stack leaves bay 0 empty for tests that only need incidents.
        LEVEL.setBlock(pos, ModBlocks.RACK.get().defaultBlockState(), 3);
        MachineBlockEntity rack = (MachineBlockEntity) LEVEL.getBlockEntity(pos);
        if (!server.isEmpty()) rack.getInventory().setStackInSlot(0, server);
        // The player stands beside the machine, where the tests read the technician's action-bar
        // reports.
        PLAYER.setPos(pos.getX() + 1.5, pos.getY(), pos.getZ() + 0.5);
        return rack;
    }

    /** Opens the machine incidents asked for, with a random source that always rolls zero. */
    private static void openIncidents(BlockPos pos, boolean fan, boolean psu, boolean coolant) {
        // A dynamic proxy answers every RandomSource call: methods returning int give 0 and the
        // rest give 0.0. This makes the rolls inside rollMachine land at zero, so each incident
        // asked for opens.
        RandomSource zero = (RandomSource) Proxy.newProxyInstance(RandomSource.class.getClassLoader(),
                new Class<?>[] {RandomSource.class}, (p, m, a) -> m.getReturnType() == int.class ? (Object) 0 : (Object) 0.0);
        // The PSU flag becomes a list of bay indices: bay 0 when set, none otherwise.
        Incidents.rollMachine(LEVEL, pos, 40f, fan, coolant, psu ? List.of(0) : List.of(), zero);
    }

    /**
     * Returns an empty string when no message has been sent, so the contains checks fail instead
     * of throwing.
     */
    private static String lastBar() {
        var bar = PLAYER.getActionBarMessages();
        return bar.isEmpty() ? "" : bar.get(bar.size() - 1).getString();
    }

    /**
     * Builds a hollow 7×5×7 stone box from o. The walls are at x and z 0 and 6, the floor at y 0
     * and the roof at y 4. Everything at x 1–5, y 1–3, z 1–5 is set to air, clearing whatever was
     * left in the area.
     */
    private static void shell(BlockPos o) {
        for (int x = 0; x <= 6; x++)
            for (int y = 0; y <= 4; y++)
                for (int z = 0; z <= 6; z++) {
                    boolean wall = x == 0 || x == 6 || y == 0 || y == 4 || z == 0 || z == 6;
                    LEVEL.setBlock(o.offset(x, y, z), (wall ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
                }
    }

    /**
     * The bench takes wall block (3,1,6) and the rack stands at (3,1,1) against the far wall, so
     * the technician must cross the room. The loop ticks in steps of 20, at most 40 times (800
     * ticks), and stops as soon as the fan incident closes. The distance to the rack must then be
     * smaller than at the start.
     */
    @Test
    void technicianWalksItsRoomToASeizedRackAndFreesTheFan() {
        BlockPos o = area();
        shell(o);
        BlockPos benchPos = o.offset(3, 1, 6);
        // The wall block is cleared so the bench can be placed in the opening.
        LEVEL.setBlock(benchPos, Blocks.AIR.defaultBlockState(), 3);
        TechnicianEntity tech = hire(benchPos);
        BlockPos rackPos = o.offset(3, 1, 1);
        rack(rackPos, ItemStack.EMPTY);
        openIncidents(rackPos, true, false, false);
        IncidentManager incidents = IncidentManager.get(LEVEL);
        assertTrue(incidents.isOpen(LEVEL, rackPos, IncidentType.FAN_SEIZURE));
        double start = tech.position().distanceTo(net.minecraft.world.phys.Vec3.atCenterOf(rackPos));

        for (int i = 0; i < 40 && incidents.isOpen(LEVEL, rackPos, IncidentType.FAN_SEIZURE); i++) HOST.tick(20);
        assertFalse(incidents.isOpen(LEVEL, rackPos, IncidentType.FAN_SEIZURE), "the visit freed the fan");
        assertTrue(tech.position().distanceTo(net.minecraft.world.phys.Vec3.atCenterOf(rackPos)) < start, "it walked up to the rack");
        assertTrue(lastBar().contains("freed a seized fan"), lastBar());
    }

    /**
     * A stone block at (3,1,4) stands on the straight line between bench and rack. The loop waits
     * up to 800 ticks for a "gave up" report; the last message must also say "could not reach",
     * and the fan incident must stay open.
     */
    @Test
    void technicianThatCannotGetThroughGivesUpAndSaysSo() {
        BlockPos o = area();
        shell(o);
        BlockPos benchPos = o.offset(3, 1, 6);
        LEVEL.setBlock(benchPos, Blocks.AIR.defaultBlockState(), 3);
        TechnicianEntity tech = hire(benchPos);
        BlockPos rackPos = o.offset(3, 1, 1);
        rack(rackPos, ItemStack.EMPTY);
        LEVEL.setBlock(o.offset(3, 1, 4), Blocks.STONE.defaultBlockState(), 3);
        openIncidents(rackPos, true, false, false);

        for (int i = 0; i < 40 && !lastBar().contains("gave up"); i++) HOST.tick(20);
        assertTrue(lastBar().contains("could not reach"), lastBar());
        assertTrue(IncidentManager.get(LEVEL).isOpen(LEVEL, rackPos, IncidentType.FAN_SEIZURE));
    }

    /**
     * Right-clicking the technician opens its menu on the server side. One tick then syncs it to
     * the client copy, which reports the wage and the known skills.
     */
    @Test
    void rightClickedTechnicianShowsItsCardAndSellsACourse() {
        BlockPos pos = area();
        TechnicianEntity tech = hire(pos);
        PLAYER.setPos(tech.getX() + 1, tech.getY(), tech.getZ());
        PLAYER.interactOn(tech, InteractionHand.MAIN_HAND);
        TechnicianMenu menu = assertInstanceOf(TechnicianMenu.class, PLAYER.containerMenu);
        HOST.tick(1);
        TechnicianMenu client = (TechnicianMenu) PLAYER.getClientMenu();
        assertTrue(client.isPaid(), "the first day's wage was paid");
        assertFalse(client.has(TechnicianSkill.PREVENTIVE_MAINTENANCE));

        Wallet wallet = Wallet.of(PLAYER);
        long cents = wallet.getUsdCents();
        // Course buttons are numbered by skill ordinal. Buying deducts exactly COURSE_CENTS, and a
        // second press for a known skill is refused.
        int skill = TechnicianSkill.PREVENTIVE_MAINTENANCE.ordinal();
        assertTrue(menu.clickMenuButton(PLAYER, skill));
        assertEquals(cents - TechnicianSkill.COURSE_CENTS, wallet.getUsdCents());
        assertFalse(menu.clickMenuButton(PLAYER, skill), "a known skill is not taught twice");
        // Another tick is needed before the client copy shows the newly learned skill.
        HOST.tick(1);
        assertTrue(client.has(TechnicianSkill.PREVENTIVE_MAINTENANCE));
        PLAYER.closeContainer();
    }

    /**
     * Each perform call is one visit and does one job. The seized fan goes first, then the tripped
     * PSU in bay 0, and trippedBay gives -1 once none is tripped. The coolant leak comes last and
     * is refused until COOLANT is learned.
     */
    @Test
    void visitClearsFanThenTrippedSupplyThenCoolantLeakWithTheSkill() {
        BlockPos pos = area();
        TechnicianEntity tech = hire(pos);
        BlockPos rackPos = pos.offset(3, 0, 0);
        rack(rackPos, ItemStack.EMPTY);
        openIncidents(rackPos, true, true, true);
        IncidentManager incidents = IncidentManager.get(LEVEL);

        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));
        assertFalse(incidents.isOpen(LEVEL, rackPos, IncidentType.FAN_SEIZURE));
        assertEquals(0, incidents.trippedBay(LEVEL, rackPos), "one job per visit");
        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));
        assertEquals(-1, incidents.trippedBay(LEVEL, rackPos));
        assertTrue(lastBar().contains("reset a tripped power supply"), lastBar());
        assertFalse(TechnicianJobs.perform(LEVEL, tech, rackPos), "a leak needs the coolant skill");
        tech.learn(TechnicianSkill.COOLANT);
        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));
        assertFalse(incidents.isOpen(LEVEL, rackPos, IncidentType.COOLANT_LEAK));
    }

    /**
     * The first visit fails because the only cabinet stands one block beyond
     * TechnicianStores.RANGE along x. A second cabinet at (-4,0,2) from the bench is within reach
     * and supplies the PSU from slot 5. The dead supply goes to shelf slot 0.
     */
    @Test
    void visitReplacesADeadPartFromAPartsCabinetAndShelvesTheDeadOne() {
        BlockPos pos = area();
        TechnicianEntity tech = hire(pos);
        BlockPos rackPos = pos.offset(3, 0, 0);
        MachineBlockEntity rack = rack(rackPos, server(part("vertex_core_super7"), dead(part(PSU))));
        BlockPos far = pos.offset(TechnicianStores.RANGE + 1, 0, 0);
        LEVEL.setBlock(far, ModBlocks.PARTS_CABINET.get().defaultBlockState(), 3);
        ((PartsCabinetBlockEntity) LEVEL.getBlockEntity(far)).getInventory().setStackInSlot(0, part(PSU));

        assertFalse(TechnicianJobs.perform(LEVEL, tech, rackPos), "a cabinet nine blocks off is out of reach");
        assertTrue(lastBar().contains("found no replacement part"), lastBar());

        BlockPos cabinetPos = pos.offset(-4, 0, 2);
        LEVEL.setBlock(cabinetPos, ModBlocks.PARTS_CABINET.get().defaultBlockState(), 3);
        PartsCabinetBlockEntity cabinet = (PartsCabinetBlockEntity) LEVEL.getBlockEntity(cabinetPos);
        cabinet.getInventory().setStackInSlot(5, part(PSU));
        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));
        ItemStack fitted = partIn(rack, ServerLayout.psuSlot(0));
        assertTrue(fitted.is(part(PSU).getItem()) && !ComponentCondition.isDefective(fitted));
        assertTrue(cabinet.getInventory().getStackInSlot(5).isEmpty(), "taken from the cabinet");
        assertTrue(ComponentCondition.isDefective(bench(tech).getShelf().getStackInSlot(0)), "the dead part is shelved");
        assertTrue(lastBar().contains("replaced a part"), lastBar());
    }

    /**
     * The dead board is replaced by the one on shelf slot 2, and the PSU the server already held
     * must still be fitted afterwards.
     */
    @Test
    void visitSwapsADeadMainboardForOneFromTheShelf() {
        BlockPos pos = area();
        TechnicianEntity tech = hire(pos);
        BlockPos rackPos = pos.offset(3, 0, 0);
        MachineBlockEntity rack = rack(rackPos, server(dead(part("vertex_core_super7")), part(PSU)));
        bench(tech).getShelf().setStackInSlot(2, part("vertex_core_super7"));

        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));
        assertFalse(ComponentCondition.isDefective(partIn(rack, ServerLayout.MAINBOARD)));
        assertTrue(partIn(rack, ServerLayout.psuSlot(0)).is(part(PSU).getItem()), "the parts stay fitted");
        assertTrue(lastBar().contains("swapped in"), lastBar());
    }

    /**
     * With wear set to 1000, the visit fails while no unit of asic.deviceItem() is stored. Once
     * one is on the shelf, the exchange resets wear to 0.
     */
    @Test
    void visitExchangesAWornOutAsicForANewUnitFromTheShelf() {
        BlockPos pos = area();
        TechnicianEntity tech = hire(pos);
        BlockPos asicPos = pos.offset(3, 0, 0);
        LEVEL.setBlock(asicPos, ModBlocks.MILLHASH_E3.get().defaultBlockState(), 3);
        PLAYER.setPos(asicPos.getX() + 1.5, asicPos.getY(), asicPos.getZ() + 0.5);
        AsicMinerBlockEntity asic = (AsicMinerBlockEntity) LEVEL.getBlockEntity(asicPos);
        asic.setWear(1000);
        assertFalse(TechnicianJobs.perform(LEVEL, tech, asicPos), "no new unit in the stores");
        bench(tech).getShelf().setStackInSlot(0, new ItemStack(asic.deviceItem()));

        assertTrue(TechnicianJobs.perform(LEVEL, tech, asicPos));
        assertEquals(0, asic.getWear());
        assertTrue(lastBar().contains("exchanged the worn-out"), lastBar());
    }

    /**
     * OVERCLOCKING sets the dial on the first visit; the expected step 2 comes from the
     * processor's headroom, as the assertion states.
     */
    @Test
    void maintenanceSkillsSetTheDialCleanDustAndTrimTheFan() {
        BlockPos pos = area();
        TechnicianEntity tech = hire(pos, TechnicianSkill.OVERCLOCKING, TechnicianSkill.CLEANING, TechnicianSkill.COOLING);
        BlockPos rackPos = pos.offset(3, 0, 0);
        MachineBlockEntity rack = rack(rackPos, server(part("vertex_core_super7"), part(PSU)));
        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));
        assertEquals(2, rack.getOverclockStep(), "10 % headroom of an unupgraded processor = step 2");

        // Dust is injected by saving the thermal state, writing 40 into its "dust" float and
        // loading it back. CLEANING then clears it to 0, and with dial and dust both done the next
        // visit finds nothing.
        CompoundTag dusty = new CompoundTag();
        rack.getThermal().save(dusty);
        dusty.getCompound("thermal").putFloat("dust", 40f);
        rack.getThermal().load(dusty);
        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));
        assertEquals(0f, rack.getThermal().getDustPercent());
        assertTrue(lastBar().contains("blew the dust out"), lastBar());
        assertFalse(TechnicianJobs.perform(LEVEL, tech, rackPos), "nothing left to do");

        // COOLING acts on a room fan. With overclock level 2 and an intake below 22 °C after one
        // tick, the visit lowers the fan by one step.
        BlockPos fanPos = pos.offset(0, 0, 3);
        LEVEL.setBlock(fanPos, ModBlocks.ROOM_FAN.get().defaultBlockState(), 3);
        RoomFanBlockEntity fan = (RoomFanBlockEntity) LEVEL.getBlockEntity(fanPos);
        fan.setOverclockLevel(2);
        HOST.tick(1);
        assertTrue(fan.getIntakeRoomTempC() < 22f, "open air intake " + fan.getIntakeRoomTempC());
        assertTrue(TechnicianJobs.perform(LEVEL, tech, fanPos));
        assertEquals(1, fan.getOverclockLevel(), "cool intake: one step down");
    }

    /**
     * The swap order from the PSU to corsaire_atx_300 is worked only when nothing else is due. It
     * fails until the new supply is on shelf slot 1, then fits it in psuSlot(0).
     */
    @Test
    void visitWorksTheSwapOrderWhenNothingElseIsDue() {
        BlockPos pos = area();
        TechnicianEntity tech = hire(pos);
        BlockPos rackPos = pos.offset(3, 0, 0);
        MachineBlockEntity rack = rack(rackPos, server(part("vertex_core_super7"), part(PSU)));
        SwapOrder order = bench(tech).getSwapOrder();
        order.setFrom(part(PSU).getItem());
        order.setTo(part("corsaire_atx_300").getItem());
        assertTrue(order.start());
        assertFalse(TechnicianJobs.perform(LEVEL, tech, rackPos), "no TO part in the stores");
        bench(tech).getShelf().setStackInSlot(1, part("corsaire_atx_300"));

        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));
        assertTrue(partIn(rack, ServerLayout.psuSlot(0)).is(part("corsaire_atx_300").getItem()));
        assertTrue(lastBar().contains("fitted"), lastBar());
    }

    /**
     * The cabinet's menu mirrors its inventory to the client after a tick. Through the block
     * item-handler capability, insertItem hands back the whole one-item stack as remainder, so
     * nothing goes in; extractItem takes the part out of slot 3.
     */
    @Test
    void partsCabinetOpensItsMenuAndLetsPipesOnlyTake() {
        BlockPos pos = area();
        place(ModBlocks.PARTS_CABINET_ITEM.get(), pos);
        use(pos, ItemStack.EMPTY);
        assertInstanceOf(PartsCabinetMenu.class, PLAYER.containerMenu);
        PartsCabinetBlockEntity cabinet = (PartsCabinetBlockEntity) LEVEL.getBlockEntity(pos);
        cabinet.getInventory().setStackInSlot(3, part(PSU));
        HOST.tick(1);
        assertTrue(PLAYER.getClientMenu().getSlot(3).getItem().is(part(PSU).getItem()), "synced to the screen");
        PLAYER.closeContainer();

        IItemHandler pipe = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        assertEquals(1, pipe.insertItem(0, part(PSU), false).getCount(), "pipes cannot fill it");
        assertTrue(pipe.extractItem(3, 1, false).is(part(PSU).getItem()));
    }

    /**
     * Builds the client renderers from a fresh context and takes the one registered for the
     * technician type. Its texture must be in the datacenter namespace and present on the
     * classpath under /assets/datacenter/.
     */
    @Test
    @SuppressWarnings("unchecked")
    void technicianHasARendererWithTheModsSkin() {
        var renderer = (EntityRenderer<TechnicianEntity>) EntityRenderers
                .createEntityRenderers(new EntityRendererProvider.Context()).get(ModEntities.TECHNICIAN.get());
        assertNotNull(renderer, "client setup registered a technician renderer");
        ResourceLocation texture = renderer.getTextureLocation(ModEntities.TECHNICIAN.get().create(LEVEL));
        assertEquals("datacenter", texture.getNamespace());
        assertNotNull(getClass().getResource("/assets/datacenter/" + texture.getPath()), texture + " ships with the mod");
    }

    /**
     * With DIAGNOSIS alone, a PSU damaged to 95 % of its maximum (integer maths: a maximum of 200
     * gives 190) is doomed. The visit fails while no spare is stored. With a spare on shelf slot 3
     * the PSU is changed, and the doomed one is shelved in slot 0, which is then emptied.
     */
    @Test
    void diagnosisChangesADoomedPartAndPurchasingBuysADeadOneOrSaysItCannotPay() {
        BlockPos pos = area();
        TechnicianEntity tech = hire(pos, TechnicianSkill.DIAGNOSIS);
        BlockPos rackPos = pos.offset(3, 0, 0);
        ItemStack worn = part(PSU);
        worn.setDamageValue(worn.getMaxDamage() * 95 / 100);
        MachineBlockEntity rack = rack(rackPos, server(part("vertex_core_super7"), worn));
        assertFalse(TechnicianJobs.perform(LEVEL, tech, rackPos), "a doomed part is never bought without stocktaking");
        assertTrue(lastBar().contains("found no replacement part"), lastBar());
        bench(tech).getShelf().setStackInSlot(3, part(PSU));
        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));
        assertEquals(0, partIn(rack, ServerLayout.psuSlot(0)).getDamageValue(), "the doomed supply was changed");
        assertTrue(PartReplacement.isDoomed(bench(tech).getShelf().getStackInSlot(0)), "and shelved");
        bench(tech).getShelf().setStackInSlot(0, ItemStack.EMPTY);

        // With PURCHASING, a dead PSU is bought from the shop. Spending the whole balance makes
        // the visit fail with a "could not pay" report. After the money is restored, the spend
        // equals the catalog entry's current shop price for the part fitted.
        tech.learn(TechnicianSkill.PURCHASING);
        Wallet wallet = Wallet.of(PLAYER);
        long all = wallet.getUsdCents();
        assertTrue(wallet.trySpendUsdCents(all));
        rack.getInventory().setStackInSlot(0, server(part("vertex_core_super7"), dead(part(PSU))));
        assertFalse(TechnicianJobs.perform(LEVEL, tech, rackPos));
        assertTrue(lastBar().contains("could not pay"), lastBar());
        wallet.addUsdCents(all);
        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));
        ItemStack fitted = partIn(rack, ServerLayout.psuSlot(0));
        assertFalse(ComponentCondition.isDefective(fitted));
        assertEquals(ShopPricing.currentPriceUsdCents(ShopCatalog.findEntryFor(fitted).orElseThrow(), LEVEL),
                all - wallet.getUsdCents(), "bought at the full shop price from the bench owner's wallet");
        assertTrue(lastBar().contains(fitted.getHoverName().getString()), "the message names the bought part: " + lastBar());
    }

    /**
     * Inside the shell, a parts depot at (1,1,1) shares the room with the rack, and the bench's
     * survey of that room must find exactly that depot.
     */
    @Test
    void workstationButtonsPickAndReleaseOrderPartsAndDeadPartsGoToTheRoomDepot() {
        BlockPos o = area();
        shell(o);
        BlockPos benchPos = o.offset(3, 1, 6), rackPos = o.offset(3, 1, 1), depotPos = o.offset(1, 1, 1);
        LEVEL.setBlock(benchPos, Blocks.AIR.defaultBlockState(), 3);
        LEVEL.setBlock(depotPos, ModBlocks.PARTS_DEPOT.get().defaultBlockState(), 3);
        MachineBlockEntity rack = rack(rackPos, server(part("vertex_core_super7"), part(PSU)));
        TechnicianEntity tech = hire(benchPos);
        assertEquals(List.of(depotPos), tech.roomDepots());
        WorkstationBlockEntity bench = bench(tech);
        bench.getShelf().setStackInSlot(1, part("corsaire_atx_300"));

        PLAYER.setPos(benchPos.getX() + 0.5, benchPos.getY(), benchPos.getZ() - 1.5);
        use(benchPos, ItemStack.EMPTY);
        WorkstationMenu menu = assertInstanceOf(WorkstationMenu.class, PLAYER.containerMenu);
        menu.setCarried(part(PSU));
        menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_FROM);
        menu.setCarried(part("corsaire_atx_300"));
        menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_TO);
        menu.setCarried(ItemStack.EMPTY);
        assertTrue(menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_START));
        // Pressing START picks the order's TO part at once: pickedCount becomes 1 and shelf slot 1
        // is emptied.
        assertEquals(1, bench.getSwapOrder().pickedCount(), "the technician surveyed the room at once");
        assertTrue(bench.getShelf().getStackInSlot(1).isEmpty());
        PartsDepotBlockEntity depot = (PartsDepotBlockEntity) LEVEL.getBlockEntity(depotPos);
        Item spare = part("corsaire_atx_300").getItem();
        // Requesting one spare from the depot makes it want that item, so STOP returns the picked
        // part there.
        depot.request(spare, 1);
        assertTrue(menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_STOP));
        assertEquals(0, bench.getSwapOrder().pickedCount());
        assertEquals(1, depot.count(spare), "the released part went back to the depot that wants it");
        // With the bench owned by another UUID, START is refused, the order stays inactive and the
        // player is told. Ownership goes back to the player afterwards.
        bench.getOwner().set(java.util.UUID.randomUUID(), "Someone else");
        assertFalse(menu.clickMenuButton(PLAYER, WorkstationMenu.BUTTON_START), "only the owner may press");
        assertFalse(bench.getSwapOrder().isActive());
        assertTrue(lastBar().contains("belongs to someone else"), lastBar());
        PLAYER.closeContainer();
        bench.getOwner().set(PLAYER.getUUID(), "Dev");

        // With DIAGNOSIS learned, a 95 %-worn PSU is changed using the spare held in the depot,
        // which empties it.
        tech.learn(TechnicianSkill.DIAGNOSIS);
        ItemStack worn = part(PSU);
        worn.setDamageValue(worn.getMaxDamage() * 95 / 100);
        rack.getInventory().setStackInSlot(0, server(part("vertex_core_super7"), worn));
        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));
        assertEquals(0, depot.count(spare), "a doomed part may be changed from the depot");
        assertTrue(partIn(rack, ServerLayout.psuSlot(0)).is(spare));

        // A dead PSU with a spare on the shelf: the pulled dead part goes into the depot, where
        // its item-handler capability shows it in slot 0.
        bench.getShelf().setStackInSlot(1, part(PSU));
        rack.getInventory().setStackInSlot(0, server(part("vertex_core_super7"), dead(part(PSU))));
        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));
        IItemHandler out = LEVEL.getCapability(Capabilities.ItemHandler.BLOCK, depotPos, null);
        assertTrue(ComponentCondition.isDefective(out.getStackInSlot(0)), "the pulled part went to the depot output");
    }

    /**
     * PURCHASING buys a new board for a dead one, and the spend is at least the board's shop
     * price. A signed service contract on a rack or ASIC owned by the player makes the visit
     * return false, and cancelling it lets the technician act. The ASIC exchange costs exactly
     * DeviceExchange.shopPriceCents.
     */
    @Test
    void purchasingTechnicianBuysABoardAndADeviceButLeavesContractedMachinesAlone() {
        BlockPos pos = area();
        TechnicianEntity tech = hire(pos, TechnicianSkill.PURCHASING);
        Wallet wallet = Wallet.of(PLAYER);
        // The extra funds cover the board, any part it needs, the PSU and the ASIC unit bought
        // below.
        wallet.addUsdCents(1_000_000);
        BlockPos rackPos = pos.offset(3, 0, 0);
        MachineBlockEntity rack = rack(rackPos, server(dead(part("vertex_core_super7")), part(PSU)));
        long cents = wallet.getUsdCents();
        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));
        ItemStack board = partIn(rack, ServerLayout.MAINBOARD);
        assertFalse(ComponentCondition.isDefective(board));
        assertTrue(cents - wallet.getUsdCents() >= ShopPricing.currentPriceUsdCents(ShopCatalog.findEntryFor(board).orElseThrow(), LEVEL),
                "the board (and any part it needed) was bought from the owner's wallet");
        assertTrue(lastBar().contains("swapped in"), lastBar());
        rack.getOwner().set(PLAYER.getUUID(), "Dev");
        rack.getInventory().setStackInSlot(0, server(part("vertex_core_super7"), dead(part(PSU))));
        assertTrue(rack.getServiceContract().sign(LEVEL, rack));
        assertFalse(TechnicianJobs.perform(LEVEL, tech, rackPos), "a fault under contract is not the technician's");
        rack.getServiceContract().cancel();
        assertTrue(TechnicianJobs.perform(LEVEL, tech, rackPos));

        BlockPos asicPos = pos.offset(0, 0, 3);
        LEVEL.setBlock(asicPos, ModBlocks.MILLHASH_E3.get().defaultBlockState(), 3);
        AsicMinerBlockEntity asic = (AsicMinerBlockEntity) LEVEL.getBlockEntity(asicPos);
        asic.getOwner().set(PLAYER.getUUID(), "Dev");
        asic.setWear(1000);
        assertTrue(asic.getServiceContract().sign(LEVEL, asic));
        cents = wallet.getUsdCents();
        assertFalse(TechnicianJobs.perform(LEVEL, tech, asicPos), "the contract covers the exchange");
        asic.getServiceContract().cancel();
        assertTrue(TechnicianJobs.perform(LEVEL, tech, asicPos));
        assertEquals(0, asic.getWear());
        assertEquals(DeviceExchange.shopPriceCents(LEVEL, asic).getAsLong(), cents - wallet.getUsdCents(), "bought at 100 %");
    }
}
