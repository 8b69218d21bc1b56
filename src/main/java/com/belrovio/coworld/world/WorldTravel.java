package com.belrovio.coworld.world;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.api.PlayerChangeWorldEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent;

/**
 * The travel system, kept on a single rule — {@code coworld:world} is the authoritative "which
 * world this player belongs to", and every teleport is only ever verified, never trusted:
 * <ul>
 *   <li>{@link #onTravel} captures the departure position before the dimension change lands;</li>
 *   <li>{@link #onChangedDimension} checks where travel actually landed and {@link #reconcile}
 *   moves the player's state to the world they really ended up in;</li>
 *   <li>{@link #onLogin} re-asserts the same rule when the player joins;</li>
 *   <li>{@link #onRespawn} re-asserts it once more, since a death respawn does not fire
 *   {@link #onChangedDimension}. The rule stays one line:
 *   <em>reconcile whatever world the player is now in</em>.</li>
 * </ul>
 * {@link #onRespawnPosition} redirects a death respawn that would leave the carried world to that
 * world's overworld spawn.
 */
@EventBusSubscriber(modid = "coworld")
public final class WorldTravel {
    /** The {@code PlayerPersisted} key carrying the world-ID string. Survives death and respawn. */
    private static final String CARRIED_WORLD = "coworld:world";

    /** Departure positions, keyed by player, bridging the depart → arrive hook ordering. */
    private static final Map<UUID, PlayerStateStore.Location> DEPARTURES = new HashMap<>();

    private WorldTravel() {
    }

    /**
     * Sends the player to the given world; false when the world's overworld is not loaded. A
     * world still being prepared (see {@link SpawnPreparation}) makes the player wait for it
     * instead of teleporting, and the player is reported as sent. Otherwise the player's last
     * saved location in that world is restored; when there is none, or its level is not part of
     * that world, the overworld's spawn is used instead.
     */
    public static boolean sendTo(ServerPlayer player, String worldId) {
        ServerLevel overworld = CoWorldManager.overworldOf(worldId);
        // This check comes before the preparation check, so a world without a loaded overworld is
        // refused even while it is being prepared.
        if (overworld == null) {
            return false;
        }
        // A preparing world gets no teleport here; the player waits for it and the call still
        // reports true.
        if (SpawnPreparation.isPreparing(worldId)) {
            SpawnPreparation.await(player, worldId);
            return true;
        }
        // The saved dimension is only trusted while it is loaded and belongs to this world;
        // anything else lands on the spawn fallback.
        Optional<PlayerStateStore.Location> last =
                PlayerStateStore.lastLocation(player.server, worldId, player.getUUID());
        if (last.isPresent()) {
            PlayerStateStore.Location location = last.get();
            ServerLevel level = player.server.getLevel(location.dimension());
            // worldIdOf must give a non-null ID for every loaded level, since equals is called on
            // it. A saved dimension from another world falls through to the spawn.
            if (level != null && CoWorldManager.worldIdOf(level).equals(worldId)) {
                player.teleportTo(level, location.x(), location.y(), location.z(),
                        location.yRot(), location.xRot());
                return true;
            }
        }
        Vec3 spawn = spawnPoint(player, overworld);
        // Yaw comes from the level's shared spawn angle; pitch is reset to level.
        player.teleportTo(overworld, spawn.x, spawn.y, spawn.z, overworld.getSharedSpawnAngle(), 0);
        return true;
    }

    /**
     * Teleports the player to its current world's overworld spawn, or the server's overworld
     * spawn when that world has none loaded. Unlike {@link #sendTo} this never restores a saved
     * position and never waits for preparation.
     */
    public static void sendToSpawn(ServerPlayer player) {
        ServerLevel overworld = CoWorldManager.overworldOf(
                CoWorldManager.worldIdOf(player.level()));
        // When the player's current world has no loaded overworld, the server's own overworld is
        // used.
        if (overworld == null) {
            overworld = player.server.overworld();
        }
        Vec3 spawn = spawnPoint(player, overworld);
        player.teleportTo(overworld, spawn.x, spawn.y, spawn.z, overworld.getSharedSpawnAngle(), 0);
    }

    /**
     * The arrival point for {@code player} in {@code level}: the level's shared spawn, adjusted
     * via {@link ServerPlayer#adjustSpawnLocation}.
     */
    private static Vec3 spawnPoint(ServerPlayer player, ServerLevel level) {
        BlockPos spawn = level.getSharedSpawnPos();
        // getBottomCenter centres the block's bottom face, e.g. an adjusted BlockPos(10, 64, -3)
        // becomes (10.5, 64.0, -2.5).
        return player.adjustSpawnLocation(level, spawn).getBottomCenter();
    }

    // ---- carried world-ID (the single source of truth) ----

    /** The world the player belongs to; the hub when none is recorded. */
    public static String carriedWorld(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        // A player with no PlayerPersisted compound reads an empty tag here and so counts as being
        // in the hub.
        return persisted.contains(CARRIED_WORLD) ? persisted.getString(CARRIED_WORLD) : "hub";
    }

