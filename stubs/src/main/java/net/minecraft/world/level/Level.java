// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.Level): holds blocks, block entities, entities, time and weather in maps.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.WritableLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final WritableLevelData levelData;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Holder<DimensionType> dimensionTypeRegistration;
    private final WorldBorder worldBorder = new WorldBorder();
    /** Blocks that were set, keyed by BlockPos.asLong(); other positions come from baseState. */
    protected final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    /** Where the blocks that take random ticks (crops) stand. */
    protected final it.unimi.dsi.fastutil.longs.LongSet randomTicking = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
    protected final Long2ObjectOpenHashMap<BlockEntity> blockEntities = new Long2ObjectOpenHashMap<>();
    protected final Int2ObjectLinkedOpenHashMap<Entity> entitiesById = new Int2ObjectLinkedOpenHashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    protected final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private DamageSources damageSources;

    protected Level(WritableLevelData levelData, ResourceKey<Level> dimension, RegistryAccess registryAccess,
                    Holder<DimensionType> dimensionType, boolean isClientSide) {
        this.levelData = levelData;
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.dimensionTypeRegistration = dimensionType;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    // ---- identity ----

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionTypeRegistration == null ? null : dimensionTypeRegistration.value();
    }

    public Holder<DimensionType> dimensionTypeRegistration() {
        return dimensionTypeRegistration;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public WritableLevelData getLevelData() {
        return levelData;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public abstract List<? extends Player> players();

    // ---- height ----

    @Override
    public int getMinBuildHeight() {
        DimensionType type = dimensionType();
        return type == null ? -64 : type.minY();
    }

    @Override
    public int getHeight() {
        DimensionType type = dimensionType();
        return type == null ? 384 : type.height();
    }

    public int getSeaLevel() {
        return 63;
    }

    // ---- time and weather ----

    public long getGameTime() {
        return levelData.getGameTime();
    }

    public long getDayTime() {
        return levelData.getDayTime();
    }

    /**
     * Decides day from the clock alone: with 24000 ticks a day, 12500 is day and 13000 through
     * 22999 are night. The game instead judges by how dark the sky is.
     */
    public boolean isDay() {
        long t = getDayTime() % 24000L;
        return t < 13000L || t >= 23000L;
    }

    public boolean isNight() {
        return !isDay();
    }

    public boolean isRaining() {
        return levelData.isRaining();
    }

    /**
     * Reads the stored thunder flag. The game instead needs a dimension with open sky and no
     * ceiling, and a thunder level above 0.9.
     */
    public boolean isThundering() {
        return levelData.isRaining() && levelData.isThundering();
    }

    /**
     * Ignores partialTick and jumps straight between 0 and 1, where the game blends a rain level
     * that fades in and out.
     */
    public float getRainLevel(float partialTick) {
        return levelData.isRaining() ? 1.0F : 0.0F;
    }

    /**
     * Only weather and open sky count here. The game also needs the biome to give rain at that
     * spot.
     */
    public boolean isRainingAt(BlockPos pos) {
        return isRaining() && canSeeSky(pos);
    }

    public GameRules getGameRules() {
        return levelData.getGameRules();
    }

    public net.minecraft.world.Difficulty getDifficulty() {
        return levelData.getDifficulty();
    }

    public BlockPos getSharedSpawnPos() {
        return levelData.getSpawnPos();
    }

    public float getSharedSpawnAngle() {
        return levelData.getSpawnAngle();
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Fixed zero values take the place of the chunk's inhabited time and the moon brightness
        // that the game passes.
        return new DifficultyInstance(levelData.getDifficulty(), getDayTime(), 0L, 0.0F);
    }

    // ---- blocks ----

    /** The generated state of a position that was never set; a plain level has air. */
    protected BlockState baseState(int x, int y, int z) {
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the height range this gives plain air, where the game gives void air.
        if (isOutsideBuildHeight(pos.getY())) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : baseState(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /**
     * Ignores flags and recursionLeft, so there are none of the neighbour updates, shape updates
     * or client syncing that the game does.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) {
            return false;
        }
        blocks.put(at.asLong(), state);
        if (state.getBlock() instanceof net.minecraft.world.level.block.CropBlock) randomTicking.add(at.asLong());
        else randomTicking.remove(at.asLong());
        if (!isClientSide) {
            old.onRemove(this, at, state, false);
        }
        if (old.getBlock() != state.getBlock()) {
            removeBlockEntity(at);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock && getBlockEntity(at) == null) {
            BlockEntity created = entityBlock.newBlockEntity(at, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        BlockEntity be = blockEntities.get(at.asLong());
        if (be != null) {
            be.setBlockState(state);
        }
        onBlockStateChange(at, old, state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always writes air and ignores isMoving, where the game leaves the block's fluid in
        // place.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Sets the block to air, dropping what it drops when asked. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        BlockEntity be = getBlockEntity(pos);
        boolean removed = setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (removed && dropBlock) {
            net.minecraft.world.level.block.Block.dropResources(state, this, pos, be, breaker,
                    net.minecraft.world.item.ItemStack.EMPTY);
        }
        return removed;
    }

    public void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos().asLong(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos.asLong());
        if (removed != null) {
            removed.setRemoved();
        }
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY()) && Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000;
    }

    /**
     * Every position in the height range counts as loaded here, with no check that its chunk is
     * loaded.
     */
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY());
    }

    public boolean hasChunkAt(BlockPos pos) {
        return isLoaded(pos);
    }

    /**
     * Every chunk counts as present here.
     */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
            onChunkCreated(chunk);
        }
        return chunk;
    }

    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return getChunk(chunkX, chunkZ);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Stand-in helper: visits the chunk objects made so far. */
    public void forEachChunk(java.util.function.Consumer<LevelChunk> action) {
        chunks.values().forEach(action);
    }

    /** Called once when a chunk object is first made for this level. */
    protected void onChunkCreated(LevelChunk chunk) {
    }

    /** The y just above the highest block of the column that counts for the heightmap (the min height if none). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(pos.set(x, y, z)))) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    /** No lighting: open sky gives full light by day, everything else darkness. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return canSeeSky(pos) && isDay() ? 15 : 0;
    }

    @Nullable
    public Holder<Biome> getBiome(BlockPos pos) {
        // Always null, where the game always gives a biome holder.
        return null;
    }

    public void levelEvent(int type, BlockPos pos, int data) {
    }

    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
    }

    /** Walks the segment in small steps and returns the first non-air block it enters. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        // Any non-air block counts as a full cube, and the face given is the one facing back along
        // the ray rather than the face crossed. The game traces block shapes exactly. A one-block
        // segment takes 20 steps.
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (pos.equals(last)) {
                continue;
            }
            last = pos;
            if (!getBlockState(pos).isAir()) {
                Direction face = Direction.getNearest(-delta.x, -delta.y, -delta.z);
                return new BlockHitResult(at, face, pos, false);
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(delta.x, delta.y, delta.z), BlockPos.containing(to.x, to.y, to.z));
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        // Always succeeds: an entity whose id or UUID is already present replaces the old one,
        // where the game refuses a duplicate UUID.
        entity.setLevel(this);
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    /** Drops an entity from this level's maps (removal or a level change). */
    public void removeEntityFromMaps(Entity entity) {
        entitiesById.remove(entity.getId());
        entitiesByUuid.remove(entity.getUUID());
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources();
        }
        return damageSources;
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity entity = entitiesById.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** Live entities of this level, players included. */
    protected List<Entity> liveEntities() {
        List<Entity> list = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            if (!entity.isRemoved() && entity.level() == this) {
                list.add(entity);
            }
        }
        for (Player player : players()) {
            if (!entitiesById.containsKey(player.getId())) {
                list.add(player);
            }
        }
        return list;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> list = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity != except && area.intersects(entity.getBoundingBox()) && predicate.test(entity)) {
                list.add(entity);
            }
        }
        return list;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area) {
        return getEntities(except, area, e -> true);
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB area, Predicate<? super T> predicate) {
        List<T> list = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            T cast = test.tryCast(entity);
            if (cast != null && area.intersects(entity.getBoundingBox()) && predicate.test(cast)) {
                list.add(cast);
            }
        }
        return list;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> list = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (type.isInstance(entity) && area.intersects(entity.getBoundingBox()) && predicate.test(type.cast(entity))) {
                list.add(type.cast(entity));
            }
        }
        return list;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> true);
    }

    // ---- effects without a client: sounds and particles are not played ----

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    // ---- explosions ----

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // In the game, BLOCK, TNT and MOB destruction decays drops according to their drop-decay
        // game rules. Here every breaking explosion destroys without decay.
        boolean breaks = interaction == ExplosionInteraction.BLOCK || interaction == ExplosionInteraction.TNT
                || (interaction == ExplosionInteraction.MOB && !isClientSide
                && getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING));
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire,
                breaks ? Explosion.BlockInteraction.DESTROY : Explosion.BlockInteraction.KEEP);
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    @Override
    public void close() throws IOException {
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
