/*
 * Runs a UHC round on top of RoundGame, driven by the elapsed second counter. prepare() builds a
 * sky lobby once, sizes the border and picks random scatter candidates; arenaReady() then
 * generates their chunks two per call and keeps the dry ground points. begin() sends each team to
 * one shared point, freezes everyone for eight seconds by starting elapsed negative, and tick()
 * snaps movers back during that time. playing() then fires the final heal, PvP, border shrink and
 * meetup at fixed seconds. Deaths drop a named head and run scenario hooks, and cleanup() releases
 * the candidate chunks and regenerates the world with a new seed.
 */
package com.belrovio.coworld.game.uhc;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.game.Build;
import com.belrovio.coworld.game.GameKind;
import com.belrovio.coworld.game.GamePlayers;
import com.belrovio.coworld.game.RoundGame;
import com.belrovio.coworld.game.TeamColor;
import com.belrovio.coworld.param.ParamValues;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Tasks;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.phys.Vec3;

/** UHC (Standard + scenarios): scatter across the map, gear up, shrinking border, meet in the middle. */
public class UhcGame extends RoundGame {

    /**
     * Upper bound on candidate points; the guard in prepare() can leave fewer, and teams beyond
     * the number of kept points wrap around and share points.
     */
    private static final int SCATTER_POINTS = 12;
    /** Seconds everyone is frozen after the scatter. */
    private static final int FREEZE = 8;

    /**
     * Persisted as a packed long under "Lobby" in the game state, so a reload reuses the built
     * lobby instead of building another.
     */
    private @Nullable BlockPos lobbyCenter;

    /**
     * Also the list of chunks that cleanup() and onUnload() release, so it must stay filled until
     * the round ends.
     */
    private final List<BlockPos> candidates = new ArrayList<>();
    /** Candidates not yet force-generated — one batch drains per prep tick. */
    private final List<BlockPos> toPreload = new ArrayList<>();
    /**
     * Built once by arenaReady(); the scattered flag stops it being rebuilt on later readiness
     * checks.
     */
    private final List<Vec3> scatter = new ArrayList<>();
    private boolean scattered;
    /**
     * Counts the readiness checks that returned false while chunks were still missing.
     */
    private int waitedForChunks;
    /** Frozen players snap back here if they drift during the countdown. */
    private final Map<UUID, Vec3> frozenAt = new HashMap<>();
    /**
     * Set when the shrink starts; it enables the pull-back from other dimensions and the live
     * border line on the HUD.
     */
    private boolean shrinking;

    public UhcGame(WorldGroup group) {
        super(group, GameKind.UHC);
    }

    /** Bitmask of active {@link Scenario}s. */
    public int scenarios() {
        return option("scenarios");
    }

    public boolean has(Scenario scenario) {
        return scenario.in(scenarios());
    }

    // Timings are minutes from the option; the engine ticks in seconds.
    private int border() {
        // Floors the border diameter at 100 blocks, so an option of 60 still gives 100.
        return Math.max(100, option("border"));
    }

    private int finalBorder() {
        return Math.max(20, option("final_border"));
    }

    private int pvpAt() {
        // Minutes become seconds, e.g. pvp_at 20 gives 1200; unlike the border values there is no
        // floor, so 0 means PvP from the start.
        return option("pvp_at") * 60;
    }

    private int finalHealAt() {
        return option("final_heal_at") * 60;
    }

    private int shrinkAt() {
        return option("shrink_at") * 60;
    }

    private int shrinkFor() {
        // At least 60 seconds, so an option of 0 still shrinks over one minute.
        return Math.max(60, option("shrink_for") * 60);
    }

    @Override protected int graceSeconds() { return pvpAt(); }
    @Override public boolean allowsPortals() { return !has(Scenario.NO_NETHER); }

