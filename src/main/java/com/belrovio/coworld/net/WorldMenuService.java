/*
 * Serves the world menu on the server. handle sends each client action to listing, joining,
 * settings, deletion, progress or access, and create and update are called with their own
 * payloads. Answers go back as network payloads: a WorldListPayload with one summary per visible
 * world, a WorldSettingsPayload for editing, or an ActionResultPayload with success, a message and
 * whether to close the menu. Management actions check the player's permission level first.
 * Successful create, delete and update end by resending the list. The hub is a pseudo-world with
 * id "hub"; it is listed first and cannot be deleted.
 */
package com.belrovio.coworld.net;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.content.CraftLists;
import com.belrovio.coworld.content.economy.Progress;
import com.belrovio.coworld.game.GameKind;
import com.belrovio.coworld.game.Games;
import com.belrovio.coworld.game.Integrations;
import com.belrovio.coworld.param.ParamEvents;
import com.belrovio.coworld.param.ParamValues;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParameter;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.SharedInventories;
import com.belrovio.coworld.world.WorldAccess;
import com.belrovio.coworld.world.WorldDefinition;
import com.belrovio.coworld.world.WorldGenerator;
import com.belrovio.coworld.world.WorldGroup;
import com.belrovio.coworld.world.WorldTravel;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundChangeDifficultyPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-side intelligence of the world menu: listing, joining, creation, settings. */
public final class WorldMenuService {
    /** Permission level required to manage worlds (create, settings). */
    private static final int MANAGE_PERMISSION = 2;
    /** Stricter permission required to delete a world. */
    private static final int DELETE_PERMISSION = 3;

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private WorldMenuService() {}

    /**
     * True at permission level 2 or above. This gates settings, creation and update, and the
     * result is also sent with the list.
     */
    public static boolean canManage(ServerPlayer player) {
        return player.hasPermissions(MANAGE_PERMISSION);
    }

    /** Entry point of the network payloads received from the client. */
    public static void handle(ServerPlayer player, MenuActionPayload packet) {
        // Any action that matches no case reaches the empty default and is silently ignored.
        switch (packet.action()) {
            case LIST -> sendList(player);
            case JOIN -> join(player, packet.worldId());
            case SETTINGS -> sendSettings(player, packet.worldId());
            case DELETE -> delete(player, packet.worldId());
            case PROGRESS -> Progress.open(player);
            case ACCESS -> WorldAccessService.open(player, packet.worldId());
            default -> {}
        }
    }

    /** The list shown to the player: the hub, then the worlds visible to them. */
    public static void sendList(ServerPlayer player) {
        List<WorldSummary> summaries = new ArrayList<>();
        // The hub entry is built by hand: no display name or owner, zero parameters, the server's
        // default game type, difficulty -1 and creation time 0. Its access value 8 is
        // WorldSummary.CAN_ENTER alone, so the hub is always enterable and never marked locked,
        // hidden or whitelisted.
        summaries.add(new WorldSummary("hub", "",
                "normal", playersIn(player, "hub"),
                "", 0, player.server.getDefaultGameType().getId(), -1, 0L, "survival", 8));
        for (WorldDefinition world : CoWorldManager.definitions()) {
            // Worlds the player cannot see are left out of the list entirely.
            if (!WorldAccess.canSee(player, world.id())) continue;
            // A definition may have no loaded group. Its game type then defaults to survival and
            // its difficulty to -1, and accessFlags can set at most CAN_ENTER.
            WorldGroup group = CoWorldManager.get(world.id()).orElse(null);
            int gameType = group != null ? group.levelData().getGameType().getId() : GameType.SURVIVAL.getId();
            // -1 means the group has no difficulty of its own. WorldSettings and applyGeneral use
            // the same convention.
            int difficulty = group != null && group.levelData().hasOwnDifficulty()
                    ? group.levelData().getDifficulty().getId() : -1;
            summaries.add(new WorldSummary(world.id(), world.displayName(),
                    world.generator().getSerializedName(), playersIn(player, world.id()),
                    ownerName(player, world.owner()),
                    ParamValues.load(world.params()).size(), gameType, difficulty, world.createdAt(),
                    GameKind.byId(world.mode()).getName(), accessFlags(player, world.id(), group)));
        }
        // Besides the summaries, the list carries the viewer's current world id and whether they
        // may manage worlds.
        PacketDistributor.sendToPlayer(player, new WorldListPayload(summaries,
                CoWorldManager.worldIdOf(player.level()), canManage(player)));
    }

