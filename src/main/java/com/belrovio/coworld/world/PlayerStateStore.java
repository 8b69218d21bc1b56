/*
 * Saves and restores per-world snapshots of a player as compressed NBT files, one per player UUID
 * in a folder per world. save captures live state, adds the last location and lets
 * SharedInventories add inventory data to the same tag; write then replaces the file through a
 * temporary file. read loads a snapshot and keeps a .corrupt copy when the file cannot be read.
 * apply clears the player's effects, inventories, fire and fall distance, swaps in the world's
 * PlayerWorldData, then restores the snapshot or gives a fresh start, and both paths resync the
 * client.
 */
package com.belrovio.coworld.world;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.param.rules.HealthRules;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * 按世界保存和恢复玩家状态快照。
 * <p>
 * 快照包含生命、饱食、状态效果、游戏模式、着火、氧气、按组的玩家世界数据、
 * 重生点和最后位置；背包由 {@link SharedInventories} 一并写入与恢复。
 * 此类只负责读写，何时调用由调用方决定。
 */
public final class PlayerStateStore {
    private PlayerStateStore() {
    }

    /** 该世界所有玩家状态快照所在的文件夹。 */
    public static Path folder(MinecraftServer server, String worldId) {
        // Resolves the world's folder under coworld/players inside the save root, for example
        // coworld/players/<worldId>.
        return CoWorldManager.saveRoot(server).resolve("coworld").resolve("players").resolve(worldId);
    }

    private static Path file(MinecraftServer server, String worldId, UUID player) {
        // The file name is the UUID's string form plus .dat, so each player has one snapshot per
        // world.
        return folder(server, worldId).resolve(player + ".dat");
    }

    /** 玩家位置：维度 + 坐标 + 朝向。 */
    public record Location(ResourceKey<Level> dimension, double x, double y, double z, float yRot, float xRot) {
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // The dimension is stored as its id string and parsed back by load.
            tag.putString("Dimension", dimension.location().toString());
            tag.putDouble("X", x);
            tag.putDouble("Y", y);
            tag.putDouble("Z", z);
            tag.putFloat("YRot", yRot);
            tag.putFloat("XRot", xRot);
            return tag;
        }

