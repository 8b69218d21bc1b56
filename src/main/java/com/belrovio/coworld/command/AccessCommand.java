/*
 * Registers the operator-only /coworld access command tree and turns each subcommand into either a
 * call to WorldAccessService or a read-only status summary. Every executing node first resolves
 * the typed world id through group, which throws the unknown-world error when CoWorldManager has
 * no match. State-changing subcommands go through run, which hands a one-slot boolean array to
 * WorldAccessService.apply and reads it afterwards to choose between a broadcast success message
 * and a failure message. The bare world node and the bare whitelist node both call show, which
 * only reads WorldAccess state.
 */
package com.belrovio.coworld.command;

import com.belrovio.coworld.net.WorldAccessService;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldAccess;
import com.belrovio.coworld.world.WorldDefinition;
import com.belrovio.coworld.world.WorldGroup;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** World access control: lock / unlock / hide / show / whitelist. */
public final class AccessCommand {
    /**
     * Raised by group when CoWorldManager.get finds no world; the unresolved id is filled into the
     * translated message.
     */
    private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(
            id -> Component.translatable("commands.coworld.unknown", id));

    /** World ids offered by tab completion. */
    private static final SuggestionProvider<CommandSourceStack> WORLDS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(
                    CoWorldManager.definitions().stream().map(WorldDefinition::id), builder);

    private AccessCommand() {}

    /**
     * Builds the world argument subtree first, then hangs it under coworld access.
     * StringArgumentType.word() takes one unquoted token (letters, digits and _ - . +), so a world
     * id with other characters cannot be typed here. Brigadier merges literals of the same name on
     * register, so another command that also registers coworld keeps its own children beside
     * access.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Whitelist add suggests online player names but accepts any word, so absent players can
        // be added. Remove suggests the names currently stored for the typed world, looked up
        // through group on each completion request.
        var world = Commands.argument("world", StringArgumentType.word()).suggests(WORLDS)
                .executes(AccessCommand::show)   // bare /coworld access <world> shows the current state
                .then(simple("lock", WorldAccessService.Action.LOCK))
                .then(simple("unlock", WorldAccessService.Action.UNLOCK))
                .then(simple("hide", WorldAccessService.Action.HIDE))
                .then(simple("show", WorldAccessService.Action.SHOW))
                .then(Commands.literal("whitelist")
                        .executes(AccessCommand::show)
                        .then(simple("on", WorldAccessService.Action.WHITELIST_ON))
                        .then(simple("off", WorldAccessService.Action.WHITELIST_OFF))
                        .then(Commands.literal("add").then(Commands.argument("player", StringArgumentType.word())
                                .suggests((ctx, b) ->
                                        SharedSuggestionProvider.suggest(ctx.getSource().getOnlinePlayerNames(), b))
                                .executes(ctx -> run(ctx, WorldAccessService.Action.ADD,
                                        StringArgumentType.getString(ctx, "player")))))
                        .then(Commands.literal("remove").then(Commands.argument("player", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider
                                        .suggest(WorldAccess.whitelist(group(ctx)).values(), b))
                                .executes(ctx -> run(ctx, WorldAccessService.Action.REMOVE,
                                        StringArgumentType.getString(ctx, "player"))))));
        // "access" is admin-only
        dispatcher.register(Commands.literal("coworld")
                .then(Commands.literal("access").requires(s -> s.hasPermission(2)).then(world)));
    }

    /**
     * Leaf literal for actions that take no player; run gets an empty name so these and the
     * whitelist add and remove actions share one path.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> simple(
            String name, WorldAccessService.Action action) {
        return Commands.literal(name).executes(ctx -> run(ctx, action, ""));
    }

    /**
     * The id is resolved again on every execution, so a world that vanished after tab completion
     * fails with the UNKNOWN error rather than reaching the service.
     */
    private static WorldGroup group(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "world");
        return CoWorldManager.get(id).orElseThrow(() -> UNKNOWN.create(id));
    }

    private static int run(CommandContext<CommandSourceStack> ctx, WorldAccessService.Action action, String name)
            throws CommandSyntaxException {
        WorldGroup group = group(ctx);
        // The array is an out-parameter: apply returns the message and reports the outcome by
        // writing success[0]. If apply leaves it false, the command counts as failed.
        boolean[] success = {false};
        Component message = WorldAccessService.apply(ctx.getSource().getServer(), group, action, name, success);
        if (success[0]) {
            // The true flag lets the change be logged and echoed to other operators. Only success
            // messages get the Chat.prefixed wrapper. The 1 or 0 return is the command's result
            // count.
            ctx.getSource().sendSuccess(() -> Chat.prefixed(message), true);
            return 1;
        }
        ctx.getSource().sendFailure(message);
        return 0;
    }

    /**
     * Read-only summary sent only to the caller, since sendSuccess gets false here.
     */
    private static int show(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        WorldGroup group = group(ctx);
        // Arguments follow the placeholders of coworld.access.summary in order: display name,
        // locked, hidden, whitelist flag, then the names. An empty whitelist prints a dash instead
        // of a blank.
        MutableComponent text = Component.translatable("coworld.access.summary",
                Component.literal(group.definition().displayName()).withStyle(ChatFormatting.GOLD),
                yesNo(WorldAccess.isLocked(group)),
                yesNo(WorldAccess.isHidden(group)),
                yesNo(WorldAccess.hasWhitelist(group)),
                Component.literal(WorldAccess.whitelist(group).isEmpty()
                                ? "—" : String.join(", ", WorldAccess.whitelist(group).values()))
                        .withStyle(ChatFormatting.WHITE));
        ctx.getSource().sendSuccess(() -> Chat.prefixed(text), false);
        return 1;
    }

    /**
     * Reuses the vanilla options.on and options.off keys, so the words follow the client's
     * language; on is green, off is grey.
     */
    private static Component yesNo(boolean value) {
        return Component.translatable(value ? "options.on" : "options.off")
                .withStyle(value ? ChatFormatting.GREEN : ChatFormatting.GRAY);
    }
}