    /** Teleports the player to the requested world, after a last access check. */
    private static void join(ServerPlayer player, String target) {
        // Joining the world the player is already in is refused before any access check runs.
        if (CoWorldManager.worldIdOf(player.level()).equals(target)) {
            reply(player, false, Component.translatable("commands.coworld.join.already"), false);
            return;
        }
        // refusal gives a message when access is denied and null when it is allowed.
        Component refused = WorldAccess.refusal(player, target);
        if (refused != null) {
            reply(player, false, refused, false);
            return;
        }
        // The checks short-circuit in order: existence, visibility, then the teleport itself. Any
        // failure gives the same "unknown" reply, so a hidden world looks the same as a missing
        // one. Only a successful join asks the client to close the menu.
        if (CoWorldManager.exists(target) && WorldAccess.canSee(player, target) && WorldTravel.sendTo(player, target)) {
            reply(player, true, Component.translatable("coworld.menu.joined", worldName(target)), true);
        } else {
            reply(player, false, Component.translatable("commands.coworld.unknown", target), false);
        }
    }

    /**
     * Needs manage permission and a loaded group, then sends a full settings snapshot of that
     * world.
     */
    private static void sendSettings(ServerPlayer player, String worldId) {
        if (!canManage(player)) {
            reply(player, false, Component.translatable("coworld.menu.no_permission"), false);
            return;
        }
        WorldGroup group = CoWorldManager.get(worldId).orElse(null);
        if (group == null) {
            reply(player, false, Component.translatable("commands.coworld.unknown", worldId), false);
            return;
        }
        PacketDistributor.sendToPlayer(player, new WorldSettingsPayload(settingsOf(group)));
    }

    /**
     * Builds the snapshot for the editor. Difficulty is -1 when the group has none of its own, and
     * the mode options are sent as a copy of the definition's tag. Banned item ids become default
     * item stacks from the item registry.
     */
    private static WorldSettings settingsOf(WorldGroup group) {
        WorldDefinition definition = group.definition();
        int difficulty = group.levelData().hasOwnDifficulty() ? group.levelData().getDifficulty().getId() : -1;
        return new WorldSettings(definition.id(), definition.displayName(),
                definition.generator().getSerializedName(), definition.seed(),
                group.levelData().getGameType().getId(), difficulty, group.params(), GameKind.byId(definition.mode()).getName(),
                definition.modeOptions().copy(),
                CraftLists.kit(group, CoWorldManager.server().registryAccess()),
                CraftLists.banned(group).stream().map(item -> BuiltInRegistries.ITEM.get(item).getDefaultInstance()).toList(),
                inventoryLink(group.id()),
                linkable(group.id()));
    }

    /** The world this one currently shares its inventories with ({@code ""} if none). */
    private static String inventoryLink(String worldId) {
        List<String> partners = SharedInventories.partners(CoWorldManager.server(), worldId);
        // Only the first partner is reported, so a world sharing with several others shows just
        // one.
        return partners.isEmpty() ? "" : partners.get(0);
    }

    /** The worlds that could be linked from {@code worldId}, with their names. */
    private static List<String> linkable(String worldId) {
        // The result is a flat list alternating id and display name, e.g. [id1, name1, id2,
        // name2]. It stays empty when this world itself is not linkable, and the world never lists
        // itself.
        List<String> result = new ArrayList<>();
        if (!SharedInventories.linkable(worldId)) return result;
        for (WorldDefinition other : CoWorldManager.definitions()) {
            if (other.id().equals(worldId) || !SharedInventories.linkable(other.id())) continue;
            result.add(other.id());
            result.add(other.displayName());
        }
        return result;
    }

