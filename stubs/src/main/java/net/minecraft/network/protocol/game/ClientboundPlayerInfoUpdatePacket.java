// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket): tab list entries.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.RemoteChatSession;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

// The mod's accessor mixin (PlayerInfoPacketAccessor) adds its interface at run time; no mixin runs here, so the
// class carries it itself.
public class ClientboundPlayerInfoUpdatePacket implements Packet<ClientGamePacketListener>,
        com.belrovio.coworld.mixin.PlayerInfoPacketAccessor {
    private final EnumSet<Action> actions;
    private List<Entry> entries;

    /**
     * Only this constructor is given; the game's packet can also be built from one action and one
     * player or by createPlayerInitializing, and it has a stream codec.
     */
    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = actions;
        this.entries = players.stream().map(Entry::new).toList();
    }

    @Override
    public void coworld$setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    public EnumSet<Action> actions() {
        return actions;
    }

    public List<Entry> entries() {
        return entries;
    }

    public enum Action {
        ADD_PLAYER, INITIALIZE_CHAT, UPDATE_GAME_MODE, UPDATE_LISTED, UPDATE_LATENCY, UPDATE_DISPLAY_NAME
    }

    public record Entry(UUID profileId, GameProfile profile, boolean listed, int latency, GameType gameMode,
            Component displayName, RemoteChatSession.Data chatSession) {
        Entry(ServerPlayer player) {
            this(player.getUUID(), player.getGameProfile(), true, player.connection.latency(),
                    player.gameMode.getGameModeForPlayer(), player.getTabListDisplayName(),
                    player.getChatSession() == null ? null : player.getChatSession().asData());
        }
    }
}
