// Stand-in for Minecraft's ServerLevel: the server's level that ticks, saves to disk and mirrors to a client view.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path folder;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    /**
     * A client-side level updated directly by this class, where the game sends block and block
     * entity packets to each player's connection instead.
     */
    private Level clientView;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(false, dimension, server.registryAccess());
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    protected void onChunkLoaded(LevelChunk chunk, boolean newChunk) {
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, newChunk));
    }

    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) super.players();
    }

    public void addNewPlayer(ServerPlayer player) {
        player.setLevel(this);
        addFreshEntity(player);
    }

    public Entity getEntity(java.util.UUID id) {
        for (Entity e : entities) if (e.getUUID().equals(id) && !e.isRemoved()) return e;
        return null;
    }

    /** Where new players appear: above the origin. */
    public BlockPos getSharedSpawnPos() {
        // A fixed position here; the game reads the spawn point from the level's saved data.
        return new BlockPos(0, 1, 0);
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance,
                                                           double x, double y, double z, int count,
                                                           double dx, double dy, double dz, double speed) {
        // Ignores the coordinates and the long-distance flag and sends nothing, where the game
        // sends a particle packet only to a player within 32 blocks, or 512 when long distance is
        // set.
        return player.level() == this;
    }

    /** One server tick of this level: time, block entities, entities. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // No weather, scheduled block or fluid ticks, random block ticks or chunk loading happen
        // here, unlike the game's level tick.
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        tickBlockEntities();
        tickEntities();
        if (clientView != null) clientView.setGameTime(gameTime);
        if (clientView != null) clientView.setDayTime(dayTime);
    }

    // ---- the client view: a client-side level kept equal to this one ----

    /** Attaches a client-side level that from now on receives every block and block entity update. */
    public void setClientView(Level view) {
        this.clientView = view;
        view.setGameTime(gameTime);
        view.setDayTime(dayTime);
        for (LevelChunk chunk : List.copyOf(chunks.values())) {
            for (BlockPos pos : BlockPos.betweenClosed(chunk.getPos().getMinBlockX(), getMinBuildHeight(),
                    chunk.getPos().getMinBlockZ(), chunk.getPos().getMaxBlockX(), getMaxBuildHeight() - 1,
                    chunk.getPos().getMaxBlockZ())) {
                BlockState state = chunk.getBlockState(pos);
                if (!state.isAir()) mirror(pos, state);
            }
        }
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Ignores the given states and flags and copies the block now at pos, where the game
        // queues a block update packet for nearby players.
        if (clientView != null) mirror(pos, getBlockState(pos));
    }

    private void mirror(BlockPos pos, BlockState state) {
        clientView.setBlock(pos, state, Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_CLIENTS, 0);
        BlockEntity be = getBlockEntity(pos);
        BlockEntity view = clientView.getBlockEntity(pos);
        if (be != null && view != null) view.handleUpdateTag(be.getUpdateTag(registryAccess()), registryAccess());
    }

    // ---- saving ----

    /** Writes all chunks with their block entities, then the saved data. */
    public void save() {
        CompoundTag root = new CompoundTag();
        root.putLong("gameTime", gameTime);
        root.putLong("dayTime", dayTime);
        ListTag list = new ListTag();
        for (LevelChunk chunk : chunks.values()) list.add(writeChunk(chunk));
        root.put("chunks", list);
        root.put("entities", writeEntities());
        try {
            Files.createDirectories(folder);
            // One NBT file holds every chunk and entity here, where the game writes chunks to
            // region files and entities to a separate folder.
            NbtIo.write(root, folder.resolve("chunks.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot save " + this, e);
        }
        for (LevelChunk chunk : chunks.values()) chunk.setUnsaved(false);
        dataStorage.save();
    }

    /** Reads what {@link #save} wrote, if there is anything; chunks come back as loaded chunks. */
    public void load() {
        Path file = folder.resolve("chunks.dat");
        if (!Files.isRegularFile(file)) return;
        CompoundTag root;
        try {
            root = NbtIo.read(file);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot load " + this, e);
        }
        gameTime = root.getLong("gameTime");
        dayTime = root.getLong("dayTime");
        ListTag list = root.getList("chunks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) readChunk(list.getCompound(i));
        readEntities(root.getList("entities", Tag.TAG_COMPOUND));
    }

    /** Saves every non-player entity whose type is registered, as {id, data}. */
    private ListTag writeEntities() {
        ListTag list = new ListTag();
        for (Entity e : entities) {
            // Players are left out, as the game keeps them in player data files rather than with
            // level entities.
            if (e.isRemoved() || e instanceof net.minecraft.world.entity.player.Player) continue;
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
            if (id == null) continue;
            CompoundTag tag = e.saveWithoutId(new CompoundTag());
            tag.putString("id", id.toString());
            list.add(tag);
        }
        return list;
    }

    /** Re-creates the saved entities through their types and adds them to this level. */
    private void readEntities(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
            var type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
            Entity e = type == null ? null : type.create(this);
            if (e == null) continue;
            e.load(tag);
            addFreshEntity(e);
        }
    }

    private CompoundTag writeChunk(LevelChunk chunk) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("x", chunk.getPos().x);
        tag.putInt("z", chunk.getPos().z);
        ListTag blocks = new ListTag();
        LevelChunkSection[] sections = chunk.getSections();
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].hasOnlyAir()) continue;
            // Each non-air block becomes its own tag with block-local x and z and an absolute y;
            // the game stores each section as a palette and packed indices.
            int baseY = chunk.getSectionYFromSectionIndex(i) << 4;
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                BlockState state = sections[i].getBlockState(x, y, z);
                if (state.isAir()) continue;
                CompoundTag b = writeState(state);
                b.putInt("x", x);
                b.putInt("y", baseY + y);
                b.putInt("z", z);
                blocks.add(b);
            }
        }
        tag.put("blocks", blocks);
        ListTag entities = new ListTag();
        for (BlockEntity be : chunk.getBlockEntities().values()) {
            if (!be.isRemoved()) entities.add(be.saveWithFullMetadata(registryAccess()));
        }
        tag.put("block_entities", entities);
        return tag;
    }

    private void readChunk(CompoundTag tag) {
        ChunkPos cp = new ChunkPos(tag.getInt("x"), tag.getInt("z"));
        LevelChunk chunk = new LevelChunk(this, cp);
        ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.getCompound(i);
            int y = b.getInt("y");
            chunk.getSection(chunk.getSectionIndex(y)).setBlockState(b.getInt("x"), y, b.getInt("z"), readState(b));
        }
        chunks.put(cp.toLong(), chunk);
        ListTag entities = tag.getList("block_entities", Tag.TAG_COMPOUND);
        List<BlockEntity> loaded = new ArrayList<>();
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag e = entities.getCompound(i);
            BlockPos pos = new BlockPos(e.getInt("x"), e.getInt("y"), e.getInt("z"));
            BlockEntity be = BlockEntity.loadStatic(pos, chunk.getBlockState(pos), e, registryAccess());
            if (be != null) {
                chunk.setBlockEntity(be);
                loaded.add(be);
            }
        }
        onChunkLoaded(chunk, false);
        for (BlockEntity be : loaded) {
            updateBlockEntityTicker(be);
            be.onLoad();
        }
    }

    private static CompoundTag writeState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        CompoundTag props = new CompoundTag();
        for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
            props.putString(e.getKey().getName(), valueName(e.getKey(), e.getValue()));
        }
        tag.put("Properties", props);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    private static BlockState readState(CompoundTag tag) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("Name")));
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompound("Properties");
        for (String key : props.getAllKeys()) {
            Property<?> property = block.getStateDefinition().getProperty(key);
            if (property != null) state = withValue(state, property, props.getString(key));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        return property.getValue(text).map(v -> state.setValue(property, v)).orElse(state);
    }
}
