package com.belrovio.coworld.world;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.game.Games;
import com.belrovio.coworld.param.ParamValues;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.network.protocol.game.ClientboundSetBorderCenterPacket;
import net.minecraft.network.protocol.game.ClientboundSetBorderLerpSizePacket;
import net.minecraft.network.protocol.game.ClientboundSetBorderSizePacket;
import net.minecraft.network.protocol.game.ClientboundSetBorderWarningDelayPacket;
import net.minecraft.network.protocol.game.ClientboundSetBorderWarningDistancePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.entity.ai.village.VillageSiege;
import net.minecraft.world.entity.npc.CatSpawner;
import net.minecraft.world.entity.npc.WanderingTraderSpawner;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.border.BorderChangeListener;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.PatrolSpawner;
import net.minecraft.world.level.levelgen.PhantomSpawner;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * The registry of loaded worlds, and their lifecycle: create, delete, load and
 * unload.
 */
public final class CoWorldManager {

    public static final String HUB = "hub";

    private static final String DRAGON_FIGHT = "DragonFight";

    @Nullable private static MinecraftServer server;
    @Nullable private static WorldsSavedData saved;
    private static final Map<String, WorldGroup> LOADED = new LinkedHashMap<>();
    /** Worlds still on disk, loaded one per tick at startup. */
    private static final Map<String, WorldsSavedData.Entry> PENDING = new LinkedHashMap<>();

    private CoWorldManager() {
    }

    // ---------------------------------------------------------------------
    // Server lifecycle
    // ---------------------------------------------------------------------

    /**
     * Reads the stored worlds and queues them for loading; nothing is loaded
     * here.
     */
    public static void onServerStarting(MinecraftServer startingServer) {
        server = startingServer;
        saved = startingServer.overworld().getDataStorage()
                .computeIfAbsent(WorldsSavedData.factory(), "coworld_worlds");
        // This iterates over a snapshot of the stored entries. PENDING keeps their insertion
        // order, so worlds load in stored order.
        for (WorldsSavedData.Entry entry : List.copyOf(saved.entries.values())) {
            PENDING.put(entry.definition().id(), entry);
        }
        CoWorld.LOGGER.info("CoWorld: {} world(s) to load", PENDING.size());
    }

    /**
     * Loads the next pending world once the server's background executor is
     * idle.
     */
    public static void tickLoading() {
        if (PENDING.isEmpty() || server == null) {
            return;
        }
        // Waits while the background pool still has work.
        if (Util.backgroundExecutor() instanceof ForkJoinPool pool && !pool.isQuiescent()) {
            return;
        }
        // Only the oldest pending world is loaded, so startup loading is spread over one world per
        // tick.
        loadPending(PENDING.keySet().iterator().next());
        if (PENDING.isEmpty()) {
            CoWorld.LOGGER.info("CoWorld: all {} world(s) loaded", LOADED.size());
        }
    }

    /** Whether a world is known but not loaded yet. */
    public static boolean isPending(String id) {
        return PENDING.containsKey(id);
    }

    /** Loads one pending world now, if it is still pending. */
    public static void loadPending(String id) {
        // The entry is removed before loading, so a world whose load throws is logged once and not
        // retried each tick. It stays in the stored entries, so `definitions()` still lists it,
        // but it is not loaded until the next server start.
        WorldsSavedData.Entry entry = PENDING.remove(id);
        if (entry == null || server == null) {
            return;
        }
        try {
            load(entry.definition(), GroupLevelData.load(server.getWorldData(), entry.levelData()));
        } catch (RuntimeException e) {
            // Only runtime exceptions are caught. The failed world stays absent from LOADED.
            CoWorld.LOGGER.error("Could not load world {}", id, e);
        }
    }

    public static void onServerStopped() {
        // The maps are static and outlive one server instance, so they are cleared here to keep
        // the next start from seeing old worlds.
        LOADED.clear();
        PENDING.clear();
        saved = null;
        server = null;
    }

