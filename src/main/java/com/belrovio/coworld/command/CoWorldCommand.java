/*
 * Registers the /coworld command tree with Brigadier, plus a bare /hub alias, and implements each
 * branch as a static handler that reads its arguments from the CommandContext, checks world ids
 * against CoWorldManager and answers through the command source with styled chat components. The
 * list, info and join branches, and the WORLDS suggestions, filter worlds through WorldAccess
 * visibility, so a world a player cannot see gets the same unknown-world error as one that doesn't
 * exist. Operator branches are gated in the tree at permission levels 2, 3 or 4. Handlers return 0
 * when they refuse and otherwise 1 or a count, such as players moved or parameters changed. The
 * shared helpers prefixed, header, field and worldLine build most of the chat layout.
 */
package com.belrovio.coworld.command;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.content.GraveBlockEntity;
import com.belrovio.coworld.content.LuckyOutcomes;
import com.belrovio.coworld.game.GameKind;
import com.belrovio.coworld.net.WorldMenuService;
import com.belrovio.coworld.param.ParamValues;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParameter;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.SharedInventories;
import com.belrovio.coworld.world.WorldAccess;
import com.belrovio.coworld.world.WorldDefinition;
import com.belrovio.coworld.world.WorldGenerator;
import com.belrovio.coworld.world.WorldGroup;
import com.belrovio.coworld.world.WorldTravel;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** The {@code /coworld} tree plus the {@code /hub} shortcut. */
public final class CoWorldCommand {

    /**
     * Thrown for ids that don't exist, for worlds the player may not see, for groups with no
     * overworld and for transfers that sendTo refuses, so a player gets the same error in each of
     * these cases.
     */
    private static final DynamicCommandExceptionType UNKNOWN_WORLD = new DynamicCommandExceptionType(id ->
            Component.translatable("commands.coworld.unknown", id));

    /**
     * Thrown only by create, after the id has been lowercased, when WorldDefinition.isValidId
     * rejects it; the message shows the lowercased form.
     */
    private static final DynamicCommandExceptionType BAD_ID = new DynamicCommandExceptionType(id ->
            Component.translatable("commands.coworld.bad_id", id));

    /** Console and commands suggest every world plus the hub id; players only the worlds they can see. */
    private static final SuggestionProvider<CommandSourceStack> WORLDS = (ctx, builder) -> SharedSuggestionProvider.suggest(
            Stream.concat(Stream.of("hub"),
                    CoWorldManager.definitions().stream().map(WorldDefinition::id)
                            .filter(id -> !(ctx.getSource().getEntity() instanceof ServerPlayer p) || WorldAccess.canSee(p, id))), builder);

    /**
     * Suggests each WorldGenerator's serialized name; create later turns the typed word back into
     * a generator with WorldGenerator.byName.
     */
    private static final SuggestionProvider<CommandSourceStack> GENERATORS = (ctx, builder) -> SharedSuggestionProvider.suggest(
            Arrays.stream(WorldGenerator.values()).map(WorldGenerator::getSerializedName), builder);

    /** Only implemented parameters tab-complete. */
    private static final SuggestionProvider<CommandSourceStack> PARAMS = (ctx, builder) -> SharedSuggestionProvider.suggest(
            Parameters.all().stream().filter(WorldParameter::implemented).map(p -> p.id().getPath()), builder);

    /**
     * Holds only static members, so it is never instantiated.
     */
    private CoWorldCommand() {
    }