    @Override
    public void onCreate() {
        // Rules set once at creation: no natural regeneration, matching the NO_NATURAL_REGEN
        // parameter that syncParameters() forces on, and a spawn radius of 0 so spawns land on the
        // exact spawn point.
        GameRules rules = group.levelData().getGameRules();
        rules.getRule(GameRules.RULE_NATURAL_REGENERATION).set(false, null);
        rules.getRule(GameRules.RULE_ANNOUNCE_ADVANCEMENTS).set(false, null);
        rules.getRule(GameRules.RULE_DOINSOMNIA).set(false, null);
        rules.getRule(GameRules.RULE_SPAWN_RADIUS).set(0, null);
    }

    @Override
    public void onLoad() {
        CompoundTag state = state();
        lobbyCenter = state.contains("Lobby") ? BlockPos.of(state.getLong("Lobby")) : null;
        super.onLoad();
    }

    @Override
    protected Vec3 lobbySpawn() {
        if (lobbyCenter != null) return Vec3.atBottomCenterOf(lobbyCenter.above()).add(0, 0, 4);
        return Vec3.atBottomCenterOf(level().getSharedSpawnPos());
    }

    /** Keeps the world params in lockstep with the scenario bitmask. */
    private void syncParameters() {
        // Each toggle returns either a new value set or the same one, so the chain starts from the
        // current params and accumulates changes.
        ParamValues params = group.params();
        params = toggle(params, Parameters.CUTCLEAN, has(Scenario.CUTCLEAN));
        params = toggle(params, Parameters.TIMBER, has(Scenario.TIMBER));
        params = toggle(params, Parameters.VEIN_MINER, has(Scenario.VEIN_MINER));
        params = toggle(params, Parameters.NO_FALL_DAMAGE, has(Scenario.NO_FALL));
        // Standard extras: golden heads and no natural regen are always on.
        params = toggle(params, Parameters.GOLDEN_HEADS, true);
        params = toggle(params, Parameters.NO_NATURAL_REGEN, true);
        // Applies only when the resulting map differs, so repeated calls with nothing changed do
        // no work.
        if (!params.asMap().equals(group.params().asMap())) {
            com.belrovio.coworld.param.WorldParams.apply(group, params);
        }
    }

    private static ParamValues toggle(ParamValues params, com.belrovio.coworld.param.WorldParameter p, boolean on) {
        // Turning on adds the parameter with its default value only if absent, so a value already
        // set is kept; turning off removes it only if present.
        if (on && !params.isActive(p)) return params.with(p, p.defaultValue());
        if (!on && params.isActive(p)) return params.without(p);
        return params;
    }

    @Override
    protected void prepare() {
        // Synced here so the scenario parameters take effect while the arena is prepared, before
        // players arrive.
        syncParameters();
        BlockPos spawn = level().getSharedSpawnPos();
        if (lobbyCenter == null) {
            BlockPos ground = Build.ground(level(), spawn.getX(), spawn.getZ());
            // Lobby floats 60 blocks above the spawn ground, capped 12 below build height: ground
            // at 70 gives 130, while ground at 300 under a 320 limit gives 308.
            lobbyCenter = new BlockPos(ground.getX(), Math.min(ground.getY() + 60, level().getMaxBuildHeight() - 12), ground.getZ());
            Build.lobby(level(), lobbyCenter, kind,
                net.minecraft.world.level.block.Blocks.POLISHED_DEEPSLATE.defaultBlockState(),
                net.minecraft.world.level.block.Blocks.GOLD_BLOCK.defaultBlockState());
            state().putLong("Lobby", lobbyCenter.asLong());
        }
        WorldBorder border = level().getWorldBorder();
        border.setCenter(spawn.getX() + 0.5, spawn.getZ() + 0.5);
        // Centres the border on the middle of the spawn block at its full starting size.
        border.setSize(border());
        // Scatter points are random spots inside the border, away from spawn and from each other.
        // Same-team players share one point — see begin() — so teams end up grouped apart.
        candidates.clear();
        toPreload.clear();
        scatter.clear();
        scattered = false;
        waitedForChunks = 0;
        var random = level().random;
        // Half the border minus a 24-block margin, so a 1000 border gives 476 and points fall in a
        // square within 476 blocks of spawn on each axis.
        double radius = border() / 2.0 - 24;
        int guard = 0;
        // The guard caps the attempts at 400, so crowded settings can end with fewer than 12
        // points.
        while (candidates.size() < SCATTER_POINTS && guard++ < 400) {
            int x = spawn.getX() + (int) ((random.nextDouble() * 2 - 1) * radius);
            int z = spawn.getZ() + (int) ((random.nextDouble() * 2 - 1) * radius);
            BlockPos c = new BlockPos(x, 64, z);
            // No points on top of spawn, and keep the points spread out from each other.
            double minGap = border() / 8.0;
            // Rejects any point inside the 60-by-60 square around spawn.
            if (Math.abs(x - spawn.getX()) < 30 && Math.abs(z - spawn.getZ()) < 30) continue;
            if (!candidates.stream().allMatch(p -> p.distSqr(c) > minGap * minGap)) continue;
            candidates.add(c);
            toPreload.add(c);
        }
    }

