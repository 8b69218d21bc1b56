// Stand-in for Minecraft 1.21.1 (net.minecraft.server.players.PlayerList): the players logged in to the server.
package net.minecraft.server.players;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.DimensionTransition;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Operator permission level by player UUID. */
    private final java.util.Map<UUID, Integer> ops = new java.util.HashMap<>();

    /**
     * Always grants level 4; the game uses the server's configured operator level, saves the ops
     * list and resends the player's commands.
     */
    public void op(com.mojang.authlib.GameProfile profile) {
        ops.put(profile.getId(), 4);
    }

    /** Stand-in: makes a player an operator with the given permission level (0 removes). */
    public void op(com.mojang.authlib.GameProfile profile, int level) {
        if (level <= 0) {
            ops.remove(profile.getId());
        } else {
            ops.put(profile.getId(), level);
        }
    }

    public void deop(com.mojang.authlib.GameProfile profile) {
        ops.remove(profile.getId());
    }

    public boolean isOp(com.mojang.authlib.GameProfile profile) {
        return ops.containsKey(profile.getId());
    }

    public int getOpLevel(com.mojang.authlib.GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Stand-in for placeNewPlayer: adds the player to the list and the profile cache. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
    }

    /** Brings a dead player back where the respawn rules say; the same player object carries on here. */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData) {
        DimensionTransition transition = player.findRespawnPositionAndUseSpawnBlock(keepAllPlayerData, DimensionTransition.DO_NOTHING);
        transition = NeoForge.EVENT_BUS.post(new PlayerRespawnPositionEvent(player, transition)).getDimensionTransition();
        player.respawnReset(keepAllPlayerData);
        ServerLevel to = transition.newLevel();
        if (to != player.serverLevel()) {
            player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.CHANGED_DIMENSION);
            player.unsetRemoved();
            to.addRespawnedPlayer(player);
        }
        player.moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepAllPlayerData));
        return player;
    }

    /**
     * Only drops the player from this list; the game also saves the player and removes it from its
     * level.
     */
    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public int getPlayerCount() {
        return players.size();
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer player : players) {
            player.connection.send(packet);
        }
    }

    public void broadcastAll(Packet<?> packet, ResourceKey<Level> dimension) {
        for (ServerPlayer player : players) {
            if (player.level().dimension().equals(dimension)) {
                player.connection.send(packet);
            }
        }
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, overlay);
        }
    }
}
