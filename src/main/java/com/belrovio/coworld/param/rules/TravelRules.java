/*
 * Handles player travel within a co-world: named homes, a return-to-death point, spawn,
 * player-to-player teleport requests, a no-sprint rule and first-visit arrival perks. Every
 * command first calls require, which fails unless the matching parameter is active in the player's
 * current world. Homes and the back point are saved as location tags in PlayerWorldData and
 * replayed through travel, which refuses any destination outside the player's co-world and
 * teleports only after Teleports.warmup. Teleport requests live in the static REQUESTS map: tpa
 * writes an entry keyed by the target and answer removes it, with expiry counted in server ticks.
 */
package com.belrovio.coworld.param.rules;

import com.belrovio.coworld.api.PlayerChangeWorldEvent;
import com.belrovio.coworld.content.economy.Achievements;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParameter;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Teleports;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.PlayerStateStore.Location;
import com.belrovio.coworld.world.PlayerWorldData;
import com.belrovio.coworld.world.WorldTravel;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Movement, home and player-to-player travel: homes, back, spawn, tpa, sprint,
 * and the random spawn point for fresh arrivals.
 */
@EventBusSubscriber(modid = "coworld")
public final class TravelRules {

    // -- homes and back -------------------------------------------------------
    private static final String HOMES = "Homes";
    /**
     * Key for the last death location, written by onDeath only while the BACK parameter is active
     * and removed by back only once its teleport has run.
     */
    private static final String BACK = "Back";

    // -- player-to-player travel -----------------------------------------
    private static final int TPA_TIMEOUT_TICKS = 1200; // 60 seconds
    /**
     * Thrown by require with the parameter's display name, so a command used in a world where that
     * rule is off fails as a command error rather than returning 0.
     */
    private static final DynamicCommandExceptionType NOT_HERE = new DynamicCommandExceptionType(
            name -> Component.translatable("coworld.rule.not_enabled", name));

    /** Who has asked to come to whom. */
    private static final Map<UUID, Request> REQUESTS = new HashMap<>();

    /**
     * expiresAt is an absolute server tick, the send tick plus 1200. Because REQUESTS is keyed by
     * the target's UUID, each target holds at most one pending request, and a newer tpa to the
     * same target replaces the older one.
     */
    private record Request(UUID from, long expiresAt) {}

    private TravelRules() {}

    /**
     * Checks the level the player is standing in at call time, so the same command can work in one
     * world and fail in another.
     */
    private static void require(ServerPlayer player, WorldParameter parameter) throws CommandSyntaxException {
        if (!WorldParams.isActive(player.level(), parameter)) {
            throw NOT_HERE.create(parameter.displayName());
        }
    }

    /** Suggests the viewer's own home names. */
    private static final SuggestionProvider<CommandSourceStack> HOME_NAMES = (ctx, builder) -> {
        // Console and other non-player sources get an empty suggestion list; players are offered
        // the keys of their own HOMES tag.
        Entity entity = ctx.getSource().getEntity();
        if (entity instanceof ServerPlayer player) {
            return SharedSuggestionProvider.suggest(
                    PlayerWorldData.get(player).getCompound(HOMES).getAllKeys(), builder);
        }
        return builder.buildFuture();
    };

