/*
 * Holds the level data shared by all dimensions of one group. It keeps its own game rules, timer
 * queue, spawn, clocks, weather, game mode, optional difficulty, border, wandering-trader fields
 * and a custom tag. Level name, hardcore and command permission are read live from the server's
 * WorldData. load rebuilds an instance from the same NBT keys that save writes. Derived wraps one
 * shared instance, forwards reads, ignores its own setters and hides the trader fields, so only
 * holders of the GroupLevelData can set these fields directly.
 */
package com.belrovio.coworld.world;

import com.mojang.serialization.Dynamic;

import java.util.UUID;

import net.minecraft.CrashReportCategory;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.level.timers.TimerCallbacks;
import net.minecraft.world.level.timers.TimerQueue;

/**
 * 一个组内所有维度共用的存档数据。
 * <p>
 * 硬核、命令许可和世界名取自服务器存档；难度未单独设置时也沿用服务器的。
 * {@link Derived} 是交给各维度的只读视图。
 */
public class GroupLevelData implements ServerLevelData {
    /**
     * Server-wide data, read on every call for level name, hardcore and commands, and for
     * difficulty only while this group has none of its own.
     */
    private final WorldData server;
    private final GameRules gameRules;
    /**
     * Uses the server callback set; every Derived view returns this same queue, so events
     * scheduled from any dimension of the group go into one queue.
     */
    private final TimerQueue<MinecraftServer> scheduledEvents = new TimerQueue<>(TimerCallbacks.SERVER_CALLBACKS);

    /**
     * Default spawn is (0, 64, 0) until setSpawn or load replaces it; load also falls back to it
     * when the Spawn key is missing or unreadable.
     */
    private BlockPos spawnPos = BlockPos.ZERO.above(64);
    private float spawnAngle;
    private long gameTime;
    private long dayTime;
    private int clearWeatherTime;
    private boolean raining;
    private int rainTime;
    private boolean thundering;
    private int thunderTime;
    private boolean initialized;
    private GameType gameType = GameType.SURVIVAL;
    /**
     * Null means the group follows the server's difficulty and lock; a non-null value overrides
     * the difficulty and also reports it as locked.
     */
    private Difficulty difficulty;
    private WorldBorder.Settings worldBorder = WorldBorder.DEFAULT_SETTINGS;
    private float dayTimeFraction;
    /**
     * -1 is kept when no rate has been set; load restores -1 for an absent key instead of the 0
     * that getFloat would give.
     */
    private float dayTimePerTick = -1.0F;
    private int wanderingTraderSpawnDelay;
    private int wanderingTraderSpawnChance;
    private UUID wanderingTraderId;
    private CompoundTag custom = new CompoundTag();

    /**
     * Copies the server's game rules, so rule changes in this group and on the server stay apart;
     * every other field starts at its default.
     */
    public GroupLevelData(WorldData server) {
        this.server = server;
        this.gameRules = server.getGameRules().copy();
    }

    /**
     * Used only by load, which builds the rules from the saved compound instead of copying the
     * server's.
     */
    private GroupLevelData(WorldData server, GameRules gameRules) {
        this.server = server;
        this.gameRules = gameRules;
    }

