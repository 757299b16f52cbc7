/*
 * Declares the mod's block and block-item registrations as static holders on two deferred
 * registers under the datacenter namespace, then hands both registers to the mod event bus. Class
 * initialisation runs the field initialisers top to bottom. Each block is registered first, then
 * an item under the same id, and that item's supplier looks up the block holder only when the item
 * registry is filled. Helper methods supply two property presets, machine and building, plus
 * builders for cables, switches and simulation consoles. A static loop adds one miner block and
 * item per model id. register must run before the registry events fire.
 */
package com.example.datacenter.registry;

import com.example.datacenter.animalfarm.AnimalFarmBlockEntity;
import com.example.datacenter.asic.AsicMinerBlock;
import com.example.datacenter.asic.AsicMinerBlockItem;
import com.example.datacenter.asic.AsicRackShelfBlock;
import com.example.datacenter.asic.AsicShelfBlock;
import com.example.datacenter.asic.AsicShelfLayout;
import com.example.datacenter.asic.AsicSpec;
import com.example.datacenter.asic.ContainerPortBlock;
import com.example.datacenter.asic.ContainerShellBlock;
import com.example.datacenter.asic.MiningContainerBlock;
import com.example.datacenter.assembly.AssemblyControllerBlock;
import com.example.datacenter.bank.BankTerminalBlock;
import com.example.datacenter.cable.CableBlock;
import com.example.datacenter.cable.CableBlockItem;
import com.example.datacenter.cable.CableTier;
import com.example.datacenter.cable.SwitchBlock;
import com.example.datacenter.cable.SwitchTier;
import com.example.datacenter.certification.CertificationTerminalBlock;
import com.example.datacenter.cooling.HeatExchangerBlock;
import com.example.datacenter.deko.DekoBlocks;
import com.example.datacenter.enchant.EnchantDownloaderBlock;
import com.example.datacenter.endsim.EndSimBlockEntity;
import com.example.datacenter.hosting.HostingRackBlock;
import com.example.datacenter.incident.AlarmPanelBlock;
import com.example.datacenter.lifecycle.SalvageBenchBlock;
import com.example.datacenter.minersim.MinerSimBlockEntity;
import com.example.datacenter.mining.MiningRigBlock;
import com.example.datacenter.mining.dashboard.MiningDashboardBlock;
import com.example.datacenter.mobfarm.MobFarmBlockEntity;
import com.example.datacenter.nethersim.NetherSimBlockEntity;
import com.example.datacenter.power.GreenMeterBlock;
import com.example.datacenter.power.GridConnectionBlock;
import com.example.datacenter.power.UpsBlock;
import com.example.datacenter.rack.AcIndoorUnitBlock;
import com.example.datacenter.rack.AcOutdoorUnitBlock;
import com.example.datacenter.rack.AirConditionerBlock;
import com.example.datacenter.rack.RackBlock;
import com.example.datacenter.rack.RefrigerantPipeBlock;
import com.example.datacenter.rack.RefrigerantWallSealBlock;
import com.example.datacenter.rack.RoomFanBlock;
import com.example.datacenter.radiationsim.RadiationSimBlockEntity;
import com.example.datacenter.server.WorkbenchBlock;
import com.example.datacenter.shop.ShopBlock;
import com.example.datacenter.simulation.SimulationBlock;
import com.example.datacenter.simulation.SimulationBlockEntity;
import com.example.datacenter.simulation.SimulatorBlockEntity;
import com.example.datacenter.software.SoftwareLabBlock;
import com.example.datacenter.staff.PartsCabinetBlock;
import com.example.datacenter.staff.PartsDepotBlock;
import com.example.datacenter.staff.WorkstationBlock;
import com.example.datacenter.synthesizer.SynthesizerBlock;
import com.example.datacenter.synthesizer.SynthesizerTier;
import com.example.datacenter.terrainsim.TerrainSimBlockEntity;
import com.example.datacenter.trading.LogBuyerBlock;
import com.example.datacenter.trading.TradingTerminalBlock;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every DataCenter block and its block item. Each block id here is also its item id, so a block
 * looked up by name ({@code datacenter:switch}) is found in both registries. Decorative pieces
 * ({@link DekoBlocks}) and the single-server racks ({@code SingleServerRacks}) register on their
 * own, the deko pieces into {@link #BLOCKS}.
 */
public class ModBlocks {

    /** Must stay above every holder; static fields initialise in textual order. */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("datacenter");
    /**
     * Item register for the same namespace; item(), cableItem and the door, trapdoor and ASIC item
     * registrations all add to it, so each block and its item share an id such as datacenter:rack.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("datacenter");

    // =========================================================================
    // Racks, servers and workshop
    // =========================================================================
    public static final DeferredBlock<RackBlock> RACK = BLOCKS.register("rack", () -> new RackBlock(machine()));
    /**
     * Each item field follows its block field because item() receives the block holder. The holder
     * already exists at class init, but block.get() inside the supplier runs only when the item
     * registry is filled, after the block registry.
     */
    public static final DeferredItem<BlockItem> RACK_ITEM = item("rack", RACK);
    /**
     * Same RackBlock class as RACK, built through the two-argument constructor with true; RACK
     * uses the one-argument form.
     */
    public static final DeferredBlock<RackBlock> AI_RACK = BLOCKS.register("ai_rack", () -> new RackBlock(machine(), true));
    public static final DeferredItem<BlockItem> AI_RACK_ITEM = item("ai_rack", AI_RACK);
    public static final DeferredBlock<HostingRackBlock> HOSTING_RACK = BLOCKS.register("hosting_rack",
            () -> new HostingRackBlock(machine()));
    public static final DeferredItem<BlockItem> HOSTING_RACK_ITEM = item("hosting_rack", HOSTING_RACK);
    public static final DeferredBlock<WorkbenchBlock> WORKBENCH = BLOCKS.register("workbench",
            () -> new WorkbenchBlock(machine()));
    public static final DeferredItem<BlockItem> WORKBENCH_ITEM = item("workbench", WORKBENCH);
    public static final DeferredBlock<ShopBlock> SHOP = BLOCKS.register("shop", () -> new ShopBlock(machine()));
    public static final DeferredItem<BlockItem> SHOP_ITEM = item("shop", SHOP);
    /**
     * Workstation, parts depot and parts cabinet share the machine preset, so all three have
     * hardness 3.0 and explosion resistance 6.0, and none of them occludes neighbouring faces.
     */
    public static final DeferredBlock<WorkstationBlock> WORKSTATION = BLOCKS.register("workstation",
            () -> new WorkstationBlock(machine()));
    public static final DeferredItem<BlockItem> WORKSTATION_ITEM = item("workstation", WORKSTATION);
    public static final DeferredBlock<PartsDepotBlock> PARTS_DEPOT = BLOCKS.register("parts_depot",
            () -> new PartsDepotBlock(machine()));
    public static final DeferredItem<BlockItem> PARTS_DEPOT_ITEM = item("parts_depot", PARTS_DEPOT);
    public static final DeferredBlock<PartsCabinetBlock> PARTS_CABINET = BLOCKS.register("parts_cabinet",
            () -> new PartsCabinetBlock(machine()));
    public static final DeferredItem<BlockItem> PARTS_CABINET_ITEM = item("parts_cabinet", PARTS_CABINET);
    public static final DeferredBlock<SalvageBenchBlock> SALVAGE_BENCH = BLOCKS.register("salvage_bench",
            () -> new SalvageBenchBlock(machine()));
    public static final DeferredItem<BlockItem> SALVAGE_BENCH_ITEM = item("salvage_bench", SALVAGE_BENCH);
    public static final DeferredBlock<SoftwareLabBlock> SOFTWARE_LAB = BLOCKS.register("software_lab",
            () -> new SoftwareLabBlock(machine()));
    public static final DeferredItem<BlockItem> SOFTWARE_LAB_ITEM = item("software_lab", SOFTWARE_LAB);
    public static final DeferredBlock<CertificationTerminalBlock> CERTIFICATION_TERMINAL = BLOCKS.register(
            "certification_terminal", () -> new CertificationTerminalBlock(machine()));
    public static final DeferredItem<BlockItem> CERTIFICATION_TERMINAL_ITEM =
            item("certification_terminal", CERTIFICATION_TERMINAL);
    public static final DeferredBlock<AlarmPanelBlock> ALARM_PANEL = BLOCKS.register("alarm_panel",
            () -> new AlarmPanelBlock(machine()));
    public static final DeferredItem<BlockItem> ALARM_PANEL_ITEM = item("alarm_panel", ALARM_PANEL);

    // =========================================================================
    // Assembly line
    // =========================================================================
    public static final DeferredBlock<AssemblyControllerBlock> ASSEMBLY_CONTROLLER = BLOCKS.register(
            "assembly_controller", () -> new AssemblyControllerBlock(machine()));
    /**
     * The controller is the only assembly-line block here with its own class; the three line parts
     * after it are plain Blocks with the machine preset.
     */
    public static final DeferredItem<BlockItem> ASSEMBLY_CONTROLLER_ITEM = item("assembly_controller", ASSEMBLY_CONTROLLER);
    /** Conveyor, arm and output carry no state: the controller's line scan finds them by block. */
    public static final DeferredBlock<Block> ASSEMBLY_CONVEYOR = BLOCKS.register("assembly_conveyor",
            () -> new Block(machine()));
    public static final DeferredItem<BlockItem> ASSEMBLY_CONVEYOR_ITEM = item("assembly_conveyor", ASSEMBLY_CONVEYOR);
    public static final DeferredBlock<Block> ASSEMBLY_ROBOT_ARM = BLOCKS.register("assembly_robot_arm",
            () -> new Block(machine()));
    public static final DeferredItem<BlockItem> ASSEMBLY_ROBOT_ARM_ITEM = item("assembly_robot_arm", ASSEMBLY_ROBOT_ARM);
    public static final DeferredBlock<Block> ASSEMBLY_OUTPUT = BLOCKS.register("assembly_output",
            () -> new Block(machine()));
    public static final DeferredItem<BlockItem> ASSEMBLY_OUTPUT_ITEM = item("assembly_output", ASSEMBLY_OUTPUT);

    // =========================================================================
    // Network: cables and switches
    // =========================================================================
    public static final DeferredBlock<CableBlock> CABLE_YSTY = cable(CableTier.YSTY);
    /**
     * cableItem reuses the block holder's path, so this item's id equals the block id built in
     * cable(), cable_ plus the tier id. The item is a CableBlockItem rather than a plain
     * BlockItem.
     */
    public static final DeferredItem<CableBlockItem> CABLE_YSTY_ITEM = cableItem(CABLE_YSTY);
    /**
     * Seven cable tiers are registered. The block id of each is derived from its tier in cable(),
     * so adding a tier takes one cable() line and one cableItem() line here.
     */
    public static final DeferredBlock<CableBlock> CABLE_CAT = cable(CableTier.CAT);
    public static final DeferredItem<CableBlockItem> CABLE_CAT_ITEM = cableItem(CABLE_CAT);
    public static final DeferredBlock<CableBlock> CABLE_LWL = cable(CableTier.LWL);
    public static final DeferredItem<CableBlockItem> CABLE_LWL_ITEM = cableItem(CABLE_LWL);
    public static final DeferredBlock<CableBlock> CABLE_LWL_8 = cable(CableTier.LWL_8);
    public static final DeferredItem<CableBlockItem> CABLE_LWL_8_ITEM = cableItem(CABLE_LWL_8);
    public static final DeferredBlock<CableBlock> CABLE_LWL_16 = cable(CableTier.LWL_16);
    public static final DeferredItem<CableBlockItem> CABLE_LWL_16_ITEM = cableItem(CABLE_LWL_16);
    public static final DeferredBlock<CableBlock> CABLE_LWL_64 = cable(CableTier.LWL_64);
    public static final DeferredItem<CableBlockItem> CABLE_LWL_64_ITEM = cableItem(CABLE_LWL_64);
    public static final DeferredBlock<CableBlock> CABLE_SUPERCONDUCTOR = cable(CableTier.SUPERCONDUCTOR);
    public static final DeferredItem<CableBlockItem> CABLE_SUPERCONDUCTOR_ITEM = cableItem(CABLE_SUPERCONDUCTOR);

    /** Ids are the tiers' own: switch, switch_advanced, switch_backbone. */
    public static final DeferredBlock<SwitchBlock> SWITCH = networkSwitch(SwitchTier.BASIC);
    /**
     * The item id comes from the same tier getId() that networkSwitch used for the block, so the
     * pair shares one id without a repeated literal.
     */
    public static final DeferredItem<BlockItem> SWITCH_ITEM = item(SwitchTier.BASIC.getId(), SWITCH);
    public static final DeferredBlock<SwitchBlock> SWITCH_ADVANCED = networkSwitch(SwitchTier.ADVANCED);
    public static final DeferredItem<BlockItem> SWITCH_ADVANCED_ITEM = item(SwitchTier.ADVANCED.getId(), SWITCH_ADVANCED);
    public static final DeferredBlock<SwitchBlock> SWITCH_BACKBONE = networkSwitch(SwitchTier.BACKBONE);
    public static final DeferredItem<BlockItem> SWITCH_BACKBONE_ITEM = item(SwitchTier.BACKBONE.getId(), SWITCH_BACKBONE);

    // =========================================================================
    // Compute machines and simulation consoles
    // =========================================================================
    public static final DeferredBlock<SynthesizerBlock> SYNTHESIZER = BLOCKS.register("synthesizer",
            () -> new SynthesizerBlock(machine(), SynthesizerTier.BASIC));
    /**
     * Basic and advanced synthesizers are one block class that differs only in the SynthesizerTier
     * passed in; each still gets its own id and item.
     */
    public static final DeferredItem<BlockItem> SYNTHESIZER_ITEM = item("synthesizer", SYNTHESIZER);
    public static final DeferredBlock<SynthesizerBlock> SYNTHESIZER_ADVANCED = BLOCKS.register("synthesizer_advanced",
            () -> new SynthesizerBlock(machine(), SynthesizerTier.ADVANCED));
    public static final DeferredItem<BlockItem> SYNTHESIZER_ADVANCED_ITEM = item("synthesizer_advanced", SYNTHESIZER_ADVANCED);
    public static final DeferredBlock<EnchantDownloaderBlock> ENCHANT_DOWNLOADER = BLOCKS.register("enchant_downloader",
            () -> new EnchantDownloaderBlock(machine()));
    public static final DeferredItem<BlockItem> ENCHANT_DOWNLOADER_ITEM = item("enchant_downloader", ENCHANT_DOWNLOADER);

    /**
     * console() wraps a block-entity constructor reference in a SimulationBlock, so every console
     * shares one block class and differs only in the factory handed to it.
     */
    public static final DeferredBlock<SimulationBlock> SIMULATOR = console("simulator", SimulatorBlockEntity::new);
    public static final DeferredItem<BlockItem> SIMULATOR_ITEM = item("simulator", SIMULATOR);
    /**
     * Eight consoles in all are registered this way, each followed by a plain BlockItem with the
     * same id.
     */
    public static final DeferredBlock<SimulationBlock> MINER_SIM = console("miner_sim", MinerSimBlockEntity::new);
    public static final DeferredItem<BlockItem> MINER_SIM_ITEM = item("miner_sim", MINER_SIM);
    public static final DeferredBlock<SimulationBlock> RADIATION_SIM = console("radiation_sim", RadiationSimBlockEntity::new);
    public static final DeferredItem<BlockItem> RADIATION_SIM_ITEM = item("radiation_sim", RADIATION_SIM);
    public static final DeferredBlock<SimulationBlock> ANIMAL_FARM_SIM = console("animal_farm_sim", AnimalFarmBlockEntity::new);
    public static final DeferredItem<BlockItem> ANIMAL_FARM_SIM_ITEM = item("animal_farm_sim", ANIMAL_FARM_SIM);
    public static final DeferredBlock<SimulationBlock> MOB_FARM_SIM = console("mob_farm_sim", MobFarmBlockEntity::new);
    public static final DeferredItem<BlockItem> MOB_FARM_SIM_ITEM = item("mob_farm_sim", MOB_FARM_SIM);
    public static final DeferredBlock<SimulationBlock> NETHER_SIM = console("nether_sim", NetherSimBlockEntity::new);
    public static final DeferredItem<BlockItem> NETHER_SIM_ITEM = item("nether_sim", NETHER_SIM);
    public static final DeferredBlock<SimulationBlock> END_SIM = console("end_sim", EndSimBlockEntity::new);
    public static final DeferredItem<BlockItem> END_SIM_ITEM = item("end_sim", END_SIM);
    public static final DeferredBlock<SimulationBlock> TERRAIN_SIM = console("terrain_sim", TerrainSimBlockEntity::new);
    public static final DeferredItem<BlockItem> TERRAIN_SIM_ITEM = item("terrain_sim", TERRAIN_SIM);

    // =========================================================================
    // Cooling
    // =========================================================================
    public static final DeferredBlock<RoomFanBlock> ROOM_FAN = BLOCKS.register("room_fan", () -> new RoomFanBlock(machine()));
    public static final DeferredItem<BlockItem> ROOM_FAN_ITEM = item("room_fan", ROOM_FAN);
    public static final DeferredBlock<AirConditionerBlock> AIR_CONDITIONER = BLOCKS.register("air_conditioner",
            () -> new AirConditionerBlock(machine()));
    public static final DeferredItem<BlockItem> AIR_CONDITIONER_ITEM = item("air_conditioner", AIR_CONDITIONER);
    public static final DeferredBlock<AcIndoorUnitBlock> AC_INDOOR_UNIT = BLOCKS.register("ac_indoor_unit",
            () -> new AcIndoorUnitBlock(machine()));
    public static final DeferredItem<BlockItem> AC_INDOOR_UNIT_ITEM = item("ac_indoor_unit", AC_INDOOR_UNIT);
    public static final DeferredBlock<AcOutdoorUnitBlock> AC_OUTDOOR_UNIT = BLOCKS.register("ac_outdoor_unit",
            () -> new AcOutdoorUnitBlock(machine()));
    public static final DeferredItem<BlockItem> AC_OUTDOOR_UNIT_ITEM = item("ac_outdoor_unit", AC_OUTDOOR_UNIT);
    public static final DeferredBlock<RefrigerantPipeBlock> REFRIGERANT_PIPE = BLOCKS.register("refrigerant_pipe",
            () -> new RefrigerantPipeBlock(machine()));
    public static final DeferredItem<BlockItem> REFRIGERANT_PIPE_ITEM = item("refrigerant_pipe", REFRIGERANT_PIPE);
    /**
     * Unlike the other cooling blocks, the wall seal uses the building preset: gray map colour,
     * hardness 2.5 and no noOcclusion call, so it occludes its neighbours like a solid wall block.
     */
    public static final DeferredBlock<RefrigerantWallSealBlock> REFRIGERANT_WALL_SEAL = BLOCKS.register(
            "refrigerant_wall_seal", () -> new RefrigerantWallSealBlock(building()));
    public static final DeferredItem<BlockItem> REFRIGERANT_WALL_SEAL_ITEM = item("refrigerant_wall_seal", REFRIGERANT_WALL_SEAL);
    public static final DeferredBlock<HeatExchangerBlock> HEAT_EXCHANGER = BLOCKS.register("heat_exchanger",
            () -> new HeatExchangerBlock(machine()));
    public static final DeferredItem<BlockItem> HEAT_EXCHANGER_ITEM = item("heat_exchanger", HEAT_EXCHANGER);

    // =========================================================================
    // Power
    // =========================================================================
    public static final DeferredBlock<UpsBlock> UPS = BLOCKS.register("ups", () -> new UpsBlock(machine()));
    public static final DeferredItem<BlockItem> UPS_ITEM = item("ups", UPS);
    public static final DeferredBlock<GridConnectionBlock> GRID_CONNECTION = BLOCKS.register("grid_connection",
            () -> new GridConnectionBlock(machine()));
    public static final DeferredItem<BlockItem> GRID_CONNECTION_ITEM = item("grid_connection", GRID_CONNECTION);
    public static final DeferredBlock<GreenMeterBlock> GREEN_METER = BLOCKS.register("green_meter",
            () -> new GreenMeterBlock(machine()));
    public static final DeferredItem<BlockItem> GREEN_METER_ITEM = item("green_meter", GREEN_METER);
    /**
     * Plain Block with the machine preset and no subclass, so it carries no block entity and no
     * behaviour beyond the vanilla defaults.
     */
    public static final DeferredBlock<Block> COMPUTE_INTERLOCK = BLOCKS.register("compute_interlock",
            () -> new Block(machine()));
    public static final DeferredItem<BlockItem> COMPUTE_INTERLOCK_ITEM = item("compute_interlock", COMPUTE_INTERLOCK);

    // =========================================================================
    // Building: panels, doors
    // =========================================================================
    public static final DeferredBlock<Block> SERVER_PANEL = BLOCKS.register("server_panel", () -> new Block(building()));
    /**
     * Panels use building(), which leaves occlusion on, unlike machine(). They therefore render
     * and cull like full solid blocks.
     */
    public static final DeferredItem<BlockItem> SERVER_PANEL_ITEM = item("server_panel", SERVER_PANEL);
    public static final DeferredBlock<Block> SERVER_PANEL_VENTED = BLOCKS.register("server_panel_vented",
            () -> new Block(building()));
    public static final DeferredItem<BlockItem> SERVER_PANEL_VENTED_ITEM = item("server_panel_vented", SERVER_PANEL_VENTED);
    public static final DeferredBlock<Block> SERVER_PANEL_TRAY = BLOCKS.register("server_panel_tray",
            () -> new Block(building()));
    public static final DeferredItem<BlockItem> SERVER_PANEL_TRAY_ITEM = item("server_panel_tray", SERVER_PANEL_TRAY);
    public static final DeferredBlock<Block> BLANKING_PANEL = BLOCKS.register("blanking_panel",
            () -> new Block(building()));
    public static final DeferredItem<BlockItem> BLANKING_PANEL_ITEM = item("blanking_panel", BLANKING_PANEL);
    /** Opened by hand like a wooden door, but sounds like metal. */
    public static final DeferredBlock<DoorBlock> SERVER_DOOR = BLOCKS.register("server_door",
            () -> new DoorBlock(BlockSetType.COPPER, building().noOcclusion()));
    /**
     * Registered directly instead of through item() because a door spans two blocks;
     * DoubleHighBlockItem also places the upper half when the lower one is placed. The door block
     * adds noOcclusion to the building preset.
     */
    public static final DeferredItem<DoubleHighBlockItem> SERVER_DOOR_ITEM = ITEMS.register("server_door",
            () -> new DoubleHighBlockItem(SERVER_DOOR.get(), new Item.Properties()));
    public static final DeferredBlock<TrapDoorBlock> SERVER_TRAPDOOR = BLOCKS.register("server_trapdoor",
            () -> new TrapDoorBlock(BlockSetType.COPPER, building().noOcclusion()));
    /**
     * The trapdoor is a single block, so the plain BlockItem from item() is enough; like the door,
     * it adds noOcclusion to the building preset.
     */
    public static final DeferredItem<BlockItem> SERVER_TRAPDOOR_ITEM = item("server_trapdoor", SERVER_TRAPDOOR);

    // =========================================================================
    // Mining and trading
    // =========================================================================
    public static final DeferredBlock<MiningRigBlock> MINING_RIG = BLOCKS.register("mining_rig",
            () -> new MiningRigBlock(machine()));
    public static final DeferredItem<BlockItem> MINING_RIG_ITEM = item("mining_rig", MINING_RIG);
    public static final DeferredBlock<MiningDashboardBlock> MINING_DASHBOARD = BLOCKS.register("mining_dashboard",
            () -> new MiningDashboardBlock(machine()));
    public static final DeferredItem<BlockItem> MINING_DASHBOARD_ITEM = item("mining_dashboard", MINING_DASHBOARD);
    public static final DeferredBlock<TradingTerminalBlock> TRADING_TERMINAL = BLOCKS.register("trading_terminal",
            () -> new TradingTerminalBlock(machine()));
    public static final DeferredItem<BlockItem> TRADING_TERMINAL_ITEM = item("trading_terminal", TRADING_TERMINAL);
    public static final DeferredBlock<BankTerminalBlock> BANK_TERMINAL = BLOCKS.register("bank_terminal",
            () -> new BankTerminalBlock(machine()));
    public static final DeferredItem<BlockItem> BANK_TERMINAL_ITEM = item("bank_terminal", BANK_TERMINAL);
    public static final DeferredBlock<LogBuyerBlock> LOG_BUYER = BLOCKS.register("log_buyer",
            () -> new LogBuyerBlock(machine()));
    public static final DeferredItem<BlockItem> LOG_BUYER_ITEM = item("log_buyer", LOG_BUYER);

    /**
     * The integers 2 and 4 passed to AsicShelfBlock are the only difference between these two
     * shelves. The 12 variant is a separate class, AsicRackShelfBlock, constructed without a count
     * argument.
     */
    public static final DeferredBlock<AsicShelfBlock> ASIC_SHELF_2 = BLOCKS.register("asic_shelf_2",
            () -> new AsicShelfBlock(machine(), 2));
    public static final DeferredItem<BlockItem> ASIC_SHELF_2_ITEM = item("asic_shelf_2", ASIC_SHELF_2);
    public static final DeferredBlock<AsicShelfBlock> ASIC_SHELF_4 = BLOCKS.register("asic_shelf_4",
            () -> new AsicShelfBlock(machine(), 4));
    public static final DeferredItem<BlockItem> ASIC_SHELF_4_ITEM = item("asic_shelf_4", ASIC_SHELF_4);
    public static final DeferredBlock<AsicRackShelfBlock> ASIC_SHELF_12 = BLOCKS.register("asic_shelf_12",
            () -> new AsicRackShelfBlock(machine()));
    public static final DeferredItem<BlockItem> ASIC_SHELF_12_ITEM = item("asic_shelf_12", ASIC_SHELF_12);

    public static final DeferredBlock<MiningContainerBlock> MINING_CONTAINER = BLOCKS.register("mining_container",
            () -> new MiningContainerBlock(machine()));
    public static final DeferredItem<BlockItem> MINING_CONTAINER_ITEM = item("mining_container", MINING_CONTAINER);
    /**
     * Shell and port use the building preset, so they break faster (hardness 2.5 instead of 3.0)
     * and occlude, unlike the container block, which uses machine().
     */
    public static final DeferredBlock<ContainerShellBlock> CONTAINER_SHELL = BLOCKS.register("container_shell",
            () -> new ContainerShellBlock(building()));
    public static final DeferredItem<BlockItem> CONTAINER_SHELL_ITEM = item("container_shell", CONTAINER_SHELL);
    public static final DeferredBlock<ContainerPortBlock> CONTAINER_PORT = BLOCKS.register("container_port",
            () -> new ContainerPortBlock(building()));
    public static final DeferredItem<BlockItem> CONTAINER_PORT_ITEM = item("container_port", CONTAINER_PORT);

    // =========================================================================
    // ASIC and FPGA miners: one block per model of AsicShelfLayout.MODEL_SIZE, id = model id
    // =========================================================================
    private static final Map<String, DeferredBlock<AsicMinerBlock>> ASIC_UNITS = new LinkedHashMap<>();
    /**
     * Both maps are LinkedHashMaps filled by the sorted loop below, so iterating them gives model
     * ids in alphabetical order. They are declared above the static block because it fills them
     * during class init.
     */
    private static final Map<String, DeferredItem<AsicMinerBlockItem>> ASIC_UNIT_ITEMS = new LinkedHashMap<>();

    static {
        // Sorted, so the registration order does not depend on the map's iteration order.
        for (String id : new TreeSet<>(AsicShelfLayout.MODEL_SIZE.keySet())) {
            // The enhanced for loop gives each pass a fresh id, so both lambdas capture that
            // pass's id. The item lambda also captures this block holder. AsicSpec.of(id) runs
            // only when the block supplier is invoked during registration. The model id becomes
            // both block and item id, so it must not equal any other id registered in BLOCKS or
            // ITEMS.
            DeferredBlock<AsicMinerBlock> block = BLOCKS.register(id,
                    () -> new AsicMinerBlock(machine(), AsicSpec.of(id)));
            ASIC_UNITS.put(id, block);
            ASIC_UNIT_ITEMS.put(id, ITEMS.register(id, () -> new AsicMinerBlockItem(block.get(), new Item.Properties())));
        }
    }

    /**
     * Read after the static block has run, since static fields and blocks initialise in textual
     * order. If MODEL_SIZE has no millhash_e3 key, Map.get returns null and both of these fields
     * stay null.
     */
    public static final DeferredBlock<AsicMinerBlock> MILLHASH_E3 = ASIC_UNITS.get("millhash_e3");
    public static final DeferredItem<AsicMinerBlockItem> MILLHASH_E3_ITEM = ASIC_UNIT_ITEMS.get("millhash_e3");

    /**
     * Private constructor, because the class only holds static registrations.
     */
    private ModBlocks() {
    }

    /** Every ASIC / FPGA unit block, by model id. */
    public static Map<String, DeferredBlock<AsicMinerBlock>> asicUnits() {
        // Returns a read-only view of the live map, so callers see entries in sorted model-id
        // order; put or remove on the view throws UnsupportedOperationException.
        return Collections.unmodifiableMap(ASIC_UNITS);
    }

    /** Every ASIC / FPGA unit block, for the block-entity type's valid blocks. */
    static Block[] asicUnitBlocks() {
        // Calls get on every holder, so it must only run after the block registry has been filled.
        // With three model ids it returns three Block instances in alphabetical id order, matching
        // the map's insertion order.
        return ASIC_UNITS.values().stream().map(DeferredBlock::get).toArray(Block[]::new);
    }

    /**
     * Calling this static method forces ModBlocks class initialisation first, so every holder
     * above, including the ASIC loop entries, is already queued in BLOCKS and ITEMS before the
     * body starts. The registers are attached to the bus only after DekoBlocks has added its
     * entries.
     */
    public static void register(IEventBus modEventBus) {
        // Deko pieces go into BLOCKS and ModItems.ITEMS; this must run before the registry event.
        DekoBlocks.bootstrap();
        // Once BLOCKS is attached, NeoForge invokes each queued block supplier when the block
        // registry event fires. ITEMS is attached next and resolves its suppliers in the item
        // registry event.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
    }

    // ------------------------------------------------------------------ helpers

    private static BlockBehaviour.Properties machine() {
        // Shared machine preset: metal map colour, hardness 3.0, explosion resistance 6.0, metal
        // sounds, and noOcclusion so that neighbouring faces stay rendered around models that do
        // not fill the whole cube. Each call builds a new Properties object, so no two blocks
        // share one instance.
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0F, 6.0F)
                .sound(SoundType.METAL).noOcclusion();
    }

    private static BlockBehaviour.Properties building() {
        // Building preset: gray map colour, slightly softer at hardness 2.5 with the same 6.0
        // resistance. It omits noOcclusion; the door and trapdoor add it back where they call
        // this.
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(2.5F, 6.0F)
                .sound(SoundType.METAL);
    }

    private static <B extends Block> DeferredItem<BlockItem> item(String id, Supplier<B> block) {
        // Takes any Supplier of a Block subtype, so a DeferredBlock fits. block.get() is deferred
        // into the item supplier because the block is not yet registered when this runs at class
        // init.
        return ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    private static DeferredBlock<CableBlock> cable(CableTier tier) {
        // Cables use their own properties instead of machine(). strength(0.5F) with one argument
        // sets hardness and explosion resistance to the same 0.5, and the preset adds wool sounds
        // and noOcclusion. The id is cable_ followed by tier.getId().
        return BLOCKS.register("cable_" + tier.getId(), () -> new CableBlock(
                BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.WOOL).noOcclusion(), tier));
    }

    private static DeferredItem<CableBlockItem> cableItem(DeferredBlock<CableBlock> cable) {
        // Reuses the block holder's registry path for the item id, so the cable block and its item
        // cannot end up with different ids.
        return ITEMS.register(cable.getId().getPath(), () -> new CableBlockItem(cable.get(), new Item.Properties()));
    }

    private static DeferredBlock<SwitchBlock> networkSwitch(SwitchTier tier) {
        // The tier supplies the registry id, and the same tier object is passed into the
        // SwitchBlock it registers.
        return BLOCKS.register(tier.getId(), () -> new SwitchBlock(machine(), tier));
    }

    private static DeferredBlock<SimulationBlock> console(String id,
            BlockEntityType.BlockEntitySupplier<? extends SimulationBlockEntity> factory) {
        // The factory is handed to SimulationBlock, not called here, so no block entity is created
        // at registration; every console gets the machine preset.
        return BLOCKS.register(id, () -> new SimulationBlock(machine(), factory));
    }
}
