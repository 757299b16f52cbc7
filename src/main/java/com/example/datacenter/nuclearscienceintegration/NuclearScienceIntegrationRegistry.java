package com.example.datacenter.nuclearscienceintegration;

import com.example.datacenter.DataCenterMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The compute control rod on its own registers, so nothing of it (or of Nuclear Science) is
 * registered or loaded unless {@code nuclearscience} is present: {@link DataCenterMod} calls
 * {@link #register} only then.
 */
public final class NuclearScienceIntegrationRegistry {

    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(DataCenterMod.MODID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(DataCenterMod.MODID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, DataCenterMod.MODID);

    public static final DeferredBlock<ComputeControlRodBlock> BLOCK = BLOCKS.register("compute_control_rod",
            () -> new ComputeControlRodBlock(BlockBehaviour.Properties.of().strength(2.5f).sound(SoundType.METAL)));

    public static final DeferredItem<BlockItem> BLOCK_ITEM = ITEMS.registerSimpleBlockItem("compute_control_rod", BLOCK);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ComputeControlRodBlockEntity>> BLOCK_ENTITY =
            BLOCK_ENTITIES.register("compute_control_rod",
                    () -> BlockEntityType.Builder.of(ComputeControlRodBlockEntity::new, BLOCK.get()).build(null));

    private NuclearScienceIntegrationRegistry() {
    }

    /** Binds the registers to the mod bus. Only called with Nuclear Science loaded. */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
    }
}