    /** Links the group's world to another world, or unlinks it if {@code link} is empty. */
    private static void applyInventoryLink(WorldGroup group, String link) {
        MinecraftServer server = CoWorldManager.server();
        String current = SharedInventories.groupOf(server, group.id());
        // An empty link means unlink, which happens only when the world currently belongs to a
        // sharing group.
        if (link.isEmpty()) {
            if (current != null) SharedInventories.unlink(server, group.id());
        } else if (current == null || !current.equals(SharedInventories.groupOf(server, link))) {
            SharedInventories.link(server, group.id(), link);
        }
    }

    private static void delete(ServerPlayer player, String worldId) {
        // Deletion needs level 3, one above what the other management actions need.
        if (!player.hasPermissions(DELETE_PERMISSION)) {
            reply(player, false, Component.translatable("coworld.menu.no_permission"), false);
            return;
        }
        // The hub and unknown ids get the same "unknown" reply.
        if ("hub".equals(worldId) || !CoWorldManager.exists(worldId)) {
            reply(player, false, Component.translatable("commands.coworld.unknown", worldId), false);
            return;
        }
        // The name is resolved before the deletion, while the world can still be looked up.
        Component name = worldName(worldId);
        try {
            CoWorldManager.delete(worldId);
        } catch (IOException | RuntimeException e) {
            CoWorld.LOGGER.error("Could not delete world {}", worldId, e);
            reply(player, false, Component.translatable("commands.coworld.delete.failed", worldId), false);
            return;
        }
        CoWorld.LOGGER.info("{} deleted world {} from the menu", player.getScoreboardName(), worldId);
        reply(player, true, Component.translatable("coworld.menu.deleted", name), false);
        sendList(player);
    }

    /** Creates a world from the menu. */
    public static void create(ServerPlayer player, CreateWorldPayload payload) {
        if (!canManage(player)) {
            reply(player, false, Component.translatable("coworld.menu.no_permission"), false);
            return;
        }
        WorldSettings settings = payload.settings();
        // cleanName strips whitespace and caps the name at 32 characters. A name that is blank
        // after stripping is refused.
        String name = cleanName(settings.displayName());
        if (name.isEmpty()) {
            reply(player, false, Component.translatable("coworld.menu.name_required"), false);
            return;
        }
        // The id comes from the explicit id if it is not blank, otherwise from the name. It is
        // slugged, then made unique. E.g. name "Île Verte" with a blank id gives "ile_verte", or
        // "ile_verte_2" if that is taken.
        String id = freeId(settings.id().isBlank() ? slug(name) : slug(settings.id()));
        // Blank seed text gives a random seed; any other text is turned into a seed by
        // WorldOptions.parseSeed.
        long seed = WorldOptions.parseSeed(payload.seedText()).orElseGet(WorldOptions::randomSeed);
        WorldGroup group;
        try {
            // Only creation-frozen parameters are adjusted before generation.
            ParamValues requested = WorldParams.sanitize(settings.params(), ParamValues.EMPTY, true);
            // Only parameters whose definition is creation-only go into create, in their requested
            // order. Ids with no registered parameter are dropped. The full parameter set is
            // applied once the group exists.
            Map<ResourceLocation, Integer> creation = new LinkedHashMap<>();
            requested.asMap().forEach((paramId, value) -> {
                WorldParameter param = Parameters.get(paramId);
                if (param != null && param.creationOnly()) creation.put(paramId, value);
            });
            GameKind kind = GameKind.byName(settings.mode());
            // A kind that is unavailable, or unique and already used, stops here before anything
            // is created.
            Component refused = refusal(kind);
            if (refused != null) {
                reply(player, false, refused, false);
                return;
            }
            WorldGenerator generatorType = WorldGenerator.byName(settings.generator());
            // A generator the kind does not allow is silently replaced by the kind's fallback
            // generator.
            if (!kind.allows(generatorType)) generatorType = kind.fallbackGenerator();
            group = CoWorldManager.create(id, name, generatorType,
                    seed, player.getUUID(), new ParamValues(creation),
                    kind.id(), kind.sanitize(settings.modeOptions()));
        } catch (RuntimeException e) {
            CoWorld.LOGGER.error("Could not create world {}", id, e);
            reply(player, false, Component.translatable("commands.coworld.create.failed", id), false);
            return;
        }
        // Game mode, difficulty and the full parameter set need the group's level data and levels,
        // so they are applied only after creation succeeds.
        applyGeneral(group, settings);
        WorldParams.apply(group, settings.params(), true);
        CoWorld.LOGGER.info("{} created world {} ({}) from the menu", player.getScoreboardName(), id, settings.generator());
        reply(player, true, Component.translatable("coworld.menu.created", name), false);
        sendList(player);
    }

