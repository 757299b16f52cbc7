// Stand-in for Minecraft's TrapDoorBlock: only told apart from other blocks (hatches in room walls).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public class TrapDoorBlock extends Block {
    public static final MapCodec<TrapDoorBlock> CODEC = simpleCodec(p -> new TrapDoorBlock(BlockSetType.OAK, p));

    public TrapDoorBlock(BlockSetType type, BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends TrapDoorBlock> codec() {
        return CODEC;
    }
}
