package com.example.datacenter.shop;

import com.example.datacenter.catalog.PartCatalog;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;

import java.time.LocalDate;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModList;

/**
 * The static ("legacy") catalogue, declared once at mod construction: the main part run of the
 * JSON catalogue, the server chassis, tools, the facility blocks, the ASIC and FPGA miners and the
 * other mods' goods. Registration order fixes every line's index and so its button id; the count
 * is sealed at the end, so lines added later (commonSetup, part packs) take extension ids.
 *
 * <p>Holders are not bound yet when this runs, so every stack supplier resolves its item only
 * when a stack is made.</p>
 */
public final class ShopEntries {

    private static boolean registered;

    private ShopEntries() {
    }

    public static void registerAll() {
        if (registered) return;
        registered = true;

        // Parts: segments a, b and c of the catalogue, in file order.
        PartCatalog.registerShopRun(PartCatalog.PARTS, "main");

        registerChassisAndTools();
        registerFacility();
        registerMiners();
        registerVendorLines();

        // Used twins of every eligible line above; then freeze the legacy button range.
        UsedMarket.registerAll();
        ShopCatalog.sealLegacy();
    }

    // ------------------------------------------------------------------ chassis and tools

    private static void registerChassisAndTools() {
        infra(() -> ModItems.SERVER.get(), 10_000L);
        infra(() -> ModItems.RISER_KIT.get(), 4_000L);
        infra(() -> ModItems.AIR_DUSTER.get(), 1_200L);
        infra(() -> ModItems.DUST_FILTER.get(), 2_500L);
        infra(() -> ModItems.THERMAL_PASTE.get(), 800L);
        infra(() -> ModItems.SPARE_PARTS_KIT.get(), 15_000L);
    }

    // ------------------------------------------------------------------ facility blocks