    /** Folds every loaded world's state into {@code SavedData} before it is written. */
    public static void beforeSave() {
        if (saved == null) {
            return;
        }
        // Pending worlds are skipped, so their stored entries stay as they were read.
        for (WorldGroup group : LOADED.values()) {
            CoWorldLevel overworld = group.overworld();
            if (overworld != null) {
                // The border lives on the level, so it is copied into the world's data before that
                // data is serialized.
                group.levelData().setWorldBorder(overworld.getWorldBorder().createSettings());
            }
            // The End's fight too: the hub saves this data before the End saves its own fight.
            CoWorldLevel end = group.level(WorldRole.END);
            if (end != null && end.getDragonFight() != null) {
                storeDragonFight(end, end.getDragonFight().saveData());
            }
            saved.entries.put(group.id(), new WorldsSavedData.Entry(
                    group.definition(), group.levelData().save()));
        }
    }

    // ---------------------------------------------------------------------
    // Queries
    // ---------------------------------------------------------------------

    public static MinecraftServer server() {
        if (server == null) {
            throw new IllegalStateException("CoWorld is not running");
        }
        return server;
    }

    public static Collection<WorldGroup> loaded() {
        return Collections.unmodifiableCollection(LOADED.values());
    }

    /** The definition of every stored world, loaded or not. */
    public static List<WorldDefinition> definitions() {
        if (saved == null) {
            return List.of();
        }
        List<WorldDefinition> list = new ArrayList<>();
        for (WorldsSavedData.Entry entry : saved.entries.values()) {
            WorldGroup group = LOADED.get(entry.definition().id());
            // A loaded group's definition is preferred, since it may be newer than the stored
            // entry.
            list.add(group != null ? group.definition() : entry.definition());
        }
        return list;
    }

    public static boolean isLoaded(String id) {
        return LOADED.containsKey(id);
    }

    /**
     * The loaded group. A pending world is loaded here, on demand, rather than
     * reported as absent.
     */
    public static Optional<WorldGroup> get(String id) {
        loadPending(id);
        return Optional.ofNullable(LOADED.get(id));
    }

    public static boolean exists(String id) {
        return HUB.equals(id) || (saved != null && saved.entries.containsKey(id));
    }

    /** The id of the world a level belongs to. Vanilla dimensions are the hub. */
    public static String worldIdOf(Level level) {
        return level instanceof CoWorldLevel coLevel ? coLevel.worldId() : HUB;
    }

    /** The group a level belongs to, or {@code null} for a vanilla level. */
    @Nullable
    public static WorldGroup groupOf(Level level) {
        return level instanceof CoWorldLevel coLevel ? LOADED.get(coLevel.worldId()) : null;
    }

    /** The overworld of a world by id, or {@code null} if it is not loaded. */
    @Nullable
    public static ServerLevel overworldOf(String worldId) {
        if (HUB.equals(worldId)) {
            return server().overworld();
        }
        // A pending world is loaded on demand, as in `get`.
        loadPending(worldId);
        WorldGroup group = LOADED.get(worldId);
        return group == null ? null : group.overworld();
    }

    /** The overworld of a world, or the hub's for a vanilla level. Never null. */
    public static ServerLevel overworldFor(Level level) {
        // This falls back to the hub's overworld when the world is unknown, failed to load or was
        // unloaded.
        ServerLevel overworld = overworldOf(worldIdOf(level));
        return overworld != null ? overworld : server().overworld();
    }

    /** Every loaded level of a world. */
    public static List<ServerLevel> levelsOfWorld(Level level) {
        String worldId = worldIdOf(level);
        List<ServerLevel> levels = new ArrayList<>();
        for (ServerLevel candidate : server().getAllLevels()) {
            if (worldIdOf(candidate).equals(worldId)) {
                levels.add(candidate);
            }
        }
        return levels;
    }

