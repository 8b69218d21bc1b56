// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.PrimaryLevelData): the save's own level data, read from and written to level.dat.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Dynamic;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.timers.TimerCallbacks;
import net.minecraft.world.level.timers.TimerQueue;

public class PrimaryLevelData implements ServerLevelData, WorldData {
    private final String levelName;
    private final boolean hardcore;
    private final boolean allowCommands;
    private final WorldOptions worldOptions;
    /**
     * This is always the empty set here, so no feature flag is ever on, while Minecraft takes the
     * flags from the world's data pack configuration.
     */
    private final FeatureFlagSet enabledFeatures = FeatureFlagSet.of();
    private GameRules gameRules;
    private GameType gameType;
    private Difficulty difficulty;
    private boolean difficultyLocked;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);
    private float spawnAngle;
    private long gameTime;
    private long dayTime;
    private int clearWeatherTime;
    private boolean raining;
    private int rainTime;
    private boolean thundering;
    private int thunderTime;
    private boolean initialized;
    private WorldBorder.Settings worldBorder = WorldBorder.DEFAULT_SETTINGS;
    private float dayTimeFraction;
    private float dayTimePerTick = -1.0F;
    private int wanderingTraderSpawnDelay;
    private int wanderingTraderSpawnChance;
    @Nullable
    private UUID wanderingTraderId;
    /**
     * These timers are never read from or written to level.dat here, while Minecraft keeps them
     * under ScheduledEvents.
     */
    private final TimerQueue<MinecraftServer> scheduledEvents = new TimerQueue<>(TimerCallbacks.SERVER_CALLBACKS);

    public PrimaryLevelData(String levelName, GameType gameType, boolean hardcore, Difficulty difficulty,
                            boolean allowCommands, GameRules gameRules, WorldOptions worldOptions) {
        this.worldOptions = worldOptions;
        this.levelName = levelName;
        this.gameType = gameType;
        this.hardcore = hardcore;
        this.difficulty = difficulty;
        this.allowCommands = allowCommands;
        this.gameRules = gameRules;
    }

    /**
     * Only the flat keys that createTag writes are read here, with no data fixing, and data packs,
     * enabled features, boss bars and the ender dragon fight are not loaded as they are in
     * Minecraft.
     */
    public static PrimaryLevelData read(CompoundTag tag) {
        PrimaryLevelData data = new PrimaryLevelData(tag.getString("LevelName"), GameType.byId(tag.getInt("GameType")),
                tag.getBoolean("hardcore"), Difficulty.byId(tag.getInt("Difficulty")), tag.getBoolean("allowCommands"),
                new GameRules(new Dynamic<>(NbtOps.INSTANCE, tag.getCompound("GameRules"))),
                new WorldOptions(tag.getLong("Seed")));
        data.difficultyLocked = tag.getBoolean("DifficultyLocked");
        data.spawnPos = new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ"));
        data.spawnAngle = tag.getFloat("SpawnAngle");
        data.gameTime = tag.getLong("Time");
        data.dayTime = tag.getLong("DayTime");
        data.clearWeatherTime = tag.getInt("clearWeatherTime");
        data.raining = tag.getBoolean("raining");
        data.rainTime = tag.getInt("rainTime");
        data.thundering = tag.getBoolean("thundering");
        data.thunderTime = tag.getInt("thunderTime");
        data.initialized = tag.getBoolean("initialized");
        data.worldBorder = WorldBorder.Settings.read(new Dynamic<>(NbtOps.INSTANCE, tag), WorldBorder.DEFAULT_SETTINGS);
        data.dayTimeFraction = tag.getFloat("DayTimeFraction");
        data.dayTimePerTick = tag.contains("DayTimePerTick") ? tag.getFloat("DayTimePerTick") : -1.0F;
        data.wanderingTraderSpawnDelay = tag.getInt("WanderingTraderSpawnDelay");
        data.wanderingTraderSpawnChance = tag.getInt("WanderingTraderSpawnChance");
        if (tag.hasUUID("WanderingTraderId")) {
            data.wanderingTraderId = tag.getUUID("WanderingTraderId");
        }
        return data;
    }

    @Override
    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("LevelName", levelName);
        // The seed is stored as a top-level Seed here, while Minecraft keeps it inside the
        // WorldGenSettings compound together with the dimensions.
        tag.putLong("Seed", worldOptions.seed());
        tag.putInt("GameType", gameType.getId());
        tag.putBoolean("hardcore", hardcore);
        tag.putInt("Difficulty", difficulty.getId());
        tag.putBoolean("DifficultyLocked", difficultyLocked);
        tag.putBoolean("allowCommands", allowCommands);
        tag.put("GameRules", gameRules.createTag());
        tag.putInt("SpawnX", spawnPos.getX());
        tag.putInt("SpawnY", spawnPos.getY());
        tag.putInt("SpawnZ", spawnPos.getZ());
        tag.putFloat("SpawnAngle", spawnAngle);
        tag.putLong("Time", gameTime);
        tag.putLong("DayTime", dayTime);
        tag.putInt("clearWeatherTime", clearWeatherTime);
        tag.putBoolean("raining", raining);
        tag.putInt("rainTime", rainTime);
        tag.putBoolean("thundering", thundering);
        tag.putInt("thunderTime", thunderTime);
        tag.putBoolean("initialized", initialized);
        worldBorder.write(tag);
        tag.putFloat("DayTimeFraction", dayTimeFraction);
        tag.putFloat("DayTimePerTick", dayTimePerTick);
        tag.putInt("WanderingTraderSpawnDelay", wanderingTraderSpawnDelay);
        tag.putInt("WanderingTraderSpawnChance", wanderingTraderSpawnChance);
        if (wanderingTraderId != null) {
            tag.putUUID("WanderingTraderId", wanderingTraderId);
        }
        // No DataVersion, Version, LastPlayed or DataPacks entries are written here, unlike
        // Minecraft.
        return tag;
    }

    @Override public ServerLevelData overworldData() { return this; }
    @Override public WorldOptions worldGenOptions() { return worldOptions; }
    @Override public FeatureFlagSet enabledFeatures() { return enabledFeatures; }
    @Override public String getLevelName() { return levelName; }
    @Override public boolean isHardcore() { return hardcore; }
    @Override public boolean isAllowCommands() { return allowCommands; }
    @Override public GameType getGameType() { return gameType; }
    @Override public void setGameType(GameType type) { this.gameType = type; }
    @Override public Difficulty getDifficulty() { return difficulty; }
    @Override public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    @Override public boolean isDifficultyLocked() { return difficultyLocked; }
    @Override public void setDifficultyLocked(boolean locked) { this.difficultyLocked = locked; }
    @Override public GameRules getGameRules() { return gameRules; }
    @Override public BlockPos getSpawnPos() { return spawnPos; }
    @Override public float getSpawnAngle() { return spawnAngle; }
    @Override public void setSpawn(BlockPos pos, float angle) { this.spawnPos = pos.immutable(); this.spawnAngle = angle; }
    @Override public long getGameTime() { return gameTime; }
    @Override public void setGameTime(long time) { this.gameTime = time; }
    @Override public long getDayTime() { return dayTime; }
    @Override public void setDayTime(long time) { this.dayTime = time; }
    @Override public int getClearWeatherTime() { return clearWeatherTime; }
    @Override public void setClearWeatherTime(int time) { this.clearWeatherTime = time; }
    @Override public boolean isRaining() { return raining; }
    @Override public void setRaining(boolean raining) { this.raining = raining; }
    @Override public int getRainTime() { return rainTime; }
    @Override public void setRainTime(int time) { this.rainTime = time; }
    @Override public boolean isThundering() { return thundering; }
    @Override public void setThundering(boolean thundering) { this.thundering = thundering; }
    @Override public int getThunderTime() { return thunderTime; }
    @Override public void setThunderTime(int time) { this.thunderTime = time; }
    @Override public boolean isInitialized() { return initialized; }
    @Override public void setInitialized(boolean initialized) { this.initialized = initialized; }
    @Override public WorldBorder.Settings getWorldBorder() { return worldBorder; }
    @Override public void setWorldBorder(WorldBorder.Settings settings) { this.worldBorder = settings; }
    @Override public TimerQueue<MinecraftServer> getScheduledEvents() { return scheduledEvents; }
    @Override public int getWanderingTraderSpawnDelay() { return wanderingTraderSpawnDelay; }
    @Override public void setWanderingTraderSpawnDelay(int delay) { this.wanderingTraderSpawnDelay = delay; }
    @Override public int getWanderingTraderSpawnChance() { return wanderingTraderSpawnChance; }
    @Override public void setWanderingTraderSpawnChance(int chance) { this.wanderingTraderSpawnChance = chance; }
    @Override public UUID getWanderingTraderId() { return wanderingTraderId; }
    @Override public void setWanderingTraderId(UUID id) { this.wanderingTraderId = id; }
    @Override public float getDayTimeFraction() { return dayTimeFraction; }
    @Override public void setDayTimeFraction(float fraction) { this.dayTimeFraction = fraction; }
    @Override public float getDayTimePerTick() { return dayTimePerTick; }
    @Override public void setDayTimePerTick(float perTick) { this.dayTimePerTick = perTick; }
}
