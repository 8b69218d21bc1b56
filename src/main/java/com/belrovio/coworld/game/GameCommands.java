/*
 * Registers server chat commands that pass a player's request to the game running in that player's
 * current level. Most handlers look up the game with Games.of on the player's level, test its
 * concrete type (RoundGame, DuelsGame or SkyblockGame), and then either call that game or throw
 * one of the shared exceptions, which Brigadier reports to the sender. The /game tree opens the
 * menu, leaves to the hub, picks a team and lets operators force a start or stop. /duel sends and
 * accepts challenges, /backpack and /bp open the UHC backpack, and /is runs skyblock island
 * actions.
 */
package com.belrovio.coworld.game;

import com.belrovio.coworld.game.duel.DuelKit;
import com.belrovio.coworld.game.duel.DuelsGame;
import com.belrovio.coworld.game.uhc.UhcScenarios;
import com.belrovio.coworld.net.GameActionPayload;
import com.belrovio.coworld.util.Chat;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Arrays;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class GameCommands {
    /**
     * Each exception type is built once and reused. Every create() call makes a new
     * CommandSyntaxException carrying the translatable message, and the dispatcher shows it to the
     * sender as a failure.
     */
    private static final SimpleCommandExceptionType NO_GAME = new SimpleCommandExceptionType(Component.translatable("coworld.game.none"));
    private static final SimpleCommandExceptionType NOT_DUELS = new SimpleCommandExceptionType(Component.translatable("coworld.duel.not_here"));
    private static final SimpleCommandExceptionType NOT_SKYBLOCK = new SimpleCommandExceptionType(Component.translatable("coworld.skyblock.not_here"));

    private GameCommands() {}

    /**
     * Throws NO_GAME when the player's level hosts no game, so a caller that only needs the check
     * can ignore the returned value.
     */
    private static GameController game(ServerPlayer player) throws CommandSyntaxException {
        GameController game = Games.of(player.level());
        if (game == null) throw NO_GAME.create();
        return game;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("game")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    // The result is discarded on purpose: this call makes a player with no game
                    // get the NO_GAME error instead of a menu.
                    game(player);
                    Games.openMenu(player);
                    return 1;
                })
                .then(Commands.literal("leave").executes(ctx -> {
                    // There is no game check here, so leaving works from any level.
                    Games.toHub(ctx.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("team").then(Commands.argument("color", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(Arrays.stream(TeamColor.values()).map(TeamColor::getName), b))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            GameController game = game(player);
                            String colorName = StringArgumentType.getString(ctx, "color");
                            // Matching is exact and linear. A word that matches no colour returns
                            // 0 and shows no message.
                            for (TeamColor color : TeamColor.values()) {
                                if (color.getName().equals(colorName)) {
                                    // Sends the same TEAM action as a menu click, with an empty
                                    // string and the colour's ordinal as the number. For example,
                                    // the third declared colour sends 2.
                                    game.action(player, new GameActionPayload(GameActionPayload.Action.TEAM, "", color.ordinal()));
                                    return 1;
                                }
                            }
                            return 0;
                        })))
                .then(Commands.literal("start").requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            GameController game = game(player);
                            // Only a RoundGame can be forced. A game of any other kind, or a
                            // forceStart returning false, falls through to cannot_start. The true
                            // flag on sendSuccess also relays the message to other operators.
                            if (game instanceof RoundGame round && round.forceStart()) {
                                ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable("coworld.game.forced_start")), true);
                                return 1;
                            }
                            ctx.getSource().sendFailure(Component.translatable("coworld.game.cannot_start"));
                            return 0;
                        }))
                .then(Commands.literal("stop").requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            GameController game = game(player);
                            // This follows the same pattern as start, but uses forceStop and the
                            // cannot_stop message.
                            if (game instanceof RoundGame round && round.forceStop()) {
                                ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable("coworld.game.forced_stop")), true);
                                return 1;
                            }
                            ctx.getSource().sendFailure(Component.translatable("coworld.game.cannot_stop"));
                            return 0;
                        })));

        dispatcher.register(Commands.literal("duel")
                .then(Commands.literal("accept")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // Games.of is used directly instead of game(), so a level with
                                    // no game fails the instanceof test and reports NOT_DUELS
                                    // instead of NO_GAME.
                                    GameController game = Games.of(player.level());
                                    if (game instanceof DuelsGame duels) {
                                        // The challenger is passed as the raw typed word, not as a
                                        // resolved player entity.
                                        duels.accept(player, StringArgumentType.getString(ctx, "player"));
                                        return 1;
                                    }
                                    throw NOT_DUELS.create();
                                })))
                .then(Commands.argument("target", EntityArgument.player())
                        .executes(ctx -> challenge(ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "target"), DuelKit.SWORD))
                        .then(Commands.argument("kit", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(Arrays.stream(DuelKit.values()).map(DuelKit::getName), b))
                                .executes(ctx -> {
                                    DuelKit kit = DuelKit.byName(StringArgumentType.getString(ctx, "kit"));
                                    // A kit name for which byName returns null also falls back to
                                    // SWORD instead of failing.
                                    return challenge(ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "target"), kit == null ? DuelKit.SWORD : kit);
                                }))));

        // The same handler is registered under both literals, so the two aliases behave
        // identically. The handler itself does no game lookup.
        for (String name : new String[] {"backpack", "bp"}) {
            dispatcher.register(Commands.literal(name).executes(ctx -> {
                UhcScenarios.openBackpack(ctx.getSource().getPlayerOrException());
                return 1;
            }));
        }

        dispatcher.register(Commands.literal("is")
                .executes(ctx -> {
                    // Bare /is does the same as /is home. Both getPlayerOrException calls return
                    // the same source player.
                    skyblock(ctx.getSource().getPlayerOrException()).goHome(ctx.getSource().getPlayerOrException());
                    return 1;
                })
                .then(Commands.literal("home").executes(ctx -> {
                    skyblock(ctx.getSource().getPlayerOrException()).goHome(ctx.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("sethome").executes(ctx -> {
                    skyblock(ctx.getSource().getPlayerOrException()).setHome(ctx.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("invite").then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // The inviter is the sender, and the invitee comes from a selector
                            // that must resolve to exactly one player.
                            skyblock(player).invite(player, EntityArgument.getPlayer(ctx, "player"));
                            return 1;
                        })))
                .then(Commands.literal("accept").executes(ctx -> {
                    skyblock(ctx.getSource().getPlayerOrException()).accept(ctx.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("restart").then(Commands.literal("confirm").executes(ctx -> {
                    skyblock(ctx.getSource().getPlayerOrException()).restart(ctx.getSource().getPlayerOrException());
                    return 1;
                }))));
    }

    /**
     * Both duel branches share this method. Only the challenger's level is checked, not the
     * target's. No game, or a game that is not a DuelsGame, throws NOT_DUELS.
     */
    private static int challenge(ServerPlayer from, ServerPlayer to, DuelKit kit) throws CommandSyntaxException {
        if (Games.of(from.level()) instanceof DuelsGame duels) {
            duels.challenge(from, to, kit);
            return 1;
        }
        throw NOT_DUELS.create();
    }

    /**
     * This narrows the player's game to SkyblockGame for every /is subcommand. No game at all also
     * yields NOT_SKYBLOCK.
     */
    private static SkyblockGame skyblock(ServerPlayer player) throws CommandSyntaxException {
        if (Games.of(player.level()) instanceof SkyblockGame game) return game;
        throw NOT_SKYBLOCK.create();
    }
}