    /**
     * A level of the same world with a different role; for a vanilla level,
     * the vanilla level of that role.
     */
    @Nullable
    public static ServerLevel sibling(ServerLevel level, WorldRole role) {
        if (level instanceof CoWorldLevel coLevel) {
            WorldGroup group = LOADED.get(coLevel.worldId());
            return group == null ? null : group.level(role);
        }
        // For a vanilla level, this is null if the server has no level for that role's key.
        return level.getServer().getLevel(role.vanillaKey());
    }

    /** The world role of a level, if it is one of a world's. */
    @Nullable
    public static WorldRole roleOf(Level level) {
        return level instanceof CoWorldLevel coLevel
                ? coLevel.role()
                : WorldRole.ofVanilla(level.dimension());
    }

    // ---------------------------------------------------------------------
    // Creation and loading
    // ---------------------------------------------------------------------

    /** Creates and stores a new world with the generator's default parameters. */
    public static WorldGroup create(String id, String displayName, WorldGenerator generator,
            long seed, @Nullable UUID owner) {
        return create(id, displayName, generator, seed, owner, ParamValues.EMPTY);
    }

    /**
     * Creates a world with a particular set of parameters rather than the
     * generator's defaults.
     */
    public static WorldGroup create(String id, String displayName, WorldGenerator generator,
            long seed, @Nullable UUID owner, ParamValues initialParams) {
        return create(id, displayName, generator, seed, owner, initialParams,
                WorldDefinition.DEFAULT_MODE, new CompoundTag());
    }

    /**
     * Creates a world with a particular set of parameters rather than the
     * generator's defaults, running the given mode.
     */
    public static WorldGroup create(String id, String displayName, WorldGenerator generator,
            long seed, @Nullable UUID owner, ParamValues initialParams,
            ResourceLocation mode, CompoundTag modeOptions) {
        MinecraftServer srv = server();
        // `server()` runs first, so a stopped server raises IllegalStateException before the id is
        // checked. `exists` also counts pending worlds and the hub id, so neither can be reused.
        if (!WorldDefinition.isValidId(id) || exists(id)) {
            throw new IllegalArgumentException("Invalid or taken world id: " + id);
        }
        WorldDefinition definition = new WorldDefinition(id, displayName, generator, seed,
                mode, modeOptions.copy(), initialParams.save(), owner, System.currentTimeMillis());
        GroupLevelData levelData = new GroupLevelData(srv.getWorldData());
        levelData.setGameType(srv.getDefaultGameType());
        // The world is loaded before its entry is stored, so if loading throws, nothing is stored.
        WorldGroup group = load(definition, levelData);
        saved.entries.put(id, new WorldsSavedData.Entry(definition, levelData.save()));
        return group;
    }

