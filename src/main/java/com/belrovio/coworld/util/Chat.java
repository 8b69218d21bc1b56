package com.belrovio.coworld.util;

import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Static helpers for CoWorld chat/title messaging. */
public final class Chat {

    private Chat() {}

    /** ✦ CoWorld » — the standard mod prefix used on every message. */
    public static MutableComponent prefixed(Component message) {
        // The message is copied so the caller's component is never restyled. Gray applies only
        // where no color is set, so a caller's own color always wins.
        return Component.empty()
                .append(Component.literal("✦ ").withStyle(ChatFormatting.LIGHT_PURPLE))
                .append(Component.literal("CoWorld").withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD))
                .append(Component.literal(" » ").withStyle(ChatFormatting.DARK_GRAY))
                .append(message.copy().withStyle(style -> style.getColor() == null
                        ? style.withColor(ChatFormatting.GRAY) : style));
    }

    public static void info(ServerPlayer player, Component message) {
        player.sendSystemMessage(prefixed(message));
    }

    public static void error(ServerPlayer player, Component message) {
        // Red is set on a copy before prefixing, so the gray default in prefixed does not apply to
        // it.
        player.sendSystemMessage(prefixed(message.copy().withStyle(ChatFormatting.RED)));
    }

    /** Transient action-bar text. */
    public static void actionBar(ServerPlayer player, Component message) {
        // true sends the text to the action bar instead of the chat log.
        player.displayClientMessage(message, true);
    }

    /** Fade in/stay/out a title + subtitle (ticks). */
    public static void title(ServerPlayer player, Component title, Component subtitle, int fadeIn, int stay, int fadeOut) {
        // Timings go first so they apply to this display. The subtitle goes before the title
        // because the title packet is what makes the client show both.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }

    /** A colored, clickable, hoverable [ bracket ] button that runs `command` on click. */
    public static MutableComponent button(Component label, String command, ChatFormatting color, Component hover) {
        // The brackets and label share this style. A color set on the label itself still wins for
        // the label text.
        return Component.literal("[").append(label).append("]").withStyle(style -> style
                .withColor(color).withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover)));
    }

    /**
     * Runs {@code action} for every player in the same bubble as {@code level}: all
     * members of a CoWorld group, or just the players in a level outside any group.
     */
    public static void forWorld(Level level, Consumer<ServerPlayer> action) {
        WorldGroup group = CoWorldManager.groupOf(level);
        if (group == null) {
            // This cast assumes a server-side level, where every player is a ServerPlayer.
            level.players().forEach(p -> action.accept((ServerPlayer) p));
            return;
        }
        // Each player is reached once, since a player is in only one level of the group.
        for (CoWorldLevel l : group.levels()) {
            for (ServerPlayer player : l.players()) {
                action.accept(player);
            }
        }
    }

    /** Sends a styled system message to every player in every dimension of a group. */
    public static void broadcast(WorldGroup group, Component message) {
        for (CoWorldLevel level : group.levels()) {
            for (ServerPlayer player : level.players()) {
                info(player, message);
            }
        }
    }
}