        @Nullable
        public static Location load(CompoundTag tag) {
            // Returns null when the stored dimension id does not parse; the coordinates and angles
            // default to 0 when their keys are absent.
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("Dimension"));
            if (id == null) {
                return null;
            }
            return new Location(ResourceKey.create(Registries.DIMENSION, id),
                    tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"),
                    tag.getFloat("YRot"), tag.getFloat("XRot"));
        }

        public static Location of(ServerPlayer player) {
            // Takes the dimension, position and rotation the player has at call time.
            return new Location(player.level().dimension(), player.getX(), player.getY(), player.getZ(),
                    player.getYRot(), player.getXRot());
        }
    }

    /** 把玩家当前的状态快照（含最后位置）写入文件。 */
    public static void save(ServerPlayer player, String worldId, Location lastLocation) {
        // The location and the inventory data are added to the same tag before writing, so one
        // file holds the whole snapshot.
        CompoundTag tag = capture(player);
        tag.put("Location", lastLocation.save());
        SharedInventories.store(player, worldId, tag);
        write(player.server, worldId, player.getUUID(), tag);
    }

    /** 直接写入一份已组装好的快照；先写临时文件再原子替换。 */
    static void write(MinecraftServer server, String worldId, UUID player, CompoundTag tag) {
        Path path = file(server, worldId, player);
        try {
            Files.createDirectories(path.getParent());
            // The temporary file sits in the same folder as the target, which keeps the later
            // atomic move within one directory.
            Path temp = path.resolveSibling(path.getFileName() + ".tmp");
            // Writing the whole snapshot to the temporary file first leaves the previous .dat
            // intact if writing fails part way.
            NbtIo.writeCompressed(tag, temp);
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // Failures are only logged, so callers of write and save cannot tell whether the
            // snapshot reached disk.
            CoWorld.LOGGER.error("Could not save the state of {} in world {}", player, worldId, e);
        }
    }

    /** 读取某玩家在该世界的状态快照；文件不存在或读取失败时返回空。 */
    public static Optional<CompoundTag> read(MinecraftServer server, String worldId, UUID player) {
        Path path = file(server, worldId, player);
        if (!Files.exists(path)) {
            // A missing file means the player has never been saved in this world, which apply
            // treats as a first visit.
            return Optional.empty();
        }
        try {
            // Read with no size limit on the NBT data.
            return Optional.of(NbtIo.readCompressed(path, NbtAccounter.unlimitedHeap()));
        } catch (IOException e) {
            CoWorld.LOGGER.error("Could not read the state of {} in world {}", player, worldId, e);
            keepUnreadable(path);
            // An unreadable file is reported as empty too, so apply() would give a fresh start
            // instead of the lost state; a copy of the file is kept beside it first.
            return Optional.empty();
        }
    }

    /** Copies an unreadable snapshot beside it, so the next save does not destroy it for good. */
    static void keepUnreadable(Path path) {
        try {
            // Overwrites an earlier .corrupt copy, so only the latest unreadable file is kept; a
            // failed copy is only logged.
            Files.copy(path, path.resolveSibling(path.getFileName() + ".corrupt"),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            CoWorld.LOGGER.error("Could not keep a copy of {}", path, e);
        }
    }

    /** 读取快照中记录的最后位置。 */
    public static Optional<Location> lastLocation(MinecraftServer server, String worldId, UUID player) {
        // Empty when there is no readable snapshot, and also when the stored dimension does not
        // parse, because Location.load then returns null and Optional.map turns that into empty.
        return read(server, worldId, player).map(tag -> Location.load(tag.getCompound("Location")));
    }

    /** 捕获玩家当前状态为快照（不含位置，由调用方补上）。 */
    private static CompoundTag capture(ServerPlayer player) {
        // The location is left out here; save adds it and inventory data before writing.
        CompoundTag tag = new CompoundTag();
        tag.putFloat("Health", player.getHealth());
        tag.putFloat("Absorption", player.getAbsorptionAmount());
        CompoundTag food = new CompoundTag();
        player.getFoodData().addAdditionalSaveData(food);
        tag.put("Food", food);

        ListTag effects = new ListTag();
        for (MobEffectInstance effect : player.getActiveEffects()) {
            effects.add(effect.save());
        }
        tag.put("Effects", effects);

        // The game mode is stored by id; apply maps it back with GameType.byId.
        tag.putInt("GameType", player.gameMode.getGameModeForPlayer().getId());
        tag.putInt("Fire", player.getRemainingFireTicks());
        tag.putInt("Air", player.getAirSupply());

        // 按组的玩家世界数据
        tag.put("WorldData", PlayerWorldData.copy(player));

        // Respawn data is written only when the player has a respawn position; without it apply
        // falls back to the world's spawn.
        if (player.getRespawnPosition() != null) {
            CompoundTag respawn = new CompoundTag();
            respawn.put("Pos", NbtUtils.writeBlockPos(player.getRespawnPosition()));
            respawn.putString("Dimension", player.getRespawnDimension().location().toString());
            respawn.putFloat("Angle", player.getRespawnAngle());
            respawn.putBoolean("Forced", player.isRespawnForced());
            tag.put("Respawn", respawn);
        }
        return tag;
    }

    /**
     * 清空玩家当前状态后按保存的快照恢复；无快照则以满状态重新开始，重生点设为本世界出生点。
     *
     * @return 是否是该玩家在此世界的首次进入
     */
    public static boolean apply(ServerPlayer player, String worldId, Optional<CompoundTag> saved) {
        // 清空状态效果、背包、末影箱、着火和摔落距离
        player.removeAllEffects();
        // Both inventories are cleared before SharedInventories.restore, so nothing from the
        // previous world carries over.
        player.getInventory().clearContent();
        player.getEnderChestInventory().clearContent();
        player.setRemainingFireTicks(0);
        player.fallDistance = 0.0F;
        // 换入该世界的玩家世界数据，无快照时为空容器
        PlayerWorldData.replace(player, saved.map(tag -> tag.getCompound("WorldData")).orElseGet(CompoundTag::new));
        // Runs before health is set, so setHealth here and getMaxHealth in freshStart use the
        // recalculated maximum.
        HealthRules.updateMaxHealth(player);
        SharedInventories.restore(player, worldId, saved);

        // An unreadable snapshot also arrives here as empty and is treated as a first visit.
        if (saved.isEmpty()) {
            freshStart(player, worldId);
            return true;
        }

        CompoundTag tag = saved.get();
        player.getFoodData().readAdditionalSaveData(tag.getCompound("Food"));
        for (Tag effect : tag.getList("Effects", Tag.TAG_COMPOUND)) {
            // Effects that fail to load come back null and are skipped; the rest are added again.
            MobEffectInstance instance = MobEffectInstance.load((CompoundTag) effect);
            if (instance != null) {
                player.addEffect(instance);
            }
        }
        // 至少留 1 点生命，避免以死亡状态恢复
        player.setHealth(Math.max(1.0F, tag.getFloat("Health")));
        // For example, a snapshot saved with health 0 is restored with health 1.
        player.setAbsorptionAmount(tag.getFloat("Absorption"));
        player.setGameMode(GameType.byId(tag.getInt("GameType")));
        player.setRemainingFireTicks(tag.getInt("Fire"));
        // Snapshots without an Air key restore full air.
        player.setAirSupply(tag.contains("Air") ? tag.getInt("Air") : player.getMaxAirSupply());

        CompoundTag respawn = tag.getCompound("Respawn");
        ResourceLocation dim = ResourceLocation.tryParse(respawn.getString("Dimension"));
        BlockPos pos = NbtUtils.readBlockPos(respawn, "Pos").orElse(null);
        // The saved respawn is used only when both its dimension and position can be read;
        // otherwise the world's spawn becomes the respawn point.
        if (dim != null && pos != null) {
            player.setRespawnPosition(ResourceKey.create(Registries.DIMENSION, dim), pos,
                    respawn.getFloat("Angle"), respawn.getBoolean("Forced"), false);
        } else {
            setWorldSpawnAsRespawn(player, worldId);
        }
        resync(player);
        return false;
    }

    /** 首次进入该世界：满状态 + 世界默认模式 + 重生点 = 本世界出生点。 */
    private static void freshStart(ServerPlayer player, String worldId) {
        player.getFoodData().readAdditionalSaveData(new CompoundTag());
        // Food level 20 and saturation 5 are set explicitly after the food data is read from an
        // empty compound.
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(5.0F);
        player.setHealth(player.getMaxHealth());
        player.setAbsorptionAmount(0.0F);
        player.setAirSupply(player.getMaxAirSupply());
        // The game mode comes from the group's level data, or the server default when no group
        // exists for this world id.
        player.setGameMode(CoWorldManager.get(worldId)
                .map(group -> group.levelData().getGameType())
                .orElse(player.server.getDefaultGameType()));
        setWorldSpawnAsRespawn(player, worldId);
        resync(player);
    }

    static void setWorldSpawnAsRespawn(ServerPlayer player, String worldId) {
        // The hub clears the respawn point by passing a null position, which sends the player to
        // the overworld's default spawn.
        if ("hub".equals(worldId)) {
            // 大厅：清除重生点，回到主世界默认出生点
            player.setRespawnPosition(Level.OVERWORLD, null, 0.0F, false, false);
            return;
        }
        ServerLevel overworld = CoWorldManager.overworldOf(worldId);
        // When the world has no overworld loaded, the player's current respawn point is left as it
        // is.
        if (overworld != null) {
            // Sets a forced respawn at the world's shared spawn position and angle.
            player.setRespawnPosition(overworld.dimension(), overworld.getSharedSpawnPos(),
                    overworld.getSharedSpawnAngle(), true, false);
        }
    }

    private static void resync(ServerPlayer player) {
        // The state was changed directly on the server, so container changes are broadcast and
        // experience and health are sent to the client.
        player.inventoryMenu.broadcastChanges();
        player.containerMenu.broadcastChanges();
        player.connection.send(new ClientboundSetExperiencePacket(player.experienceProgress, player.totalExperience, player.experienceLevel));
        player.connection.send(new ClientboundSetHealthPacket(player.getHealth(), player.getFoodData().getFoodLevel(), player.getFoodData().getSaturationLevel()));
    }
}