    /** Applies the settings of a world edited in the menu. */
    public static void update(ServerPlayer player, WorldSettingsPayload packet) {
        if (!canManage(player)) {
            reply(player, false, Component.translatable("coworld.menu.no_permission"), false);
            return;
        }
        WorldSettings settings = packet.settings();
        WorldGroup group = CoWorldManager.get(settings.id()).orElse(null);
        if (group == null) {
            reply(player, false, Component.translatable("commands.coworld.unknown", settings.id()), false);
            return;
        }
        String name = cleanName(settings.displayName());
        // A rename happens only when the cleaned name is non-empty and differs from the current
        // one. A blank name keeps the old one.
        if (!name.isEmpty() && !name.equals(group.definition().displayName())) CoWorldManager.rename(group.id(), name);
        applyGeneral(group, settings);
        // The kind comes from the existing group, not from settings.mode. Options are sanitized
        // against that kind, and the definition is rewritten only when they changed.
        GameKind kind = Games.kindOf(group);
        CompoundTag sanitizedOptions = kind.sanitize(settings.modeOptions());
        if (!sanitizedOptions.equals(group.definition().modeOptions())) {
            CoWorldManager.updateDefinition(group, group.definition().withModeOptions(sanitizedOptions));
        }
        WorldParams.apply(group, settings.params());
        applyInventoryLink(group, settings.inventoryLink());
        // Resyncs the parameters to the players of the group.
        for (CoWorldLevel level : group.levels()) level.players().forEach(ParamEvents::syncTo);
        // The confirmation reads the definition's name after any rename.
        reply(player, true, Component.translatable("coworld.menu.saved", group.definition().displayName()), false);
        sendList(player);
    }

    /** Why a world of this game cannot be created, or {@code null} if it can. */
    public static Component refusal(GameKind kind) {
        // Availability is checked first. Then, for a unique kind already held by a world, the
        // message names that world.
        if (!kind.isAvailable()) {
            return Component.translatable("coworld.integration.missing", kind.displayName());
        }
        if (kind.unique()) {
            String taken = Integrations.worldOf(kind);
            if (taken != null) {
                return Component.translatable("coworld.integration.already", kind.displayName(), taken);
            }
        }
        return null;
    }

    /** Propagates the generic settings (game mode, difficulty) to the whole group. */
    private static void applyGeneral(WorldGroup group, WorldSettings settings) {
        // The game type and difficulty apply to the group's shared level data, not to one level.
        group.levelData().setGameType(GameType.byId(settings.gameType()));
        // A negative difficulty clears the override (null). The effective difficulty is then read
        // back rather than taken from the settings.
        Difficulty override = settings.difficulty() < 0 ? null : Difficulty.byId(settings.difficulty());
        group.levelData().setDifficulty(override);
        // The effective difficulty, once the override is applied.
        Difficulty difficulty = group.levelData().getDifficulty();
        for (CoWorldLevel level : group.levels()) {
            // Peaceful disables mob spawning; any other difficulty restores it.
            level.setSpawnSettings(difficulty != Difficulty.PEACEFUL, true);
            // The players of each level are told the new difficulty.
            for (ServerPlayer player : level.players()) {
                // The lock state travels with the difficulty so the client shows both
                // consistently.
                player.connection.send(new ClientboundChangeDifficultyPacket(difficulty, group.levelData().isDifficultyLocked()));
            }
        }
    }

