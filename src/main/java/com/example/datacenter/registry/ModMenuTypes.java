/*
 * Declares the game's menu (container screen) types for the "datacenter" namespace through one
 * deferred register. Each field pairs an id with a supplier that wraps a menu class's constructor
 * in a NeoForge menu type able to carry extra opening data. The suppliers run only when the mod
 * event bus fires the registry event, after register(IEventBus) has attached the register to that
 * bus. Until that event completes, the holders do not resolve to a menu type, so nothing may read
 * them earlier.
 */
package com.example.datacenter.registry;

import com.example.datacenter.animalfarm.AnimalFarmMenu;
import com.example.datacenter.asic.AsicMinerMenu;
import com.example.datacenter.asic.AsicShelfMenu;
import com.example.datacenter.asic.MiningContainerMenu;
import com.example.datacenter.assembly.AssemblyLineMenu;
import com.example.datacenter.bank.BankTerminalMenu;
import com.example.datacenter.certification.CertificationTerminalMenu;
import com.example.datacenter.enchant.EnchantDownloaderMenu;
import com.example.datacenter.endsim.EndSimMenu;
import com.example.datacenter.hosting.HostingRackMenu;
import com.example.datacenter.incident.AlarmPanelMenu;
import com.example.datacenter.lifecycle.SalvageBenchMenu;
import com.example.datacenter.minersim.MinerSimMenu;
import com.example.datacenter.mining.MiningRigMenu;
import com.example.datacenter.mining.dashboard.MiningDashboardMenu;
import com.example.datacenter.mobfarm.MobFarmMenu;
import com.example.datacenter.nethersim.NetherSimMenu;
import com.example.datacenter.power.GridConnectionMenu;
import com.example.datacenter.rack.RackMenu;
import com.example.datacenter.rack.RoomFanMenu;
import com.example.datacenter.radiationsim.RadiationSimMenu;
import com.example.datacenter.server.WorkbenchMenu;
import com.example.datacenter.shop.ReorderMenu;
import com.example.datacenter.shop.ShopMenu;
import com.example.datacenter.simulation.SimulatorMenu;
import com.example.datacenter.software.SoftwareLabMenu;
import com.example.datacenter.staff.PartsCabinetMenu;
import com.example.datacenter.staff.PartsDepotMenu;
import com.example.datacenter.staff.TechnicianMenu;
import com.example.datacenter.staff.WorkstationMenu;
import com.example.datacenter.synthesizer.SynthesizerMenu;
import com.example.datacenter.terrainsim.TerrainSimMenu;
import com.example.datacenter.trading.TradingTerminalMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Used purely through its static fields. Class initialization creates every holder in textual
 * order, and that is what queues each entry on MENU_TYPES before register(IEventBus) can run.
 */
public class ModMenuTypes {

