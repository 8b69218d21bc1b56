package com.belrovio.coworld.content;

import com.belrovio.coworld.api.PlayerChangeWorldEvent;
import com.belrovio.coworld.game.Games;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParameter;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Tasks;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;
import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * A short guide to the features active in the player's current world, each line with the command
 * that uses it. Shown on the first visit to a world outside a game, and on demand with the
 * {@code guide} command. Players logging in to the hub get a pointer to the world menu instead.
 */
@EventBusSubscriber(modid = "coworld")
@SuppressWarnings("deprecation")
public final class WorldGuide {

    /** The guide's lines, in reading order: parameter to its command. An empty command has nothing to click. */
    private static final Map<WorldParameter, String> ENTRIES = new LinkedHashMap<>();
    static {
        ENTRIES.put(Parameters.HOMES, "/home");
        ENTRIES.put(Parameters.SPAWN_COMMAND, "/spawn");
        // A trailing space marks a command that needs an argument: line() then suggests it in the
        // chat box instead of running it, and strips the space for display.
        ENTRIES.put(Parameters.TPA, "/tpa ");
        ENTRIES.put(Parameters.BACK, "/back");
        ENTRIES.put(Parameters.SHARED_WAYPOINTS, "/waypoint ");
        ENTRIES.put(Parameters.PVP_TOGGLE, "/pvp");
        ENTRIES.put(Parameters.CLAIMS, "/claim map");
        // An empty command gives a line with only the description and nothing to click.
        ENTRIES.put(Parameters.LOCKED_CHESTS, "");
        ENTRIES.put(Parameters.TEAMS, "/teams");
        ENTRIES.put(Parameters.TEAM_CHAT, "/tc");
        ENTRIES.put(Parameters.CURRENCY, "/balance");
        ENTRIES.put(Parameters.PLAYER_MARKET, "/market");
        ENTRIES.put(Parameters.BOUNTIES, "/bounty ");
        ENTRIES.put(Parameters.LEADERBOARDS, "/top");
    }

    private WorldGuide() { }

    @SubscribeEvent
    public static void onChangeWorld(PlayerChangeWorldEvent event) {
        ServerPlayer player = event.getEntity();
        // Only the first visit to a world shows the guide; later returns stay silent.
        if (!event.isFirstVisit()) return;
        if (Games.of(player.level()) != null) return;  // no guide inside a game
        // Shown a moment after arrival.
        Tasks.later(60, () -> {
            if (player.hasDisconnected()) return;
            // Skipped if the player has moved on to another world in the meantime.
            if (!CoWorldManager.worldIdOf(player.level()).equals(event.to())) return;
            show(player, false);
        });
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Shortly after login, only for players who are in the hub.
        Tasks.later(40, () -> {
            if (player.hasDisconnected()) return;
            // Only the literal world id "hub" gets the menu pointer; any other world gets nothing
            // here.
            if (!"hub".equals(CoWorldManager.worldIdOf(player.level()))) return;
            // One line pointing to the menu key and a clickable menu command.
            Component menu = Component.translatable("coworld.guide.hub_open").withStyle(style -> style
                    .withColor(ChatFormatting.AQUA).withUnderlined(true)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/coworld menu")));
            Chat.info(player, Component.translatable("coworld.guide.hub",
                    Component.keybind("key.coworld.menu").withStyle(ChatFormatting.YELLOW), menu));
        });
    }

    /** Shows the guide to {@code player}; {@code verbose} says something when there's nothing to show. */
    private static boolean show(ServerPlayer player, boolean verbose) {
        WorldGroup group = CoWorldManager.groupOf(player.level());
        List<Component> lines = new ArrayList<>();
        if (group != null) {
            // The LinkedHashMap keeps the order of the puts above, so that order is the reading
            // order of the guide.
            ENTRIES.forEach((parameter, command) -> {
                if (group.params().isActive(parameter)) lines.add(line(parameter, command));
            });
        }
        // A player in no world group ends up here too, since no lines were collected.
        if (lines.isEmpty()) {
            if (verbose) Chat.info(player, Component.translatable("coworld.guide.nothing"));
            return false;
        }
        // The header is sent only when at least one line follows it.
        Chat.info(player, Component.translatable("coworld.guide.header").withStyle(ChatFormatting.GOLD));
        lines.forEach(player::sendSystemMessage);
        return true;
    }

    private static Component line(WorldParameter parameter, String command) {
        MutableComponent line = Component.literal("  \u2022 ").withStyle(ChatFormatting.DARK_GRAY);
        if (!command.isEmpty()) {
            line.append(Component.literal(command.strip()).withStyle(style -> style
                    .withColor(ChatFormatting.AQUA)
                    .withClickEvent(new ClickEvent(command.endsWith(" ")
                            ? ClickEvent.Action.SUGGEST_COMMAND : ClickEvent.Action.RUN_COMMAND, command))
                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, parameter.description()))));
            line.append(Component.literal(" \u2014 ").withStyle(ChatFormatting.DARK_GRAY));
        }
        // The text key comes from the parameter id's path, so a path of "homes" reads
        // "coworld.guide.homes".
        return line.append(Component.translatable("coworld.guide." + parameter.id().getPath())
                .withStyle(ChatFormatting.GRAY));
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("guide")
                .executes(ctx -> show(ctx.getSource().getPlayerOrException(), true) ? 1 : 0));
    }
}