    /**
     * Nodes whose requires predicate fails are neither suggested nor run for that source. Levels
     * used here: debug 4; inventory, param, spawn, create, creategame, rename and send 2; delete
     * 3. The list, menu, join, hub and info branches have no requirement.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("coworld")
                .then(Commands.literal("list").executes(CoWorldCommand::list))
                .then(Commands.literal("debug").requires(src -> src.hasPermission(4))
                        .then(Commands.literal("anvil").executes(CoWorldCommand::debugAnvil))
                        .then(Commands.literal("forge")
                                .then(Commands.argument("ability", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(Arrays.stream(
                                                        com.belrovio.coworld.content.forge.Forging.Ability.values())
                                                .map(com.belrovio.coworld.content.forge.Forging.Ability::key), b))
                                        .executes(ctx -> {
                                            // Operator aid: replace the held item with a fresh forged copy carrying the asked ability.
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            // A key that byKey doesn't resolve yields null, and
                                            // the check below turns that into a 0 result with no
                                            // chat message.
                                            com.belrovio.coworld.content.forge.Forging.Ability wanted =
                                                    com.belrovio.coworld.content.forge.Forging.Ability.byKey(
                                                            StringArgumentType.getString(ctx, "ability"));
                                            ItemStack held = player.getMainHandItem();
                                            if (wanted == null || held.isEmpty()
                                                    || !com.belrovio.coworld.content.forge.Forging.isForgeable(held)) return 0;
                                            // The new stack holds only the held item's type, with
                                            // count 1, so the held stack's count, damage and data
                                            // are not carried over.
                                            ItemStack item = new ItemStack(held.getItem());
                                            // A normal roll supplies the multipliers, tier and
                                            // score; the Roll rebuilt in the apply call keeps
                                            // those three and swaps in the requested ability.
                                            com.belrovio.coworld.content.forge.Forging.Roll base =
                                                    com.belrovio.coworld.content.forge.Forging.roll(item, 1.0, player.getRandom());
                                            com.belrovio.coworld.content.forge.Forging.apply(item, new com.belrovio.coworld.content.forge.Forging.Roll(
                                                    base.multipliers(), base.tier(), wanted, base.score()), player.getScoreboardName());
                                            // The main-hand stack is overwritten, so the item that
                                            // was held is gone rather than returned to the
                                            // inventory.
                                            player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, item);
                                            return 1;
                                        })))
                        .then(Commands.literal("option")
                                .then(Commands.argument("world", StringArgumentType.word()).suggests(WORLDS)
                                        .then(Commands.argument("key", StringArgumentType.word())
                                                .then(Commands.argument("value", IntegerArgumentType.integer())
                                                        .executes(ctx -> {
                                                            // Operator aid: set a single mode option.
                                                            WorldGroup group = CoWorldManager.get(
                                                                    StringArgumentType.getString(ctx, "world")).orElse(null);
                                                            // An unknown world id returns 0 silently here,
                                                            // unlike the player-facing branches, which throw
                                                            // UNKNOWN_WORLD.
                                                            if (group == null) return 0;
                                                            com.belrovio.coworld.game.GameKind kind =
                                                                    com.belrovio.coworld.game.Games.kindOf(group);
                                                            // CompoundTag.copy gives a separate tag, so the
                                                            // stored definition is not edited before the new
                                                            // definition is built.
                                                            net.minecraft.nbt.CompoundTag options =
                                                                    group.definition().modeOptions().copy();
                                                            // putInt overwrites any existing entry with the same
                                                            // key, so running the command twice with the same
                                                            // key keeps only the last value.
                                                            options.putInt(StringArgumentType.getString(ctx, "key"),
                                                                    IntegerArgumentType.getInteger(ctx, "value"));
                                                            // The edited tag goes through the mode's sanitize
                                                            // before the definition is replaced, so what is
                                                            // stored is sanitize's output, not necessarily the
                                                            // raw key and value that were typed.
                                                            CoWorldManager.updateDefinition(group,
                                                                    group.definition().withModeOptions(kind.sanitize(options)));
                                                            return 1;
                                                        })))))
                        .then(Commands.literal("shoot").executes(ctx -> {
                            // Operator aid: release the held bow as if fully drawn.
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            ItemStack held = player.getMainHandItem();
                            if (!(held.getItem() instanceof net.minecraft.world.item.BowItem bow)) return 0;
                            // Passing 0 as the remaining use time makes the draw time equal to the
                            // bow's whole use duration, so the power that vanilla computes from it
                            // sits at its cap.
                            bow.releaseUsing(held, player.level(), player, 0);
                            return 1;
                        }))
                        .then(Commands.literal("duel")
                                .then(Commands.argument("kit", StringArgumentType.word())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            com.belrovio.coworld.game.duel.DuelKit kit = com.belrovio.coworld.game.duel.DuelKit.byName(
                                                    StringArgumentType.getString(ctx, "kit"));
                                            // An unknown kit name or a level that is not running a
                                            // DuelsGame both end with 0 and no message.
                                            if (kit == null) return 0;
                                            com.belrovio.coworld.game.GameController game = com.belrovio.coworld.game.Games.of(player.level());
                                            if (!(game instanceof com.belrovio.coworld.game.duel.DuelsGame duels)) return 0;
                                            duels.debugSolo(player, kit);
                                            return 1;
                                        })))
                        .then(Commands.literal("grave").executes(ctx -> {
                            // Operator aid: open the first grave found within 12 blocks.
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // The box spans −12 to +12 on each axis, 25 × 25 × 25 = 15,625
                            // positions, and is walked in iteration order, so the grave opened is
                            // the first one reached, not necessarily the nearest.
                            for (BlockPos pos : BlockPos.betweenClosed(player.blockPosition().offset(-12, -12, -12),
                                    player.blockPosition().offset(12, 12, 12))) {
                                BlockEntity be = player.level().getBlockEntity(pos);
                                if (be instanceof GraveBlockEntity grave) {
                                    grave.open(player);
                                    return 1;
                                }
                            }
                            ctx.getSource().sendFailure(net.minecraft.network.chat.Component.literal("no grave nearby"));
                            return 0;
                        }))
                        .then(Commands.literal("bloodmoon").executes(ctx -> debugNight(ctx, "BloodMoonDay", "BloodRolledDay")))
                        .then(Commands.literal("invasion").executes(ctx -> debugNight(ctx, null, "InvasionRolledDay")))
                        .then(Commands.literal("boss")
                                .then(Commands.argument("kind", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                Arrays.stream(com.belrovio.coworld.content.MiniBosses.Kind.values())
                                                        .map(k -> k.name().toLowerCase()), b))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            // Enum.valueOf throws IllegalArgumentException for a
                                            // name outside the enum, so a mistyped kind ends in an
                                            // error instead of a 0 result.
                                            com.belrovio.coworld.content.MiniBosses.Kind kind =
                                                    com.belrovio.coworld.content.MiniBosses.Kind.valueOf(
                                                            StringArgumentType.getString(ctx, "kind").toUpperCase(java.util.Locale.ROOT));
                                            com.belrovio.coworld.content.MiniBosses.summonNear(player, kind);
                                            return 1;
                                        })))
                        .then(Commands.literal("elite")
                                .then(Commands.argument("affix", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                Arrays.stream(com.belrovio.coworld.content.EliteMobs.Affix.values())
                                                        .map(k -> k.name().toLowerCase()), b))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            com.belrovio.coworld.content.EliteMobs.Affix affix =
                                                    com.belrovio.coworld.content.EliteMobs.Affix.valueOf(
                                                            StringArgumentType.getString(ctx, "affix").toUpperCase(java.util.Locale.ROOT));
                                            net.minecraft.world.entity.monster.Zombie zombie =
                                                    net.minecraft.world.entity.EntityType.ZOMBIE
                                                            .create(player.level());
                                            // The spot is four blocks along the look vector; only
                                            // its x and z are used, and y is the player's feet
                                            // height. Looking straight down gives a look vector of
                                            // (0, −1, 0), so the zombie lands at the player's own
                                            // x and z.
                                            Vec3 spot = player.position().add(player.getLookAngle().scale(4));
                                            zombie.moveTo(spot.x, player.getY(), spot.z, 0, 0);
                                            // Vanilla spawn setup runs first and makeElite
                                            // afterwards, so the affix changes come after that
                                            // setup; the zombie is added to the level only once
                                            // both are done.
                                            zombie.finalizeSpawn((ServerLevel) player.level(),
                                                    player.level().getCurrentDifficultyAt(zombie.blockPosition()),
                                                    net.minecraft.world.entity.MobSpawnType.COMMAND, null);
                                            com.belrovio.coworld.content.EliteMobs.makeElite(zombie, affix);
                                            player.level().addFreshEntity(zombie);
                                            return 1;
                                        })))
                        .then(Commands.literal("lucky")
                                .executes(ctx -> debugLucky(ctx, ""))
                                .then(Commands.argument("outcome", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(LuckyOutcomes.ids(), b))
                                        .executes(ctx -> debugLucky(ctx, StringArgumentType.getString(ctx, "outcome"))))))
                .then(Commands.literal("menu").executes(ctx -> {
                    // Opens the worlds menu for the player; getPlayerOrException makes this fail
                    // for console and command blocks.
                    WorldMenuService.sendList(ctx.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("inventory").requires(src -> src.hasPermission(2))
                        .then(Commands.argument("world", StringArgumentType.word()).suggests(WORLDS)
                                .executes(ctx -> showInventoryLink(ctx, StringArgumentType.getString(ctx, "world")))
                                .then(Commands.literal("link")
                                        .then(Commands.argument("other", StringArgumentType.word()).suggests(WORLDS)
                                                .executes(ctx -> linkInventory(ctx,
                                                        StringArgumentType.getString(ctx, "world"),
                                                        StringArgumentType.getString(ctx, "other")))))
                                .then(Commands.literal("unlink")
                                        .executes(ctx -> unlinkInventory(ctx, StringArgumentType.getString(ctx, "world"))))))
                .then(Commands.literal("param").requires(src -> src.hasPermission(2))
                        .then(Commands.argument("world", StringArgumentType.word()).suggests(WORLDS)
                                .executes(ctx -> listParams(ctx, StringArgumentType.getString(ctx, "world")))
                                .then(Commands.literal("on")
                                        .then(Commands.argument("param", StringArgumentType.word()).suggests(PARAMS)
                                                .executes(ctx -> setParam(ctx, true, null))
                                                .then(Commands.argument("value", IntegerArgumentType.integer())
                                                        .executes(ctx -> setParam(ctx, true,
                                                                IntegerArgumentType.getInteger(ctx, "value"))))))
                                .then(Commands.literal("off")
                                        .then(Commands.argument("param", StringArgumentType.word()).suggests(PARAMS)
                                                .executes(ctx -> setParam(ctx, false, null))))))
                .then(Commands.literal("join")
                        .then(Commands.argument("world", StringArgumentType.word()).suggests(WORLDS)
                                .executes(ctx -> join(ctx, StringArgumentType.getString(ctx, "world")))))
                .then(Commands.literal("hub").executes(ctx -> join(ctx, "hub")))
                .then(Commands.literal("spawn").requires(src -> src.hasPermission(2))
                        .executes(CoWorldCommand::spawn))
                .then(Commands.literal("info")
                        .executes(ctx -> info(ctx, CoWorldManager.worldIdOf(ctx.getSource().getLevel())))
                        .then(Commands.argument("world", StringArgumentType.word()).suggests(WORLDS)
                                .executes(ctx -> info(ctx, StringArgumentType.getString(ctx, "world")))))
                .then(Commands.literal("create").requires(src -> src.hasPermission(2))
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(ctx -> create(ctx, WorldGenerator.NORMAL.getSerializedName(), null))
                                .then(Commands.argument("generator", StringArgumentType.word()).suggests(GENERATORS)
                                        .executes(ctx -> create(ctx, StringArgumentType.getString(ctx, "generator"), null))
                                        .then(Commands.argument("seed", LongArgumentType.longArg())
                                                .executes(ctx -> create(ctx, StringArgumentType.getString(ctx, "generator"),
                                                        LongArgumentType.getLong(ctx, "seed")))))))
                .then(Commands.literal("creategame").requires(src -> src.hasPermission(2))
                        .then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("mode", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(Arrays.stream(
                                                GameKind.values()).map(GameKind::getName), b))
                                        .executes(ctx -> {
                                            GameKind kind = GameKind.byName(StringArgumentType.getString(ctx, "mode"));
                                            Component why = WorldMenuService.refusal(kind);
                                            if (why != null) {
                                                // Same refusal the world menu uses.
                                                ctx.getSource().sendFailure(why);
                                                return 0;
                                            }
                                            // creategame always uses the mode's fallback generator
                                            // and a random seed, and passes the mode on to create.
                                            return create(ctx, kind.fallbackGenerator().getSerializedName(), null, kind);
                                        }))))
                .then(Commands.literal("rename").requires(src -> src.hasPermission(2))
                        .then(Commands.argument("world", StringArgumentType.word()).suggests(WORLDS)
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(CoWorldCommand::rename))))
                .then(Commands.literal("send").requires(src -> src.hasPermission(2))
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("world", StringArgumentType.word()).suggests(WORLDS)
                                        .executes(CoWorldCommand::send))))
                .then(Commands.literal("delete").requires(src -> src.hasPermission(3))
                        .then(Commands.argument("world", StringArgumentType.word()).suggests(WORLDS)
                                .executes(ctx -> askDelete(ctx, StringArgumentType.getString(ctx, "world")))
                                .then(Commands.literal("confirm")
                                        .executes(ctx -> delete(ctx, StringArgumentType.getString(ctx, "world")))))));

        // Shortcut for /coworld hub.
        dispatcher.register(Commands.literal("hub").executes(ctx -> join(ctx, "hub")));
    }

    /**
     * Returns one more than the definition count, the extra one being the hub line, whatever the
     * viewer is shown.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // The current world's id is compared with each line's id to choose the ▶ marker over the •
        // marker.
        String here = CoWorldManager.worldIdOf(source.getLevel());
        source.sendSuccess(() -> header(
                Component.translatable("commands.coworld.list.header", CoWorldManager.definitions().size())), false);

        // The hub line always comes first and carries no access marks.
        source.sendSuccess(() -> worldLine("hub", Component.translatable("coworld.hub.name"),
                playersIn("hub"), here.equals("hub")), false);

        for (WorldDefinition definition : CoWorldManager.definitions()) {
            // Only player sources are filtered; console and command blocks list every definition.
            if (source.getEntity() instanceof ServerPlayer viewer
                    && !WorldAccess.canSee(viewer, definition.id())) continue;
            source.sendSuccess(() -> worldLine(definition.id(), Component.literal(definition.displayName()),
                    playersIn(definition.id()), here.equals(definition.id()))
                    .append(accessMarks(definition.id())), false);
        }
        return CoWorldManager.definitions().size() + 1;
    }

    /** Small colored glyphs after a world's name: lock / whitelist / hidden. */
    private static Component accessMarks(String worldId) {
        // Each of the three flags is checked on its own, so a locked, hidden world gets "  🔒  👁";
        // an id with no group gets no marks.
        WorldGroup group = CoWorldManager.get(worldId).orElse(null);
        if (group == null) return Component.empty();
        MutableComponent marks = Component.empty();
        if (WorldAccess.isLocked(group))
            marks.append(Component.literal("  🔒").withStyle(ChatFormatting.RED));
        if (WorldAccess.hasWhitelist(group))
            marks.append(Component.literal("  ☰").withStyle(ChatFormatting.YELLOW));
        if (WorldAccess.isHidden(group))
            marks.append(Component.literal("  👁").withStyle(ChatFormatting.DARK_PURPLE));
        return marks;
    }

