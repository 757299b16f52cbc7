/*
 * Binds each of DataCenter's Ponder storyboards to the component ids it explains. registerScenes
 * calls the scene helper, which turns plain path names into ids in the "datacenter" namespace. For
 * the ASIC miner and shelf blocks it uses blocksOfType instead, which scans the block registry, so
 * new blocks of those classes get their scene without adding ids here.
 */
package com.example.datacenter.ponderintegration;

import com.example.datacenter.asic.AsicMinerBlock;
import com.example.datacenter.asic.AsicRackShelfBlock;
import com.example.datacenter.asic.AsicShelfBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Registers the Ponder scenes for DataCenter's machines.
 */
final class DataCenterPonderPlugin implements PonderPlugin {
    /**
     * The same namespace is hard-coded in scene() and blocksOfType(), so the three must agree.
     */
    public String getModId() {
        return "datacenter";
    }

    /**
     * The string before each storyboard is passed to addStoryBoard as its schematic path. When
     * several ids are listed, one storyboard covers all of them.
     */
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        scene(helper, "pad_5", DataCenterPonderScenes::logBuyer, "log_buyer");
        scene(helper, "pad_5", DataCenterPonderScenes::shop, "shop");
        scene(helper, "pad_5", DataCenterPonderScenes::hostingRack, "hosting_rack");
        scene(helper, "pad_5", DataCenterPonderScenes::miningRig, "mining_rig");
        // The rack scene uses "pad_7", and the simulation nodes below use "pad_9". The schematic
        // has to match what the storyboard builds.
        scene(helper, "pad_7", DataCenterPonderScenes::rack, "rack");
        // the workbench and the server share one scene via a multi-id binding
        scene(helper, "pad_5", DataCenterPonderScenes::workbench, "workbench", "server");
        // every cable tier shares one scene
        scene(helper, "pad_7", DataCenterPonderScenes::cables,
                "cable_ysty", "cable_lwl", "cable_lwl_8", "cable_lwl_16", "cable_lwl_64", "cable_cat",
                "cable_superconductor");
        // Each of the three switch tiers is bound to the same switches storyboard.
        scene(helper, "pad_7", DataCenterPonderScenes::switches,
                "switch", "switch_advanced", "switch_backbone");
        scene(helper, "pad_7", DataCenterPonderScenes::networkAnalyzer, "network_analyzer");
        scene(helper, "pad_5", DataCenterPonderScenes::synthesizer, "synthesizer");
        // one combined scene covers all simulation nodes
        scene(helper, "pad_9", DataCenterPonderScenes::simulationNodes,
                "miner_sim", "terrain_sim", "nether_sim", "end_sim", "mob_farm_sim",
                "animal_farm_sim", "radiation_sim");
        scene(helper, "pad_5", DataCenterPonderScenes::enchantDownloader,
                "enchant_downloader");
        scene(helper, "pad_5", DataCenterPonderScenes::softwareLab, "software_lab");
        scene(helper, "pad_5", DataCenterPonderScenes::computeInterlock,
                "compute_interlock");
        scene(helper, "pad_7", DataCenterPonderScenes::rooms,
                "server_panel", "server_panel_vented", "server_door");
        scene(helper, "pad_7", DataCenterPonderScenes::roomFan, "room_fan");
        scene(helper, "pad_5", DataCenterPonderScenes::airConditioner, "air_conditioner");
        scene(helper, "pad_7", DataCenterPonderScenes::splitSystem,
                "ac_indoor_unit", "ac_outdoor_unit", "refrigerant_pipe");
        // The heat exchanger has its own scene and is not part of the split-system group above.
        scene(helper, "pad_5", DataCenterPonderScenes::heatExchanger, "heat_exchanger");
        // one scene for every registered ASIC miner block
        helper.forComponents(blocksOfType(block -> block instanceof AsicMinerBlock))
                .addStoryBoard("pad_5", DataCenterPonderScenes::asicMiners);
        // one scene for the shelf blocks, excluding the rack shelf
        helper.forComponents(blocksOfType(block -> block instanceof AsicShelfBlock
                && !(block instanceof AsicRackShelfBlock)))
                .addStoryBoard("pad_5", DataCenterPonderScenes::asicShelf);
        // The container, its shell and its port share one storyboard, so each of them opens the
        // same scene.
        scene(helper, "pad_7", DataCenterPonderScenes::miningContainer,
                "mining_container", "container_shell", "container_port");
        scene(helper, "pad_5", DataCenterPonderScenes::gridConnection, "grid_connection");
        scene(helper, "pad_5", DataCenterPonderScenes::ups, "ups");
        scene(helper, "pad_5", DataCenterPonderScenes::greenMeter, "green_meter");
        scene(helper, "pad_5", DataCenterPonderScenes::certificationTerminal, "certification_terminal");
        // The spare parts kit shares the alarm panel's scene, and thermal paste shares the salvage
        // bench's scene.
        scene(helper, "pad_5", DataCenterPonderScenes::alarmPanel, "alarm_panel", "spare_parts_kit");
        scene(helper, "pad_5", DataCenterPonderScenes::salvageBench, "salvage_bench", "thermal_paste");
        scene(helper, "pad_7", DataCenterPonderScenes::workstation, "workstation", "parts_cabinet");
        scene(helper, "pad_7", DataCenterPonderScenes::assemblyLine,
                "assembly_controller", "assembly_conveyor", "assembly_robot_arm", "assembly_output");
        scene(helper, "pad_5", DataCenterPonderScenes::bankTerminal, "bank_terminal");
        scene(helper, "pad_5", DataCenterPonderScenes::tradingTerminal, "trading_terminal");
    }

    /**
     * Turns each path into a "datacenter" id and registers all of them for one storyboard in a
     * single forComponents call. With no ids the list passed to forComponents is empty.
     */
    private static void scene(PonderSceneRegistrationHelper<ResourceLocation> helper, String pad,
                              PonderStoryBoard board, String... ids) {
        List<ResourceLocation> components = new ArrayList<>();
        for (String id : ids) {
            components.add(ResourceLocation.fromNamespaceAndPath("datacenter", id));
        }
        helper.forComponents(components).addStoryBoard(pad, board);
    }

    /**
     * Returns the ids of every "datacenter" block the predicate accepts, in registry iteration
     * order. It covers only blocks already in the registry when registerScenes runs.
     */
    private static List<ResourceLocation> blocksOfType(Predicate<Block> test) {
        List<ResourceLocation> ids = new ArrayList<>();
        for (Map.Entry<ResourceKey<Block>, Block> entry : BuiltInRegistries.BLOCK.entrySet()) {
            ResourceLocation id = entry.getKey().location();
            // The namespace check comes first, so other mods' blocks never reach the predicate.
            if (id.getNamespace().equals("datacenter") && test.test(entry.getValue())) {
                ids.add(id);
            }
        }
        return ids;
    }
}
