/*
 * Supplies the storyboard methods that DataCenterPonderPlugin points at, one per machine or topic,
 * each with the two-argument shape Ponder calls a storyboard with. All of them hand a snake_case
 * scene id and an English title to show, which sets the title and then reveals the base plate
 * followed by the whole schematic at once. No method keeps state, so they can run in any order and
 * any number of times.
 */
package com.example.datacenter.ponderintegration;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.Direction;

/**
 * The storyboards named by {@link DataCenterPonderPlugin}. Each scene has its title and shows its
 * schematic; none is staged beyond that.
 */
final class DataCenterPonderScenes {

    /**
     * Holds only static storyboards, so it is never instantiated.
     */
    private DataCenterPonderScenes() {
    }

    /**
     * Forwards to show with this scene's id and title; every method below does the same with its
     * own pair and adds no steps, so staging a scene means replacing that single call with its own
     * steps.
     */
    static void logBuyer(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "log_buyer", "Selling Logs at the Log Buyer");
    }

    static void shop(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "shop", "Buying Parts in the Shop");
    }

    static void hostingRack(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "hosting_rack", "Hosting Customers on a Hosting Rack");
    }

    static void miningRig(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "mining_rig", "Mining Coins with a Mining Rig");
    }

    /**
     * The scene ids are all distinct and match their method names in snake case; keep both when
     * adding a scene, since the id is what the scene is known by to Ponder.
     */
    static void rack(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "rack", "Running Servers in a Rack");
    }

    static void workbench(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "workbench", "Building Servers at the Workbench");
    }

    static void cables(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "cables", "Connecting Machines with Cables");
    }

    static void switches(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "switches", "Joining Cables with Switches");
    }

    static void networkAnalyzer(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "network_analyzer", "Inspecting a Network with the Network Analyzer");
    }

    static void synthesizer(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "synthesizer", "Turning Compute into Items with the Synthesizer");
    }

    static void simulationNodes(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "simulation_nodes", "Running Simulation Nodes");
    }

    static void enchantDownloader(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "enchant_downloader", "Downloading Enchantments");
    }

    static void softwareLab(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "software_lab", "Researching Software in the Software Lab");
    }

    static void computeInterlock(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "compute_interlock", "Gating Compute with the Compute Interlock");
    }

    /**
     * The order of these methods has no effect, as each one is reached only through the reference
     * the plugin holds.
     */
    static void rooms(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "rooms", "Building a Server Room");
    }

    static void roomFan(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "room_fan", "Moving Air with a Room Fan");
    }

    static void airConditioner(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "air_conditioner", "Cooling a Room with an Air Conditioner");
    }

    static void splitSystem(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "split_system", "Cooling with a Split System");
    }

    static void heatExchanger(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "heat_exchanger", "Moving Heat with a Heat Exchanger");
    }

    static void asicMiners(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "asic_miners", "Mining with ASIC Miners");
    }

    static void asicShelf(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "asic_shelf", "Housing ASIC Miners on a Shelf");
    }

    static void miningContainer(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "mining_container", "Building a Mining Container");
    }

    static void gridConnection(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "grid_connection", "Drawing Power from the Grid Connection");
    }

    static void ups(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "ups", "Bridging Outages with a UPS");
    }

    static void greenMeter(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "green_meter", "Measuring Green Power with the Green Meter");
    }

    static void certificationTerminal(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "certification_terminal", "Certifying a Data Center");
    }

    static void alarmPanel(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "alarm_panel", "Handling Incidents at the Alarm Panel");
    }

    static void salvageBench(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "salvage_bench", "Salvaging Parts at the Salvage Bench");
    }

    static void workstation(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "workstation", "Hiring Technicians at the Workstation");
    }

    static void assemblyLine(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "assembly_line", "Building an Assembly Line");
    }

    static void bankTerminal(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "bank_terminal", "Banking at the Bank Terminal");
    }

    /**
     * The last storyboard; a new one is added as another method of this same form and must also be
     * named by the plugin to appear.
     */
    static void tradingTerminal(SceneBuilder scene, SceneBuildingUtil util) {
        show(scene, util, "trading_terminal", "Trading Coins at the Trading Terminal");
    }

    /** Titles the scene and shows the whole schematic, base plate first. */
    private static void show(SceneBuilder scene, SceneBuildingUtil util, String id, String title) {
        // The title comes first, naming the scene by its id before any of its world is shown.
        scene.title(id, title);
        // The base plate is revealed on its own, so the floor is in place before the rest arrives.
        scene.showBasePlate();
        // Selecting everywhere reveals every block of the schematic in one section, the base plate
        // included again, with Direction.DOWN passed as the fade-in direction.
        scene.world().showSection(util.select().everywhere(), Direction.DOWN);
    }
}