    @Override
    protected float preparation() {
        // No candidates counts as fully prepared.
        if (candidates.isEmpty()) return 1;
        int loaded = 0;
        for (BlockPos c : candidates) {
            // getChunkNow only returns already loaded chunks, and block coordinates shift right by
            // 4 to give chunk coordinates.
            if (level().getChunkSource().getChunkNow(c.getX() >> 4, c.getZ() >> 4) != null) loaded++;
        }
        return candidates.isEmpty() ? 0 : loaded / (float) candidates.size();
    }

    @Override
    protected boolean arenaReady() {
        // Not ready until prepare() or onLoad() has set the lobby.
        if (lobbyCenter == null) return false;
        if (scattered) return true;
        // Generate a few candidate chunks each tick so the ready gate can actually pass.
        for (int i = 0; i < 2 && !toPreload.isEmpty(); i++) {
            Build.preload(level(), toPreload.remove(0), 0);
        }
        boolean allDone = preparation() >= 1 && toPreload.isEmpty();
        // Wait at most 90 checks, then scatter to whatever is walkable — never hang on a stuck chunk.
        if (!allDone && waitedForChunks++ < 90) return false;
        for (BlockPos c : candidates) {
            BlockPos ground = Build.groundIfLoaded(level(), c.getX(), c.getZ());
            if (ground == null) continue; // still ungenerated — drop this point, never hang on it
            // Skips points where the ground block or the block below it holds a fluid, so nobody
            // lands in water or lava.
            if (level().getBlockState(ground.below()).getFluidState().isEmpty()
                && level().getBlockState(ground).getFluidState().isEmpty()) {
                scatter.add(Vec3.atBottomCenterOf(ground));
            }
        }
        // Falls back to the spawn ground, so scatter is never empty; begin() takes floorMod by its
        // size and needs it non-zero.
        if (scatter.isEmpty()) {
            scatter.add(Vec3.atBottomCenterOf(Build.ground(level(), level().getSharedSpawnPos().getX(), level().getSharedSpawnPos().getZ())));
        }
        scattered = true;
        return true;
    }