    private static void setCarriedWorld(ServerPlayer player, String worldId) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.getCompound("PlayerPersisted");
        persisted.putString(CARRIED_WORLD, worldId);
        // Written back because getCompound hands out a new detached tag when PlayerPersisted is
        // absent; without this the first write would be lost.
        data.put("PlayerPersisted", persisted);
    }

    // ---- the reconciliation rule ----

    /**
     * Brings the player's state into agreement with the world they are actually standing in. If
     * that differs from the carried world, the player's state is saved to the carried world (when
     * it still exists), the current world's state is applied, and a
     * {@link PlayerChangeWorldEvent} is posted.
     *
     * @param leftFrom where the player was before the travel
     */
    private static void reconcile(ServerPlayer player, PlayerStateStore.Location leftFrom) {
        // Vanilla sends the hub's border on every arrival; a world's levels send their own instead.
        if (player.level() instanceof CoWorldLevel level) player.connection.send(CoWorldManager.borderPacket(level));
        String carried = carriedWorld(player);
        String current = CoWorldManager.worldIdOf(player.level());
        // In the same world nothing is saved, applied or posted, so repeated logins and respawns
        // at home do nothing.
        if (carried.equals(current)) {
            return;
        }
        // A carried world that no longer exists gets no save, but the current world's state is
        // still applied.
        if (CoWorldManager.exists(carried)) {
            PlayerStateStore.save(player, carried, leftFrom);
        }
        // Read and applied before the carried ID changes, so the save above still targets the old
        // world and event listeners see the new state already in place.
        boolean firstVisit = PlayerStateStore.apply(player, current,
                PlayerStateStore.read(player.server, current, player.getUUID()));
        setCarriedWorld(player, current);
        NeoForge.EVENT_BUS.post(new PlayerChangeWorldEvent(player, carried, current, firstVisit));
        CoWorld.LOGGER.debug("{} moved from world {} to {}", player.getScoreboardName(), carried, current);
    }

    // ---- hooks ----

    /** Remember the departure position before the dimension change lands. */
    @SubscribeEvent
    public static void onTravel(EntityTravelToDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Overwritten on every attempt; an entry whose travel never lands stays until the next
            // travel, arrival or logout.
            DEPARTURES.put(player.getUUID(), PlayerStateStore.Location.of(player));
        }
    }

    /** Travel landed: wherever the player now is, their state must match that (see class doc). */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerStateStore.Location departure = DEPARTURES.remove(player.getUUID());
            // remove makes each departure usable once; with none recorded, the arrival position
            // stands in as the departure.
            reconcile(player, departure != null ? departure : PlayerStateStore.Location.of(player));
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A player whose carried world is pending but who is standing elsewhere is moved to
            // that world's overworld first.
            String carried = carriedWorld(player);
            // When the carried world is pending and the player stands elsewhere, they move to its
            // overworld, keeping coordinates and rotation.
            if (CoWorldManager.isPending(carried)
                    && !CoWorldManager.worldIdOf(player.level()).equals(carried)) {
                ServerLevel overworld = CoWorldManager.overworldOf(carried);
                if (overworld != null) {
                    player.teleportTo(overworld, player.getX(), player.getY(), player.getZ(),
                            player.getYRot(), player.getXRot());
                    return; // the subsequent change-dimension event reconciles the rest
                }
            }
            // Otherwise the current position serves as the departure.
            reconcile(player, PlayerStateStore.Location.of(player));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops any departure whose travel never landed, so the map does not outlive the session.
        DEPARTURES.remove(event.getEntity().getUUID());
    }

    /**
     * Death respawn, claimed for the carried world when vanilla aims elsewhere. When vanilla's
     * respawn target already lies in the carried world, or that world's overworld is not loaded,
     * the event is left untouched; otherwise the player respawns at the carried world's overworld
     * spawn.
     */
    @SubscribeEvent
    public static void onRespawnPosition(PlayerRespawnPositionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        String deathWorld = carriedWorld(player);
        DimensionTransition transition = event.getDimensionTransition();
        // A respawn target already inside the carried world is kept as vanilla chose it.
        if (CoWorldManager.worldIdOf(transition.newLevel()).equals(deathWorld)) {
            return; // vanilla's own answer keeps the player at home
        }
        ServerLevel overworld = CoWorldManager.overworldOf(deathWorld);
        if (overworld == null) {
            return; // world unloaded/gone — vanilla's choice stands
        }
        // A fresh transition to the carried world's overworld spawn with zero velocity, keeping
        // vanilla's missing-respawn-block flag and post-transition callback.
        Vec3 spawn = spawnPoint(player, overworld);
        event.setDimensionTransition(new DimensionTransition(overworld, spawn, Vec3.ZERO,
                overworld.getSharedSpawnAngle(), 0f, transition.missingRespawnBlock(),
                transition.postDimensionTransition()));
    }

    /**
     * Travel reconciliation for respawn. Death respawns do not fire
     * {@link PlayerEvent.PlayerChangedDimensionEvent}, so the rule — reconcile whatever world the
     * player is now in — is applied here, using the player's current position as the departure.
     */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Runs after the respawn has moved the player, so the position passed is where they
            // respawned.
            reconcile(player, PlayerStateStore.Location.of(player));
        }
    }

}