    /**
     * Each field is read by the key save writes; absent keys give the NBT getters' 0, false or
     * empty-compound defaults, so a missing Difficulty leaves the group following the server and a
     * missing trader id leaves it null.
     */
    public static GroupLevelData load(WorldData server, CompoundTag level) {
        // Game rules come from the saved GameRules compound, not from the server, so a loaded
        // group keeps its own rule values.
        GroupLevelData data = new GroupLevelData(server, new GameRules(new Dynamic<>(NbtOps.INSTANCE, level.getCompound("GameRules"))));
        data.spawnPos = NbtUtils.readBlockPos(level, "Spawn").orElse(data.spawnPos);
        data.spawnAngle = level.getFloat("SpawnAngle");
        data.gameTime = level.getLong("Time");
        data.dayTime = level.getLong("DayTime");
        data.clearWeatherTime = level.getInt("ClearWeatherTime");
        data.raining = level.getBoolean("Raining");
        data.rainTime = level.getInt("RainTime");
        data.thundering = level.getBoolean("Thundering");
        data.thunderTime = level.getInt("ThunderTime");
        data.initialized = level.getBoolean("Initialized");
        data.gameType = GameType.byId(level.getInt("GameType"));
        // Reading only when present keeps null, which is what makes getDifficulty and
        // isDifficultyLocked defer to the server.
        if (level.contains("Difficulty")) {
            data.difficulty = Difficulty.byId(level.getInt("Difficulty"));
        }
        // An absent or partial Border compound falls back to the default border settings.
        data.worldBorder = WorldBorder.Settings.read(new Dynamic<>(NbtOps.INSTANCE, level.getCompound("Border")), WorldBorder.DEFAULT_SETTINGS);
        data.dayTimeFraction = level.getFloat("DayTimeFraction");
        // The contains check is needed because getFloat returns 0 for a missing key, which would
        // replace the -1 default.
        data.dayTimePerTick = level.contains("DayTimePerTick") ? level.getFloat("DayTimePerTick") : -1.0F;
        data.wanderingTraderSpawnDelay = level.getInt("WanderingTraderSpawnDelay");
        data.wanderingTraderSpawnChance = level.getInt("WanderingTraderSpawnChance");
        // The id stays null unless a UUID was stored, matching save, which skips the key when the
        // id is null.
        if (level.hasUUID("WanderingTraderId")) {
            data.wanderingTraderId = level.getUUID("WanderingTraderId");
        }
        // A save without a CoWorld key gives an empty compound here, so custom() never returns
        // null.
        data.custom = level.getCompound("CoWorld");
        return data;
    }

    /**
     * Difficulty and trader id are written only when non-null; their absence is how load restores
     * null for them.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("GameRules", gameRules.createTag());
        tag.put("Spawn", NbtUtils.writeBlockPos(spawnPos));
        tag.putFloat("SpawnAngle", spawnAngle);
        tag.putLong("Time", gameTime);
        tag.putLong("DayTime", dayTime);
        tag.putInt("ClearWeatherTime", clearWeatherTime);
        tag.putBoolean("Raining", raining);
        tag.putInt("RainTime", rainTime);
        tag.putBoolean("Thundering", thundering);
        tag.putInt("ThunderTime", thunderTime);
        tag.putBoolean("Initialized", initialized);
        tag.putInt("GameType", gameType.getId());
        if (difficulty != null) {
            tag.putInt("Difficulty", difficulty.getId());
        }
        CompoundTag border = new CompoundTag();
        // The border settings write their values into a fresh compound that is stored under
        // Border, which load reads back with the same defaults.
        worldBorder.write(border);
        tag.put("Border", border);
        tag.putFloat("DayTimeFraction", dayTimeFraction);
        tag.putFloat("DayTimePerTick", dayTimePerTick);
        tag.putInt("WanderingTraderSpawnDelay", wanderingTraderSpawnDelay);
        tag.putInt("WanderingTraderSpawnChance", wanderingTraderSpawnChance);
        if (wanderingTraderId != null) {
            tag.putUUID("WanderingTraderId", wanderingTraderId);
        }
        // The live custom compound is put, not a copy, so later edits made through custom() also
        // show in this returned tag.
        tag.put("CoWorld", custom);
        return tag;
    }

    /** 模组自定义数据的容器，随存档保存在 "CoWorld" 键下。 */
    public CompoundTag custom() {
        return custom;
    }

    @Override
    public BlockPos getSpawnPos() {
        return spawnPos;
    }

    @Override
    public float getSpawnAngle() {
        return spawnAngle;
    }

