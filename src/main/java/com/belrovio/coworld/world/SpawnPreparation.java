package com.belrovio.coworld.world;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Tasks;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.PlayerRespawnLogic;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Prepares a CoWorld spawn to be safely usable: it climate-searches a spawn
 * position off the tick thread, holds a ticket so the area stays loaded, waits
 * until it is generated, and picks a spot in it. Players waiting for the world
 * are sent there the moment the spot is ready.
 */
public final class SpawnPreparation {
    /**
     * Tickets of this type are ordered by packed chunk position; removeRegionTicket must pass the
     * same type, position, level and key to release one.
     */
    private static final TicketType<ChunkPos> TICKET =
            TicketType.create("coworld_spawn", Comparator.comparingLong(ChunkPos::toLong));
    /**
     * ready() walks -(RADIUS - 1) to RADIUS - 1 on each axis: with 3 that is -2..2, hence 5x5.
     */
    private static final int RADIUS = 3; // ticket level; the checked area is 5x5 chunks
    /**
     * At 20 ticks a second this is 1200 runs of the polling task.
     */
    private static final int TIMEOUT_TICKS = 20 * 60; // give up waiting after a minute

    /** Worlds still being prepared, with the players waiting for them. */
    private static final Map<String, Set<UUID>> PREPARING = new HashMap<>();

    private SpawnPreparation() {
    }

    public static boolean isPreparing(String worldId) {
        return PREPARING.containsKey(worldId);
    }

    /** Records a player who will be sent when the world is ready. */
    public static void await(ServerPlayer player, String worldId) {
        Set<UUID> waiting = PREPARING.get(worldId);
        if (waiting != null) {
            waiting.add(player.getUUID());
            Chat.actionBar(player,
                    Component.translatable("coworld.world.preparing").withStyle(ChatFormatting.AQUA));
        }
    }

    /**
     * Starts preparing a group's spawn. {@code onReady} runs once it is safe to use;
     * the spawn is picked on the chosen spot. The climate search itself runs off the
     * tick thread, so it never freezes the server.
     */
    static void start(WorldGroup group, CoWorldLevel level, GroupLevelData data, Runnable onReady) {
        MinecraftServer server = level.getServer();
        String id = group.id();
        // Registered before the search starts, so isPreparing() is true and await() records
        // players for the whole search.
        PREPARING.put(id, new LinkedHashSet<>());
        long started = System.nanoTime();

        CompletableFuture
                .supplyAsync(() -> level.getChunkSource().randomState().sampler().findSpawnPosition(),
                        runnable -> {
                            // A new daemon thread per search, so a search still running never
                            // holds up JVM shutdown.
                            Thread thread = new Thread(runnable, "CoWorld spawn search");
                            thread.setDaemon(true);
                            thread.start();
                        })
                .whenCompleteAsync((found, error) -> {
                    // This stage runs on the server executor, so tickets, PREPARING and players
                    // are only touched on the tick thread. A failed search still carries on, at
                    // the origin chunk.
                    if (error != null) {
                        CoWorld.LOGGER.error("Spawn search failed for {}", id, error);
                    }
                    // ChunkPos divides block coordinates by 16, rounding down: block (100, 70,
                    // -40) gives chunk (6, -3).
                    ChunkPos pos = new ChunkPos(found != null ? found : BlockPos.ZERO);
                    CoWorld.LOGGER.debug("Spawn of {}: climate searched in {} ms, at {}",
                            id, (System.nanoTime() - started) / 1_000_000, pos);
                    // Keeps the area around pos loading and generating until the spawn is picked.
                    level.getChunkSource().addRegionTicket(TICKET, pos, RADIUS, pos);

                    // An array so the lambda can count; each run adds one, so the count stands for
                    // ticks.
                    int[] elapsed = {0};
                    Tasks.repeat(() -> {
                        if (!CoWorldManager.isLoaded(id)) {
                            // Waiting players are dropped without being sent, and onReady never
                            // runs.
                            PREPARING.remove(id);
                            return false; // the world was unloaded meanwhile
                        }
                        // elapsed only grows while the area is not ready. On timeout, control
                        // falls through and the spawn is picked from whatever chunks are loaded.
                        if (!ready(level, pos) && ++elapsed[0] < TIMEOUT_TICKS) {
                            // Once every 20 runs: at 40 the players see 2 seconds.
                            if (elapsed[0] % 20 == 0) {
                                remind(server, id, elapsed[0] / 20);
                            }
                            return true;
                        }
                        // Picked before the ticket is released, since pick() only reads loaded
                        // chunks. Set before onReady and before anyone is sent, so arrivals land
                        // on it.
                        data.setSpawn(pick(level, pos), 0.0F);
                        level.getChunkSource().removeRegionTicket(TICKET, pos, RADIUS, pos);
                        CoWorld.LOGGER.info("CoWorld: spawn of {} found at {} in {} ms",
                                id, data.getSpawnPos(), (System.nanoTime() - started) / 1_000_000);
                        onReady.run();

                        // Removed only after onReady, so players added by await() up to now are
                        // sent too.
                        Set<UUID> waiting = PREPARING.remove(id);
                        for (UUID uuid : waiting == null ? Set.<UUID>of() : waiting) {
                            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                            if (player != null) {
                                WorldTravel.sendTo(player, id);
                            }
                        }
                        return false;
                    });
                }, server);
    }

