/*
 * Connects NeoForge game events to the group parameters. Each handler checks whether a parameter
 * is active for the event's level and, if so, scales damage, announces death coordinates, turns
 * hardcore respawns into spectators, keeps hunger full and effects applied, or cancels portal
 * travel and natural hostile spawns. syncTo sends a player the world id, group name and values
 * along with ambience, waypoints and economy; it runs on login, on dimension change and after
 * every parameter change. onParamsChanged is called with the parameters that changed: it updates
 * health, clears hostile mobs when needed, then announces and syncs. Closed-portal messages are
 * rate-limited per player through a shared map that is cleared on logout.
 */
package com.belrovio.coworld.param;

import com.belrovio.coworld.content.NightEvents;
import com.belrovio.coworld.content.Waypoints;
import com.belrovio.coworld.content.economy.Economy;
import com.belrovio.coworld.net.WorldStatePayload;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;
import com.belrovio.coworld.world.WorldRole;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Routes live game events into the parameter system: applies effect parameters,
 * cancels natural hostile spawns and blocks portals where the parameters demand
 * it. Every parameter's effect is gated on an active lookup.
 */
@EventBusSubscriber(modid = "coworld")
public final class ParamEvents {

    /**
     * Spawn reasons counted as natural. Reasons outside this set, such as spawners, spawn eggs,
     * breeding or commands, are never cancelled by the no-hostile-mobs parameter.
     */
    private static final Set<MobSpawnType> NATURAL = EnumSet.of(MobSpawnType.NATURAL,
            MobSpawnType.CHUNK_GENERATION, MobSpawnType.PATROL, MobSpawnType.REINFORCEMENT,
            MobSpawnType.EVENT, MobSpawnType.STRUCTURE, MobSpawnType.JOCKEY);

    /**
     * Game time of the last closed-portal message for each player UUID; onTravel writes it and
     * onLogout removes the entry.
     */
    private static final Map<UUID, Long> PORTAL_MESSAGE_COOLDOWN = new HashMap<>();

    private ParamEvents() {}

    // ---- sync with clients / chat announcements ----

    /** Sends the full group sync payload (world identity + all values) to one player. */
    public static void syncTo(ServerPlayer player) {
        String worldId = CoWorldManager.worldIdOf(player.level());
        // A level outside any group gives an empty name and ParamValues.EMPTY, so the player still
        // receives a payload, just with no active values.
        WorldGroup group = CoWorldManager.get(worldId).orElse(null);
        String name = group != null ? group.definition().displayName() : "";
        PacketDistributor.sendToPlayer(player,
                new WorldStatePayload(worldId, name,
                        group != null ? group.params() : ParamValues.EMPTY));
        // The other content syncs run after the values payload on every call.
        NightEvents.syncAmbience(player);
        Waypoints.syncTo(player);
        Economy.syncTo(player);
    }