    @Override
    protected void begin(List<ServerPlayer> players) {
        // Synced again in case the scenario option changed after prepare().
        syncParameters();
        com.belrovio.coworld.game.uhc.UhcScenarios.resetBackpacks(group.id());
        shrinking = false;
        frozenAt.clear();
        // Restores the full border size and morning time before players are placed.
        level().getWorldBorder().setSize(border());
        level().setDayTime(0);
        // Scatter by team: all members of a team spawn on the same scatter point (close
        // together), and the points themselves are spread across the map.
        java.util.Map<TeamColor, Vec3> teamSpots = new java.util.HashMap<>();
        int offset = 0;
        for (ServerPlayer player : players) {
            TeamColor team = teams.get(player.getUUID());
            // The map's size before insertion is the new team's index: the first team gets point 0
            // and the second point 1, and with three points a fourth team wraps back to point 0.
            // Players with no team entry share the null key's point.
            Vec3 spot = teamSpots.computeIfAbsent(team,
                t -> scatter.get(Math.floorMod(teamSpots.size(), scatter.size())));
            // The offset counter runs across all players, not per team, giving x offsets of -1, 0
            // and +1 in turn so up to three players on one spot stand apart.
            Vec3 place = spot.add((offset++ % 3) - 1, 0, 0);
            GamePlayers.reset(player, net.minecraft.world.level.GameType.SURVIVAL);
            GamePlayers.teleport(player, level(), place, level().random.nextFloat() * 360f);
            // Frozen during the countdown: total damage resistance.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 360, 4, false, false));
            // Anchor read by tick() to snap the player back while elapsed is negative.
            frozenAt.put(player.getUUID(), place);
            Chat.title(player, Component.translatable("coworld.uhc.scattered").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                Component.translatable("coworld.uhc.scattered_sub").withStyle(ChatFormatting.GRAY), 5, 60, 15);
        }
        List<Scenario> active = Scenario.of(scenarios());
        if (!active.isEmpty()) {
            net.minecraft.network.chat.MutableComponent line = Component.empty();
            for (int i = 0; i < active.size(); i++) {
                if (i > 0) line.append(Component.literal(", ").withStyle(ChatFormatting.DARK_GRAY));
                line.append(active.get(i).displayName().copy().withStyle(ChatFormatting.YELLOW));
            }
            broadcast(Component.translatable("coworld.uhc.scenarios", line));
        }
        // Starting at -8 makes playing() count down 8 to 1 before the start at 0.
        elapsed = -FREEZE;
    }

    @Override
    public void tick() {
        if (phase == Phase.PLAYING && elapsed < 0) {
            // Freeze means frozen: snap any mover back to their scatter point.
            for (ServerPlayer player : players()) {
                Vec3 anchor = frozenAt.get(player.getUUID());
                // Only alive players with an anchor are held; moving more than 0.2 blocks (0.04
                // squared) triggers the snap back.
                if (anchor != null && alive.contains(player.getUUID())
                    && player.position().distanceToSqr(anchor) > 0.04) {
                    player.connection.teleport(anchor.x, anchor.y, anchor.z, player.getYRot(), player.getXRot());
                }
            }
            return;
        }
    }

