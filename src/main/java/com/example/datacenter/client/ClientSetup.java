/*
 * Client-only registration, run on the mod bus: the wallet key, a screen for each menu type, and
 * two renderers. The shop type gets a factory that picks WalletScreen or ShopScreen per menu, and
 * its explicit type arguments let one lambda return either as a ShopChromeScreen. The nested Keys
 * class sits on the game bus instead. After each client tick it drains the wallet key's presses
 * and sends each one to the server as an OpenWalletPayload, leaving the server to open the menu.
 */
package com.example.datacenter.client;

import com.example.datacenter.client.render.AsicShelfRenderer;
import com.example.datacenter.client.render.TechnicianRenderer;
import com.example.datacenter.client.screen.AlarmPanelScreen;
import com.example.datacenter.client.screen.AnimalFarmScreen;
import com.example.datacenter.client.screen.AsicMinerScreen;
import com.example.datacenter.client.screen.AsicShelfScreen;
import com.example.datacenter.client.screen.AssemblyLineScreen;
import com.example.datacenter.client.screen.BankTerminalScreen;
import com.example.datacenter.client.screen.CertificationTerminalScreen;
import com.example.datacenter.client.screen.EnchantDownloaderScreen;
import com.example.datacenter.client.screen.EndSimScreen;
import com.example.datacenter.client.screen.GridConnectionScreen;
import com.example.datacenter.client.screen.HostingRackScreen;
import com.example.datacenter.client.screen.MinerSimScreen;
import com.example.datacenter.client.screen.MiningContainerScreen;
import com.example.datacenter.client.screen.MiningDashboardScreen;
import com.example.datacenter.client.screen.MiningRigScreen;
import com.example.datacenter.client.screen.MobFarmScreen;
import com.example.datacenter.client.screen.NetherSimScreen;
import com.example.datacenter.client.screen.PartsCabinetScreen;
import com.example.datacenter.client.screen.PartsDepotScreen;
import com.example.datacenter.client.screen.RackScreen;
import com.example.datacenter.client.screen.RadiationSimScreen;
import com.example.datacenter.client.screen.ReorderScreen;
import com.example.datacenter.client.screen.RoomFanScreen;
import com.example.datacenter.client.screen.SalvageBenchScreen;
import com.example.datacenter.client.screen.ShopChromeScreen;
import com.example.datacenter.client.screen.ShopScreen;
import com.example.datacenter.client.screen.SimulatorScreen;
import com.example.datacenter.client.screen.SoftwareLabScreen;
import com.example.datacenter.client.screen.SynthesizerScreen;
import com.example.datacenter.client.screen.TechnicianScreen;
import com.example.datacenter.client.screen.TerrainSimScreen;
import com.example.datacenter.client.screen.TradingTerminalScreen;
import com.example.datacenter.client.screen.WalletScreen;
import com.example.datacenter.client.screen.WorkbenchScreen;
import com.example.datacenter.client.screen.WorkstationScreen;
import com.example.datacenter.network.OpenWalletPayload;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.registry.ModEntities;
import com.example.datacenter.registry.ModMenuTypes;
import com.example.datacenter.shop.ShopMenu;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Client-only setup on the mod bus: binds every menu type to its screen and registers the block
 * entity and entity renderers, and the key that opens the wallet. (The AE2 interface binds its own
 * screen, in Ae2IntegrationRegistry.)
 */