    /** Updates the "in preparation" message on the action bar of waiting players. */
    private static void remind(MinecraftServer server, String id, int seconds) {
        // One to three dots, cycling each second: 1 s shows two, 2 s three, 3 s one.
        Component dots = Component.literal(".".repeat(1 + seconds % 3));
        for (UUID uuid : PREPARING.getOrDefault(id, Set.<UUID>of())) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) {
                Chat.actionBar(player, Component.translatable(
                        "coworld.world.preparing_seconds", seconds, dots)
                        .withStyle(ChatFormatting.AQUA));
            }
        }
    }

    /** True once the whole surrounding area is generated and loaded. */
    private static boolean ready(CoWorldLevel level, ChunkPos center) {
        // getChunkNow never loads or generates; null means the chunk is not available yet.
        for (int dx = -(RADIUS - 1); dx < RADIUS; dx++) {
            for (int dz = -(RADIUS - 1); dz < RADIUS; dz++) {
                if (level.getChunkSource().getChunkNow(center.x + dx, center.z + dz) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Takes the safe spot closest to the center of the area. */
    private static BlockPos pick(CoWorldLevel level, ChunkPos center) {
        // Walk the square spiral outwards from the center chunk
        int x = 0;
        int z = 0;
        int step = 0;
        int dx = 0;
        int dz = -1;
        // side 2 gives maxStep 5, so the 25 visits cover the same 5x5 square ready() checks,
        // nearest first: (0,0), (1,0), (1,1), (0,1), (-1,1), and so on.
        int side = 2;
        int maxStep = side * 2 + 1;
        for (int i = 0; i < maxStep * maxStep; i++) {
            ChunkPos chunk = new ChunkPos(center.x + x, center.z + z);
            if (level.getChunkSource().getChunkNow(chunk.x, chunk.z) != null) {
                // Null when the chunk has no spot to stand on; the spiral then moves on.
                BlockPos found = PlayerRespawnLogic.getSpawnPosInChunk(level, chunk);
                if (found != null) {
                    return found;
                }
            }
            // Turns at each corner, so each ring is finished before the next one begins.
            if (x == z || x < 0 && x == -z || x > 0 && x == 1 - z) {
                step = dx;
                dx = -dz;
                dz = step;
            }
            x += dx;
            z += dz;
        }

        // Fallback: the middle of the center chunk, at surface or generator spawn height
        BlockPos feet = center.getMiddleBlockPosition(0);
        int y;
        // Reached when no visited chunk yields a spot. The heightmap is only read from a loaded
        // chunk; otherwise the generator's own spawn height is used. Chunk (6, -3) gives the
        // column (104, -40).
        if (level.getChunkSource().getChunkNow(center.x, center.z) != null) {
            y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, feet.getX(), feet.getZ());
        } else {
            y = level.getChunkSource().getGenerator().getSpawnHeight(level);
        }
        return new BlockPos(feet.getX(), y, feet.getZ());
    }
}
