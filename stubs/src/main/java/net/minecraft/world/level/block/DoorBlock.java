// Stand-in for Minecraft's DoorBlock: only its type is asked about (openings in room walls).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public class DoorBlock extends Block {
    public static final MapCodec<DoorBlock> CODEC = simpleCodec(p -> new DoorBlock(BlockSetType.OAK, p));

    private final BlockSetType type;

    public DoorBlock(BlockSetType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
    }

    public BlockSetType type() {
        return type;
    }

    @Override
    protected MapCodec<? extends DoorBlock> codec() {
        return CODEC;
    }
}