    /**
     * Entries are keyed under the "datacenter" namespace, so the "rack" entry below becomes
     * datacenter:rack. A name may appear only once in this register, and a second registration
     * under the same name fails.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, "datacenter");

    /**
     * IMenuTypeExtension.create takes a factory of window id, player inventory and a network byte
     * buffer, so RackMenu::new must match a constructor of that shape. On the client, that buffer
     * holds whatever extra data the server wrote when it opened the menu. The supplier is not
     * called here; it is only stored until the registry event.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RackMenu>> RACK =
        MENU_TYPES.register("rack", () -> IMenuTypeExtension.create(RackMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<WorkbenchMenu>> WORKBENCH =
        MENU_TYPES.register("workbench", () -> IMenuTypeExtension.create(WorkbenchMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<SynthesizerMenu>> SYNTHESIZER =
        MENU_TYPES.register("synthesizer", () -> IMenuTypeExtension.create(SynthesizerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<MiningRigMenu>> MINING_RIG =
        MENU_TYPES.register("mining_rig", () -> IMenuTypeExtension.create(MiningRigMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ShopMenu>> SHOP =
        MENU_TYPES.register("shop", () -> IMenuTypeExtension.create(ShopMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<AsicMinerMenu>> ASIC_MINER =
        MENU_TYPES.register("asic_miner", () -> IMenuTypeExtension.create(AsicMinerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<AsicShelfMenu>> ASIC_SHELF =
        MENU_TYPES.register("asic_shelf", () -> IMenuTypeExtension.create(AsicShelfMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<HostingRackMenu>> HOSTING_RACK =
        MENU_TYPES.register("hosting_rack", () -> IMenuTypeExtension.create(HostingRackMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<MinerSimMenu>> MINER_SIM =
        MENU_TYPES.register("miner_sim", () -> IMenuTypeExtension.create(MinerSimMenu::new));

    /**
     * The field and id carry a sim suffix that the menu class name lacks. Registry lookups go by
     * the id string, not by the Java field or class names, so renaming either Java name leaves the
     * id unchanged.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<AnimalFarmMenu>> ANIMAL_FARM_SIM =
        MENU_TYPES.register("animal_farm_sim", () -> IMenuTypeExtension.create(AnimalFarmMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<SimulatorMenu>> SIMULATOR =
        MENU_TYPES.register("simulator", () -> IMenuTypeExtension.create(SimulatorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<MobFarmMenu>> MOB_FARM_SIM =
        MENU_TYPES.register("mob_farm_sim", () -> IMenuTypeExtension.create(MobFarmMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<EndSimMenu>> END_SIM =
        MENU_TYPES.register("end_sim", () -> IMenuTypeExtension.create(EndSimMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<NetherSimMenu>> NETHER_SIM =
        MENU_TYPES.register("nether_sim", () -> IMenuTypeExtension.create(NetherSimMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TerrainSimMenu>> TERRAIN_SIM =
        MENU_TYPES.register("terrain_sim", () -> IMenuTypeExtension.create(TerrainSimMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<RoomFanMenu>> ROOM_FAN =
        MENU_TYPES.register("room_fan", () -> IMenuTypeExtension.create(RoomFanMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TradingTerminalMenu>> TRADING_TERMINAL =
        MENU_TYPES.register("trading_terminal", () -> IMenuTypeExtension.create(TradingTerminalMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<GridConnectionMenu>> GRID_CONNECTION =
        MENU_TYPES.register("grid_connection", () -> IMenuTypeExtension.create(GridConnectionMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<BankTerminalMenu>> BANK_TERMINAL =
        MENU_TYPES.register("bank_terminal", () -> IMenuTypeExtension.create(BankTerminalMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<MiningContainerMenu>> MINING_CONTAINER =
        MENU_TYPES.register("mining_container", () -> IMenuTypeExtension.create(MiningContainerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<CertificationTerminalMenu>> CERTIFICATION_TERMINAL =
        MENU_TYPES.register("certification_terminal", () -> IMenuTypeExtension.create(CertificationTerminalMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<WorkstationMenu>> WORKSTATION =
        MENU_TYPES.register("workstation", () -> IMenuTypeExtension.create(WorkstationMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TechnicianMenu>> TECHNICIAN =
        MENU_TYPES.register("technician", () -> IMenuTypeExtension.create(TechnicianMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<AlarmPanelMenu>> ALARM_PANEL =
        MENU_TYPES.register("alarm_panel", () -> IMenuTypeExtension.create(AlarmPanelMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<SalvageBenchMenu>> SALVAGE_BENCH =
        MENU_TYPES.register("salvage_bench", () -> IMenuTypeExtension.create(SalvageBenchMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<RadiationSimMenu>> RADIATION_SIM =
        MENU_TYPES.register("radiation_sim", () -> IMenuTypeExtension.create(RadiationSimMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ReorderMenu>> REORDER =
        MENU_TYPES.register("reorder", () -> IMenuTypeExtension.create(ReorderMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<EnchantDownloaderMenu>> ENCHANT_DOWNLOADER =
        MENU_TYPES.register("enchant_downloader", () -> IMenuTypeExtension.create(EnchantDownloaderMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<SoftwareLabMenu>> SOFTWARE_LAB =
        MENU_TYPES.register("software_lab", () -> IMenuTypeExtension.create(SoftwareLabMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<PartsCabinetMenu>> PARTS_CABINET =
        MENU_TYPES.register("parts_cabinet", () -> IMenuTypeExtension.create(PartsCabinetMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<AssemblyLineMenu>> ASSEMBLY_LINE =
        MENU_TYPES.register("assembly_line", () -> IMenuTypeExtension.create(AssemblyLineMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<PartsDepotMenu>> PARTS_DEPOT =
        MENU_TYPES.register("parts_depot", () -> IMenuTypeExtension.create(PartsDepotMenu::new));

    /**
     * Must be called once with the mod event bus, before that bus fires its registry events;
     * attaching afterwards is too late, and the holders would never resolve. Calling this static
     * method first triggers class initialization, so every field, including MINING_DASHBOARD
     * declared below, is already queued when the register is attached.
     */
    public static void register(IEventBus modEventBus) {
        // Hands the register to the bus, which later fires the registry event. That event invokes
        // each stored supplier once and binds the resulting menu type into its holder.
        MENU_TYPES.register(modEventBus);
    }

    /**
     * Declared after register(IEventBus) but still included, because static fields initialize
     * before any static method body runs. This entry is therefore queued by the time
     * MENU_TYPES.register(modEventBus) executes. Moving it into a separate class would lose that
     * guarantee unless that class were loaded before the call.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MiningDashboardMenu>> MINING_DASHBOARD =
        MENU_TYPES.register("mining_dashboard", () -> IMenuTypeExtension.create(MiningDashboardMenu::new));
}