    private static void registerFacility() {
        // Racks and networking.
        infra(() -> ModBlocks.RACK_ITEM.get(), 25_000L);
        infra(() -> ModBlocks.HOSTING_RACK_ITEM.get(), 40_000L);
        infra(() -> ModBlocks.CABLE_YSTY_ITEM.get(), 50L);
        infra(() -> ModBlocks.CABLE_CAT_ITEM.get(), 200L);
        infra(() -> ModBlocks.CABLE_LWL_ITEM.get(), 1_000L);
        infra(() -> ModBlocks.CABLE_SUPERCONDUCTOR_ITEM.get(), 25_000L);
        infraNamed("switch", 15_000L);
        infraNamed("switch_advanced", 60_000L);
        infraNamed("switch_backbone", 250_000L);

        // Cooling.
        infra(() -> ModBlocks.ROOM_FAN_ITEM.get(), 6_000L);
        infra(() -> ModBlocks.AIR_CONDITIONER_ITEM.get(), 90_000L);
        infra(() -> ModBlocks.AC_INDOOR_UNIT_ITEM.get(), 70_000L);
        infra(() -> ModBlocks.AC_OUTDOOR_UNIT_ITEM.get(), 120_000L);
        infra(() -> ModBlocks.REFRIGERANT_PIPE_ITEM.get(), 500L);
        infra(() -> ModBlocks.REFRIGERANT_WALL_SEAL_ITEM.get(), 2_500L);
        infra(() -> ModBlocks.HEAT_EXCHANGER_ITEM.get(), 200_000L);

        // Power.
        infra(() -> ModBlocks.UPS_ITEM.get(), 80_000L);
        infra(() -> ModBlocks.GRID_CONNECTION_ITEM.get(), 250_000L);
        infra(() -> ModBlocks.GREEN_METER_ITEM.get(), 15_000L);
        infra(() -> ModBlocks.COMPUTE_INTERLOCK_ITEM.get(), 30_000L);
        // Integration blocks exist only with their mod.
        if (ModList.get().isLoaded("ae2")) infraNamed("ae2_power_interface", 120_000L);
        if (ModList.get().isLoaded("nuclearscience")) infraNamed("compute_control_rod", 150_000L);

        // Workshop.
        infra(() -> ModBlocks.SHOP_ITEM.get(), 10_000L);
        infra(() -> ModBlocks.WORKBENCH_ITEM.get(), 7_500L);
        infra(() -> ModBlocks.WORKSTATION_ITEM.get(), 60_000L);
        infra(() -> ModBlocks.SOFTWARE_LAB_ITEM.get(), 300_000L);
        infra(() -> ModBlocks.CERTIFICATION_TERMINAL_ITEM.get(), 150_000L);
        infra(() -> ModBlocks.ALARM_PANEL_ITEM.get(), 25_000L);
        infraNamed("salvage_bench", 80_000L);

        // Trading.
        infra(() -> ModBlocks.BANK_TERMINAL_ITEM.get(), 50_000L);
        infra(() -> ModBlocks.LOG_BUYER_ITEM.get(), 20_000L);

        // Machines.
        infra(() -> ModBlocks.SYNTHESIZER_ITEM.get(), 150_000L);
        infra(() -> ModBlocks.SYNTHESIZER_ADVANCED_ITEM.get(), 600_000L);
        infra(() -> ModBlocks.ENCHANT_DOWNLOADER_ITEM.get(), 100_000L);
        infraNamed("miner_sim", 120_000L);
        infraNamed("radiation_sim", 200_000L);
        infraNamed("animal_farm_sim", 80_000L);
        infraNamed("mob_farm_sim", 120_000L);
        infraNamed("nether_sim", 160_000L);
        infraNamed("end_sim", 250_000L);
        infraNamed("terrain_sim", 100_000L);

        // Building.
        infra(() -> ModBlocks.SERVER_PANEL_ITEM.get(), 800L);
        infra(() -> ModBlocks.SERVER_PANEL_VENTED_ITEM.get(), 1_000L);
        infra(() -> ModBlocks.SERVER_PANEL_TRAY_ITEM.get(), 1_200L);
        infra(() -> ModBlocks.BLANKING_PANEL_ITEM.get(), 300L);
        infra(() -> ModBlocks.SERVER_DOOR_ITEM.get(), 12_000L);
        infra(() -> ModBlocks.SERVER_TRAPDOOR_ITEM.get(), 6_000L);

        // Mining and trading gear: never on the shelf before the crypto era, even in early worlds.
        cryptoEra(() -> ModBlocks.MINING_RIG_ITEM.get(), 35_000L);
        cryptoEra(() -> ModBlocks.TRADING_TERMINAL_ITEM.get(), 50_000L);
        cryptoEra(() -> ModBlocks.ASIC_SHELF_2_ITEM.get(), 15_000L);
        cryptoEra(() -> ModBlocks.ASIC_SHELF_4_ITEM.get(), 25_000L);
        cryptoEra(() -> ModBlocks.MINING_CONTAINER_ITEM.get(), 1_200_000L);
        cryptoEra(() -> ModBlocks.CONTAINER_SHELL_ITEM.get(), 15_000L);
        cryptoEra(() -> ModBlocks.CONTAINER_PORT_ITEM.get(), 40_000L);
    }

    // ------------------------------------------------------------------ ASIC and FPGA miners

