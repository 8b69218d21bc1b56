/*
 * Keeps each player's TAB list limited to their own world. On every refresh it builds, for each
 * online viewer, a player-info packet covering every online player, and marks an entry as listed
 * only for the viewer or for players whose world id matches the viewer's. It then sends that
 * viewer a header and footer for their world. Login and logout trigger a refresh one tick later,
 * and a world change triggers one at once. No state is kept between refreshes, so each one is
 * rebuilt from the current player list.
 */
package com.belrovio.coworld.world;

import com.belrovio.coworld.api.PlayerChangeWorldEvent;
import com.belrovio.coworld.mixin.PlayerInfoPacketAccessor;
import com.belrovio.coworld.util.Tasks;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Optionull;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.RemoteChatSession;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Restricts the TAB player list to the viewer's own world: a tab menu open in a
 * CoWorld no longer betrays the other CoWorlds. We craft for each viewer the
 * exact packet they should see, then unicast it to them.
 */
@EventBusSubscriber(modid = "coworld")
public final class TabScope {
    private TabScope() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The server is read from the event's player when the task runs, not when the event fires;
        // if it is null by then, refresh sends nothing.
        Tasks.later(1, () -> refresh(event.getEntity().getServer()));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Deferred by one tick, so the leaving player has been removed from the list.
        MinecraftServer server = event.getEntity().getServer();
        Tasks.later(1, () -> refresh(server));
    }

    @SubscribeEvent
    public static void onChangeWorld(PlayerChangeWorldEvent event) {
        // Runs at once on the calling thread, so both the mover and the players of the old and new
        // worlds get fresh lists.
        refresh(event.getEntity().getServer());
    }

    // ---- Header / footer --------------------------------------------------

    private static Component header(String world) {
        // The hub gets a null name, which selects the translated hub label below; an id with no
        // known group falls back to showing the raw id.
        String name = "hub".equals(world)
                ? null
                : CoWorldManager.get(world).map(group -> group.definition().displayName()).orElse(world);
        // The outer AQUA style colours the world name line, while the title keeps its own explicit
        // LIGHT_PURPLE bold.
        return Component.empty()
                .append(Component.literal("\u2726 CoWorld \u2726").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
                .append("\n")
                .append(name == null
                        ? Component.translatable("coworld.hub.name")
                        : Component.literal(name))
                .withStyle(ChatFormatting.AQUA);
    }

    private static Component footer(String world, List<ServerPlayer> players) {
        // Counts the players in the viewer's world against everyone online; e.g. 3 here out of 10
        // online gives the footer arguments (3, 10).
        long here = players.stream()
                .filter(player -> world.equals(CoWorldManager.worldIdOf(player.level())))
                .count();
        return Component.translatable("coworld.tab.footer", here, players.size())
                .withStyle(ChatFormatting.GRAY);
    }

    // ---- Refresh ----------------------------------------------------------

    public static void refresh(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // The same list supplies both viewers and subjects, so n players produce n packets of n
        // entries each.
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        for (ServerPlayer viewer : players) {
            String world = CoWorldManager.worldIdOf(viewer.level());

            List<ClientboundPlayerInfoUpdatePacket.Entry> entries = new ArrayList<>(players.size());
            for (ServerPlayer player : players) {
                // Players in other worlds still get an entry, with listed set to false, so the
                // client hides them from TAB instead of forgetting them; the identity check keeps
                // the viewer listed.
                boolean visible = player == viewer || world.equals(CoWorldManager.worldIdOf(player.level()));
                entries.add(new ClientboundPlayerInfoUpdatePacket.Entry(
                        player.getUUID(),
                        player.getGameProfile(),
                        visible,
                        player.connection.latency(),
                        player.gameMode.getGameModeForPlayer(),
                        player.getTabListDisplayName(),
                        Optionull.map(player.getChatSession(), RemoteChatSession::asData)));
            }

            // The public constructor builds entries from the given players with their real listed
            // state, so it gets an empty list and the per-viewer entries are set through the
            // accessor; with only UPDATE_LISTED in the action set, the client reads just the
            // listed flag.
            ClientboundPlayerInfoUpdatePacket packet = new ClientboundPlayerInfoUpdatePacket(
                    EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED), List.of());
            ((PlayerInfoPacketAccessor) packet).coworld$setEntries(entries);
            viewer.connection.send(packet);
            viewer.connection.send(new ClientboundTabListPacket(header(world), footer(world, players)));
        }
    }
}