    static void onParamsChanged(WorldGroup group, List<WorldParameter> changed) {
        // Max health follows the health parameters as they change.
        for (CoWorldLevel level : group.levels()) {
            // Max health is updated first, for every player in every level of the group, whatever
            // parameters changed.
            level.players().forEach(com.belrovio.coworld.param.rules.HealthRules::updateMaxHealth);
        }
        // Clear existing hostile mobs when no-hostile-mobs was just switched on.
        if (group.params().isActive(Parameters.NO_HOSTILE_MOBS)
                && changed.contains(Parameters.NO_HOSTILE_MOBS)) {
            for (CoWorldLevel level : group.levels()) {
                // Entities are copied to a list first so that discarding them does not alter the
                // collection being walked.
                List<Entity> entities = new ArrayList<>();
                level.getAllEntities().forEach(entities::add);
                for (Entity entity : entities) {
                    // Named mobs and mobs riding something are kept.
                    if (entity instanceof Enemy && !entity.hasCustomName()
                            && !entity.isPassenger()) {
                        entity.discard();
                    }
                }
            }
        }

        MutableComponent summary = Component.empty();
        boolean first = true;
        for (WorldParameter parameter : changed) {
            if (!first) summary.append(Component.literal(", ").withStyle(ChatFormatting.DARK_GRAY));
            first = false;
            boolean on = group.params().isActive(parameter);
            MutableComponent entry = parameter.displayName().copy()
                    .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED);
            // The value in brackets appears only for parameters that are on and have a setting;
            // switched-off ones show just their name in red.
            if (on && parameter.hasSetting()) {
                entry.append(Component.literal(" (")
                        .append(parameter.formatValue(group.params().value(parameter))).append(")"));
            }
            // Each entry reads as a green "+" or red "−" followed by the name, with its
            // description shown on hover. Entries are separated by dark grey commas, e.g.
            // "+Hardcore, −No Hunger".
            summary.append(Component.literal(on ? "+" : "−")
                    .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED))
                    .append(entry.withStyle(style -> style.withHoverEvent(new HoverEvent(
                            HoverEvent.Action.SHOW_TEXT, parameter.description()))));
        }

        // The message is built once and sent to every player in the group, and each of them is
        // then resynced.
        Component message = prefixed(Component.translatable("coworld.params.changed", summary));
        for (CoWorldLevel level : group.levels()) {
            for (ServerPlayer player : level.players()) {
                player.sendSystemMessage(message);
                syncTo(player);
            }
        }
    }

    /**
     * Produces "✦ CoWorld » " followed by a grey copy of the message; copying leaves the caller's
     * component unchanged.
     */
    private static MutableComponent prefixed(Component message) {
        return Component.empty()
                .append(Component.literal("✦ ").withStyle(ChatFormatting.LIGHT_PURPLE))
                .append(Component.literal("CoWorld").withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD))
                .append(Component.literal(" » ").withStyle(ChatFormatting.DARK_GRAY))
                .append(message.copy().withStyle(ChatFormatting.GRAY));
    }

    // ---- join / dimension change ----

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Both login and dimension change trigger a resync, since the world id and values depend
        // on the level the player is in.
        if (event.getEntity() instanceof ServerPlayer player) syncTo(player);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncTo(player);
    }

    // ---- damage ----

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only damage to players is scaled; mobs take normal damage.
        if (!(event.getEntity() instanceof ServerPlayer target)) {
            return;
        }
        Level level = target.level();
        if (WorldParams.isActive(level, Parameters.DAMAGE_MULTIPLIER)) {
            // The value is a percentage: 150 turns 10 damage into 15, and 50 turns it into 5.
            event.setAmount(event.getAmount()
                    * WorldParams.value(level, Parameters.DAMAGE_MULTIPLIER) / 100f);
        }
    }

    // ---- death ----

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && WorldParams.isActive(player.level(), Parameters.DEATH_COORDS)) {
            // Block coordinates joined by spaces; this is also the text copied to the clipboard on
            // click.
            String coords = player.getBlockX() + " " + player.getBlockY() + " " + player.getBlockZ();
            WorldRole role = CoWorldManager.roleOf(player.level());
            Component where = Component.translatable("coworld.dimension."
                    + (role != null ? role.path() : "other"));
            player.sendSystemMessage(prefixed(Component.translatable("coworld.death_coords",
                    Component.literal(coords).withStyle(style -> style
                            .withColor(ChatFormatting.YELLOW)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, coords))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                    Component.translatable("chat.copy.click")))),
                    where)));
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawns after leaving the End through its exit portal are not deaths, so they are
        // skipped.
        if (event.isEndConquered()
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (WorldParams.isActive(player.level(), Parameters.HARDCORE)) {
            // Under hardcore, every death ends in spectator mode.
            player.setGameMode(GameType.SPECTATOR);
            player.sendSystemMessage(prefixed(Component.translatable("coworld.hardcore.eliminated")
                    .withStyle(ChatFormatting.RED)));
        }
    }

    // ---- continuous effects ----

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The checks run once every 20 ticks per player, which is about once a second.
        if (player.tickCount % 20 != 0) {
            return;
        }
        Level level = player.level();
        if (WorldParams.isActive(level, Parameters.NO_HUNGER)) {
            // Keeps food at the full 20 and tops saturation up to 5 on each check.
            player.getFoodData().setFoodLevel(20);
            player.getFoodData().setSaturation(5f);
        }
        permanentEffect(player, MobEffects.MOVEMENT_SPEED, Parameters.PERMANENT_SPEED);
        permanentEffect(player, MobEffects.JUMP, Parameters.JUMP_BOOST);
    }

    private static void permanentEffect(ServerPlayer player, Holder<MobEffect> effect,
                                        WorldParameter parameter) {
        // Effects added here are infinite (-1 duration) and ambient, and that pair marks them for
        // removal once the parameter is off. So an effect from another source is removed only if
        // it is also infinite and ambient.
        MobEffectInstance current = player.getEffect(effect);
        if (WorldParams.isActive(player.level(), parameter)) {
            // The value is the effect level, so a value of 1 gives amplifier 0, which is level I.
            int amplifier = WorldParams.value(player.level(), parameter) - 1;
            // A finite effect, such as one from a potion, is left alone until it runs out. An
            // infinite one with a different amplifier is swapped for the parameter's level.
            if (current == null || (current.isInfiniteDuration() && current.getAmplifier() != amplifier)) {
                player.removeEffect(effect);
                // The arguments are infinite duration, the amplifier, ambient on, particles off
                // and icon shown.
                player.addEffect(new MobEffectInstance(effect, -1, amplifier, true, false, true));
            }
        } else if (current != null && current.isInfiniteDuration() && current.isAmbient()) {
            player.removeEffect(effect);
        }
    }

    // ---- portals / gateways ----

    @SubscribeEvent
    public static void onTravel(EntityTravelToDimensionEvent event) {
        Entity entity = event.getEntity();
        Level from = entity.level();
        // Only travel out of a group level is checked; entities in other levels travel freely.
        if (!(from instanceof CoWorldLevel coLevel)) {
            return;
        }
        WorldGroup group = CoWorldManager.get(coLevel.worldId()).orElse(null);
        if (group == null) {
            return;
        }
        // Travel is blocked when the destination is this group's own nether or end level and the
        // matching parameter is active.
        boolean blocked = (group.params().isActive(Parameters.NO_NETHER)
                        && isRole(group, event.getDimension(), WorldRole.NETHER))
                || (group.params().isActive(Parameters.NO_END)
                        && isRole(group, event.getDimension(), WorldRole.END));
        if (!blocked) {
            return;
        }
        // Cancelling applies to any entity, not just players, but only players get a message.
        event.setCanceled(true);
        if (entity instanceof ServerPlayer player) {
            long now = player.level().getGameTime();
            Long last = PORTAL_MESSAGE_COOLDOWN.get(player.getUUID());
            // The message shows on the action bar at most once per 60 ticks: after a message at
            // tick 100, the next can show from tick 161.
            if (last == null || now - last > 60) {
                PORTAL_MESSAGE_COOLDOWN.put(player.getUUID(), now);
                player.displayClientMessage(Component.translatable("coworld.portal.closed")
                        .withStyle(ChatFormatting.RED), true);
            }
        }
    }

    private static boolean isRole(WorldGroup group, ResourceKey<Level> key,
                                  WorldRole role) {
        // A group with no level for the role never matches.
        ServerLevel level = group.level(role);
        return level != null && level.dimension() == key;
    }

    // ---- mob spawning ----

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        if (event.getEntity() instanceof Enemy
                && NATURAL.contains(event.getSpawnType())
                && WorldParams.isActive(event.getLevel().getLevel(), Parameters.NO_HOSTILE_MOBS)) {
            // Cancelled only for enemies spawned for a natural reason in a level where the
            // parameter is active.
            event.setSpawnCancelled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the player's cooldown entry so the map does not keep players who have left.
        PORTAL_MESSAGE_COOLDOWN.remove(event.getEntity().getUUID());
    }
}