    /**
     * One line per miner model of {@code AsicSpec}, by registry id. The MillHash E3 is listed by
     * {@code EthashAsicShop}.
     */
    private static void registerMiners() {
        // FPGA boards.
        fpga("gateforge_lc200", 29_900L, LocalDate.of(2011, 9, 1));
        fpga("gateforge_ic380", 59_900L, LocalDate.of(2011, 11, 1));
        fpga("gateforge_zx860", 119_900L, LocalDate.of(2012, 3, 1));

        // SHA-256.
        asic("elyria_1", 129_900L, LocalDate.of(2013, 6, 1));
        asic("millhash_s1", 119_900L, LocalDate.of(2013, 11, 1));
        asic("millhash_s3", 99_900L, LocalDate.of(2014, 7, 1));
        asic("millhash_s5", 37_000L, LocalDate.of(2014, 12, 1));
        asic("millhash_s7", 183_200L, LocalDate.of(2015, 9, 1));
        asic("millhash_s9", 210_000L, LocalDate.of(2016, 6, 1));
        asic("elyria_741", 100_000L, LocalDate.of(2017, 10, 1));
        asic("millhash_s9i", 110_000L, LocalDate.of(2018, 5, 1));
        asic("elyria_841", 110_000L, LocalDate.of(2018, 9, 1));
        asic("millhash_s15", 155_000L, LocalDate.of(2018, 11, 1));
        asic("millhash_s17", 220_000L, LocalDate.of(2019, 4, 1));
        asic("elyria_921", 150_000L, LocalDate.of(2019, 6, 1));
        asic("elyria_1066", 200_000L, LocalDate.of(2019, 11, 1));
        asic("millhash_s19", 180_000L, LocalDate.of(2020, 5, 1));
        asic("millhash_s19_pro", 240_000L, LocalDate.of(2020, 5, 1));
        asic("elyria_1166", 230_000L, LocalDate.of(2020, 6, 1));
        asic("elyria_1166_pro", 270_000L, LocalDate.of(2020, 9, 1));
        asic("elyria_1246", 500_000L, LocalDate.of(2021, 5, 1));
        asic("millhash_s19j_pro", 400_000L, LocalDate.of(2021, 6, 1));
        asic("millhash_s19_xp", 580_000L, LocalDate.of(2022, 7, 1));
        asic("elyria_1366", 350_000L, LocalDate.of(2023, 11, 1));
        asic("millhash_s21", 480_000L, LocalDate.of(2024, 1, 1));
        asic("elyria_q", 190_000L, LocalDate.of(2024, 6, 1));
        asic("millhash_s21_xp", 650_000L, LocalDate.of(2024, 10, 1));
        asic("millhash_s21_xp_hydro", 1_100_000L, LocalDate.of(2024, 10, 1));
        asic("millhash_s21e_xp_hydro", 980_000L, LocalDate.of(2025, 2, 1));
        asic("millhash_s23_hydro", 1_400_000L, LocalDate.of(2025, 6, 1));
        asic("millhash_s23_hyd_3u", 2_800_000L, LocalDate.of(2025, 6, 1));

        // Scrypt.
        asic("millhash_l3_plus", 150_000L, LocalDate.of(2017, 1, 1));
        asic("millhash_l3_plus_plus", 110_000L, LocalDate.of(2018, 3, 1));
        asic("millhash_l7", 1_400_000L, LocalDate.of(2021, 11, 1));

        // kHeavyHash.
        asic("millhash_ks3", 1_200_000L, LocalDate.of(2023, 5, 1));
        asic("frostflow_ks1", 1_000_000L, LocalDate.of(2023, 6, 1));
        asic("frostflow_ks0", 90_000L, LocalDate.of(2023, 9, 1));
        asic("frostflow_ks2", 1_200_000L, LocalDate.of(2023, 10, 1));
        asic("millhash_ks5", 850_000L, LocalDate.of(2024, 1, 1));
        asic("frostflow_ks0_pro", 110_000L, LocalDate.of(2024, 1, 1));
        asic("millhash_ks5_pro", 950_000L, LocalDate.of(2024, 3, 1));
        asic("frostflow_ks5l", 900_000L, LocalDate.of(2024, 4, 1));
        asic("frostflow_ks5m", 1_100_000L, LocalDate.of(2024, 4, 1));
        asic("frostflow_ks0_ultra", 120_000L, LocalDate.of(2024, 7, 1));
        asic("millhash_ks7", 700_000L, LocalDate.of(2025, 1, 1));
    }

