/*
 * Keeps a per-world data compound for each player under a fixed key inside the PlayerPersisted
 * compound of the player's persistent data. get returns the live container, copy a detached one
 * for snapshots, and replace installs a copy of a world's saved data.
 */
package com.belrovio.coworld.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * 按世界隔离的玩家持久化数据容器。
 * <p>
 * 容器挂在玩家 <code>getPersistentData()["PlayerPersisted"]</code> 下，
 * 由 {@link PlayerStateStore} 随状态快照保存与恢复。
 */
public final class PlayerWorldData {
    static final String KEY = "coworld:world_data";

    private PlayerWorldData() {
    }

    /** 取（必要时创建）该玩家在当前世界的数据容器；对返回值的修改直接作用于容器本身。 */
    public static CompoundTag get(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.getCompound("PlayerPersisted");
        if (!persisted.contains(KEY)) {
            persisted.put(KEY, new CompoundTag());
            // PlayerPersisted is put back because getCompound returns a new, unattached compound
            // when the key is absent.
            data.put("PlayerPersisted", persisted);
        }
        return persisted.getCompound(KEY);
    }

    /** 容器的独立副本，用于写入快照。 */
    static CompoundTag copy(ServerPlayer player) {
        return get(player).copy();
    }

    /** 用给定数据的副本替换容器。 */
    static void replace(ServerPlayer player, CompoundTag worldData) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.getCompound("PlayerPersisted");
        persisted.put(KEY, worldData.copy());
        data.put("PlayerPersisted", persisted);
    }
}