    @Override
    public void setSpawn(BlockPos pos, float angle) {
        // Stored as an immutable position so a mutable BlockPos changed later by the caller cannot
        // move the spawn.
        this.spawnPos = pos.immutable();
        this.spawnAngle = angle;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public void setGameTime(long time) {
        this.gameTime = time;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    @Override
    public void setDayTime(long time) {
        this.dayTime = time;
    }

    @Override
    public String getLevelName() {
        // Always the server's name, so every group and every Derived view report the same level
        // name.
        return server.getLevelName();
    }

    @Override
    public int getClearWeatherTime() {
        return clearWeatherTime;
    }

    @Override
    public void setClearWeatherTime(int time) {
        this.clearWeatherTime = time;
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

    @Override
    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    @Override
    public int getThunderTime() {
        return thunderTime;
    }

    @Override
    public void setThunderTime(int thunderTime) {
        this.thunderTime = thunderTime;
    }

    @Override
    public boolean isRaining() {
        return raining;
    }

    @Override
    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    @Override
    public int getRainTime() {
        return rainTime;
    }

    @Override
    public void setRainTime(int rainTime) {
        this.rainTime = rainTime;
    }

    @Override
    public GameType getGameType() {
        return gameType;
    }

    @Override
    public void setGameType(GameType gameType) {
        this.gameType = gameType;
    }

    @Override
    public boolean isHardcore() {
        // Hardcore is never stored per group; it always follows the server's world data.
        return server.isHardcore();
    }

    @Override
    public boolean isAllowCommands() {
        return server.isAllowCommands();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public GameRules getGameRules() {
        return gameRules;
    }

    @Override
    public WorldBorder.Settings getWorldBorder() {
        return worldBorder;
    }

    @Override
    public void setWorldBorder(WorldBorder.Settings worldBorder) {
        this.worldBorder = worldBorder;
    }

    @Override
    public Difficulty getDifficulty() {
        // Example: with no own difficulty and the server on HARD this returns HARD; after
        // setDifficulty(EASY) it returns EASY whatever the server uses.
        return difficulty != null ? difficulty : server.getDifficulty();
    }

    @Override
    public boolean isDifficultyLocked() {
        // Locked whenever the group has its own difficulty; otherwise it follows the server's
        // lock.
        return difficulty != null || server.isDifficultyLocked();
    }

    public void setDifficulty(Difficulty difficulty) {
        // Passing null makes the group follow the server's difficulty and lock again, and save
        // then omits the Difficulty key.
        this.difficulty = difficulty;
    }

    public boolean hasOwnDifficulty() {
        // True exactly when save would write a Difficulty key.
        return difficulty != null;
    }

    @Override
    public TimerQueue<MinecraftServer> getScheduledEvents() {
        return scheduledEvents;
    }

    @Override
    public int getWanderingTraderSpawnDelay() {
        return wanderingTraderSpawnDelay;
    }

    @Override
    public void setWanderingTraderSpawnDelay(int delay) {
        this.wanderingTraderSpawnDelay = delay;
    }

    @Override
    public int getWanderingTraderSpawnChance() {
        return wanderingTraderSpawnChance;
    }

    @Override
    public void setWanderingTraderSpawnChance(int chance) {
        this.wanderingTraderSpawnChance = chance;
    }

    @Override
    public UUID getWanderingTraderId() {
        return wanderingTraderId;
    }

    @Override
    public void setWanderingTraderId(UUID id) {
        this.wanderingTraderId = id;
    }

    @Override
    public float getDayTimeFraction() {
        return dayTimeFraction;
    }

    @Override
    public void setDayTimeFraction(float fraction) {
        this.dayTimeFraction = fraction;
    }

    @Override
    public float getDayTimePerTick() {
        return dayTimePerTick;
    }

    @Override
    public void setDayTimePerTick(float perTick) {
        this.dayTimePerTick = perTick;
    }

    @Override
    public void fillCrashReportCategory(CrashReportCategory category, LevelHeightAccessor level) {
        // Adds a marker detail first, then the default level-data details from the interface.
        category.setDetail("CoWorld level data", true);
        ServerLevelData.super.fillCrashReportCategory(category, level);
    }

    /**
     * 交给某个维度 {@link net.minecraft.server.level.ServerLevel} 看到的视图：
     * 读取转发到共享数据，写入一律忽略；流浪商人相关数据不对外提供。
     */
    public static class Derived implements ServerLevelData {
        /**
         * The shared data, read at call time by every forwarding getter, so a change made to it is
         * seen by all views at once.
         */
        private final GroupLevelData wrapped;

        public Derived(GroupLevelData wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public BlockPos getSpawnPos() {
            return wrapped.getSpawnPos();
        }

        @Override
        public float getSpawnAngle() {
            return wrapped.getSpawnAngle();
        }

        @Override
        public void setSpawn(BlockPos pos, float angle) {
            // 只读视图，不写回共享数据
        }

        @Override
        public long getGameTime() {
            return wrapped.getGameTime();
        }

        @Override
        public void setGameTime(long time) {
        }

        @Override
        public long getDayTime() {
            return wrapped.getDayTime();
        }

        @Override
        public void setDayTime(long time) {
        }

        @Override
        public String getLevelName() {
            return wrapped.getLevelName();
        }

        @Override
        public int getClearWeatherTime() {
            return wrapped.getClearWeatherTime();
        }

        @Override
        public void setClearWeatherTime(int time) {
        }

        @Override
        public boolean isThundering() {
            return wrapped.isThundering();
        }

        @Override
        public void setThundering(boolean thundering) {
        }

        @Override
        public int getThunderTime() {
            return wrapped.getThunderTime();
        }

        @Override
        public void setThunderTime(int thunderTime) {
        }

        @Override
        public boolean isRaining() {
            return wrapped.isRaining();
        }

        @Override
        public void setRaining(boolean raining) {
        }

        @Override
        public int getRainTime() {
            return wrapped.getRainTime();
        }

        @Override
        public void setRainTime(int rainTime) {
        }

        @Override
        public GameType getGameType() {
            return wrapped.getGameType();
        }

        @Override
        public void setGameType(GameType gameType) {
        }

        @Override
        public boolean isHardcore() {
            return wrapped.isHardcore();
        }

        @Override
        public boolean isAllowCommands() {
            return wrapped.isAllowCommands();
        }

        @Override
        public boolean isInitialized() {
            return wrapped.isInitialized();
        }

        @Override
        public void setInitialized(boolean initialized) {
        }

        @Override
        public GameRules getGameRules() {
            // Returns the shared rules object itself, so rule changes made through it do reach the
            // shared data even though this view's setters are ignored.
            return wrapped.getGameRules();
        }

        @Override
        public WorldBorder.Settings getWorldBorder() {
            return wrapped.getWorldBorder();
        }

        @Override
        public void setWorldBorder(WorldBorder.Settings worldBorder) {
            // 只读视图，不写回共享数据
        }

        @Override
        public Difficulty getDifficulty() {
            return wrapped.getDifficulty();
        }

        @Override
        public boolean isDifficultyLocked() {
            return wrapped.isDifficultyLocked();
        }

        @Override
        public TimerQueue<MinecraftServer> getScheduledEvents() {
            // The same queue the shared data holds, so scheduling through a view adds to the
            // group's one queue.
            return wrapped.getScheduledEvents();
        }

        @Override
        public int getWanderingTraderSpawnDelay() {
            // Trader delay and chance always read as 0 through a view, and the trader id as null,
            // whatever the shared data holds.
            return 0;
        }

        @Override
        public void setWanderingTraderSpawnDelay(int delay) {
        }

        @Override
        public int getWanderingTraderSpawnChance() {
            return 0;
        }

        @Override
        public void setWanderingTraderSpawnChance(int chance) {
        }

        @Override
        public UUID getWanderingTraderId() {
            return null;
        }

        @Override
        public void setWanderingTraderId(UUID id) {
        }

        @Override
        public float getDayTimeFraction() {
            return wrapped.getDayTimeFraction();
        }

        @Override
        public void setDayTimeFraction(float fraction) {
        }

        @Override
        public float getDayTimePerTick() {
            // Forwarded like the other time fields, so a view reports -1 while the shared data has
            // no rate set.
            return wrapped.getDayTimePerTick();
        }

        @Override
        public void setDayTimePerTick(float perTick) {
        }
    }
}
