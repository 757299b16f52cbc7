/*
 * Sorts shop entries into facility sub-filters by the registry path of the item each entry
 * creates. Each constant lists its own paths, and a static block folds them into one
 * path-to-filter index, failing class loading if two constants claim the same path. of() builds a
 * stack for the entry and looks its path up only when the item's namespace is "datacenter".
 */
package com.example.datacenter.shop;

/**
 * Sub-filter for facility items in the shop: groups the mod's items by their
 * registry path.
 */
public enum FacilityFilter {
    RACKS("server", "rack", "hosting_rack", "server_cabinet", "server_shelf",
            "mining_rig", "asic_shelf_2", "asic_shelf_4", "asic_shelf_12",
            "mining_container", "container_shell", "container_port", "ai_rack",
            "mining_dashboard", "switch"),
    COOLING("room_fan", "air_conditioner", "ac_indoor_unit", "ac_outdoor_unit", "heat_exchanger"),
    POWER("ups", "grid_connection", "green_meter", "compute_interlock", "compute_control_rod",
            "ae2_power_interface"),
    WORKSHOP("workbench", "workstation", "certification_terminal", "software_lab", "alarm_panel",
            "parts_depot", "parts_cabinet", "salvage_bench", "network_analyzer"),
    TRADING("trading_terminal", "bank_terminal", "log_buyer"),
    MACHINES("synthesizer", "synthesizer_advanced", "enchant_downloader", "simulator", "assembly_controller",
            "assembly_conveyor", "assembly_robot_arm", "assembly_output",
            "miner_sim", "radiation_sim", "animal_farm_sim", "mob_farm_sim",
            "nether_sim", "end_sim", "terrain_sim"),
    BUILDING("server_panel", "server_panel_vented", "server_panel_tray", "blanking_panel",
            "server_door", "server_trapdoor");

    private final java.util.Set<String> paths;

    FacilityFilter(String... paths) {
        // Set.of rejects a path repeated within one constant, so that mistake also fails class
        // initialisation.
        this.paths = java.util.Set.of(paths);
    }

    /** {@code shop.facility.<name>} in lower case. */
    public String translationKey() {
        // For example, RACKS yields "shop.facility.racks"; Locale.ROOT keeps the lower-casing
        // independent of the system language.
        return "shop.facility." + name().toLowerCase(java.util.Locale.ROOT);
    }

    private static final java.util.Map<String, FacilityFilter> BY_PATH = new java.util.HashMap<>();
    static {
        for (var f : values()) {
            for (var p : f.paths) {
                // put returns the filter already stored for that path, so a non-null result means
                // a second constant listed it, for example "switch" in both RACKS and POWER.
                if (BY_PATH.put(p, f) != null) {
                    throw new IllegalStateException("facility filter: " + p + " filed twice");
                }
            }
        }
    }

    /** The item's filter; {@code null} for empty stacks, non-datacenter items and unfiled paths. */
    @javax.annotation.Nullable
    public static FacilityFilter of(ShopEntry entry) {
        var stack = entry.createStack();
        if (stack.isEmpty()) return null;
        var id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Items from other namespaces give null even when their path matches, such as another
        // mod's "server".
        return "datacenter".equals(id.getNamespace()) ? BY_PATH.get(id.getPath()) : null;
    }
}
