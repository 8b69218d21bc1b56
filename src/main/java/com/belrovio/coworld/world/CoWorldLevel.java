package com.belrovio.coworld.world;

import java.util.List;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;

/**
 * A world in a CoWorld group. It reports the seed it was created with through
 * {@link #getSeed()}, including during ServerLevel's own construction.
 */
public class CoWorldLevel extends ServerLevel {

    /** Seed handed through construction: ServerLevel's ctor calls getSeed() before storing. */
    private static final ThreadLocal<Long> PENDING_SEED = new ThreadLocal<>();

    private final String worldId;
    private final WorldRole role;
    private final long seed;
    /**
     * This field reads false while ServerLevel's constructor runs, because Java fields hold
     * default values until the subclass body assigns them.
     */
    private final boolean constructed;

    /** Set true during shutdown; suppresses block-state change callbacks. */
    private volatile boolean closing;

    /**
     * The constructor is private so every instance goes through create, which sets the pending
     * seed.
     */
    private CoWorldLevel(MinecraftServer server, Executor executor,
                         LevelStorageSource.LevelStorageAccess storage, ServerLevelData levelData,
                         ResourceKey<Level> dimension, LevelStem stem, ChunkProgressListener progress,
                         long seed, List<CustomSpawner> customSpawners, boolean tickTime,
                         String worldId, WorldRole role) {
        // Biome zoom is given the hashed seed, not the raw one.
        super(server, executor, storage, levelData, dimension, stem, progress, false,
                BiomeManager.obfuscateSeed(seed), customSpawners, tickTime, null);
        this.worldId = worldId;
        this.role = role;
        this.seed = seed;
        this.constructed = true;
    }

    /** Factory carrying the seed into construction so getSeed() is right from the start. */
    public static CoWorldLevel create(MinecraftServer server, Executor executor,
                                      LevelStorageSource.LevelStorageAccess storage, ServerLevelData levelData,
                                      ResourceKey<Level> dimension, LevelStem stem, ChunkProgressListener progress,
                                      long seed, List<CustomSpawner> customSpawners, boolean tickTime,
                                      String worldId, WorldRole role) {
        // A ThreadLocal keeps levels being created on different threads from seeing each other's
        // seed.
        PENDING_SEED.set(seed);
        try {
            return new CoWorldLevel(server, executor, storage, levelData, dimension, stem, progress,
                    seed, customSpawners, tickTime, worldId, role);
        } finally {
            // The value is removed even if construction throws, so a stale seed never reaches a
            // later construction on this thread.
            PENDING_SEED.remove();
        }
    }

    @Override
    public long getSeed() {
        // ServerLevel's own constructor may query the seed before our fields are
        // assigned, so fall back to the value handed through construction.
        if (!constructed) {
            Long pending = PENDING_SEED.get();
            // The base seed is used only if no pending value was set on this thread.
            return pending != null ? pending : super.getSeed();
        }
        return seed;
    }

    /**
     * This is package-private so only the world package can start shutdown. Nothing shown ever
     * resets it.
     */
    void markClosing() {
        closing = true;
    }

    @Override
    public void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
        // While closing, skip block-state change callbacks.
        if (!closing) {
            super.onBlockStateChange(pos, oldState, newState);
        }
    }

    public String worldId() {
        return worldId;
    }

    public WorldRole role() {
        return role;
    }
}
