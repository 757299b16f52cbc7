// Stand-in for Minecraft's Level: block states by chunk, block entities and their tickers, entities, time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    protected final Long2ObjectLinkedOpenHashMap<LevelChunk> chunks = new Long2ObjectLinkedOpenHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, TickingBlockEntity> tickers = new LinkedHashMap<>();
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    protected long gameTime;
    protected long dayTime;

    protected Level(boolean isClientSide, ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
        this.registryAccess = registryAccess;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    public abstract GameRules getGameRules();

    public DimensionType dimensionType() {
        // Fixed to the overworld type for every level here, whatever its dimension key; the game
        // reads it from the level's own dimension type.
        return DimensionType.OVERWORLD;
    }

    /** The flat host has one temperate biome everywhere. */
    public Holder<Biome> getBiome(BlockPos pos) {
        return Holder.direct(Biome.PLAINS);
    }

    // ---- capabilities (answered by what RegisterCapabilitiesEvent registered) ----

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    /** Capabilities are looked up afresh on every call here, so there is no cache to drop. */
    public void invalidateCapabilities(BlockPos pos) {
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    // ---- chunks ----

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    public boolean isLoaded(BlockPos pos) {
        return isInWorldBounds(pos) && hasChunkAt(pos);
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    /** The chunk at these chunk coordinates, created (empty) and loaded if it is not there yet. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
            onChunkLoaded(chunk, true);
        }
        return chunk;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The loaded chunk, or null; never loads. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return chunks.get(ChunkPos.asLong(chunkX, chunkZ));
    }

    /** Hook for a chunk that has just been added; the server level posts the load event here. */
    protected void onChunkLoaded(LevelChunk chunk, boolean newChunk) {
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Above or below the build range the game hands back void air, not plain air.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        LevelChunk chunk = getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        // An absent chunk reads as air and is not loaded, where the game would load it to answer.
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        LevelChunk chunk = getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk != null) chunk.removeBlockEntity(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (old == null) return false;
        BlockState now = getBlockState(pos);
        if (now == state) {
            if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
                blockUpdated(pos, old.getBlock());
                if (state.hasAnalogOutputSignal()) updateNeighbourForOutputSignal(pos, state.getBlock());
            }
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                // Only the drops bit is cleared, while the game also clears the neighbour-update
                // bit for these cascading updates and runs indirect neighbour shape updates as
                // well.
                updateNeighbourShapes(pos, state, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft - 1);
            }
        }
        return true;
    }

    /** Lets each neighbour re-check its shape against the changed block; a neighbour turning to air breaks. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction dir : Direction.values()) {
            BlockPos neighborPos = pos.relative(dir);
            BlockState neighbor = getBlockState(neighborPos);
            BlockState updated = neighbor.updateShape(dir.getOpposite(), state, this, neighborPos, pos);
            if (updated == neighbor) continue;
            if (updated.isAir()) {
                if (!neighbor.isAir()) destroyBlock(neighborPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
            } else {
                setBlock(neighborPos, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
            }
        }
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, 512);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos));
        // The game leaves behind the fluid the block held, such as water from a waterlogged block,
        // and plays the break effect; here the spot always turns to air silently.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    @Override
    public void blockUpdated(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block);
    }

    /** Tells the six neighbours that the block at {@code pos} changed (after the neighbour-notify event). */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        if (!isClientSide) {
            BlockEvent.NeighborNotifyEvent event = new BlockEvent.NeighborNotifyEvent(this, pos, getBlockState(pos),
                    EnumSet.allOf(Direction.class), false);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        }
        // Neighbours are told at once, in Direction.values() order; the game queues these updates
        // and starts with west and east.
        for (Direction dir : Direction.values()) neighborChanged(pos.relative(dir), block, pos);
    }

    public void neighborChanged(BlockPos pos, Block neighborBlock, BlockPos neighborPos) {
        if (isClientSide) return;
        getBlockState(pos).handleNeighborChanged(this, pos, neighborBlock, neighborPos, false);
    }

    /** Comparator-style update: the horizontal neighbours re-read the block's signal. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        // The game reaches only comparators, including one behind a solid neighbour; here each
        // loaded horizontal neighbour gets a plain neighbour change.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos side = pos.relative(dir);
            if (isLoaded(side)) neighborChanged(side, block, pos);
        }
    }

    /** Tells watchers (the client view) that a block or its block entity data changed. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void blockEntityChanged(BlockPos pos) {
        LevelChunk chunk = getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk != null) chunk.setUnsaved(true);
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        LevelChunk chunk = getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        // The game judges this by sky light; here only occluding blocks above in the same chunk
        // count, and an absent chunk counts as open sky.
        if (chunk == null) return true;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(pos.getX(), pos.getY() + 1, pos.getZ());
        for (; at.getY() < getMaxBuildHeight(); at.move(Direction.UP)) {
            if (chunk.getBlockState(at).canOcclude()) return false;
        }
        return true;
    }

    // ---- block entity ticking ----

    /** Re-reads the ticker the block hands out for this block entity (none once it is removed). */
    public <T extends BlockEntity> void updateBlockEntityTicker(T be) {
        BlockPos pos = be.getBlockPos();
        BlockState state = be.getBlockState();
        BlockEntityTicker<T> ticker = null;
        if (!be.isRemoved() && state.getBlock() instanceof EntityBlock entityBlock) {
            @SuppressWarnings("unchecked")
            var type = (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType();
            ticker = entityBlock.getTicker(this, state, type);
        }
        if (ticker == null) {
            TickingBlockEntity existing = tickers.get(pos);
            if (existing != null && existing.be == be) tickers.remove(pos);
        } else {
            tickers.put(pos, new TickingBlockEntity(be, ticker));
        }
    }

    /** Runs every block entity ticker once. */
    public void tickBlockEntities() {
        for (TickingBlockEntity t : List.copyOf(tickers.values())) {
            if (t.be.isRemoved()) {
                tickers.remove(t.be.getBlockPos(), t);
                continue;
            }
            if (!t.be.getType().isValid(getBlockState(t.be.getBlockPos()))) continue;
            t.tick(this);
        }
    }

    private record TickingBlockEntity(BlockEntity be, BlockEntityTicker<?> ticker) {
        @SuppressWarnings("unchecked")
        <T extends BlockEntity> void tick(Level level) {
            ((BlockEntityTicker<T>) ticker).tick(level, be.getBlockPos(), be.getBlockState(), (T) be);
        }
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        // Always reports success and posts no join event; the server's version can refuse an
        // entity, for instance one whose UUID is already in the level.
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    /** Runs each entity's tick and forgets the removed ones. */
    public void tickEntities() {
        for (Entity e : List.copyOf(entities)) {
            if (!e.isRemoved()) e.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    // ---- sound (headless: nothing is played) ----

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