@EventBusSubscriber(modid = "datacenter", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {

    /** Opens the wallet anywhere, with no shop nearby; K is free in vanilla. */
    public static final KeyMapping OPEN_WALLET = new KeyMapping("key.datacenter.open_wallet", GLFW.GLFW_KEY_K,
            "key.categories.datacenter");

    /**
     * Holds only static handlers and the key, so it is never instantiated.
     */
    private ClientSetup() {
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // Registering the mapping lists it in the controls screen under the mod's category and
        // lets players rebind it.
        event.register(OPEN_WALLET);
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Each line pairs a menu type with the screen constructor the client uses when a menu of
        // that type opens.
        event.register(ModMenuTypes.RACK.get(), RackScreen::new);
        event.register(ModMenuTypes.WORKBENCH.get(), WorkbenchScreen::new);
        event.register(ModMenuTypes.SYNTHESIZER.get(), SynthesizerScreen::new);
        event.register(ModMenuTypes.MINING_RIG.get(), MiningRigScreen::new);
        // A shop opened from afar (the wallet) shows only the wallet tab.
        event.<ShopMenu, ShopChromeScreen>register(ModMenuTypes.SHOP.get(),
                (ShopMenu menu, Inventory inventory, Component title) -> menu.isRemote()
                        ? new WalletScreen(menu, inventory, title)
                        : new ShopScreen(menu, inventory, title));
        // The ASIC miner and the ASIC shelf have separate menu types, so each needs its own line.
        event.register(ModMenuTypes.ASIC_MINER.get(), AsicMinerScreen::new);
        event.register(ModMenuTypes.ASIC_SHELF.get(), AsicShelfScreen::new);
        event.register(ModMenuTypes.HOSTING_RACK.get(), HostingRackScreen::new);
        event.register(ModMenuTypes.MINER_SIM.get(), MinerSimScreen::new);
        event.register(ModMenuTypes.ANIMAL_FARM_SIM.get(), AnimalFarmScreen::new);
        event.register(ModMenuTypes.SIMULATOR.get(), SimulatorScreen::new);
        event.register(ModMenuTypes.MOB_FARM_SIM.get(), MobFarmScreen::new);
        event.register(ModMenuTypes.END_SIM.get(), EndSimScreen::new);
        event.register(ModMenuTypes.NETHER_SIM.get(), NetherSimScreen::new);
        event.register(ModMenuTypes.TERRAIN_SIM.get(), TerrainSimScreen::new);
        event.register(ModMenuTypes.ROOM_FAN.get(), RoomFanScreen::new);
        event.register(ModMenuTypes.TRADING_TERMINAL.get(), TradingTerminalScreen::new);
        event.register(ModMenuTypes.GRID_CONNECTION.get(), GridConnectionScreen::new);
        event.register(ModMenuTypes.BANK_TERMINAL.get(), BankTerminalScreen::new);
        event.register(ModMenuTypes.MINING_CONTAINER.get(), MiningContainerScreen::new);
        // Pairs with CertificationTerminalMenu, whose getters this screen reads.
        event.register(ModMenuTypes.CERTIFICATION_TERMINAL.get(), CertificationTerminalScreen::new);
        event.register(ModMenuTypes.WORKSTATION.get(), WorkstationScreen::new);
        event.register(ModMenuTypes.TECHNICIAN.get(), TechnicianScreen::new);
        // Every type below follows the same plain constructor pattern; only the shop above needs a
        // factory that chooses.
        event.register(ModMenuTypes.ALARM_PANEL.get(), AlarmPanelScreen::new);
        event.register(ModMenuTypes.SALVAGE_BENCH.get(), SalvageBenchScreen::new);
        event.register(ModMenuTypes.RADIATION_SIM.get(), RadiationSimScreen::new);
        event.register(ModMenuTypes.REORDER.get(), ReorderScreen::new);
        event.register(ModMenuTypes.ENCHANT_DOWNLOADER.get(), EnchantDownloaderScreen::new);
        event.register(ModMenuTypes.SOFTWARE_LAB.get(), SoftwareLabScreen::new);
        event.register(ModMenuTypes.PARTS_CABINET.get(), PartsCabinetScreen::new);
        event.register(ModMenuTypes.ASSEMBLY_LINE.get(), AssemblyLineScreen::new);
        event.register(ModMenuTypes.PARTS_DEPOT.get(), PartsDepotScreen::new);
        // A new menu type needs its own line here, or the client has no screen to build for it.
        event.register(ModMenuTypes.MINING_DASHBOARD.get(), MiningDashboardScreen::new);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The ASIC shelf is the only block entity given a custom renderer here.
        event.registerBlockEntityRenderer(ModBlockEntities.ASIC_SHELF.get(), AsicShelfRenderer::new);
        // The technician entity is drawn by its own renderer, registered in this same event.
        event.registerEntityRenderer(ModEntities.TECHNICIAN.get(), TechnicianRenderer::new);
    }

    /** Reads the mod's keys each client tick, on the game bus. */
    @EventBusSubscriber(modid = "datacenter", value = Dist.CLIENT)
    public static final class Keys {
        /**
         * Like the outer class, it only carries a static handler.
         */
        private Keys() {
        }

        /**
         * The while loop drains every press queued since the last tick, so two quick presses send
         * two payloads; it runs on the Post phase of each client tick.
         */
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            while (OPEN_WALLET.consumeClick()) PacketDistributor.sendToServer(new OpenWalletPayload());
        }
    }
}
