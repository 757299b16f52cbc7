/*
 * Entry point of the mod: the constructor wires registries, config listeners, network and event
 * handlers onto the mod bus and the game bus, then migrates and registers the common config.
 * Common setup later fills the shop catalogs on the main thread, and two instance handlers on the
 * game bus drive the per-tick server systems and clear two static stores when the server stops.
 * Three creative tabs come from one deferred register. The components and early tabs both walk the
 * shop catalog and use inEarlyTab as opposite filters, so each non-empty catalog stack goes to one
 * of the two tabs.
 */
package com.example.datacenter;

import com.example.datacenter.ae2integration.Ae2IntegrationRegistry;
import com.example.datacenter.asic.EthashAsicShop;
import com.example.datacenter.asic.RackShelfShop;
import com.example.datacenter.assembly.AssemblyShop;
import com.example.datacenter.bank.Bank;
import com.example.datacenter.calendarintegration.CalendarBridge;
import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.ProcessorItem;
import com.example.datacenter.endgame.ComputeCensus;
import com.example.datacenter.endgame.HashCensus;
import com.example.datacenter.endgame.Leaderboard;
import com.example.datacenter.endgame.LeaderboardDisplay;
import com.example.datacenter.ftbteamsintegration.FtbTeamsIntegration;
import com.example.datacenter.ftbteamsintegration.TeamWatcher;
import com.example.datacenter.hosting.HostingMarket;
import com.example.datacenter.hosting.SingleServerRacks;
import com.example.datacenter.incident.IncidentLevelEvents;
import com.example.datacenter.incident.Incidents;
import com.example.datacenter.migration.WorldMigration;
import com.example.datacenter.mining.HashrateCensus;
import com.example.datacenter.mining.MiningIncome;
import com.example.datacenter.mining.MiningStart;
import com.example.datacenter.mining.WorldStart;
import com.example.datacenter.mining.dashboard.MinerRegistry;
import com.example.datacenter.mining.dashboard.MiningDashboardShop;
import com.example.datacenter.moneyintegration.MoneyLedger;
import com.example.datacenter.net.ComputeNets;
import com.example.datacenter.net.NetAnalyzerShop;
import com.example.datacenter.net.NetConfig;
import com.example.datacenter.net.NetworkAnalyzerItem;
import com.example.datacenter.network.CalendarPacePayload;
import com.example.datacenter.network.CalendarStartPayload;
import com.example.datacenter.network.ConfigSyncPayload;
import com.example.datacenter.network.NetworkHandler;
import com.example.datacenter.news.NewsBroadcaster;
import com.example.datacenter.nuclearscienceintegration.NuclearScienceIntegrationRegistry;
import com.example.datacenter.politics.Politics;
import com.example.datacenter.rack.AiRackShop;
import com.example.datacenter.rack.RoomThermalLevelEvents;
import com.example.datacenter.rack.RoomThermalManager;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModCapabilities;
import com.example.datacenter.registry.ModDataComponents;
import com.example.datacenter.registry.ModEntities;
import com.example.datacenter.registry.ModFluids;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.registry.ModMenuTypes;
import com.example.datacenter.registry.ModSounds;
import com.example.datacenter.room.RoomGraph;
import com.example.datacenter.room.RoomGraphEvents;
import com.example.datacenter.shop.EarlyCatalog;
import com.example.datacenter.shop.EarlyServers;
import com.example.datacenter.shop.PrebuiltServers;
import com.example.datacenter.shop.RtxFillShop;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopEntries;
import com.example.datacenter.shop.ShopEntry;
import com.example.datacenter.shop.UsedServers;
import com.example.datacenter.simulation.SimPrograms;
import com.example.datacenter.simulation.SimulatorShop;
import com.example.datacenter.skyworldsintegration.SkyWorldsBridge;
import com.example.datacenter.staff.PartsDepotShop;
import com.example.datacenter.wallet.AddUsdCommand;
import com.example.datacenter.wallet.BalanceCommand;
import com.example.datacenter.wallet.PayCommand;
import com.example.datacenter.wallet.Wallet;
import com.example.datacenter.wallet.WalletOwners;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * FML finds this class through the annotation and calls the constructor with the mod's event bus
 * and container, so everything below runs once during mod loading.
 */