    // -- commands ------------------------------------------------------------

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Plain /sethome stores under "home", the same name /home tries first when given no
        // argument; /delhome has no bare form, so a name is always required.
        dispatcher.register(Commands.literal("sethome")
                .executes(ctx -> setHome(ctx, "home"))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> setHome(ctx, StringArgumentType.getString(ctx, "name")))));
        dispatcher.register(Commands.literal("home")
                .executes(ctx -> home(ctx, null))
                .then(Commands.argument("name", StringArgumentType.word())
                        .suggests(HOME_NAMES)
                        .executes(ctx -> home(ctx, StringArgumentType.getString(ctx, "name")))));
        dispatcher.register(Commands.literal("delhome")
                .then(Commands.argument("name", StringArgumentType.word())
                        .suggests(HOME_NAMES)
                        .executes(ctx -> delHome(ctx, StringArgumentType.getString(ctx, "name")))));

        dispatcher.register(Commands.literal("homes")
                .executes(ctx -> listHomes(ctx)));

        dispatcher.register(Commands.literal("spawn")
                .executes(ctx -> spawn(ctx)));
        dispatcher.register(Commands.literal("back")
                .executes(ctx -> back(ctx)));

        dispatcher.register(Commands.literal("tpa")
                .then(Commands.argument("target", EntityArgument.player())
                        .executes(TravelRules::tpa)));
        dispatcher.register(Commands.literal("tpaccept")
                .executes(ctx -> answer(ctx, true)));
        dispatcher.register(Commands.literal("tpdeny")
                .executes(ctx -> answer(ctx, false)));
    }

    private static int setHome(CommandContext<CommandSourceStack> ctx, String rawName)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        require(player, Parameters.HOMES);
        // Lower-casing makes "Base" and "base" the same home, matching the lookups in home and
        // delHome.
        String name = rawName.toLowerCase(Locale.ROOT);
        CompoundTag homes = PlayerWorldData.get(player).getCompound(HOMES);
        int max = WorldParams.value(player.level(), Parameters.HOMES);
        // Only a new name counts against the limit; re-setting an existing name always overwrites
        // it. With a limit of 3 and homes a, b and c, /sethome d is refused but /sethome a moves
        // a.
        if (!homes.contains(name) && homes.size() >= max) {
            Chat.error(player, Component.translatable("coworld.home.full", max));
            return 0;
        }
        homes.put(name, Location.of(player).save());
        // Written back because getCompound on a missing key hands back a fresh empty tag without
        // storing it, so the first home would otherwise be lost.
        PlayerWorldData.get(player).put(HOMES, homes);
        Chat.info(player, Component.translatable("coworld.home.set", gold(name), homes.size(), max));
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 1.2F);
        Achievements.grant(player, "homebody");
        return 1;
    }

    private static int home(CommandContext<CommandSourceStack> ctx, String rawName)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        require(player, Parameters.HOMES);
        CompoundTag homes = PlayerWorldData.get(player).getCompound(HOMES);
        // With no name, "home" wins if it exists; otherwise it takes whatever key the tag's key
        // set yields first, which is not alphabetical order. An empty tag gives null and the
        // "none" message.
        String name = rawName != null ? rawName.toLowerCase(Locale.ROOT)
                : (homes.contains("home") ? "home"
                : homes.getAllKeys().stream().findFirst().orElse(null));
        if (name == null || !homes.contains(name)) {
            Chat.error(player, name == null
                    ? Component.translatable("coworld.home.none")
                    : Component.translatable("coworld.home.unknown", name));
            return 0;
        }
        Location location = Location.load(homes.getCompound(name));
        String finalName = name;
        // Returns 0 without any warmup if the home lies outside the current co-world; the arrival
        // message appears only after the teleport has run.
        return travel(player, location, () -> Chat.actionBar(player,
                Component.translatable("coworld.home.arrived", gold(finalName))));
    }

    private static int delHome(CommandContext<CommandSourceStack> ctx, String rawName)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        require(player, Parameters.HOMES);
        String name = rawName.toLowerCase(Locale.ROOT);
        CompoundTag homes = PlayerWorldData.get(player).getCompound(HOMES);
        if (!homes.contains(name)) {
            Chat.error(player, Component.translatable("coworld.home.unknown", name));
            return 0;
        }
        // The changed tag is put back for the same reason as in setHome.
        homes.remove(name);
        PlayerWorldData.get(player).put(HOMES, homes);
        Chat.info(player, Component.translatable("coworld.home.deleted", gold(name)));
        return 1;
    }

    private static int listHomes(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        require(player, Parameters.HOMES);
        CompoundTag homes = PlayerWorldData.get(player).getCompound(HOMES);
        if (homes.isEmpty()) {
            Chat.info(player, Component.translatable("coworld.home.none"));
            return 0;
        }
        MutableComponent line = Component.translatable("coworld.home.list",
                homes.size(), WorldParams.value(player.level(), Parameters.HOMES)).append(" ");
        // Names are sorted alphabetically for display, and each becomes a clickable button that
        // runs /home with that name. The command result is the number of homes.
        for (String name : homes.getAllKeys().stream().sorted().toList()) {
            line.append(Chat.button(Component.literal(name), "/home " + name,
                    ChatFormatting.GOLD, Component.translatable("coworld.home.click", name)))
                    .append(" ");
        }
        Chat.info(player, line);
        return homes.size();
    }

    private static MutableComponent gold(String text) {
        return Component.literal(text).withStyle(ChatFormatting.GOLD);
    }

    private static int spawn(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        require(player, Parameters.SPAWN_COMMAND);
        // The destination is chosen by WorldTravel.sendToSpawn when the warmup ends, so it does
        // not pass through the same-world check in travel.
        Teleports.warmup(player, () -> WorldTravel.sendToSpawn(player));
        return 1;
    }

    private static int back(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        require(player, Parameters.BACK);
        CompoundTag data = PlayerWorldData.get(player);
        if (!data.contains(BACK)) {
            Chat.error(player, Component.translatable("coworld.back.none"));
            return 0;
        }
        Location location = Location.load(data.getCompound(BACK));
        // BACK is removed only inside the callback. When travel refuses an unreachable point, the
        // stored location is kept.
        return travel(player, location, () -> {
            PlayerWorldData.get(player).remove(BACK);
            Chat.actionBar(player, Component.translatable("coworld.back.arrived"));
        });
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (WorldParams.isActive(player.level(), Parameters.BACK)) {
            // Records where the player stood at death, overwriting any earlier back point.
            PlayerWorldData.get(player).put(BACK, Location.of(player).save());
        }
    }

    /**
     * Teleport after warmup, but only within the player's own co-world. Used by
     * homes and back.
     */
    private static int travel(ServerPlayer player, Location location, Runnable after) {
        // A null location or a dimension the server does not have yields null, and both cases are
        // reported as unreachable.
        ServerLevel level = location == null ? null : player.server.getLevel(location.dimension());
        // The world ids of the destination level and the current level must match, so a home saved
        // in one co-world cannot be used from another.
        if (level == null || !CoWorldManager.worldIdOf(level).equals(CoWorldManager.worldIdOf(player.level()))) {
            Chat.error(player, Component.translatable("coworld.travel.unreachable"));
            return 0;
        }
        Teleports.warmup(player, () -> {
            // The location is read inside the callback, but it is the one loaded before the
            // warmup, so later changes to the saved tag do not redirect this teleport.
            player.teleportTo(level, location.x(), location.y(), location.z(),
                    location.yRot(), location.xRot());
            after.run();
        });
        return 1;
    }

    private static int tpa(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        require(player, Parameters.TPA);
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        // Compares object identity, which is enough because the server keeps one ServerPlayer per
        // online player.
        if (target == player) {
            Chat.error(player, Component.translatable("coworld.tpa.self"));
            return 0;
        }
        if (!CoWorldManager.worldIdOf(target.level()).equals(CoWorldManager.worldIdOf(player.level()))) {
            Chat.error(player, Component.translatable("coworld.tpa.other_world", target.getDisplayName()));
            return 0;
        }
        // Example: sent at server tick 5000, the request stays valid through tick 6200.
        REQUESTS.put(target.getUUID(), new Request(player.getUUID(),
                player.server.getTickCount() + TPA_TIMEOUT_TICKS));
        Chat.info(player, Component.translatable("coworld.tpa.sent", target.getDisplayName()));
        Chat.info(target, Component.translatable("coworld.tpa.received", player.getDisplayName())
                .append(" ")
                .append(Chat.button(Component.translatable("coworld.tpa.accept"), "/tpaccept",
                        ChatFormatting.GREEN,
                        Component.translatable("coworld.tpa.accept.hover", player.getDisplayName())))
                .append(" ")
                .append(Chat.button(Component.translatable("coworld.tpa.deny"), "/tpdeny",
                        ChatFormatting.RED, Component.translatable("coworld.tpa.deny.hover"))));
        target.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.8F, 1.4F);
        return 1;
    }

    private static int answer(CommandContext<CommandSourceStack> ctx, boolean accept)
            throws CommandSyntaxException {
        ServerPlayer target = ctx.getSource().getPlayerOrException();
        // The request is removed before any check, so an expired, denied or failed answer always
        // uses it up, and a second /tpaccept reports none.
        Request request = REQUESTS.remove(target.getUUID());
        ServerPlayer requester = request == null ? null
                : target.server.getPlayerList().getPlayer(request.from());
        // The requester must still be online, looked up by UUID. The expiry test is strict, so
        // answering on exactly the expiry tick still counts.
        if (request == null || requester == null
                || request.expiresAt() < target.server.getTickCount()) {
            Chat.error(target, Component.translatable("coworld.tpa.none"));
            return 0;
        }
        if (!accept) {
            Chat.info(target, Component.translatable("coworld.tpa.denied_you"));
            Chat.error(requester, Component.translatable("coworld.tpa.denied", target.getDisplayName()));
            return 1;
        }
        // Re-check both worlds: players may have moved while the request waited.
        if (!CoWorldManager.worldIdOf(target.level()).equals(CoWorldManager.worldIdOf(requester.level()))
                || !WorldParams.isActive(requester.level(), Parameters.TPA)) {
            // TPA is re-checked only in the requester's current world. The request is already
            // gone, so the requester must send a new one.
            Chat.error(target, Component.translatable("coworld.tpa.other_world", requester.getDisplayName()));
            return 0;
        }
        Chat.info(target, Component.translatable("coworld.tpa.accepted_you", requester.getDisplayName()));
        Chat.info(requester, Component.translatable("coworld.tpa.accepted", target.getDisplayName()));
        // The target's coordinates and rotation are read when the warmup ends, so the requester
        // lands where the target stands at that moment.
        Teleports.warmup(requester, () -> requester.teleportTo((ServerLevel) target.level(),
                target.getX(), target.getY(), target.getZ(), target.getYRot(), target.getXRot()));
        return 1;
    }

    /** NO_SPRINT: stops sprinting on every player tick. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Checks sprinting first, so the world parameter lookup runs only for sprinting players.
        // Because it acts on every post-tick, sprinting can never persist in such a world.
        if (player.isSprinting() && WorldParams.isActive(player.level(), Parameters.NO_SPRINT)) {
            player.setSprinting(false);
        }
    }

    /** STARTING_ELYTRA + RANDOM_SPAWN, on a world's first visit. */
    @SubscribeEvent
    public static void onFirstVisit(PlayerChangeWorldEvent event) {
        // Only the first visit to a world counts; returning players receive nothing.
        if (!event.isFirstVisit()) return;
        ServerPlayer player = event.getEntity();
        if (WorldParams.isActive(player.level(), Parameters.STARTING_ELYTRA)) {
            ItemStack elytra = new ItemStack(Items.ELYTRA);
            // Armor index 2 is the chest slot. The elytra is worn if the chest slot is empty and
            // otherwise goes into the main inventory.
            if (player.getInventory().armor.get(2).isEmpty()) {
                player.getInventory().armor.set(2, elytra);
            } else {
                player.getInventory().add(elytra);
            }
        }
        if (WorldParams.isActive(player.level(), Parameters.RANDOM_SPAWN)) {
            // The parameter's value is the search radius in blocks around the shared spawn.
            randomSpot(player, WorldParams.value(player.level(), Parameters.RANDOM_SPAWN));
        }
    }

    /**
     * Makes up to 24 attempts. Each picks x and z uniformly within radius of the spawn; radius 100
     * gives nextInt(201), so 0 to 200 minus 100, that is −100 to 100. After 24 rejected spots the
     * player stays put and no message is sent.
     */
    private static void randomSpot(ServerPlayer player, int radius) {
        // Always searches the co-world's overworld, even if the player arrived in another
        // dimension of it.
        ServerLevel level = CoWorldManager.overworldFor(player.level());
        BlockPos spawn = level.getSharedSpawnPos();
        for (int i = 0; i < 24; i++) {
            int x = spawn.getX() + level.random.nextInt(radius * 2 + 1) - radius;
            int z = spawn.getZ() + level.random.nextInt(radius * 2 + 1) - radius;
            // Stay inside the world border.
            if (!level.getWorldBorder().isWithinBounds(x, z)) continue;
            // Loads the chunk (block coordinate shifted right by 4) so the heightmap below holds
            // real terrain before it is read.
            level.getChunk(x >> 4, z >> 4);
            // The heightmap gives the first free y above the top motion-blocking block, ignoring
            // leaves, so the block the player would stand on is at y − 1.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos ground = new BlockPos(x, y - 1, z);
            // Rejects columns at or near the bottom of the build range, fluid underfoot, and
            // non-solid ground, trying the next random spot instead.
            if (y <= level.getMinBuildHeight() + 1 || !level.getFluidState(ground).isEmpty()
                    || !level.getBlockState(ground).isSolid()) {
                continue;
            }
            // Centers the player on the block and levels the view pitch.
            player.teleportTo(level, x + 0.5, y, z + 0.5, player.getYRot(), 0.0F);
            // Forced is true, so this point serves as the respawn position without a bed, and no
            // chat message is sent.
            player.setRespawnPosition(level.dimension(), new BlockPos(x, y, z), 0.0F, true, false);
            Chat.actionBar(player, Component.translatable("coworld.random_spawn.done")
                    .withStyle(ChatFormatting.AQUA));
            return;
        }
    }
}