    private static WorldGroup load(WorldDefinition definition, GroupLevelData levelData) {
        MinecraftServer srv = server();
        WorldGroup group = new WorldGroup(definition, levelData);
        GroupLevelData.Derived derived = new GroupLevelData.Derived(levelData);
        ChunkProgressListener quiet = new QuietProgressListener();

        // The overworld stem comes from the generator with the world's
        // parameters; the nether and end use the normal preset.
        net.minecraft.core.RegistryAccess registries = srv.registryAccess();
        LevelStem overworldStem = definition.generator().overworldStem(registries,
                ParamValues.load(definition.params()));
        LevelStem netherStem = WorldGenerator.presetStem(registries,
                net.minecraft.world.level.levelgen.presets.WorldPresets.NORMAL,
                net.minecraft.world.level.dimension.LevelStem.NETHER);
        LevelStem endStem = WorldGenerator.presetStem(registries,
                net.minecraft.world.level.levelgen.presets.WorldPresets.NORMAL,
                net.minecraft.world.level.dimension.LevelStem.END);

        // The nether and end are built before the overworld.
        build(srv, group, WorldRole.NETHER, derived, netherStem, quiet, false);
        build(srv, group, WorldRole.END, derived, endStem, quiet, false);
        // Only the overworld is built with tickTime set, and only it uses the world's own data
        // rather than the derived view.
        CoWorldLevel overworld = build(srv, group, WorldRole.OVERWORLD,
                levelData, overworldStem, quiet, true);

        LOADED.put(definition.id(), group);

        // The vanilla border is dimension-bound. The overworld carries the
        // stored border; the rest follow it, so resizing the overworld's
        // border resizes all three, and each dimension informs its own clients.
        WorldBorder border = overworld.getWorldBorder();
        border.addListener(new DimensionBorderListener(srv, overworld.dimension()));
        for (WorldRole role : List.of(WorldRole.NETHER, WorldRole.END)) {
            CoWorldLevel other = group.level(role);
            // The delegate passes the overworld border's changes on to this dimension's border.
            // That border's own listener then tells the players in this dimension.
            border.addListener(new BorderChangeListener.DelegateBorderChangeListener(other.getWorldBorder()));
            other.getWorldBorder().addListener(new DimensionBorderListener(srv, other.dimension()));
        }
        // Applied once the listeners are in place, so the nether and end take the stored border too.
        border.applySettings(levelData.getWorldBorder());

        // A new world with natural terrain prepares its spawn in the
        // background and attaches its game once that is done.
        if (!levelData.isInitialized() && definition.generator().hasNaturalTerrain()) {
            // The callback runs once preparation finishes. If the server stops before then, the
            // world is not marked initialized and preparation starts again on the next load.
            SpawnPreparation.start(group, overworld, levelData, () -> {
                levelData.setInitialized(true);
                Games.attach(group);
            });
            CoWorld.LOGGER.info("CoWorld: loaded world {} ({}, {}), preparing its spawn",
                    definition.id(), definition.generator().getSerializedName(), definition.mode());
            return group;
        }
        // Natural terrain reaches here only when it is already initialized. The other generators
        // place their spawn synchronously.
        if (!levelData.isInitialized()) {
            placeInitialSpawn(overworld, levelData, definition.generator());
            levelData.setInitialized(true);
        }

        Games.attach(group);

        CoWorld.LOGGER.info("CoWorld: loaded world {} ({}, {})",
                definition.id(), definition.generator().getSerializedName(), definition.mode());
        return group;
    }

    private static CoWorldLevel build(MinecraftServer srv, WorldGroup group, WorldRole role,
            ServerLevelData data, LevelStem stem, ChunkProgressListener progress, boolean tickTime) {
        ResourceKey<Level> key = WorldGroup.levelKey(group.id(), role);
        CoWorldLevel level = CoWorldLevel.create(srv, srv.executor, srv.storageSource, data,
                key, stem, progress, group.definition().seed(), spawners(role, data),
                tickTime, group.id(), role);
        group.put(role, level);

        if (role == WorldRole.END) {
            // The end gets its dragon fight, restored from the world's data.
            level.setDragonFight(new EndDragonFight(level, group.definition().seed(),
                    loadDragonFight(group)));
        }

        // The level is registered in the server's world map so `getLevel` and `getAllLevels` find
        // it. `markWorldsDirty` makes the server rebuild its cached list of levels.
        srv.forgeGetWorldMap().put(key, level);
        srv.markWorldsDirty();
        // The Load event is posted only after the level is registered.
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        return level;
    }

    private static EndDragonFight.Data loadDragonFight(WorldGroup group) {
        CompoundTag tag = group.levelData().custom().getCompound(DRAGON_FIGHT);
        // An absent tag gives an empty compound, which yields the default fight without logging a
        // parse error.
        if (tag.isEmpty()) {
            return EndDragonFight.Data.DEFAULT;
        }
        // Parse errors are logged. A partial result is still used, and the default is used only
        // when there is none.
        return EndDragonFight.Data.CODEC.parse(NbtOps.INSTANCE, tag)
                .resultOrPartial(CoWorld.LOGGER::error)
                .orElse(EndDragonFight.Data.DEFAULT);
    }

