// Stand-in for Minecraft's player list log-in and log-out (the host's part): player data read from and
// written to playerdata/<uuid>.dat in the save folder, and the log-in/out events posted.
package standin;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

final class Players {
    private Players() {}

    private static Path file(Path dir, UUID id) {
        return dir.resolve("playerdata").resolve(id + ".dat");
    }

    /** A saved player comes back in their dimension, or the hub's overworld where that is not loaded. */
    static ServerPlayer join(MinecraftServer server, GameProfile profile, Path dir) {
        CompoundTag tag = null;
        try {
            Path file = file(dir, profile.getId());
            if (Files.exists(file)) tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ServerLevel level = server.overworld();
        if (tag != null) {
            ServerLevel saved = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(tag.getString("Dimension"))));
            if (saved != null) level = saved;
        }
        ServerPlayer player = new ServerPlayer(server, level, profile);
        if (tag != null) {
            player.load(tag);
        } else {
            BlockPos spawn = level.getSharedSpawnPos();
            // A player with no save file is put at the centre of the shared spawn block with no
            // spread, unlike Minecraft, which scatters new players within the spawn radius.
            player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, level.getSharedSpawnAngle(), 0);
        }
        player.connection = new ServerGamePacketListenerImpl(server, player);
        server.getPlayerList().placeNewPlayer(player);
        level.addNewPlayer(player);
        return player;
    }

    static void announceLogin(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    static void leave(MinecraftServer server, ServerPlayer player, Path dir) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player, dir);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        server.getPlayerList().remove(player);
    }

    static void save(ServerPlayer player, Path dir) {
        CompoundTag tag = player.saveWithoutId(new CompoundTag());
        tag.putString("Dimension", player.level().dimension().location().toString());
        try {
            Path file = file(dir, player.getUUID());
            Files.createDirectories(file.getParent());
            // The file is written in place, unlike Minecraft, which writes a temporary file first
            // and keeps the previous one as a backup.
            NbtIo.writeCompressed(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
