// Stand-in for Minecraft's TrapDoorBlock: only its type is asked about (hatches in room walls).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public class TrapDoorBlock extends Block {
    public static final MapCodec<TrapDoorBlock> CODEC = simpleCodec(p -> new TrapDoorBlock(BlockSetType.OAK, p));

    private final BlockSetType type;

    public TrapDoorBlock(BlockSetType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
    }

    public BlockSetType type() {
        return type;
    }

    @Override
    protected MapCodec<? extends TrapDoorBlock> codec() {
        return CODEC;
    }
}