    // ------------------------------------------------------------------ other mods' goods

    /** Solar Flux panel tiers 1..8, in cents; tiers 6 to 8 are arcade-only. */
    private static final long[] SOLAR_CENTS = {
            10_000L, 35_000L, 120_000L, 400_000L, 1_200_000L, 4_000_000L, 12_000_000L, 40_000_000L};
    /** Tiers above this are only sold with the arcade catalogue. */
    private static final int SOLAR_REGULAR_TIERS = 5;

    /** Mekanism transport kinds and the basic tier's price in cents; each tier costs 4 times the one below. */
    private static final String[] TRANSPORT_KINDS = {
            "universal_cable", "mechanical_pipe", "pressurized_tube", "logistical_transporter",
            "thermodynamic_conductor"};
    private static final long[] TRANSPORT_BASIC_CENTS = {500L, 500L, 500L, 800L, 600L};
    private static final String[] TRANSPORT_TIERS = {"basic", "advanced", "elite", "ultimate"};

    /** Vendor lines make an empty stack, and so stay hidden, while their mod is absent. */
    private static void registerVendorLines() {
        for (int tier = 1; tier <= SOLAR_CENTS.length; tier++) {
            String path = "sp_" + tier;
            ShopEntry entry = new ShopEntry(ShopCategory.SOLAR, () -> stackOf("solarflux", path),
                    SOLAR_CENTS[tier - 1], MiningEra.FROM_WORLD_START);
            if (tier <= SOLAR_REGULAR_TIERS) {
                ShopCatalog.register(entry);
            } else {
                ShopCatalog.registerArcadeOnly(entry);
            }
        }
        for (int kind = 0; kind < TRANSPORT_KINDS.length; kind++) {
            long cents = TRANSPORT_BASIC_CENTS[kind];
            for (String tier : TRANSPORT_TIERS) {
                String path = tier + "_" + TRANSPORT_KINDS[kind];
                ShopCatalog.registerArcadeOnly(new ShopEntry(ShopCategory.TRANSPORT,
                        () -> stackOf("mekanism", path), cents, MiningEra.FROM_WORLD_START));
                cents *= 4;
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private static void infra(Supplier<? extends ItemLike> item, long cents) {
        ShopCatalog.register(new ShopEntry(ShopCategory.INFRASTRUCTURE, () -> stackOf(item.get()),
                cents, MiningEra.FROM_WORLD_START));
    }

    /** A facility block named only by its registry path (no holder field names it). */
    private static void infraNamed(String path, long cents) {
        ShopCatalog.register(new ShopEntry(ShopCategory.INFRASTRUCTURE, () -> stackOf("datacenter", path),
                cents, MiningEra.FROM_WORLD_START));
    }

    private static void cryptoEra(Supplier<? extends ItemLike> item, long cents) {
        ShopCatalog.registerCryptoEra(new ShopEntry(ShopCategory.INFRASTRUCTURE, () -> stackOf(item.get()),
                cents, MiningEra.CRYPTO_ERA));
    }

    private static void asic(String id, long cents, LocalDate released) {
        ShopCatalog.register(new ShopEntry(ShopCategory.ASIC, () -> stackOf("datacenter", id), cents, released));
    }

    private static void fpga(String id, long cents, LocalDate released) {
        ShopCatalog.register(new ShopEntry(ShopCategory.FPGA, () -> stackOf("datacenter", id), cents, released));
    }

    private static ItemStack stackOf(ItemLike item) {
        return new ItemStack(item);
    }

    /** A stack of the item with this id, or an empty stack when no such item is registered. */
    private static ItemStack stackOf(String namespace, String path) {
        return BuiltInRegistries.ITEM.getOptional(ResourceLocation.fromNamespaceAndPath(namespace, path))
                .map(item -> new ItemStack(item))
                .orElse(ItemStack.EMPTY);
    }
}
