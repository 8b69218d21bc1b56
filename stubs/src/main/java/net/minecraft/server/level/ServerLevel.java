// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ServerLevel): a server level with its players, chunk source, saved data, time and weather ticks; blocks are saved to standin_blocks.dat.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.util.ProgressListener;
import net.minecraft.world.RandomSequences;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Keeps a level's players, entities and set blocks in memory, and sends no packets. Blocks that
 * were never set come from the generator's baseState. Each tick advances time and weather,
 * random-ticks crops and ticks entities. save writes the set blocks to one compressed NBT file,
 * which the constructor reads back; the game uses region files instead.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public static final BlockPos END_SPAWN_POINT = new BlockPos(100, 50, 0);
    private static final String BLOCKS_FILE = "standin_blocks.dat";

    private final MinecraftServer server;
    private final ServerLevelData serverLevelData;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final StructureManager structureManager;
    private final Path folder;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<CustomSpawner> customSpawners;
    private final boolean tickTime;
    private final long biomeZoomSeed;
    private boolean spawnEnemies = true;
    private boolean spawnFriendlies = true;
    @Nullable
    private EndDragonFight dragonFight;

    public ServerLevel(MinecraftServer server, Executor dispatcher, LevelStorageSource.LevelStorageAccess levelStorageAccess,
                       ServerLevelData serverLevelData, ResourceKey<Level> dimension, LevelStem levelStem,
                       ChunkProgressListener progressListener, boolean isDebug, long biomeZoomSeed,
                       List<CustomSpawner> customSpawners, boolean tickTime, @Nullable RandomSequences randomSequences) {
        super(serverLevelData, dimension, server.registryAccess(), levelStem.type(), false);
        this.server = server;
        this.serverLevelData = serverLevelData;
        this.customSpawners = customSpawners;
        this.tickTime = tickTime;
        this.biomeZoomSeed = biomeZoomSeed;
        this.folder = levelStorageAccess.getDimensionPath(dimension);
        this.chunkSource = new ServerChunkCache(this, levelStem.generator(), getSeed());
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), server.registryAccess());
        this.structureManager = new StructureManager(this);
        getWorldBorder().setAbsoluteMaxSize(server.getAbsoluteMaxWorldSize());
        loadBlocks();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public void addNewPlayer(ServerPlayer player) {
        addPlayer(player);
    }

    public void addRespawnedPlayer(ServerPlayer player) {
        addPlayer(player);
    }

    public void addDuringTeleport(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            addPlayer(player);
        } else {
            addFreshEntity(entity);
        }
    }

    /** A player enters this level, unless an EntityJoinLevelEvent listener cancels it. */
    private void addPlayer(ServerPlayer player) {
        player.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this, false)).isCanceled()) {
            return;
        }
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        players.remove(player);
        player.setRemoved(reason);
    }

    public long getSeed() {
        return server.getWorldData().worldGenOptions().seed();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public ServerScoreboard getScoreboard() {
        return server.getScoreboard();
    }

    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    public FeatureFlagSet enabledFeatures() {
        return server.getWorldData().enabledFeatures();
    }

    @Override
    protected BlockState baseState(int x, int y, int z) {
        return chunkSource.getGenerator().baseState(x, y, z);
    }

    @Override
    @Nullable
    public Holder<Biome> getBiome(BlockPos pos) {
        // The game reads biomes stored in chunks and applies a seeded fuzzy zoom. This stub
        // samples the source directly at four-block cells, so x=13 gives cell 3, and biomeZoomSeed
        // goes unused.
        return chunkSource.getGenerator().getBiomeSource()
                .getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2, chunkSource.randomState().sampler());
    }

    @Override
    protected void onChunkCreated(LevelChunk chunk) {
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, true));
    }

    // ---- entities ----

    /** Adds the entity unless an EntityJoinLevelEvent listener cancels it. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entitiesByUuid.containsKey(entity.getUUID()) && entitiesByUuid.get(entity.getUUID()) != entity) {
            return false;
        }
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) {
            return false;
        }
        return super.addFreshEntity(entity);
    }

    public void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
        for (Entity passenger : entity.getPassengers()) {
            addFreshEntityWithPassengers(passenger);
        }
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        if (entity != null && !entity.isRemoved() && entity.level() == this) {
            return entity;
        }
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        return liveEntities();
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Nothing is sent here, and every player in the level is counted. The game counts only the
        // players near enough to get the packet.
        return players.size();
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        // Only the player's level is checked here. The game also requires the player to be within
        // range and actually sends the particles.
        return player.level() == this;
    }

    // ---- time and weather ----

    public void setDayTime(long time) {
        serverLevelData.setDayTime(time);
    }

    public float getDayTimeFraction() {
        return serverLevelData.getDayTimeFraction();
    }

    public void setDayTimeFraction(float fraction) {
        serverLevelData.setDayTimeFraction(fraction);
    }

    public float getDayTimePerTick() {
        return serverLevelData.getDayTimePerTick();
    }

    public void setDayTimePerTick(float perTick) {
        serverLevelData.setDayTimePerTick(perTick);
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        serverLevelData.setClearWeatherTime(clearTime);
        serverLevelData.setRainTime(weatherTime);
        serverLevelData.setThunderTime(weatherTime);
        serverLevelData.setRaining(raining);
        serverLevelData.setThundering(thundering);
    }

    public void resetWeatherCycle() {
        serverLevelData.setRainTime(0);
        serverLevelData.setRaining(false);
        serverLevelData.setThunderTime(0);
        serverLevelData.setThundering(false);
    }

    public void setSpawnSettings(boolean spawnEnemies, boolean spawnFriendlies) {
        this.spawnEnemies = spawnEnemies;
        this.spawnFriendlies = spawnFriendlies;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        serverLevelData.setSpawn(pos, angle);
    }

    @Nullable
    public EndDragonFight getDragonFight() {
        return dragonFight;
    }

    public void setDragonFight(@Nullable EndDragonFight dragonFight) {
        this.dragonFight = dragonFight;
    }

    /** One tick: weather timers, game and day time, the scheduled events, and dropping removed entities. */
    public void tick(BooleanSupplier haveTime) {
        if (tickTime) {
            tickWeather();
            serverLevelData.setGameTime(serverLevelData.getGameTime() + 1L);
            serverLevelData.getScheduledEvents().tick(server, serverLevelData.getGameTime());
            if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
                float perTick = serverLevelData.getDayTimePerTick();
                if (perTick < 0.0F) {
                    setDayTime(getDayTime() + 1L);
                } else {
                    float fraction = serverLevelData.getDayTimeFraction() + perTick;
                    long whole = (long) fraction;
                    serverLevelData.setDayTimeFraction(fraction - whole);
                    setDayTime(getDayTime() + whole);
                }
            }
        }
        // The chunk a player stands in is loaded (made, the first time) as the game's chunk map does.
        for (ServerPlayer player : players) getChunk(player.getBlockX() >> 4, player.getBlockZ() >> 4);
        // Random ticks reach each growing crop randomTickSpeed times in 4096 ticks on average.
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        if (speed > 0) {
            for (long at : randomTicking.toLongArray()) {
                if (random.nextInt(4096) < speed) getBlockState(BlockPos.of(at)).randomTick(this, BlockPos.of(at), random);
            }
        }
        // Players and entities tick once a tick, with NeoForge's tick event after each entity.
        List<net.minecraft.world.entity.Entity> ticking = new java.util.ArrayList<>(players);
        entitiesById.values().forEach(ticking::add);
        for (net.minecraft.world.entity.Entity entity : ticking) {
            if (entity.isRemoved() || entity.level() != this || entity.isPassenger()) continue;
            entity.tick();
            // NeoForge also posts a cancellable EntityTickEvent.Pre before each entity tick, but
            // this stub posts only Post.
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Post(entity));
        }
        entitiesById.values().removeIf(e -> e.isRemoved() || e.level() != this);
        entitiesByUuid.values().removeIf(e -> e.isRemoved() || e.level() != this);
    }

    /** Counts the weather timers down and flips rain/thunder when they run out (random lengths as the game picks). */
    private void tickWeather() {
        // The game runs this cycle only in levels that can have weather (skylight and no ceiling).
        // This stub checks neither.
        if (!getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE)) {
            return;
        }
        int clear = serverLevelData.getClearWeatherTime();
        if (clear > 0) {
            serverLevelData.setClearWeatherTime(clear - 1);
            serverLevelData.setRainTime(serverLevelData.isRaining() ? 0 : 1);
            serverLevelData.setThunderTime(serverLevelData.isThundering() ? 0 : 1);
            serverLevelData.setRaining(false);
            serverLevelData.setThundering(false);
            return;
        }
        int thunder = serverLevelData.getThunderTime();
        if (thunder > 0) {
            serverLevelData.setThunderTime(thunder - 1);
            if (thunder == 1) {
                serverLevelData.setThundering(!serverLevelData.isThundering());
            }
        } else {
            serverLevelData.setThunderTime(serverLevelData.isThundering() ? 3600 + random.nextInt(12000) : 12000 + random.nextInt(168000));
        }
        int rain = serverLevelData.getRainTime();
        if (rain > 0) {
            serverLevelData.setRainTime(rain - 1);
            if (rain == 1) {
                serverLevelData.setRaining(!serverLevelData.isRaining());
            }
        } else {
            serverLevelData.setRainTime(serverLevelData.isRaining() ? 12000 + random.nextInt(12000) : 12000 + random.nextInt(168000));
        }
    }

    // ---- saving ----

    /** Writes the saved data and the set blocks (with their block entities) of this level. */
    public void save(@Nullable ProgressListener progress, boolean flush, boolean skipSave) {
        if (skipSave) {
            return;
        }
        dataStorage.save();
        // Only blocks in the set-blocks map are stored; all other blocks are recomputed from the
        // generator when the level loads again.
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        for (var entry : blocks.long2ObjectEntrySet()) {
            CompoundTag block = new CompoundTag();
            block.putLong("Pos", entry.getLongKey());
            block.put("State", NbtUtils.writeBlockState(entry.getValue()));
            BlockEntity be = blockEntities.get(entry.getLongKey());
            if (be != null) {
                block.put("BlockEntity", be.saveWithFullMetadata(registryAccess()));
            }
            list.add(block);
        }
        root.put("Blocks", list);
        try {
            Files.createDirectories(folder);
            NbtIo.writeCompressed(root, folder.resolve(BLOCKS_FILE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void loadBlocks() {
        Path file = folder.resolve(BLOCKS_FILE);
        if (!Files.exists(file)) {
            return;
        }
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            ListTag list = root.getList("Blocks", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag block = list.getCompound(i);
                BlockPos pos = BlockPos.of(block.getLong("Pos"));
                BlockState state = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), block.getCompound("State"));
                blocks.put(pos.asLong(), state);
                // Here only crops go back into the random-tick set. The game random-ticks every
                // block that reports random ticking.
                if (state.getBlock() instanceof net.minecraft.world.level.block.CropBlock) randomTicking.add(pos.asLong());
                if (block.contains("BlockEntity")) {
                    BlockEntity be = BlockEntity.loadStatic(pos, state, block.getCompound("BlockEntity"), registryAccess());
                    if (be != null) {
                        setBlockEntity(be);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        // Nothing is saved here, so call save first. The game's close also shuts down its entity
        // and chunk storage.
        chunks.clear();
    }

    @Override
    public String toString() {
        return "ServerLevel[" + serverLevelData.getLevelName() + "/" + dimension().location() + "]";
    }
}
