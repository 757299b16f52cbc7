// Stand-in for Minecraft's LevelChunk: a loaded chunk that runs block place/remove hooks and owns block entities.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level.getMinBuildHeight(), level.getHeight());
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        // When nothing is stored, this creates and registers an entity for an EntityBlock;
        // Minecraft's plain getBlockEntity uses the CHECK mode, which returns null instead of
        // creating one.
        BlockEntity be = blockEntities.get(pos);
        if (be == null) {
            BlockState state = getBlockState(pos);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                be = entityBlock.newBlockEntity(pos.immutable(), state);
                if (be != null) addAndRegisterBlockEntity(be);
            }
        } else if (be.isRemoved()) {
            blockEntities.remove(pos);
            return null;
        }
        return be;
    }

    /**
     * Sets a state, running the old block's removal and the new block's placement hooks and creating the
     * new block entity. Returns the old state, or null when nothing changed.
     */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        LevelChunkSection section = sections[getSectionIndex(pos.getY())];
        BlockState old = section.getBlockState(pos.getX(), pos.getY(), pos.getZ());
        if (old == state) return null;
        boolean blockChanged = !old.is(state.getBlock());
        section.setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
        if (!level.isClientSide) {
            old.onRemove(level, pos, state, isMoving);
        } else if (blockChanged && old.hasBlockEntity()) {
            removeBlockEntity(pos);
        }
        // This stops when the stored state is not exactly the new one, whereas Minecraft only
        // checks that the block still matches, so an onRemove that swaps in another state of the
        // same block ends the call here but not in Minecraft.
        if (section.getBlockState(pos.getX(), pos.getY(), pos.getZ()) != state) return null;
        if (!level.isClientSide) state.onPlace(level, pos, old, isMoving);
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null || be.isRemoved()) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos.immutable(), state);
                if (be != null) addAndRegisterBlockEntity(be);
            } else {
                be.setBlockState(state);
                level.updateBlockEntityTicker(be);
            }
        }
        setUnsaved(true);
        return old;
    }

    public void addAndRegisterBlockEntity(BlockEntity be) {
        setBlockEntity(be);
        level.updateBlockEntityTicker(be);
        be.onLoad();
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!(getBlockState(pos).getBlock() instanceof EntityBlock)) return;
        be.setLevel(level);
        be.clearRemoved();
        BlockEntity previous = blockEntities.put(pos.immutable(), be);
        if (previous != null && previous != be) previous.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) {
            be.setRemoved();
            level.updateBlockEntityTicker(be);
        }
    }
}
