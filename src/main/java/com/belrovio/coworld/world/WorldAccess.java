package com.belrovio.coworld.world;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Per-world access: lock, whitelist and listing discretion. The whole state lies
 * in the group's custom data. The reason for refusal is decided here, alone, so
 * every entry point applies the exact same rules.
 */
public final class WorldAccess {
    /** Level of a server admin: enters everywhere, sees everything. */
    public static final int BYPASS_PERMISSION = 2;

    /**
     * Name of the compound in the group's custom data; renaming it leaves stored access state
     * unread.
     */
    private static final String KEY = "Access";

    private WorldAccess() {
    }

    /**
     * Creates the Access compound on first use, so even a read adds it. getCompound returns the
     * stored tag itself, so the setters write straight into the group's data.
     */
    private static CompoundTag tag(WorldGroup group) {
        CompoundTag custom = group.levelData().custom();
        if (!custom.contains(KEY)) {
            custom.put(KEY, new CompoundTag());
        }
        return custom.getCompound(KEY);
    }

    public static boolean isLocked(WorldGroup group) {
        // A missing flag reads as false: a new world is unlocked, visible and has no whitelist.
        return tag(group).getBoolean("Locked");
    }

    public static boolean isHidden(WorldGroup group) {
        return tag(group).getBoolean("Hidden");
    }

    public static boolean hasWhitelist(WorldGroup group) {
        return tag(group).getBoolean("WhitelistOn");
    }

    public static void setLocked(WorldGroup group, boolean locked) {
        tag(group).putBoolean("Locked", locked);
    }

    public static void setHidden(WorldGroup group, boolean hidden) {
        tag(group).putBoolean("Hidden", hidden);
    }

    public static void setWhitelistOn(WorldGroup group, boolean enabled) {
        tag(group).putBoolean("WhitelistOn", enabled);
    }

    /** Whitelisted players, by UUID -> last known name. */
    public static Map<UUID, String> whitelist(WorldGroup group) {
        Map<UUID, String> map = new LinkedHashMap<>();
        CompoundTag list = tag(group).getCompound("Whitelist");
        for (String key : list.getAllKeys()) {
            try {
                map.put(UUID.fromString(key), list.getString(key));
            } catch (IllegalArgumentException ignored) {
                // key is not a UUID: skipped
            }
        }
        return map;
    }

    public static void addToWhitelist(WorldGroup group, UUID uuid, String name) {
        CompoundTag list = tag(group).getCompound("Whitelist");
        list.putString(uuid.toString(), name);
        // When Whitelist is absent, getCompound hands back a new detached tag, so it is put back;
        // when present this puts the same tag again.
        tag(group).put("Whitelist", list);
    }

    /** Removes a player from the whitelist. @return true if they were present. */
    public static boolean removeFromWhitelist(WorldGroup group, String playerName) {
        CompoundTag list = tag(group).getCompound("Whitelist");
        for (String key : list.getAllKeys()) {
            // Matches the stored name or the UUID string, ignoring case; only the first match is
            // removed.
            if (list.getString(key).equalsIgnoreCase(playerName) || key.equalsIgnoreCase(playerName)) {
                // Returning right after the removal keeps it from disturbing the key iteration.
                list.remove(key);
                tag(group).put("Whitelist", list);
                return true;
            }
        }
        return false;
    }

    public static boolean bypasses(ServerPlayer player) {
        return player.hasPermissions(BYPASS_PERMISSION);
    }

    /**
     * Why this player cannot enter this world, or null if they can. Lock and
     * whitelist never apply to the hub, so returns never lock anyone out.
     */
    @Nullable
    public static Component refusal(ServerPlayer player, String worldId) {
        // Checked first: the hub and admins are never refused, whatever the flags.
        if ("hub".equals(worldId) || bypasses(player)) {
            return null;
        }
        WorldGroup group = CoWorldManager.get(worldId).orElse(null);
        // An unknown id is not refused here.
        if (group == null) {
            return null;
        }
        // The lock wins over the whitelist, so a locked world refuses even whitelisted players.
        if (isLocked(group)) {
            return Component.translatable("coworld.access.refused.locked", group.definition().displayName());
        }
        if (hasWhitelist(group) && !whitelist(group).containsKey(player.getUUID())) {
            return Component.translatable("coworld.access.refused.whitelist", group.definition().displayName());
        }
        return null;
    }

    public static boolean canEnter(ServerPlayer player, String worldId) {
        return refusal(player, worldId) == null;
    }

    /**
     * Whether this player can see this world. Hiding removes it from view, not
     * from reach, and not from the players already inside.
     */
    public static boolean canSee(ServerPlayer player, String worldId) {
        if ("hub".equals(worldId) || bypasses(player)) {
            return true;
        }
        WorldGroup group = CoWorldManager.get(worldId).orElse(null);
        if (group == null || !isHidden(group)) {
            return true;
        }
        // A hidden world stays visible to players already inside it.
        return CoWorldManager.worldIdOf(player.level()).equals(worldId);
    }
}
