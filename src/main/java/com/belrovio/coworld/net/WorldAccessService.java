/*
 * Serves the world-access screen on the server. open and handle both require
 * WorldMenuService.canManage and return silently for players who fail it or worlds CoWorldManager
 * cannot find. handle runs apply, which edits the world through WorldAccess and yields a message
 * plus an outcome flag, then reports that message as info or error and pushes a fresh stateOf
 * snapshot and world list back to the player.
 */
package com.belrovio.coworld.net;

import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldAccess;
import com.belrovio.coworld.world.WorldGroup;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.neoforged.neoforge.network.PacketDistributor;

/** Applies world-access edits. */
public final class WorldAccessService {

    private WorldAccessService() {
    }

    public enum Action {
        LOCK, UNLOCK, HIDE, SHOW, WHITELIST_ON, WHITELIST_OFF, ADD, REMOVE
    }

    /**
     * Snapshots the group's access settings; the whitelist map's values, the player names, are
     * copied into a new list so the payload holds its own list.
     */
    public static WorldAccessPayload stateOf(WorldGroup group) {
        List<String> names = new ArrayList<>(WorldAccess.whitelist(group).values());
        return new WorldAccessPayload(group.id(), group.definition().displayName(),
                WorldAccess.isLocked(group), WorldAccess.isHidden(group),
                WorldAccess.hasWhitelist(group), names);
    }

    /** Applies the action and returns the message to show; {@code success[0]} reports the outcome. */
    public static Component apply(MinecraftServer server, WorldGroup group, Action action,
                                  String name, boolean[] success) {
        Component world = Component.literal(group.definition().displayName()).withStyle(ChatFormatting.GOLD);
        // Starts as success; only an unknown player on ADD or an unlisted name on REMOVE turns it
        // false.
        success[0] = true;
        switch (action) {
            case LOCK -> {
                WorldAccess.setLocked(group, true);
                return Component.translatable("coworld.access.locked", world);
            }
            case UNLOCK -> {
                WorldAccess.setLocked(group, false);
                return Component.translatable("coworld.access.unlocked", world);
            }
            case HIDE -> {
                WorldAccess.setHidden(group, true);
                return Component.translatable("coworld.access.hidden", world);
            }
            case SHOW -> {
                WorldAccess.setHidden(group, false);
                return Component.translatable("coworld.access.shown", world);
            }
            case WHITELIST_ON -> {
                WorldAccess.setWhitelistOn(group, true);
                return Component.translatable("coworld.access.whitelist_on", world);
            }
            case WHITELIST_OFF -> {
                WorldAccess.setWhitelistOn(group, false);
                return Component.translatable("coworld.access.whitelist_off", world);
            }
            case ADD -> {
                // Resolves the typed name to a profile so the whitelist stores both the player's
                // id and the profile's own spelling of the name, which the message also shows.
                GameProfile profile = profile(server, name);
                if (profile == null) {
                    success[0] = false;
                    return Component.translatable("coworld.access.unknown_player", name);
                }
                WorldAccess.addToWhitelist(group, profile.getId(), profile.getName());
                return Component.translatable("coworld.access.added", profile.getName(), world);
            }
            case REMOVE -> {
                // Removal goes by the name exactly as typed; when WorldAccess reports nothing was
                // removed, the outcome is an error naming it.
                if (WorldAccess.removeFromWhitelist(group, name)) {
                    return Component.translatable("coworld.access.removed", name, world);
                }
                success[0] = false;
                return Component.translatable("coworld.access.not_listed", name);
            }
        }
        // Reached only by an Action constant with no case above, since every listed case returns
        // first.
        return Component.empty();
    }

    /**
     * Prefers an online player's profile, then falls back to the server's profile cache; null when
     * the name is in neither or there is no cache.
     */
    private static GameProfile profile(MinecraftServer server, String name) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            return online.getGameProfile();
        }
        GameProfileCache cache = server.getProfileCache();
        return cache == null ? null : cache.get(name).orElse(null);
    }

    public static void open(ServerPlayer player, String worldId) {
        if (!WorldMenuService.canManage(player)) {
            return;
        }
        CoWorldManager.get(worldId).ifPresent(group ->
                PacketDistributor.sendToPlayer(player, stateOf(group)));
    }

    public static void handle(ServerPlayer player, WorldAccessActionPayload payload) {
        if (!WorldMenuService.canManage(player)) {
            return;
        }
        WorldGroup group = CoWorldManager.get(payload.worldId()).orElse(null);
        if (group == null) {
            return;
        }
        // A one-element array lets apply return the message and still report the outcome; for
        // example, ADD of a name neither online nor cached leaves it false, so the unknown-player
        // message goes out as an error.
        boolean[] success = {false};
        Component message = apply(player.server, group, payload.action(), payload.name(), success);
        if (success[0]) {
            Chat.info(player, message);
        } else {
            Chat.error(player, message);
        }
        // State and list are resent after every handled action, failed ones included, so the
        // screen redraws from the server's current values.
        PacketDistributor.sendToPlayer(player, stateOf(group));
        WorldMenuService.sendList(player);
    }
}
