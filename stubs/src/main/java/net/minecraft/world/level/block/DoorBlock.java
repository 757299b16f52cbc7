// Stand-in for Minecraft's DoorBlock: only told apart from other blocks (openings in room walls).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public class DoorBlock extends Block {
    public static final MapCodec<DoorBlock> CODEC = simpleCodec(p -> new DoorBlock(BlockSetType.OAK, p));

    public DoorBlock(BlockSetType type, BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends DoorBlock> codec() {
        return CODEC;
    }
}