    @Override
    protected void playing() {
        int t = elapsed;
        if (t < 0) {
            // A negative elapsed is shown as its positive value, so -8 shows "8".
            for (ServerPlayer p : players()) {
                Chat.title(p, Component.literal(String.valueOf(-t)).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    Component.empty(), 0, 25, 0);
            }
            GamePlayers.sound(players(), SoundEvents.NOTE_BLOCK_PLING.value(), 1f, 1f);
            return;
        }
        if (t == 0) {
            for (ServerPlayer p : players()) {
                Chat.title(p, Component.translatable("coworld.uhc.start").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    Component.translatable("coworld.uhc.start_sub", pvpAt() / 60).withStyle(ChatFormatting.GRAY), 0, 50, 15);
            }
            GamePlayers.sound(players(), SoundEvents.ENDER_DRAGON_GROWL, 0.6f, 1.2f);
        }
        // A final_heal_at of 0 disables the heal entirely.
        if (finalHealAt() > 0 && t == finalHealAt()) {
            for (ServerPlayer p : players()) {
                if (alive.contains(p.getUUID())) {
                    p.setHealth(p.getMaxHealth());
                    p.getFoodData().setFoodLevel(20);
                }
            }
            broadcast(Component.translatable("coworld.uhc.final_heal").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
            GamePlayers.sound(players(), SoundEvents.PLAYER_LEVELUP, 1f, 1.4f);
        }
        // The one-minute warning only fires when PvP starts more than a minute in, so the warning
        // second is positive.
        if (pvpAt() > 60 && t == pvpAt() - 60) {
            broadcast(Component.translatable("coworld.uhc.pvp_soon").withStyle(ChatFormatting.GOLD));
        }
        if (t == pvpAt()) {
            broadcast(Component.translatable("coworld.game.pvp_on").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
            GamePlayers.sound(players(), SoundEvents.ENDER_DRAGON_GROWL, 0.5f, 1f);
        }
        if (shrinkAt() > 60 && t == shrinkAt() - 60) {
            broadcast(Component.translatable("coworld.game.border_soon", 60).withStyle(ChatFormatting.GOLD));
        }
        if (t == shrinkAt()) {
            shrinking = true;
            // The shrink time is converted to milliseconds: 600 seconds become 600000.
            level().getWorldBorder().lerpSizeBetween(level().getWorldBorder().getSize(), finalBorder(), shrinkFor() * 1000L);
            broadcast(Component.translatable("coworld.game.border_moving", finalBorder()).withStyle(ChatFormatting.RED));
            GamePlayers.sound(players(), SoundEvents.BEACON_DEACTIVATE, 1f, 0.6f);
        }
        // Meetup comes at the end of the shrink, e.g. shrinking at 3600 for 600 seconds gives
        // 4200; a duration of -1 makes the glow infinite.
        if (t == shrinkAt() + shrinkFor()) {
            broadcast(Component.translatable("coworld.uhc.meetup").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            for (ServerPlayer player : players()) {
                if (alive.contains(player.getUUID())) {
                    player.addEffect(new MobEffectInstance(MobEffects.GLOWING, -1, 0, false, false));
                }
            }
        }
        // While the border shrinks, alive players in another dimension than the game are
        // pulled back to the spawn ground.
        if (shrinking && t % 10 == 0) {
            for (ServerPlayer p : players()) {
                if (!alive.contains(p.getUUID()) || p.level() == level()) continue;
                BlockPos spawn = level().getSharedSpawnPos();
                GamePlayers.teleport(p, level(), Vec3.atBottomCenterOf(
                    Build.ground(level(), spawn.getX(), spawn.getZ())), 0);
                Chat.info(p, Component.translatable("coworld.uhc.pulled_back").withStyle(ChatFormatting.GOLD));
            }
        }
    }

    @Override
    public boolean canHurt(ServerPlayer victim, net.minecraft.world.damagesource.DamageSource source) {
        // Scenario rules can block damage once the round is running.
        if (phase == Phase.PLAYING && elapsed >= 0
            && com.belrovio.coworld.game.uhc.UhcScenarios.blocks(this, victim, source)) return false;
        return super.canHurt(victim, source);
    }

    @Override
    public boolean onLethal(ServerPlayer player, DamageSource source) {
        // Outside a running round, or for players already out, death handling is left to the
        // superclass.
        if (phase != Phase.PLAYING || !alive.contains(player.getUUID())) return super.onLethal(player, source);
        ServerPlayer killer = killerOf(player, source);
        // The head drop and scenario effects happen while the player is still counted as alive.
        dropHead(player);
        // Scenario effects run BEFORE elimination.
        com.belrovio.coworld.game.uhc.UhcScenarios.onDeath(this, player, killer);
        if (has(Scenario.TIME_BOMB)) {
            // With Time Bomb the scenario handles the body and elimination is called with its
            // third flag cleared; otherwise that flag is set.
            com.belrovio.coworld.game.uhc.UhcScenarios.timeBomb(player);
            eliminate(player, killer, false, false);
        } else {
            eliminate(player, killer, true, false);
        }
        return true;
    }

    /** Drops the dead player's head, named after them. */
    private void dropHead(ServerPlayer player) {
        net.minecraft.world.item.ItemStack head = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.PLAYER_HEAD);
        head.set(net.minecraft.core.component.DataComponents.PROFILE,
            new net.minecraft.world.item.component.ResolvableProfile(player.getGameProfile()));
        head.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME,
            Component.translatable("coworld.golden_head.head_of", player.getGameProfile().getName())
                .withStyle(s -> s.withItalic(false).withColor(ChatFormatting.YELLOW)));
        net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(
            player.serverLevel(), player.getX(), player.getY() + 0.5, player.getZ(), head);
        // The standard pickup delay keeps the head from being picked up instantly.
        drop.setDefaultPickUpDelay();
        player.serverLevel().addFreshEntity(drop);
    }

    @Override
    protected boolean newMapEachRound() {
        return true;
    }

    @Override
    protected void cleanup() {
        frozenAt.clear();
        // Releases each chunk preloaded with radius 0 in arenaReady().
        for (BlockPos c : candidates) Build.release(level(), c, 0);
        candidates.clear();
        // The id is captured before the delayed task, so the regeneration targets this group even
        // after the round objects change.
        String id = group.id();
        broadcast(Component.translatable("coworld.manhunt.new_map").withStyle(ChatFormatting.AQUA));
        // After a brief pause, regenerate the world with a new random seed.
        Tasks.later(20, () -> {
            try {
                // Failures are logged instead of being thrown out of the scheduled task.
                CoWorldManager.regenerate(id, WorldOptions.randomSeed());
            } catch (Exception e) {
                CoWorld.LOGGER.error("Could not regenerate UHC world {}", id, e);
            }
        });
    }

    @Override
    public void onUnload() {
        super.onUnload();
        // Releases candidate chunks too, since the game can unload without cleanup() running.
        for (BlockPos c : candidates) Build.release(level(), c, 0);
    }

    @Override
    protected void roundLines(ServerPlayer viewer, List<Component> lines) {
        // Clamped so the eight-second freeze shows the clock at 0.
        int t = Math.max(0, elapsed);
        lines.add(line("time", clock(t)));
        if (t < pvpAt()) {
            lines.add(line("grace", clock(pvpAt() - t)).withStyle(ChatFormatting.GREEN));
        }
        if (finalHealAt() > 0 && t < finalHealAt()) {
            lines.add(Component.translatable("coworld.uhc.hud.heal_in", clock(finalHealAt() - t)).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        int size = (int) level().getWorldBorder().getSize();
        lines.add(shrinking
            ? line("border", size).withStyle(ChatFormatting.GOLD)
            : line("border_in", size, clock(shrinkAt() - t)));
        lines.add(Component.empty());
        teamLines(lines);
        // Alive teammates' health.
        TeamColor me = teams.get(viewer.getUUID());
        // Teammates' health is shown only when teams have more than one member.
        if (me != null && teamSize() > 1) {
            for (ServerPlayer mate : players()) {
                if (mate == viewer || teams.get(mate.getUUID()) != me || !alive.contains(mate.getUUID())) continue;
                // Health is rounded up, so 7.2 shows as 8.
                lines.add(Component.literal(" " + mate.getGameProfile().getName() + " ").withStyle(ChatFormatting.WHITE)
                    .append(Component.literal("❤ " + Mth.ceil(mate.getHealth())).withStyle(ChatFormatting.RED)));
            }
        }
        lines.add(Component.empty());
        lines.add(line("kills", kills.getOrDefault(viewer.getUUID(), 0)));
    }

    @Override
    public com.belrovio.coworld.net.GameHudPayload hud(ServerPlayer player) {
        com.belrovio.coworld.net.GameHudPayload base = super.hud(player);
        // Before the round starts, list the chosen scenarios.
        if ((phase != Phase.WAITING && phase != Phase.STARTING) || scenarios() == 0) return base;
        List<Component> lines = new ArrayList<>(base.lines());
        lines.add(Component.empty());
        lines.add(Component.translatable("coworld.uhc.hud.scenarios").withStyle(ChatFormatting.GRAY));
        for (Scenario scenario : Scenario.of(scenarios())) {
            lines.add(Component.literal(" • ").withStyle(ChatFormatting.DARK_GRAY)
                .append(scenario.displayName().copy().withStyle(ChatFormatting.YELLOW)));
        }
        return new com.belrovio.coworld.net.GameHudPayload(base.title(), base.icon(), base.color(),
            lines.subList(0, Math.min(16, lines.size())), base.timer());
    }
}
