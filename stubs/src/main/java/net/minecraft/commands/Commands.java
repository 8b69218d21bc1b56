// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.Commands): the server's command dispatcher and how a typed command is run.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import org.slf4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final int LEVEL_GAMEMASTERS = 2;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The game's own commands the jobs use: /msg (one player whispers to others) and /advancement grant. */
    public Commands() {
        dispatcher.register(literal("msg").then(argument("targets", net.minecraft.commands.arguments.EntityArgument.players())
                .then(argument("message", com.mojang.brigadier.arguments.StringArgumentType.greedyString()).executes(ctx -> {
                    String text = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "message");
                    var targets = net.minecraft.commands.arguments.EntityArgument.getPlayers(ctx, "targets");
                    // Sends plain unstyled text and gives the sender no echo; the real /msg sends
                    // a signed chat message in gray italics and shows the sender the outgoing
                    // line.
                    targets.forEach(p -> p.sendSystemMessage(Component.literal(ctx.getSource().getTextName() + " whispers to you: " + text)));
                    return targets.size();
                }))));
        dispatcher.register(literal("advancement").requires(source -> source.hasPermission(LEVEL_GAMEMASTERS)).then(literal("grant")
                .then(argument("targets", net.minecraft.commands.arguments.EntityArgument.players()).then(literal("only")
                        .then(argument("advancement", net.minecraft.commands.arguments.ResourceLocationArgument.id()).executes(Commands::grant))))));
    }

    /** The game's /advancement grant TARGETS only ID: the targets earn the advancement, each once. */
    private static int grant(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var id = net.minecraft.commands.arguments.ResourceLocationArgument.getId(ctx, "advancement");
        var advancement = ctx.getSource().getServer().getAdvancements().get(id);
        if (advancement == null) {
            // Untranslated text here; the real argument lookup fails with the translatable
            // advancement.advancementNotFound message.
            throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(Component.literal("Unknown advancement: " + id)).create();
        }
        var targets = net.minecraft.commands.arguments.EntityArgument.getPlayers(ctx, "targets");
        int granted = 0;
        for (var player : targets) if (player.getAdvancements().award(advancement)) granted++;
        String to = targets.size() == 1 ? targets.iterator().next().getScoreboardName() : targets.size() + " players";
        if (granted == 0) ctx.getSource().sendFailure(Component.literal("Couldn't grant advancement [" + id + "] to " + to + " as they already have it"));
        else ctx.getSource().sendSuccess(() -> Component.literal("Granted the advancement [" + id + "] to " + to), true);
        return granted;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line, with or without its leading slash. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(command, source), command);
    }

    /** Posts CommandEvent (cancelling stops the command), then runs it; errors go to the source as failures. */
    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        CommandEvent event = NeoForge.EVENT_BUS.post(new CommandEvent(parse));
        if (event.isCanceled()) {
            return;
        }
        try {
            dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            source.sendFailure(e.getRawMessage() instanceof Component c ? c : Component.literal(e.getRawMessage().getString()));
            if (e.getContext() != null) {
                // Sends brigadier's plain context string; the real game builds a clickable gray
                // snippet with the bad part underlined in red.
                source.sendFailure(Component.literal(e.getContext()).withStyle(ChatFormatting.GRAY));
            }
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", command, e);
            // Plain text here; the real game sends the translatable command.failed message with
            // the exception shown on hover.
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
    }
}
