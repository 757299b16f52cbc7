package com.example.datacenter.hosting;

import com.example.datacenter.DataCenterMod;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.power.Busway;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The single-server hosting stands, on their own registers: the server shelf (an open shelf,
 * small-business customers at most, no colocation) and the server cabinet (a lockable cabinet
 * that can also be rented out as colocation space, up to agencies). Both run the hosting rack's
 * block entity with one bay.
 */
public final class SingleServerRacks {

    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(DataCenterMod.MODID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(DataCenterMod.MODID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, DataCenterMod.MODID);

    /** $120. */
    public static final long SHELF_PRICE_CENTS = 12_000L;
    /** $650. */
    public static final long CABINET_PRICE_CENTS = 65_000L;

    public static final DeferredBlock<SingleServerRackBlock> SERVER_SHELF = BLOCKS.register("server_shelf",
            () -> new SingleServerRackBlock(properties(), false, CustomerClass.SMALL_BUSINESS));
    public static final DeferredBlock<SingleServerRackBlock> SERVER_CABINET = BLOCKS.register("server_cabinet",
            () -> new SingleServerRackBlock(properties(), true, CustomerClass.AGENCIES));

    public static final DeferredItem<BlockItem> SERVER_SHELF_ITEM = ITEMS.registerSimpleBlockItem("server_shelf", SERVER_SHELF);
    public static final DeferredItem<BlockItem> SERVER_CABINET_ITEM = ITEMS.registerSimpleBlockItem("server_cabinet", SERVER_CABINET);

    /** The hosting block entity, bound to both stands. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HostingRackBlockEntity>> BLOCK_ENTITY =
            BLOCK_ENTITIES.register("single_server_rack", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new HostingRackBlockEntity(SingleServerRacks.BLOCK_ENTITY.get(), pos, state),
                    SERVER_SHELF.get(), SERVER_CABINET.get()).build(null));

    private SingleServerRacks() {
    }

    private static BlockBehaviour.Properties properties() {
        return BlockBehaviour.Properties.of().strength(2.5f).sound(SoundType.METAL).noOcclusion();
    }

    /** Binds the registers and the stands' energy input to the mod bus. */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        modEventBus.addListener(SingleServerRacks::registerCapabilities);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Like the hosting rack, the stands take energy through the busway.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, BLOCK_ENTITY.get(),
                (be, side) -> new Busway.Input(be));
    }

    /** Shop offers for both stands, from world start. */
    public static void registerShop() {
        ShopCatalog.register(new ShopEntry(ShopCategory.INFRASTRUCTURE,
                () -> new ItemStack(SERVER_SHELF_ITEM.get()), SHELF_PRICE_CENTS, MiningEra.FROM_WORLD_START));
        ShopCatalog.register(new ShopEntry(ShopCategory.INFRASTRUCTURE,
                () -> new ItemStack(SERVER_CABINET_ITEM.get()), CABINET_PRICE_CENTS, MiningEra.FROM_WORLD_START));
    }

    /**
     * The hosting stand in the starter kit: the server shelf before the crypto era, the full
     * hosting rack from then on.
     */
    public static ItemLike starterHostingRack(Level level) {
        return MiningEra.currentDate(level).isBefore(MiningEra.CRYPTO_ERA)
                ? SERVER_SHELF_ITEM.get()
                : ModBlocks.HOSTING_RACK_ITEM.get();
    }
}
