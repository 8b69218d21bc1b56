package com.belrovio.coworld.param.rules;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldManager;
import com.mojang.brigadier.context.ParsedCommandNode;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Chat rules: proximity filtering and disabling private messages.
 */
@EventBusSubscriber(modid = "coworld")
public final class ChatRules {

    /**
     * Only the root literal is compared, so each alias must be listed by name.
     */
    private static final Set<String> PRIVATE_COMMANDS = Set.of("msg", "tell", "w", "teammsg", "tm");

    private ChatRules() {
    }

    /** Whether a public message from {@code sender} reaches {@code recipient}. */
    public static boolean hears(ServerPlayer sender, ServerPlayer recipient) {
        // A sender always sees their own message, even with proximity chat on.
        if (sender == recipient) {
            return true;
        }
        // Players in different worlds never hear each other.
        if (!CoWorldManager.worldIdOf(sender.level()).equals(CoWorldManager.worldIdOf(recipient.level()))) {
            return false;
        }
        if (WorldParams.isActive(sender.level(), Parameters.PROXIMITY_CHAT)) {
            int radius = WorldParams.value(sender.level(), Parameters.PROXIMITY_CHAT);
            // Different dimensions of one world are always out of range. The radius is widened to
            // double before squaring so large radii cannot overflow int: 50 compares against 2500.
            return sender.level() == recipient.level() && sender.distanceToSqr(recipient) <= (double) radius * radius;
        }
        return true;
    }

    /** Sends a system message to the console and to every player in the same world as {@code about}. */
    public static void broadcastInWorld(ServerPlayer about, Component message, Runnable fallback) {
        // Without a server nothing can be sent, so the caller's fallback runs instead.
        if (about.getServer() == null) {
            fallback.run();
            return;
        }
        String world = CoWorldManager.worldIdOf(about.level());
        // The console gets every message, whatever the world.
        about.getServer().sendSystemMessage(message);
        for (ServerPlayer player : about.getServer().getPlayerList().getPlayers()) {
            if (world.equals(CoWorldManager.worldIdOf(player.level()))) {
                player.sendSystemMessage(message);
            }
        }
    }

    /**
     * Public chat reaches only the players who {@link #hears} the sender. Runs after team chat, which
     * cancels the lines it takes; when someone must not hear, the line is sent here instead.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onChat(ServerChatEvent event) {
        ServerPlayer sender = event.getPlayer();
        List<ServerPlayer> players = sender.server.getPlayerList().getPlayers();
        if (players.stream().allMatch(recipient -> hears(sender, recipient))) {
            return;
        }
        event.setCanceled(true);
        Component line = Component.literal("<").append(sender.getDisplayName()).append("> ").append(event.getMessage());
        sender.server.sendSystemMessage(line);
        players.stream().filter(recipient -> hears(sender, recipient)).forEach(recipient -> recipient.sendSystemMessage(line));
    }

    /** With death_announce on, a player's death is told to the players of their world. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && WorldParams.isActive(player.level(), Parameters.DEATH_ANNOUNCE)) {
            Component line = Component.literal("☠ ").withStyle(ChatFormatting.DARK_RED)
                    .append(player.getCombatTracker().getDeathMessage().copy().withStyle(ChatFormatting.GRAY));
            broadcastInWorld(player, line, () -> player.sendSystemMessage(line));
        }
    }

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // Console and command-block sources are never blocked.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Sources with permission level 2 or higher can still send private messages.
        if (!WorldParams.isActive(player.level(), Parameters.NO_PRIVATE_MESSAGES) || source.hasPermission(2)) {
            return;
        }
        List<ParsedCommandNode<CommandSourceStack>> nodes = event.getParseResults().getContext().getNodes();
        if (nodes.isEmpty()) {
            return;
        }
        if (PRIVATE_COMMANDS.contains(nodes.get(0).getNode().getName())) {
            event.setCanceled(true);
            Chat.error(player, Component.translatable("coworld.rule.disabled_here",
                    Parameters.NO_PRIVATE_MESSAGES.displayName()).withStyle(ChatFormatting.RED));
        }
    }
}
