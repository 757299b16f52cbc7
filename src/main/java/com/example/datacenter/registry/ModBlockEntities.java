/*
 * Registers every block-entity type of the mod in one DeferredRegister, each type tied to the
 * blocks that may carry it. Some types are shared by several blocks, such as RACK for the rack and
 * the AI rack, or SWITCH for its three tiers. Most entries go through type(), which reads the
 * block suppliers only when the registry builds the type. ASIC_MINER registers directly because
 * its blocks come from ModBlocks.asicUnitBlocks() as a whole. register() attaches everything to
 * the mod event bus, and other code reaches a type through its holder's get(), as RoomFanBlock
 * does with ROOM_FAN.
 */
package com.example.datacenter.registry;

import com.example.datacenter.animalfarm.AnimalFarmBlockEntity;
import com.example.datacenter.asic.AsicMinerBlock;
import com.example.datacenter.asic.AsicMinerBlockEntity;
import com.example.datacenter.asic.AsicShelfBlock;
import com.example.datacenter.asic.AsicShelfBlockEntity;
import com.example.datacenter.asic.ContainerPortBlockEntity;
import com.example.datacenter.asic.MiningContainerBlockEntity;
import com.example.datacenter.assembly.AssemblyControllerBlockEntity;
import com.example.datacenter.cable.SwitchBlockEntity;
import com.example.datacenter.certification.CertificationTerminalBlockEntity;
import com.example.datacenter.cooling.HeatExchangerBlockEntity;
import com.example.datacenter.enchant.EnchantDownloaderBlockEntity;
import com.example.datacenter.endsim.EndSimBlockEntity;
import com.example.datacenter.hosting.HostingRackBlockEntity;
import com.example.datacenter.lifecycle.SalvageBenchBlockEntity;
import com.example.datacenter.minersim.MinerSimBlockEntity;
import com.example.datacenter.mining.MiningRigBlockEntity;
import com.example.datacenter.mobfarm.MobFarmBlockEntity;
import com.example.datacenter.nethersim.NetherSimBlockEntity;
import com.example.datacenter.power.GreenMeterBlockEntity;
import com.example.datacenter.power.GridConnectionBlockEntity;
import com.example.datacenter.power.UpsBlockEntity;
import com.example.datacenter.rack.AcOutdoorUnitBlockEntity;
import com.example.datacenter.rack.AirConditionerBlockEntity;
import com.example.datacenter.rack.RackBlockEntity;
import com.example.datacenter.rack.RoomFanBlockEntity;
import com.example.datacenter.radiationsim.RadiationSimBlockEntity;
import com.example.datacenter.server.WorkbenchBlockEntity;
import com.example.datacenter.simulation.SimulatorBlockEntity;
import com.example.datacenter.software.SoftwareLabBlockEntity;
import com.example.datacenter.staff.PartsCabinetBlockEntity;
import com.example.datacenter.staff.PartsDepotBlockEntity;
import com.example.datacenter.staff.WorkstationBlockEntity;
import com.example.datacenter.synthesizer.SynthesizerBlock;
import com.example.datacenter.synthesizer.SynthesizerBlockEntity;
import com.example.datacenter.terrainsim.TerrainSimBlockEntity;
import com.example.datacenter.trading.LogBuyerBlockEntity;
import com.example.datacenter.trading.TradingTerminalBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * One block-entity type per machine. A type's factory also runs when a chunk loads the block
 * entity, so a constructor that needs more than the position and state (the ASIC spec, the shelf's
 * bay count, the synthesizer tier) takes it from the block in the state.
 */
public class ModBlockEntities {

