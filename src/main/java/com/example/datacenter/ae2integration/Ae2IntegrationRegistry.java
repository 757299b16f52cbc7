package com.example.datacenter.ae2integration;

import appeng.api.AECapabilities;

import com.example.datacenter.DataCenterMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The AE2 power interface on its own registers, so nothing of it (or of AE2) is registered or
 * loaded unless {@code ae2} is present: {@link DataCenterMod} calls {@link #register} only then.
 */
public final class Ae2IntegrationRegistry {

    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(DataCenterMod.MODID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(DataCenterMod.MODID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, DataCenterMod.MODID);
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, DataCenterMod.MODID);

    public static final DeferredBlock<Ae2PowerInterfaceBlock> BLOCK = BLOCKS.register("ae2_power_interface",
            () -> new Ae2PowerInterfaceBlock(BlockBehaviour.Properties.of().strength(2.5f).sound(SoundType.METAL)));

    public static final DeferredItem<BlockItem> BLOCK_ITEM = ITEMS.registerSimpleBlockItem("ae2_power_interface", BLOCK);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Ae2PowerInterfaceBlockEntity>> BLOCK_ENTITY =
            BLOCK_ENTITIES.register("ae2_power_interface",
                    () -> BlockEntityType.Builder.of(Ae2PowerInterfaceBlockEntity::new, BLOCK.get()).build(null));

    /** The client half reads the block position the block wrote when opening the menu. */
    public static final DeferredHolder<MenuType<?>, MenuType<Ae2PowerInterfaceMenu>> MENU =
            MENUS.register("ae2_power_interface", () -> IMenuTypeExtension.create(Ae2PowerInterfaceMenu::new));

    private Ae2IntegrationRegistry() {
    }

    /** Binds the registers and the grid-node capability to the mod bus. Only called with AE2 loaded. */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        modEventBus.addListener(Ae2IntegrationRegistry::registerCapabilities);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // AE2 cables only connect to block entities that expose their grid node host.
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, BLOCK_ENTITY.get(), (be, context) -> be);
    }

    /** Binds the interface's screen on the client; the menu type only exists with AE2 loaded. */
    @EventBusSubscriber(modid = DataCenterMod.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ClientScreens {
        private ClientScreens() {
        }

        @SubscribeEvent
        public static void registerScreens(RegisterMenuScreensEvent event) {
            if (ModList.get().isLoaded("ae2")) {
                event.register(MENU.get(), Ae2PowerInterfaceScreen::new);
            }
        }
    }
}