@Mod(DataCenterMod.MODID)
public class DataCenterMod {
    /**
     * Namespace for the deferred register and the tab registry names, for example
     * "datacenter:main".
     */
    public static final String MODID = "datacenter";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Holds the three tab suppliers; nothing is built until the register is attached to the mod
     * bus in the constructor.
     */
    public static final DeferredRegister<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * The builder supplier and the icon lambda are deferred, so the rack item holder is only
     * resolved once the tab is actually built, after the block items exist.
     */
    public static final DeferredHolder<net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> MAIN_TAB =
            CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.datacenter"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> ModBlocks.RACK_ITEM.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // The order of these accept calls is the order the items appear in the
                        // tab.
                        output.accept(ModBlocks.RACK_ITEM.get());
                        output.accept(ModBlocks.AI_RACK_ITEM.get());
                        output.accept(ModBlocks.WORKBENCH_ITEM.get());
                        output.accept(ModBlocks.CABLE_YSTY_ITEM.get());
                        output.accept(ModBlocks.CABLE_CAT_ITEM.get());
                        output.accept(ModBlocks.CABLE_LWL_ITEM.get());
                        output.accept(ModBlocks.CABLE_SUPERCONDUCTOR_ITEM.get());
                        output.accept(ModItems.SERVER.get());
                        output.accept(ModItems.PAYMENT_VOUCHER.get());
                        output.accept(ModBlocks.SYNTHESIZER_ITEM.get());
                        output.accept(ModBlocks.SYNTHESIZER_ADVANCED_ITEM.get());
                        // ASIC mining rig
                        output.accept(ModBlocks.MINING_RIG_ITEM.get());
                        output.accept(ModBlocks.HOSTING_RACK_ITEM.get());
                        // room cooling
                        output.accept(ModBlocks.ROOM_FAN_ITEM.get());
                        output.accept(ModBlocks.AIR_CONDITIONER_ITEM.get());
                        output.accept(ModBlocks.AC_INDOOR_UNIT_ITEM.get());
                        output.accept(ModBlocks.AC_OUTDOOR_UNIT_ITEM.get());
                        output.accept(ModBlocks.REFRIGERANT_PIPE_ITEM.get());
                        output.accept(ModBlocks.REFRIGERANT_WALL_SEAL_ITEM.get());
                        output.accept(ModBlocks.COMPUTE_INTERLOCK_ITEM.get());
                        output.accept(ModBlocks.SIMULATOR_ITEM.get());
                        output.accept(ModBlocks.ENCHANT_DOWNLOADER_ITEM.get());
                        // panels & networking
                        output.accept(ModBlocks.SERVER_PANEL_ITEM.get());
                        output.accept(ModBlocks.SERVER_PANEL_VENTED_ITEM.get());
                        output.accept(ModBlocks.SERVER_PANEL_TRAY_ITEM.get());
                        output.accept(ModBlocks.SERVER_DOOR_ITEM.get());
                        output.accept(ModBlocks.SERVER_TRAPDOOR_ITEM.get());
                        output.accept(ModBlocks.LOG_BUYER_ITEM.get());
                        output.accept(ModBlocks.SHOP_ITEM.get());
                        output.accept(ModBlocks.UPS_ITEM.get());
                        output.accept(ModBlocks.GRID_CONNECTION_ITEM.get());
                        output.accept(ModBlocks.HEAT_EXCHANGER_ITEM.get());
                        output.accept(ModBlocks.MINING_CONTAINER_ITEM.get());
                        output.accept(ModBlocks.ALARM_PANEL_ITEM.get());
                        // ASIC shelves
                        output.accept(ModBlocks.ASIC_SHELF_2_ITEM.get());
                        output.accept(ModBlocks.ASIC_SHELF_4_ITEM.get());
                        output.accept(ModBlocks.ASIC_SHELF_12_ITEM.get());
                        output.accept(ModBlocks.BLANKING_PANEL_ITEM.get());
                        // metering & supply chain
                        output.accept(ModBlocks.GREEN_METER_ITEM.get());
                        output.accept(ModBlocks.PARTS_DEPOT_ITEM.get());
                        output.accept(ModBlocks.ASSEMBLY_CONTROLLER_ITEM.get());
                        output.accept(ModBlocks.ASSEMBLY_CONVEYOR_ITEM.get());
                        output.accept(ModBlocks.ASSEMBLY_ROBOT_ARM_ITEM.get());
                        output.accept(ModBlocks.ASSEMBLY_OUTPUT_ITEM.get());
                        output.accept(ModBlocks.WORKSTATION_ITEM.get());
                        output.accept(ModBlocks.SOFTWARE_LAB_ITEM.get());
                        output.accept(ModBlocks.TRADING_TERMINAL_ITEM.get());
                        output.accept(ModBlocks.BANK_TERMINAL_ITEM.get());
                        output.accept(ModBlocks.MINING_DASHBOARD_ITEM.get());
                        output.accept(ModBlocks.CONTAINER_SHELL_ITEM.get());
                        output.accept(ModBlocks.CONTAINER_PORT_ITEM.get());
                        output.accept(ModBlocks.CERTIFICATION_TERMINAL_ITEM.get());
                        output.accept(ModItems.THERMAL_PASTE.get());
                        // Integration blocks, each only when its mod is present.
                        if (ModList.get().isLoaded("ae2")) {
                            output.accept(Ae2IntegrationRegistry.BLOCK_ITEM.get());
                        }
                        if (ModList.get().isLoaded("nuclearscience")) {
                            output.accept(NuclearScienceIntegrationRegistry.BLOCK_ITEM.get());
                        }
                    })
                    .build());

    // Components tab: every catalog entry that does not belong in the early tab.
    public static final DeferredHolder<net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> COMPONENTS_TAB =
            CREATIVE_MODE_TABS.register("components_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.datacenter.components"))
                    .withTabsAfter(CreativeModeTabs.COMBAT)
                    .icon(() -> ModItems.INVIDIA_VTX_RTX_4090.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // A fresh stack is created per entry on every rebuild of the tab contents,
                        // and the same entry list is walked again by the early tab.
                        for (ShopEntry entry : ShopCatalog.entries()) {
                            ItemStack stack = entry.createStack();
                            // Filtered with the negation of inEarlyTab, so an entry shown here is
                            // never also shown in the early tab; empty stacks are dropped in both
                            // tabs.
                            if (!inEarlyTab(entry, stack) && !stack.isEmpty()) {
                                output.accept(stack);
                            }
                        }
                    })
                    .build());

    // Early tab: the catalog "early" group plus the shelf/cabinet racks. Placed after the components tab.
    public static final DeferredHolder<net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> EARLY_TAB =
            CREATIVE_MODE_TABS.register("early_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.datacenter.early"))
                    .withTabsAfter(COMPONENTS_TAB.getKey())
                    .icon(() -> ModItems.FLINT_RIDGE_CELERON_333.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Because this tab is declared with withTabsAfter the components tab's
                        // key, it sorts after that tab in the creative inventory.
                        for (ShopEntry entry : ShopCatalog.entries()) {
                            ItemStack stack = entry.createStack();
                            // Same emptiness check as the components tab, but the inverted filter,
                            // so the two tabs split the catalog between them.
                            if (!stack.isEmpty() && inEarlyTab(entry, stack)) {
                                output.accept(stack);
                            }
                        }
                    })
                    .build());

    // Beginner gear: early-catalog products plus the shelf/cabinet racks.
    private static boolean inEarlyTab(ShopEntry entry, ItemStack stack) {
        // An entry counts as early if the catalog marks it early or if its stack is the shelf or
        // cabinet rack item; for example, a shelf rack stack whose entry is not marked early still
        // lands here and is therefore excluded from the components tab.
        return ShopCatalog.early(entry)
                || stack.is(SingleServerRacks.SERVER_SHELF_ITEM.get())
                || stack.is(SingleServerRacks.SERVER_CABINET_ITEM.get());
    }

    /**
     * Runs during mod construction; every registration and listener below must be attached here,
     * before the registry and lifecycle events fire.
     */
    public DataCenterMod(IEventBus modEventBus, ModContainer modContainer) {
        // The commonSetup method fills the shop catalogs and logs the calendar settings.
        modEventBus.addListener(this::commonSetup);

        CREATIVE_MODE_TABS.register(modEventBus);

        ModItems.register(modEventBus);
        ModDataComponents.register(modEventBus);
        ModFluids.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        SingleServerRacks.register(modEventBus);
        ModEntities.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModSounds.register(modEventBus);
        // Capability registration is an event on the mod bus, so it is passed as a listener
        // instead of being called directly.
        modEventBus.addListener(ModCapabilities::register);
        // Both the first load and every later reload call the same hook, so values derived by
        // NetConfig are rebuilt each time the file changes.
        modEventBus.addListener((ModConfigEvent.Loading e) -> NetConfig.configChanged());
        modEventBus.addListener((ModConfigEvent.Reloading e) -> NetConfig.configChanged());
        modEventBus.addListener(PartPacks::registerRegistry);
        modEventBus.addListener(SimPrograms::registerRegistry);
        // PartPacks' @SubscribeEvent handlers on the game bus.
        NeoForge.EVENT_BUS.register(PartPacks.class);

        // Payload registration happens on its own mod-bus event, so only the listener is attached
        // here.
        modEventBus.addListener(NetworkHandler::register);

        // Registering the instance lets the non-static @SubscribeEvent methods onServerStopped and
        // onServerTick receive game-bus events; the class registrations below only pick up static
        // handlers.
        NeoForge.EVENT_BUS.register(this);

        // Starter kit handlers.
        NeoForge.EVENT_BUS.register(StarterKit.class);

        // Calendar pace payload handlers.
        NeoForge.EVENT_BUS.register(CalendarPacePayload.class);

        // Config sync to clients.
        NeoForge.EVENT_BUS.register(ConfigSyncPayload.class);
        // Calendar start payload handlers and world-start handling live on the game bus as static
        // handlers.
        NeoForge.EVENT_BUS.register(CalendarStartPayload.class);
        NeoForge.EVENT_BUS.register(WorldStart.class);
        // world data migration
        NeoForge.EVENT_BUS.register(WorldMigration.class);

        // Commands: balance, admin USD credit, pay.
        NeoForge.EVENT_BUS.register(BalanceCommand.class);
        // Each command class registers its own game-bus handlers for the admin credit and player
        // payment commands.
        NeoForge.EVENT_BUS.register(AddUsdCommand.class);
        NeoForge.EVENT_BUS.register(PayCommand.class);

        // Compute-grid networks and the Network Analyzer item.
        NeoForge.EVENT_BUS.register(ComputeNets.class);
        // The analyzer item registers as a class, so only its static handlers are hooked.
        NeoForge.EVENT_BUS.register(NetworkAnalyzerItem.class);

        // level event handlers for room thermals, the room graph and incidents
        NeoForge.EVENT_BUS.register(RoomThermalLevelEvents.class);
        // Room graph level events sit between the thermal and incident handlers; each class only
        // contributes its static handlers.
        NeoForge.EVENT_BUS.register(RoomGraphEvents.class);
        NeoForge.EVENT_BUS.register(IncidentLevelEvents.class);

        // Declare all catalog entries.
        ShopEntries.registerAll();

        // AE2 integration (only when AE2 is present).
        if (ModList.get().isLoaded("ae2")) {
            // Adds the AE2 block, item and related registrations to the mod bus only when AE2 is
            // loaded, which is why the main tab checks the same condition before using its item.
            Ae2IntegrationRegistry.register(modEventBus);
        }
        // FTB Teams: logs whether shared team wallets are available.
        if (WalletOwners.teamsAvailable()) {
            // Only a log call; wallet behaviour itself is decided elsewhere through WalletOwners.
            FtbTeamsIntegration.logStatus();
        }
        // Nuclear Science integration (only when Nuclear Science is present).
        if (ModList.get().isLoaded("nuclearscience")) {
            // Same guard pattern as AE2: the registrations exist only when Nuclear Science is
            // loaded, matching the main tab's check.
            NuclearScienceIntegrationRegistry.register(modEventBus);
        }
        // Called unconditionally, so any presence check for that integration has to happen inside
        // the bridge.
        SkyWorldsBridge.register();

        // Money: when the Money mod is installed, wallet balances live in Money accounts.
        if (ModList.get().isLoaded("money")) {
            // Replaces the wallet's ledger before any world loads, so every balance read and write
            // afterwards goes through the Money-backed ledger; without the Money mod the wallet
            // keeps whatever ledger it already has.
            Wallet.setLedger(
                    new MoneyLedger());
            LOGGER.info("Money mod found - USD balances now live in Money accounts");
        }

        // Migrate an existing common config file before the config is registered; checks both the
        // config dir and the default config path.
        ConfigMigration.migrateFile(
                FMLPaths.CONFIGDIR.get().resolve(modContainer.getModId() + "-common.toml"));
        ConfigMigration.migrateFile(
                FMLPaths.GAMEDIR.get()
                        .resolve(FMLConfig.defaultConfigPath())
                        .resolve(modContainer.getModId() + "-common.toml"));
        // Registered only after both migrations, so the loader reads an already migrated file, and
        // the Loading listener added above then sees the final values.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * Runs after registries are built; catalog work is queued onto the main thread, while the
     * logging below runs immediately on the setup thread.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // Register the shop catalogs on the main thread.
        event.enqueueWork(() -> {
            // The catalogs are registered one after another in this fixed order inside a single
            // queued task, so they are all in place before the task returns.
            UsedServers.registerAll();
            PrebuiltServers.registerAll();
            EarlyCatalog.registerAll();
            // Called between the early catalog entries and the early parts, so the shelf and
            // cabinet rack offers are added at this point of the sequence.
            SingleServerRacks.registerShop();
            EarlyCatalog.registerParts();
            EarlyServers.registerAll();
            AssemblyShop.registerAll();
            PartsDepotShop.registerAll();
            RtxFillShop.registerAll();
            NetAnalyzerShop.registerAll();
            SimulatorShop.registerAll();
            AiRackShop.registerAll();
            MiningDashboardShop.registerAll();
            EthashAsicShop.registerAll();
            RackShelfShop.registerAll();
        });
        // Only the log message differs between the branches; both report the configured days per
        // Minecraft day and whether the starter kit is given.
        if (CalendarBridge.present()) {
            // Tycoon Calendar sets the pace; informational only.
            LOGGER.info("Data Center: Tycoon Calendar sets the calendar pace (per world, see /calendar tempo); "
                            + "own config value of {} days per Minecraft day is ignored, starter kit {}",
                    Config.FICTIONAL_DAYS_PER_MC_DAY.get(),
                    Config.GIVE_STARTER_KIT.get() ? "enabled" : "disabled");
        } else {
            LOGGER.info("Data Center: calendar runs at {} in-world days per Minecraft day, starter kit {}",
                    Config.FICTIONAL_DAYS_PER_MC_DAY.get(),
                    Config.GIVE_STARTER_KIT.get() ? "enabled" : "disabled");
        }
    }

    /**
     * Clears the hosting market and miner registry when a server stops, so their static state does
     * not carry into the next server started in the same process, such as reopening a
     * single-player world.
     */
    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        HostingMarket.clear();
        MinerRegistry.clear();
    }

    /**
     * Runs once per server tick after the tick's work (the Post phase), calling each system with
     * the server in a fixed order.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Room thermals and the room graph are updated first, before incidents, politics and
        // income run in the same tick.
        RoomThermalManager.tickAll(event.getServer());
        RoomGraph.sweep(event.getServer());
        NewsBroadcaster.tick(event.getServer());
        MiningStart.tick(event.getServer());
        Incidents.tickSite(event.getServer());
        Politics.tick(event.getServer());
        // Income refreshes its political inputs right after the politics tick, so it picks up this
        // tick's political state.
        MiningIncome.refreshPolitics(event.getServer());
        // The census and market end-of-tick steps come after the site, politics and income steps
        // above, closing out the values gathered during this tick.
        ComputeCensus.endTick(event.getServer());
        HostingMarket.endTick(event.getServer());
        HashCensus.endTick(event.getServer());
        // The hashrate census swap comes after the hash census end-tick and before the leaderboard
        // and its display update.
        HashrateCensus.swap();
        Leaderboard.endTick(event.getServer());
        LeaderboardDisplay.tick(event.getServer());
        // The bank ticks last among the unconditional systems, after the leaderboard work.
        Bank.tick(event.getServer());
        // Uses the same availability check as the constructor's team logging, so the team watcher
        // is only called when team wallets are available.
        if (WalletOwners.teamsAvailable()) {
            // Guarded: inert without FTB Teams.
            TeamWatcher.tick(event.getServer());
        }
    }
}