    private static void reply(ServerPlayer player, boolean success, Component message, boolean closeMenu) {
        // Every action result uses this one payload. closeMenu tells the client whether to close
        // the menu.
        PacketDistributor.sendToPlayer(player, new ActionResultPayload(success, message, closeMenu));
    }

    private static String cleanName(String input) {
        String trimmed = input.strip();
        // Truncates to 32 characters. E.g. a 40-character name keeps its first 32.
        return trimmed.length() > 32 ? trimmed.substring(0, 32) : trimmed;
    }

    /** ASCII identifier slug of a display name. */
    static String slug(String name) {
        // NFD decomposition splits accented letters into base letter plus mark, and the marks are
        // removed. Runs of any other characters then become one underscore, and edge underscores
        // are trimmed. E.g. "  Mon Monde!! " gives "mon_monde". An empty result falls back to the
        // fixed "monde", and the length is capped at 28.
        String ascii = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        String slug = ascii.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        if (slug.isEmpty()) slug = "monde";
        return slug.length() > 28 ? slug.substring(0, 28) : slug;
    }

    /** Avoids collisions: the slug is indexed (_2, _3, ...) until a free id is found. */
    private static String freeId(String base) {
        // Returns the base if it is free, otherwise the first free base_2, base_3 and so on. E.g.
        // with "ferme" and "ferme_2" taken it gives "ferme_3". A suffix can take the id beyond the
        // 28-character slug cap.
        if (!CoWorldManager.exists(base)) return base;
        for (int i = 2; ; i++) {
            String id = base + "_" + i;
            if (!CoWorldManager.exists(id)) return id;
        }
    }

    /** The caller's access rights to {@code worldId}, as flags of {@link WorldSummary}. */
    private static int accessFlags(ServerPlayer viewer, String worldId, WorldGroup group) {
        // CAN_ENTER depends only on canEnter. The other flags need a loaded group. E.g. an
        // enterable, locked, whitelisted world gets 8|1|4 = 13.
        int flags = WorldAccess.canEnter(viewer, worldId) ? WorldSummary.CAN_ENTER : 0;
        if (group != null) {
            flags |= WorldAccess.isLocked(group) ? WorldSummary.LOCKED : 0;
            flags |= WorldAccess.isHidden(group) ? WorldSummary.HIDDEN : 0;
            flags |= WorldAccess.hasWhitelist(group) ? WorldSummary.WHITELIST : 0;
        }
        return flags;
    }

    private static int playersIn(ServerPlayer viewer, String worldId) {
        int count = 0;
        // Goes through every online player for each world listed, counting those whose level maps
        // to worldId.
        for (ServerPlayer player : viewer.server.getPlayerList().getPlayers()) {
            if (CoWorldManager.worldIdOf(player.level()).equals(worldId)) count++;
        }
        return count;
    }

    private static Component worldName(String worldId) {
        // The hub uses a translated name. An id with no loaded group falls back to the raw id as
        // its name.
        if ("hub".equals(worldId)) return Component.translatable("coworld.hub.name");
        return Component.literal(CoWorldManager.get(worldId).map(g -> g.definition().displayName()).orElse(worldId));
    }

    /** The name of the owner to display, empty if they have never been seen (and cached). */
    private static String ownerName(ServerPlayer viewer, UUID owner) {
        // Only the server's profile cache is consulted. A null owner or an uncached profile gives
        // an empty string.
        if (owner == null) return "";
        GameProfileCache profileCache = viewer.server.getProfileCache();
        if (profileCache != null) {
            Optional<GameProfile> profile = profileCache.get(owner);
            if (profile.isPresent()) return profile.get().getName();
        }
        return "";
    }
}
