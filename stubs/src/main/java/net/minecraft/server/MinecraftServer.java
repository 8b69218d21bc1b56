// Stand-in for Minecraft 1.21.1 (net.minecraft.server.MinecraftServer): keeps the levels, player list, tick count, task queue and save folder; ticks and saves them.
package net.minecraft.server;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.slf4j.Logger;

public class MinecraftServer implements CommandSource, Executor, AutoCloseable {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Background work runs at once on the calling thread here. */
    public final Executor executor = Runnable::run;
    public final LevelStorageSource.LevelStorageAccess storageSource;
    public final RandomSource random = RandomSource.create();
    private final WorldData worldData;
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final RecipeManager recipeManager = new RecipeManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(LevelStorageSource.LevelStorageAccess storageSource, WorldData worldData, RegistryAccess registryAccess) {
        this.storageSource = storageSource;
        this.worldData = worldData;
        this.registryAccess = registryAccess;
    }

    // ---- levels ----

    /** NeoForge: the live map of levels; adding or removing here adds or removes a level. */
    public Map<ResourceKey<Level>, ServerLevel> forgeGetWorldMap() {
        return levels;
    }

    public void markWorldsDirty() {
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    /** Puts the spawn on the surface at the origin of the level. */
    public static void setInitialSpawn(ServerLevel level, ServerLevelData levelData, boolean generateBonusChest, boolean debug) {
        // The generateBonusChest and debug flags are ignored and no spawn search is made;
        // Minecraft looks for a suitable spawn chunk and places a bonus chest when asked, while
        // here the spawn is always x 0, z 0 at the MOTION_BLOCKING height.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0);
        levelData.setSpawn(new BlockPos(0, y, 0), 0.0F);
    }

    // ---- state ----

    public WorldData getWorldData() {
        return worldData;
    }

    public RegistryAccess.Frozen registryAccess() {
        return (RegistryAccess.Frozen) registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public ServerScoreboard getScoreboard() {
        return scoreboard;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public Commands getCommands() {
        return commands;
    }

    public GameRules getGameRules() {
        return worldData.getGameRules();
    }

    public GameType getDefaultGameType() {
        return worldData.getGameType();
    }

    public boolean isHardcore() {
        return worldData.isHardcore();
    }

    public Difficulty getDifficulty() {
        return worldData.getDifficulty();
    }

    public int getProfilePermissions(com.mojang.authlib.GameProfile profile) {
        return playerList.getOpLevel(profile);
    }

    public int getTickCount() {
        return tickCount;
    }

    public int getAbsoluteMaxWorldSize() {
        return 29999984;
    }

    public boolean isRunning() {
        return running;
    }

    public Path getWorldPath(LevelResource resource) {
        return storageSource.getLevelPath(resource);
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        Vec3 pos = overworld == null ? Vec3.ZERO : Vec3.atLowerCornerOf(overworld.getSharedSpawnPos());
        return new CommandSourceStack(this, pos, Vec2.ZERO, overworld, 4, "Server", Component.literal("Server"), this, null);
    }

    /** Sends every level's time to the players in it. */
    public void forceTimeSynchronization() {
        for (ServerLevel level : levels.values()) {
            playerList.broadcastAll(new ClientboundSetTimePacket(level.getGameTime(), level.getDayTime(),
                    level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)), level.dimension());
        }
    }

    // ---- CommandSource: the server console ----

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return false;
    }

    // ---- tasks and ticks ----

    /** Queues a task for the next tick (or the next managedBlock). */
    @Override
    public void execute(Runnable task) {
        // Always queues, even when called from inside a tick; Minecraft runs the task at once when
        // it is already on the server thread, so here the task waits for the next tickServer,
        // runAllTasks or managedBlock.
        pendingTasks.add(task);
    }

    public void tell(Runnable task) {
        pendingTasks.add(task);
    }

    public int getPendingTasksCount() {
        return pendingTasks.size();
    }

    public boolean pollTask() {
        Runnable task = pendingTasks.poll();
        if (task == null) {
            return false;
        }
        task.run();
        return true;
    }

    public void runAllTasks() {
        while (pollTask()) {
            // runs until the queue is empty
        }
    }

    /** Runs queued tasks until the condition holds or nothing is left to run. */
    public void managedBlock(BooleanSupplier done) {
        while (!done.getAsBoolean()) {
            // Minecraft waits here for new tasks instead of returning with the condition still
            // false.
            if (!pollTask()) {
                return;
            }
        }
    }

    /** One server tick: queued tasks, every level, then the Post event. */
    public void tickServer(BooleanSupplier haveTime) {
        // No ServerTickEvent.Pre is posted and the player list is not ticked, unlike NeoForge's
        // server tick.
        tickCount++;
        runAllTasks();
        for (ServerLevel level : java.util.List.copyOf(levels.values())) {
            level.tick(haveTime);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    // ---- saving ----

    /** Writes level.dat (the world data) and every level's data and blocks. */
    public boolean saveAllChunks(boolean suppressLog, boolean flush, boolean force) {
        ServerLevel overworld = overworld();
        if (overworld != null) {
            worldData.overworldData().setWorldBorder(overworld.getWorldBorder().createSettings());
        }
        for (ServerLevel level : levels.values()) {
            level.save(null, flush, false);
        }
        CompoundTag root = new CompoundTag();
        root.put("Data", worldData.createTag());
        try {
            Path file = storageSource.getLevelPath(LevelResource.LEVEL_DATA_FILE);
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            // A failed write of level.dat is thrown here; Minecraft logs that failure and goes on.
            throw new UncheckedIOException(e);
        }
        return true;
    }

    public boolean saveEverything(boolean suppressLog, boolean flush, boolean force) {
        return saveAllChunks(suppressLog, flush, force);
    }

    public void halt(boolean waitForShutdown) {
        // Only clears the running flag and ignores waitForShutdown; Minecraft, when asked, also
        // waits for its server thread to end.
        running = false;
    }

    @Override
    public void close() {
        running = false;
        for (ServerLevel level : levels.values()) {
            try {
                level.close();
            } catch (IOException e) {
                LOGGER.error("Error closing {}", level, e);
            }
        }
    }
}