    /** Persists a level's dragon fight into its world's data. */
    public static void storeDragonFight(ServerLevel level, EndDragonFight.Data data) {
        // Vanilla levels have no group, so their fight is not stored here.
        WorldGroup group = groupOf(level);
        if (group != null) {
            EndDragonFight.Data.CODEC.encodeStart(NbtOps.INSTANCE, data)
                    .resultOrPartial(CoWorld.LOGGER::error)
                    .ifPresent(tag -> group.levelData().custom().put(DRAGON_FIGHT, tag));
        }
    }

    private static List<CustomSpawner> spawners(WorldRole role, ServerLevelData data) {
        // The nether and end get no custom spawners. The trader spawner takes the level data,
        // which holds its timers.
        if (role != WorldRole.OVERWORLD) {
            return ImmutableList.of();
        }
        return ImmutableList.of(
                new PhantomSpawner(),
                new PatrolSpawner(),
                new CatSpawner(),
                new VillageSiege(),
                new WanderingTraderSpawner(data));
    }

    /** Puts the spawn point somewhere a world can be stood in. */
    private static void placeInitialSpawn(CoWorldLevel level, GroupLevelData data, WorldGenerator generator) {
        if (generator.hasNaturalTerrain()) {
            MinecraftServer.setInitialSpawn(level, data, false, false);
            return;
        }
        if (generator == WorldGenerator.VOID) {
            BlockPos center = new BlockPos(0, 64, 0);
            // `>> 4` turns block coordinates into chunk coordinates, for example 0 → 0 and -1 →
            // -1. The chunk is loaded to FULL so the blocks below can be set.
            level.getChunk(center.getX() >> 4, center.getZ() >> 4, ChunkStatus.FULL, true);
            // A 5x5 platform just below the spawn point.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // This sets 25 smooth stone blocks at y = 63, from -2 to 2 on x and z.
                    level.setBlockAndUpdate(center.offset(dx, -1, dz), Blocks.SMOOTH_STONE.defaultBlockState());
                }
            }
            data.setSpawn(center, 0.0F);
            return;
        }
        // Otherwise the spawn goes on the surface of the origin chunk.
        ChunkPos origin = new ChunkPos(0, 0);
        level.getChunk(origin.x, origin.z, ChunkStatus.FULL, true);
        // (8, 8) is the middle of chunk 0,0. The heightmap gives the first y above the highest
        // motion-blocking block.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, 8, 8);
        data.setSpawn(new BlockPos(8, y, 8), 0.0F);
    }

    // ---------------------------------------------------------------------
    // Unloading and deletion
    // ---------------------------------------------------------------------

    /**
     * Unloads a world, sending anyone in it to the hub first. The world's data
     * stays on disk; use {@link #delete} to remove it.
     */
    public static void unload(String id) {
        unload(id, true);
    }

    private static void unload(String id, boolean keep) {
        WorldGroup group = LOADED.get(id);
        if (group == null) {
            return;
        }
        MinecraftServer srv = server();
        ServerLevel hub = srv.overworld();

        // Everyone is sent to the hub.
        for (CoWorldLevel level : group.levels()) {
            // The list is copied because sending a player away removes them from the level's
            // player list during the loop.
            for (ServerPlayer player : List.copyOf(level.players())) {
                WorldTravel.sendTo(player, HUB);
            }
        }

        Games.detach(group);

        // Stored before any level is marked closing.
        beforeSave();

        for (CoWorldLevel level : group.levels()) {
            level.markClosing();
        }

        // Gives pending server tasks up to a second to finish before closing.
        long deadline = System.nanoTime() + 1_000_000_000L;
        srv.managedBlock(() -> srv.getPendingTasksCount() == 0 || System.nanoTime() > deadline);

        for (CoWorldLevel level : group.levels()) {
            if (keep) {
                // With keep set, every chunk is written and flushed before the level closes.
                level.save(null, true, false);
            } else {
                // A discarded world's chunks are marked saved so nothing is written.
                for (ChunkHolder holder : level.getChunkSource().chunkMap.getChunks()) {
                    ChunkAccess chunk = holder.getLatestChunk();
                    if (chunk != null) {
                        chunk.setUnsaved(false);
                    }
                }
            }
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
            srv.forgeGetWorldMap().remove(level.dimension());
            try {
                level.close();
            } catch (IOException e) {
                CoWorld.LOGGER.error("Error while closing {}", level.dimension().location(), e);
            }
        }

        // The group leaves LOADED last, so `groupOf` still resolves its levels during the Unload
        // events.
        srv.markWorldsDirty();
        group.clear();
        LOADED.remove(id);
        CoWorld.LOGGER.info("CoWorld: unloaded world {} (players sent to {})", id,
                hub.dimension().location());
    }

    /** Deletes a world, all of its dimensions and everyone's saved state in it. */
    public static void delete(String id) throws IOException {
        // The hub cannot be deleted, and neither can an id with no stored entry.
        if (HUB.equals(id) || saved == null || !saved.entries.containsKey(id)) {
            throw new IllegalArgumentException("Unknown world: " + id);
        }
        // Dropped from the queue so it is not loaded again.
        PENDING.remove(id);
        unload(id, false);
        // The entry is removed before the files. If deleting a folder throws, the world is already
        // forgotten.
        saved.entries.remove(id);

        MinecraftServer srv = server();
        // The parent of the overworld's folder is deleted as a whole, which relies on all of the
        // world's dimensions sharing that parent.
        Path dimensions = srv.storageSource
                .getDimensionPath(WorldGroup.levelKey(id, WorldRole.OVERWORLD))
                .getParent();
        deleteRecursively(dimensions);
        deleteRecursively(PlayerStateStore.folder(srv, id));
        SharedInventories.forget(srv, id);
        CoWorld.LOGGER.info("CoWorld: deleted world {}", id);
    }

    /**
     * Replaces a world with a fresh one generated from a new seed, keeping the
     * rest of its definition.
     *
     * Everyone inside is sent to the hub while the world is unloaded, and is
     * sent back into it afterwards.
     */
    public static WorldGroup regenerate(String id, long newSeed) throws IOException {
        WorldGroup group = LOADED.get(id);
        if (group == null) {
            throw new IllegalArgumentException("Unknown world: " + id);
        }
        // Players are collected before the unload, which moves them to the hub and empties these
        // lists.
        List<ServerPlayer> inside = new ArrayList<>();
        for (CoWorldLevel level : group.levels()) {
            inside.addAll(level.players());
        }

        MinecraftServer srv = server();
        WorldDefinition definition = group.definition().withSeed(newSeed);

        // Game type, game rules and an own difficulty carry over to the fresh world.
        GroupLevelData old = group.levelData();
        // Chunks are discarded rather than saved, because the folders are deleted next. `old` is
        // still read below to carry settings over.
        unload(id, false);

        Path dimensions = srv.storageSource.getDimensionPath(WorldGroup.levelKey(id, WorldRole.OVERWORLD)).getParent();
        deleteRecursively(dimensions);
        deleteRecursively(PlayerStateStore.folder(srv, id));

        // The fresh data is not initialized, so the spawn is prepared or placed again. The border
        // and custom data, including the dragon fight, start from defaults.
        GroupLevelData fresh = new GroupLevelData(srv.getWorldData());
        fresh.setGameType(old.getGameType());
        fresh.getGameRules().assignFrom(old.getGameRules(), null);
        // Passes null when the old world had no difficulty of its own.
        fresh.setDifficulty(old.hasOwnDifficulty() ? old.getDifficulty() : null);
        WorldGroup reloaded = load(definition, fresh);

        saved.entries.put(id, new WorldsSavedData.Entry(definition, fresh.save()));

        for (ServerPlayer player : inside) {
            // Anyone who disconnected while the world was rebuilt is skipped.
            if (!player.hasDisconnected()) {
                WorldTravel.sendTo(player, id);
            }
        }
        CoWorld.LOGGER.info("CoWorld: regenerated world {} with seed {}", id, newSeed);
        return reloaded;
    }

    /** Replaces a world's definition, persisting it. */
    public static void updateDefinition(WorldGroup group, WorldDefinition definition) {
        group.setDefinition(definition);
        // An existing stored entry keeps its level data. The current data reaches storage at the
        // next `beforeSave`.
        WorldsSavedData.Entry entry = saved.entries.get(group.id());
        saved.entries.put(group.id(), new WorldsSavedData.Entry(
                definition, entry != null ? entry.levelData() : group.levelData().save()));
    }

    /** Renames a world, loaded or not. */
    public static void rename(String id, String displayName) {
        WorldGroup group = LOADED.get(id);
        if (group != null) {
            group.setDefinition(group.definition().withDisplayName(displayName));
        }
        // `definitions()` reads the stored entry for an unloaded world, so it
        // is renamed as well.
        WorldsSavedData.Entry entry = saved.entries.get(id);
        // An unknown id changes nothing.
        if (entry != null) {
            saved.entries.put(id, new WorldsSavedData.Entry(
                    entry.definition().withDisplayName(displayName), entry.levelData()));
        }
    }

    private static void deleteRecursively(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(path)) {
            // Reverse order lists children before their parents, so each directory is empty when
            // it is deleted. For example, a/b/c goes before a/b, which goes before a.
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        }
    }

    // ---------------------------------------------------------------------
    // Small things
    // ---------------------------------------------------------------------

    /** Ignores chunk-load progress. */
    private static final class QuietProgressListener implements ChunkProgressListener {
        @Override
        public void updateSpawnPos(ChunkPos center) {
        }

        @Override
        public void onStatusChange(ChunkPos pos, @Nullable net.minecraft.world.level.chunk.status.ChunkStatus status) {
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }
    }

    /** Sends border changes to the players in one dimension. */
    private record DimensionBorderListener(MinecraftServer server,
            ResourceKey<Level> dimension) implements BorderChangeListener {

        @Override
        public void onBorderSizeSet(WorldBorder border, double size) {
            server.getPlayerList().broadcastAll(new ClientboundSetBorderSizePacket(border), dimension);
        }

        @Override
        public void onBorderSizeLerping(WorldBorder border, double oldSize, double newSize, long time) {
            server.getPlayerList().broadcastAll(new ClientboundSetBorderLerpSizePacket(border), dimension);
        }

        @Override
        public void onBorderCenterSet(WorldBorder border, double x, double z) {
            server.getPlayerList().broadcastAll(new ClientboundSetBorderCenterPacket(border), dimension);
        }

        @Override
        public void onBorderSetWarningTime(WorldBorder border, int warningTime) {
            server.getPlayerList().broadcastAll(new ClientboundSetBorderWarningDelayPacket(border), dimension);
        }

        @Override
        public void onBorderSetWarningBlocks(WorldBorder border, int warningBlocks) {
            server.getPlayerList().broadcastAll(new ClientboundSetBorderWarningDistancePacket(border), dimension);
        }

        @Override
        public void onBorderSetDamagePerBlock(WorldBorder border, double damagePerBlock) {
        }

        @Override
        public void onBorderSetDamageSafeZOne(WorldBorder border, double damageSafeZone) {
        }
    }

    static ClientboundInitializeBorderPacket borderPacket(ServerLevel level) {
        return new ClientboundInitializeBorderPacket(level.getWorldBorder());
    }

    /** The root save folder. */
    public static Path saveRoot(MinecraftServer srv) {
        return srv.getWorldPath(LevelResource.ROOT);
    }

    /** The id of a world's dimension with the given role. */
    public static ResourceLocation dimensionId(String worldId, WorldRole role) {
        return WorldGroup.levelKey(worldId, role).location();
    }
}