    /**
     * The world's name is clickable and runs /coworld join with the id, and hovering over it shows
     * the id; the id and the online player count follow in gray.
     */
    private static MutableComponent worldLine(String id, Component name, int players, boolean here) {
        MutableComponent line = Component.literal(here ? " ▶ " : " • ")
                .withStyle(here ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY);
        line.append(name.copy().withStyle(style -> style.withColor(ChatFormatting.WHITE)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/coworld join " + id))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.translatable("commands.coworld.list.hover", id)))));
        line.append(Component.literal("  " + id).withStyle(ChatFormatting.DARK_GRAY));
        line.append(Component.translatable("commands.coworld.list.players", players).withStyle(ChatFormatting.GRAY));
        return line;
    }

    /**
     * Walks all online players and counts those whose current level maps to the given id, so the
     * cost grows with the number of players online.
     */
    private static int playersIn(String worldId) {
        int count = 0;
        for (ServerPlayer player : CoWorldManager.server().getPlayerList().getPlayers()) {
            if (CoWorldManager.worldIdOf(player.level()).equals(worldId)) count++;
        }
        return count;
    }

    /**
     * The three visibility checks run before the access refusal, so a player who cannot see a
     * world never learns that it exists; then come the refusal, the already-there check and the
     * transfer, in that order.
     */
    private static int join(CommandContext<CommandSourceStack> ctx, String worldId) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        if (!CoWorldManager.exists(worldId) || !WorldAccess.canSee(player, worldId)
                || CoWorldManager.overworldOf(worldId) == null) {
            throw UNKNOWN_WORLD.create(worldId);
        }
        // Access rules can still refuse a world the player is allowed to see.
        Component refusal = WorldAccess.refusal(player, worldId);
        if (refusal != null) {
            ctx.getSource().sendFailure(refusal);
            return 0;
        }
        if (CoWorldManager.worldIdOf(player.level()).equals(worldId)) {
            ctx.getSource().sendFailure(Component.translatable("commands.coworld.join.already"));
            return 0;
        }
        // The confirmation is sent only when sendTo succeeds; it reports nothing itself, so a
        // refused transfer gets the unknown-world error, as in the worlds menu.
        if (!WorldTravel.sendTo(player, worldId)) throw UNKNOWN_WORLD.create(worldId);
        player.sendSystemMessage(prefixed(Component.translatable("commands.coworld.join.done", displayName(worldId))));
        return 1;
    }

    /**
     * Sends the player through WorldTravel.sendToSpawn and returns 1 whatever happens there.
     */
    private static int spawn(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        WorldTravel.sendToSpawn(ctx.getSource().getPlayerOrException());
        return 1;
    }

    /**
     * The hub check comes before the visibility check, so the hub's info line is shown to
     * everyone.
     */
    private static int info(CommandContext<CommandSourceStack> ctx, String worldId) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        if ("hub".equals(worldId)) {
            source.sendSuccess(() -> header(Component.translatable("coworld.hub.name")), false);
            source.sendSuccess(() -> Component.translatable("commands.coworld.info.hub")
                    .withStyle(ChatFormatting.GRAY), false);
            return 1;
        }
        // Players only get worlds they can see. Others get the same unknown-world error as a missing id.
        if (source.getEntity() instanceof ServerPlayer viewer && !WorldAccess.canSee(viewer, worldId)) {
            throw UNKNOWN_WORLD.create(worldId);
        }
        // Reads the definition list directly, so any world with a definition can be shown to console and commands.
        WorldDefinition definition = CoWorldManager.definitions().stream()
                .filter(d -> d.id().equals(worldId)).findFirst().orElseThrow(() -> UNKNOWN_WORLD.create(worldId));

        source.sendSuccess(() -> header(Component.literal(definition.displayName())), false);
        source.sendSuccess(() -> field("commands.coworld.info.id", Component.literal(definition.id())), false);
        source.sendSuccess(() -> field("commands.coworld.info.generator",
                Component.translatable("coworld.generator." + definition.generator().getSerializedName())), false);
        // The seed is clickable and copies its digits to the clipboard.
        source.sendSuccess(() -> field("commands.coworld.info.seed", Component.literal(Long.toString(definition.seed()))
                .withStyle(style -> style.withClickEvent(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD,
                        Long.toString(definition.seed())))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("chat.copy.click"))))), false);
        source.sendSuccess(() -> field("commands.coworld.info.players",
                Component.literal(Integer.toString(playersIn(worldId)))), false);
        // Worlds created from the console store no owner, so their info has no owner line.
        if (definition.owner() != null) {
            String owner = ownerName(definition.owner());
            source.sendSuccess(() -> field("commands.coworld.info.owner", Component.literal(owner)), false);
        }
        return 1;
    }

    /**
     * Plain create is the survival form of the four-argument overload.
     */
    private static int create(CommandContext<CommandSourceStack> ctx, String generatorName, Long seed)
            throws CommandSyntaxException {
        return create(ctx, generatorName, seed, GameKind.SURVIVAL);
    }

    private static int create(CommandContext<CommandSourceStack> ctx, String generatorName, Long seed, GameKind kind)
            throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        // The id is lowercased with Locale.ROOT before validation, so "MyWorld" is checked, stored
        // and reported as "myworld".
        String id = StringArgumentType.getString(ctx, "id").toLowerCase(java.util.Locale.ROOT);
        if (!WorldDefinition.isValidId(id)) throw BAD_ID.create(id);
        // A taken id ends with a failure message and 0, not with an exception.
        if (CoWorldManager.exists(id)) {
            source.sendFailure(Component.translatable("commands.coworld.create.taken", id));
            return 0;
        }
        WorldGenerator generator = WorldGenerator.byName(generatorName);
        // Without a seed argument a fresh java.util.Random picks one, so repeated creates differ.
        long actualSeed = seed != null ? seed : new Random().nextLong();
        // Only a player source becomes the owner; console and command blocks leave it null.
        UUID owner = source.getEntity() instanceof ServerPlayer player ? player.getUUID() : null;

        long started = System.nanoTime();
        WorldGroup group;
        try {
            // The mode's options start from a sanitized empty tag.
            group = CoWorldManager.create(id, id, generator, actualSeed, owner, ParamValues.EMPTY, kind.id(),
                    kind.sanitize(new net.minecraft.nbt.CompoundTag()));
        } catch (RuntimeException e) {
            CoWorld.LOGGER.error("Could not create world {}", id, e);
            source.sendFailure(Component.translatable("commands.coworld.create.failed", id));
            return 0;
        }
        // Integer division truncates: 1,234,567,890 ns divided by 1,000,000 gives 1234 ms.
        long millis = (System.nanoTime() - started) / 1_000_000L;
        // Broadcast is true, so the result is also passed on to other operators; the trailing link
        // runs /coworld join for the new id.
        source.sendSuccess(() -> prefixed(Component.translatable("commands.coworld.create.done", group.id(), millis)
                .append(" ")
                .append(Component.translatable("commands.coworld.create.join")
                        .withStyle(style -> style.withColor(ChatFormatting.AQUA).withUnderlined(true)
                                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/coworld join " + id))))), true);
        return 1;
    }

    /**
     * The hub is refused as if unknown; the greedy name is passed on exactly as typed.
     */
    private static int rename(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "world");
        String name = StringArgumentType.getString(ctx, "name");
        if ("hub".equals(id) || !CoWorldManager.exists(id)) throw UNKNOWN_WORLD.create(id);
        CoWorldManager.rename(id, name);
        ctx.getSource().sendSuccess(() -> prefixed(Component.translatable("commands.coworld.rename.done", id, name)), true);
        return 1;
    }

    private static int send(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "world");
        // The target is checked once, up front; each player is then handled on their own.
        if (!CoWorldManager.exists(id) || CoWorldManager.overworldOf(id) == null) throw UNKNOWN_WORLD.create(id);
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
        int moved = 0;
        for (ServerPlayer player : players) {
            // Players already in the target world are skipped, and players whose transfer fails
            // are skipped without a message; only the rest are counted. Sending three players, one
            // of them already there, reports 2.
            if (!CoWorldManager.worldIdOf(player.level()).equals(id) && WorldTravel.sendTo(player, id)) {
                player.sendSystemMessage(prefixed(Component.translatable("commands.coworld.join.done", displayName(id))));
                moved++;
            }
        }
        // moved changes inside the loop, so it is copied into a variable that the supplier lambda
        // can capture.
        int count = moved;
        ctx.getSource().sendSuccess(() -> prefixed(Component.translatable("commands.coworld.send.done", count, id)), true);
        return moved;
    }

    /**
     * Deletes nothing and returns 0. SUGGEST_COMMAND only puts the confirm command into the chat
     * box, so the operator still has to send it.
     */
    private static int askDelete(CommandContext<CommandSourceStack> ctx, String id) throws CommandSyntaxException {
        if ("hub".equals(id) || !CoWorldManager.exists(id)) throw UNKNOWN_WORLD.create(id);
        ctx.getSource().sendSuccess(() -> prefixed(Component.translatable("commands.coworld.delete.warning", id)
                .withStyle(ChatFormatting.RED)
                .append(" ")
                .append(Component.translatable("commands.coworld.delete.confirm")
                        .withStyle(Style.EMPTY.withColor(ChatFormatting.DARK_RED).withBold(true).withUnderlined(true)
                                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                        "/coworld delete " + id + " confirm"))))), false);
        return 0;
    }

    /**
     * Both I/O and runtime failures are logged and reported as a failure; the success message goes
     * out only after CoWorldManager.delete returns normally.
     */
    private static int delete(CommandContext<CommandSourceStack> ctx, String id) throws CommandSyntaxException {
        if ("hub".equals(id) || !CoWorldManager.exists(id)) throw UNKNOWN_WORLD.create(id);
        try {
            CoWorldManager.delete(id);
        } catch (IOException | RuntimeException e) {
            CoWorld.LOGGER.error("Could not delete world {}", id, e);
            ctx.getSource().sendFailure(Component.translatable("commands.coworld.delete.failed", id));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> prefixed(Component.translatable("commands.coworld.delete.done", id)), true);
        return 1;
    }

    /**
     * Operator aid: forces tonight's blood moon or invasion by rewriting the world's day markers
     * and jumping the overworld to evening.
     */
    private static int debugNight(CommandContext<CommandSourceStack> ctx, String eventKey, String rollKey)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        WorldGroup group = com.belrovio.coworld.world.CoWorldManager.groupOf(player.level());
        if (group == null) {
            ctx.getSource().sendFailure(net.minecraft.network.chat.Component.literal("not in a CoWorld world"));
            return 0;
        }
        // Day number comes from integer division: a day time of 50,000 gives day 2.
        long day = group.levelData().getDayTime() / 24000L;
        net.minecraft.nbt.CompoundTag custom = group.levelData().custom();
        // Blood moon stores day + 1 under its event key, day 3 in that example; invasion instead
        // sets LastInvasionDay 1000 days back.
        if (eventKey != null) custom.putLong(eventKey, day + 1);
        else custom.putLong("LastInvasionDay", day - 1000);
        custom.putLong(rollKey, day + 1);
        // On the invasion path the roll key written just above is removed again, so it ends up
        // absent.
        if (eventKey == null) custom.remove(rollKey);
        // Time is set to tick 13,100 of the current day, 2 × 24,000 + 13,100 = 61,100 in the
        // example; if the day was already past that tick, time moves backward.
        group.overworld().setDayTime(day * 24000L + 13100L);
        // Pushes the new time to clients at once instead of waiting for the regular time sync.
        player.server.forceTimeSynchronization();
        ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal("night event forced"), false);
        return 1;
    }

    private static int debugLucky(CommandContext<CommandSourceStack> ctx, String only) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Two blocks ahead in the player's horizontal facing direction, at foot height.
        BlockPos at = player.blockPosition().relative(player.getDirection(), 2);
        String name = LuckyOutcomes.trigger((ServerLevel) player.level(), player, at, only);
        ctx.getSource().sendSuccess(() -> Component.literal("lucky outcome: " + name), false);
        return 1;
    }

    /**
     * Builds an anvil menu that is never shown, fills it with a sword at 200 damage and four iron
     * ingots, and returns the level cost that the menu calculates.
     */
    private static int debugAnvil(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        net.minecraft.world.inventory.AnvilMenu menu =
                new net.minecraft.world.inventory.AnvilMenu(0, player.getInventory(),
                        net.minecraft.world.inventory.ContainerLevelAccess.create(player.level(), player.blockPosition()));
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.setDamageValue(200);
        menu.getSlot(0).set(sword);
        menu.getSlot(1).set(new ItemStack(Items.IRON_INGOT, 4));
        // createResult runs the anvil's result calculation, which sets the cost that getCost then
        // reads.
        menu.createResult();
        int vanillaCost = menu.getCost();
        // The test inputs are emptied first, so closing the menu hands nothing back to the inventory.
        menu.getSlot(0).set(ItemStack.EMPTY);
        menu.getSlot(1).set(ItemStack.EMPTY);
        // Closing the menu here drops it before it is discarded; with both inputs already empty,
        // the player's inventory is left unchanged.
        menu.removed(player);
        int cost = vanillaCost;
        ctx.getSource().sendSuccess(() -> Component.literal("anvil cost = " + cost), false);
        return vanillaCost;
    }

    // ── Cross-world shared pool ────────────────────────────────────────────

    /** Status line for {@code inventory <world>}: who shares with it, or that it stands alone. */
    private static int showInventoryLink(CommandContext<CommandSourceStack> ctx, String world)
            throws CommandSyntaxException {
        // Only checks that the world exists, not that the source can see it; these branches need
        // permission 2.
        requireReal(world);
        List<String> partners = SharedInventories.partners(ctx.getSource().getServer(), world);
        // An empty partner list prints the stand-alone message; otherwise the partners are joined,
        // so [a, b] prints "a, b".
        ctx.getSource().sendSuccess(() -> Chat.prefixed(partners.isEmpty()
                ? Component.translatable("commands.coworld.inventory.own", world)
                : Component.translatable("commands.coworld.inventory.shared",
                world, String.join(", ", partners))), false);
        return 1;
    }

    private static int linkInventory(CommandContext<CommandSourceStack> ctx, String world, String other)
            throws CommandSyntaxException {
        requireReal(world);
        requireReal(other);
        // When link refuses, a failure is sent and the status is not printed; on success the
        // updated status is shown.
        if (!SharedInventories.link(ctx.getSource().getServer(), world, other)) {
            ctx.getSource().sendFailure(Component.translatable("commands.coworld.inventory.not_linkable"));
            return 0;
        }
        return showInventoryLink(ctx, world);
    }

    private static int unlinkInventory(CommandContext<CommandSourceStack> ctx, String world)
            throws CommandSyntaxException {
        requireReal(world);
        // Unlinks, then prints the resulting status through the same path as the plain inventory
        // command.
        SharedInventories.unlink(ctx.getSource().getServer(), world);
        return showInventoryLink(ctx, world);
    }

    private static void requireReal(String id) throws CommandSyntaxException {
        if (!CoWorldManager.exists(id)) throw UNKNOWN_WORLD.create(id);
    }

    // ── World parameters ───────────────────────────────────────────────────

    private static int listParams(CommandContext<CommandSourceStack> ctx, String worldId)
            throws CommandSyntaxException {
        // Parameters are listed in the order of Parameters.all(), skipping inactive ones; the
        // value is added only for parameters that have a setting.
        WorldGroup group = groupOrThrow(worldId);
        CommandSourceStack source = ctx.getSource();
        source.sendSuccess(() -> header(
                Component.translatable("commands.coworld.param.header", group.definition().displayName())), false);
        if (group.params().size() == 0) {
            source.sendSuccess(() -> Component.translatable("coworld.settings.vanilla")
                    .withStyle(ChatFormatting.GRAY), false);
        }
        for (WorldParameter parameter : Parameters.all()) {
            if (!group.params().isActive(parameter)) continue;
            MutableComponent line = Component.literal(" • ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(parameter.displayName().copy().withStyle(ChatFormatting.GREEN));
            if (parameter.hasSetting()) {
                line.append(Component.literal(" : ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(parameter.formatValue(group.params().value(parameter)).copy()
                                .withStyle(ChatFormatting.GOLD));
            }
            source.sendSuccess(() -> line, false);
        }
        // Returns the number of active parameters, which is 0 for a world with only the vanilla
        // line.
        return group.params().size();
    }

    private static int setParam(CommandContext<CommandSourceStack> ctx, boolean active, Integer value)
            throws CommandSyntaxException {
        WorldGroup group = groupOrThrow(StringArgumentType.getString(ctx, "world"));
        String id = StringArgumentType.getString(ctx, "param");
        WorldParameter parameter = Parameters.get(id);
        // A parameter that is not implemented gets the same unknown-parameter failure as one that
        // doesn't exist.
        if (parameter == null || !parameter.implemented()) {
            ctx.getSource().sendFailure(Component.translatable("commands.coworld.param.unknown", id));
            return 0;
        }
        // Creation-only parameters need permission level 4, and the change is announced as new-chunks-only.
        if (parameter.creationOnly()) {
            if (!ctx.getSource().hasPermission(4)) {
                ctx.getSource().sendFailure(Component.translatable("coworld.settings.creation_only"));
                return 0;
            }
            // This notice goes out before apply runs, so it appears even if apply then reports
            // nothing changed.
            ctx.getSource().sendSuccess(() -> Component.translatable("commands.coworld.param.new_chunks_only")
                    .withStyle(ChatFormatting.GOLD), false);
        }
        // Turning off drops the entry; turning on without a value stores the current value again.
        ParamValues next = active
                ? group.params().with(parameter, value != null ? value : group.params().value(parameter))
                : group.params().without(parameter);
        // Turning a conflicting option on turns its rivals off.
        if (active) {
            for (ResourceLocation rival : parameter.conflicts()) {
                WorldParameter rivalParam = Parameters.get(rival);
                next = next.without(rivalParam);
            }
            // The freshly enabled parameter goes first in the stored order.
            java.util.LinkedHashMap<ResourceLocation, Integer> ordered = new java.util.LinkedHashMap<>();
            // The enabled parameter is put first and the rest are added with putIfAbsent, so a
            // stored order [a, b] with c enabled becomes [c, a, b], and re-enabling b gives [b,
            // a].
            ordered.put(parameter.id(), next.value(parameter));
            next.asMap().forEach(ordered::putIfAbsent);
            next = new ParamValues(ordered);
        }
        // Applies the new values and gets back the parameters that actually changed; an empty list
        // means the stored state was already equal.
        List<WorldParameter> changed = WorldParams.apply(group, next, parameter.creationOnly());
        if (changed.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable("commands.coworld.param.unchanged"));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> prefixed(Component.translatable("commands.coworld.param.done",
                changed.size(), group.definition().displayName())), true);
        return changed.size();
    }

    /**
     * Looks the id up with CoWorldManager.get and throws UNKNOWN_WORLD when the Optional is empty.
     */
    private static WorldGroup groupOrThrow(String id) throws CommandSyntaxException {
        return CoWorldManager.get(id).orElseThrow(() -> UNKNOWN_WORLD.create(id));
    }

    /** Chat line used for command results and notifications: ✦ CoWorld » message. */
    static MutableComponent prefixed(Component message) {
        // The message is copied and turned gray only when its root style has no color, so an
        // already colored message, such as the red delete warning, keeps its color.
        return Component.empty()
                .append(Component.literal("✦ ").withStyle(ChatFormatting.LIGHT_PURPLE))
                .append(Component.literal("CoWorld").withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD))
                .append(Component.literal(" » ").withStyle(ChatFormatting.DARK_GRAY))
                .append(message.copy().withStyle(style -> style.getColor() == null
                        ? style.withColor(ChatFormatting.GRAY) : style));
    }

    private static MutableComponent header(Component title) {
        // The title is copied and forced to aqua bold between two gray rule segments.
        return Component.empty()
                .append(Component.literal("─── ").withStyle(ChatFormatting.DARK_GRAY))
                .append(title.copy().withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .append(Component.literal(" ───").withStyle(ChatFormatting.DARK_GRAY));
    }

    private static MutableComponent field(String key, Component value) {
        // The gray key label is followed by a space and the value, which is made white only when
        // it has no color of its own.
        return Component.translatable(key).withStyle(ChatFormatting.GRAY)
                .append(Component.literal(" "))
                .append(value.copy().withStyle(style -> style.getColor() == null
                        ? style.withColor(ChatFormatting.WHITE) : style));
    }

    private static Component displayName(String worldId) {
        // The hub gets its translated name; other ids use the group's display name, and an id with
        // no group falls back to the raw id without the white style.
        if ("hub".equals(worldId)) {
            return Component.translatable("coworld.hub.name").withStyle(ChatFormatting.WHITE);
        }
        return CoWorldManager.get(worldId)
                .map(group -> Component.literal(group.definition().displayName()).withStyle(ChatFormatting.WHITE))
                .orElse(Component.literal(worldId));
    }

    private static String ownerName(UUID owner) {
        // Uses the server's profile cache when there is one and it knows the UUID; otherwise the
        // UUID string is shown.
        GameProfileCache cache = CoWorldManager.server().getProfileCache();
        if (cache != null) {
            Optional<GameProfile> profile = cache.get(owner);
            if (profile.isPresent()) return profile.get().getName();
        }
        return owner.toString();
    }
}