    /**
     * Every id below lands under the datacenter namespace, so "room_fan" becomes
     * datacenter:room_fan.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "datacenter");

    // ── Racks, servers and workshop ──────────────────────────────────────
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RackBlockEntity>> RACK =
            type("rack", RackBlockEntity::new, ModBlocks.RACK, ModBlocks.AI_RACK);
    /**
     * This is a separate type from RACK because a type's factory builds exactly one entity class,
     * and the hosting rack has its own.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HostingRackBlockEntity>> HOSTING_RACK =
            type("hosting_rack", HostingRackBlockEntity::new, ModBlocks.HOSTING_RACK);
    /**
     * Constructor references here must match BlockEntitySupplier, which takes (BlockPos,
     * BlockState). The same factory runs when a block is placed and when a chunk loads the saved
     * entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorkbenchBlockEntity>> WORKBENCH =
            type("workbench", WorkbenchBlockEntity::new, ModBlocks.WORKBENCH);
    /**
     * Saved block entities record this id. Renaming it leaves existing saves with an id the
     * registry no longer knows.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorkstationBlockEntity>> WORKSTATION =
            type("workstation", WorkstationBlockEntity::new, ModBlocks.WORKSTATION);
    /**
     * The blocks passed after the factory are the only ones this type counts as valid for.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PartsDepotBlockEntity>> PARTS_DEPOT =
            type("parts_depot", PartsDepotBlockEntity::new, ModBlocks.PARTS_DEPOT);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PartsCabinetBlockEntity>> PARTS_CABINET =
            type("parts_cabinet", PartsCabinetBlockEntity::new, ModBlocks.PARTS_CABINET);
    /**
     * Like the entries around it, this takes one block and a two-argument constructor.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SalvageBenchBlockEntity>> SALVAGE_BENCH =
            type("salvage_bench", SalvageBenchBlockEntity::new, ModBlocks.SALVAGE_BENCH);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SoftwareLabBlockEntity>> SOFTWARE_LAB =
            type("software_lab", SoftwareLabBlockEntity::new, ModBlocks.SOFTWARE_LAB);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CertificationTerminalBlockEntity>> CERTIFICATION_TERMINAL =
            type("certification_terminal", CertificationTerminalBlockEntity::new, ModBlocks.CERTIFICATION_TERMINAL);
    /**
     * The assembly controller has its own type and class, separate from the machines it may
     * control.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AssemblyControllerBlockEntity>> ASSEMBLY_CONTROLLER =
            type("assembly_controller", AssemblyControllerBlockEntity::new, ModBlocks.ASSEMBLY_CONTROLLER);

    // ── Network and compute machines ─────────────────────────────────────
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SwitchBlockEntity>> SWITCH =
            type("switch", SwitchBlockEntity::new, ModBlocks.SWITCH, ModBlocks.SWITCH_ADVANCED, ModBlocks.SWITCH_BACKBONE);
    /**
     * The factory casts the state's block to SynthesizerBlock to read its tier. Both listed blocks
     * must therefore be SynthesizerBlocks, or creating the entity throws ClassCastException. A
     * loaded synthesizer also takes its tier from its block this way.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SynthesizerBlockEntity>> SYNTHESIZER =
            type("synthesizer",
                    (pos, state) -> new SynthesizerBlockEntity(pos, state, ((SynthesizerBlock) state.getBlock()).getTier()),
                    ModBlocks.SYNTHESIZER, ModBlocks.SYNTHESIZER_ADVANCED);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnchantDownloaderBlockEntity>> ENCHANT_DOWNLOADER =
            type("enchant_downloader", EnchantDownloaderBlockEntity::new, ModBlocks.ENCHANT_DOWNLOADER);
    /**
     * The simulator and each sim console below get their own type. A console menu such as
     * RadiationSimMenu resolves its entity by class at the position it is sent.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SimulatorBlockEntity>> SIMULATOR =
            type("simulator", SimulatorBlockEntity::new, ModBlocks.SIMULATOR);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MinerSimBlockEntity>> MINER_SIM =
            type("miner_sim", MinerSimBlockEntity::new, ModBlocks.MINER_SIM);
    /**
     * RadiationSimMenu's buffer constructor looks up an entity of exactly this class.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadiationSimBlockEntity>> RADIATION_SIM =
            type("radiation_sim", RadiationSimBlockEntity::new, ModBlocks.RADIATION_SIM);
    /**
     * The id animal_farm_sim, not the class name, is what saves record for this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AnimalFarmBlockEntity>> ANIMAL_FARM_SIM =
            type("animal_farm_sim", AnimalFarmBlockEntity::new, ModBlocks.ANIMAL_FARM_SIM);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MobFarmBlockEntity>> MOB_FARM_SIM =
            type("mob_farm_sim", MobFarmBlockEntity::new, ModBlocks.MOB_FARM_SIM);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NetherSimBlockEntity>> NETHER_SIM =
            type("nether_sim", NetherSimBlockEntity::new, ModBlocks.NETHER_SIM);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EndSimBlockEntity>> END_SIM =
            type("end_sim", EndSimBlockEntity::new, ModBlocks.END_SIM);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TerrainSimBlockEntity>> TERRAIN_SIM =
            type("terrain_sim", TerrainSimBlockEntity::new, ModBlocks.TERRAIN_SIM);

    // ── Cooling ──────────────────────────────────────────────────────────
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RoomFanBlockEntity>> ROOM_FAN =
            type("room_fan", RoomFanBlockEntity::new, ModBlocks.ROOM_FAN);
    /**
     * The air conditioner and its outdoor unit are two types on two blocks, each with its own
     * entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AirConditionerBlockEntity>> AIR_CONDITIONER =
            type("air_conditioner", AirConditionerBlockEntity::new, ModBlocks.AIR_CONDITIONER);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AcOutdoorUnitBlockEntity>> AC_OUTDOOR_UNIT =
            type("ac_outdoor_unit", AcOutdoorUnitBlockEntity::new, ModBlocks.AC_OUTDOOR_UNIT);
    /**
     * The heat exchanger lives in the cooling package but registers here like the rack-side
     * cooling types.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HeatExchangerBlockEntity>> HEAT_EXCHANGER =
            type("heat_exchanger", HeatExchangerBlockEntity::new, ModBlocks.HEAT_EXCHANGER);

    // ── Power ────────────────────────────────────────────────────────────
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<UpsBlockEntity>> UPS =
            type("ups", UpsBlockEntity::new, ModBlocks.UPS);
    /**
     * Each power block has one type and one block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GridConnectionBlockEntity>> GRID_CONNECTION =
            type("grid_connection", GridConnectionBlockEntity::new, ModBlocks.GRID_CONNECTION);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GreenMeterBlockEntity>> GREEN_METER =
            type("green_meter", GreenMeterBlockEntity::new, ModBlocks.GREEN_METER);

    // ── Mining and trading ───────────────────────────────────────────────
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MiningRigBlockEntity>> MINING_RIG =
            type("mining_rig", MiningRigBlockEntity::new, ModBlocks.MINING_RIG);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TradingTerminalBlockEntity>> TRADING_TERMINAL =
            type("trading_terminal", TradingTerminalBlockEntity::new, ModBlocks.TRADING_TERMINAL);
    /**
     * Same single-block pattern as the trading terminal.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LogBuyerBlockEntity>> LOG_BUYER =
            type("log_buyer", LogBuyerBlockEntity::new, ModBlocks.LOG_BUYER);
    /** Every registered ASIC / FPGA unit; each block entity takes its block's spec. */
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AsicMinerBlockEntity>> ASIC_MINER =
            BLOCK_ENTITY_TYPES.register("asic_miner", () -> BlockEntityType.Builder.<AsicMinerBlockEntity>of(
                    (pos, state) -> new AsicMinerBlockEntity(pos, state, ((AsicMinerBlock) state.getBlock()).getSpec()),
                    ModBlocks.asicUnitBlocks()).build(null));
    /** The 2-, 4- and 12-bay shelves; each block entity takes its block's bay count. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AsicShelfBlockEntity>> ASIC_SHELF =
            type("asic_shelf",
                    (pos, state) -> new AsicShelfBlockEntity(pos, state, ((AsicShelfBlock) state.getBlock()).getBays()),
                    ModBlocks.ASIC_SHELF_2, ModBlocks.ASIC_SHELF_4, ModBlocks.ASIC_SHELF_12);
    /**
     * The mining container and its port register as separate types, so each of the two blocks
     * holds a different entity class.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MiningContainerBlockEntity>> MINING_CONTAINER =
            type("mining_container", MiningContainerBlockEntity::new, ModBlocks.MINING_CONTAINER);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ContainerPortBlockEntity>> CONTAINER_PORT =
            type("container_port", ContainerPortBlockEntity::new, ModBlocks.CONTAINER_PORT);

    /**
     * This class is not instantiable; it holds only static holders.
     */
    private ModBlockEntities() {
    }

    /**
     * Must be called with the mod event bus before registration fires. Until then every holder in
     * this class is unbound, and its get() fails.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }

    /** A type valid for {@code blocks}; the blocks are resolved when the type is built. */
    @SafeVarargs
    @SuppressWarnings("DataFlowIssue")
    private static <T extends BlockEntity> DeferredHolder<BlockEntityType<?>, BlockEntityType<T>> type(
            String id, BlockEntityType.BlockEntitySupplier<T> factory, Supplier<? extends Block>... blocks) {
        // The supplier lambda runs only when the registry builds this type, so the block holders
        // are read then and not when this class loads.
        return BLOCK_ENTITY_TYPES.register(id, () -> {
            // Builder.of wants a plain Block array, so each supplier is resolved into it in order.
            Block[] valid = new Block[blocks.length];
            // Each get() needs its block already registered. Passing a holder from a register that
            // has not run makes the build fail here.
            for (int i = 0; i < blocks.length; i++) valid[i] = blocks[i].get();
            // No data fixer type: the mod's block entities have no vanilla datafixers.
            return BlockEntityType.Builder.of(factory, valid).build(null);
        });
    }
}
