/*
 * Runs a runner-versus-hunter round on a fresh survival world. assignTeams splits players by their
 * chosen side; prepare builds a floating lobby above the spawn once and keeps its position and the
 * ground below in state(), which onLoad reads back. begin sends runners to the ground spawn and
 * leaves hunters blinded and slowed with a tracker compass. playing releases the hunters after the
 * head start, records where runners were, and points each held tracker at the nearest runner.
 * Hunters respawn instead of being knocked out, killing the ender dragon wins for runners, and
 * cleanup regenerates the world under a new random seed.
 */
package com.belrovio.coworld.game;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Tasks;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.phys.Vec3;

/** Two teams: runners get a head start, hunters follow tracking compasses. */
public class ManhuntGame extends RoundGame {
    private static final TeamColor RUNNERS = TeamColor.BLUE;
    private static final TeamColor HUNTERS = TeamColor.RED;
    /**
     * giveTracker writes this key and isTracker reads the same name spelled out, so both must stay
     * equal.
     */
    private static final String TRACKER_TAG = "coworld_tracker";

    /**
     * Null until prepare builds the lobby or onLoad restores it; arenaReady reports false while it
     * is null.
     */
    @Nullable private BlockPos lobbyCenter;
    /**
     * Set once per round in playing when the head start ends; canHurt and canBreak read it to hold
     * hunters back until then.
     */
    private boolean released;
    /** Last known position of each runner, per dimension. */
    private final Map<UUID, Map<ResourceKey<Level>, BlockPos>> lastSeen = new HashMap<>();

    public ManhuntGame(WorldGroup group) { super(group, GameKind.MANHUNT); }

    /**
     * Option floors: at least one runner, and a head start of at least five seconds (begin
     * multiplies it by 20 for effect ticks).
     */
    private int runnerCount() { return Math.max(1, option("runners")); }
    private int headStart() { return Math.max(5, option("head_start")); }

    @Override public int minPlayers() { return 2; }
    @Override public int maxPlayers() { return 16; }
    @Override public int teamSize() { return 1; }

    @Override protected boolean usesColors() { return true; }
    @Override protected int teamCount(int players) { return 2; }
    @Override protected int selectableTeams() { return 2; }
    /**
     * Hunters may take 15 places, the player limit of 16 minus the one runner that is always kept.
     */
    @Override protected int teamCapacity(TeamColor color) {
        // Runners are capped by the runners option; hunters take the rest.
        return color == RUNNERS ? runnerCount() : 15;
    }
    @Override protected Component teamName(TeamColor color) {
        return Component.translatable(color == RUNNERS ? "coworld.manhunt.runners" : "coworld.manhunt.hunters")
                .withStyle(color.chat());
    }

    @Override
    protected void assignTeams(List<ServerPlayer> players) {
        // Leaves at least one hunter: with 3 players and a runners option of 5, only 2 can run.
        int runners = Math.min(runnerCount(), players.size() - 1);
        List<ServerPlayer> volunteers = new ArrayList<>();
        List<ServerPlayer> others = new ArrayList<>();
        // Players who asked to run are kept apart from everyone else.
        for (ServerPlayer p : players) (wanted.get(p.getUUID()) == RUNNERS ? volunteers : others).add(p);
        Collections.shuffle(volunteers);
        Collections.shuffle(others);
        List<ServerPlayer> order = new ArrayList<>(volunteers);
        // List.sort is stable, so the shuffled order holds within each group while players who did
        // not ask to hunt move ahead of those who did and fill any spare runner places first.
        others.sort((a, b) -> Boolean.compare(wanted.get(a.getUUID()) == HUNTERS, wanted.get(b.getUUID()) == HUNTERS));
        order.addAll(others);
        for (int i = 0; i < order.size(); i++) {
            // Math.max keeps one runner even when runners came out as 0, which happens only with a
            // single player. For example, 4 players, one runner volunteer and a runners option of
            // 2 give the volunteer plus the first undecided player as runners.
            teams.put(order.get(i).getUUID(), i < Math.max(1, runners) ? RUNNERS : HUNTERS);
        }
    }

    @Override
    public void onLoad() {
        CompoundTag state = state();
        // The lobby position must be restored before super.onLoad, since the base class may call
        // arenaReady or lobbySpawn during loading.
        lobbyCenter = state.contains("Lobby") ? BlockPos.of(state.getLong("Lobby")) : null;
        super.onLoad();
    }

    @Override protected Vec3 lobbySpawn() {
        // Players appear one block above the lobby centre and four blocks toward +z.
        if (lobbyCenter != null) return Vec3.atBottomCenterOf(lobbyCenter.above()).add(0, 0, 4);
        return Vec3.atBottomCenterOf(level().getSharedSpawnPos());
    }

    @Override
    protected void prepare() {
        // Once the lobby exists, including after a reload, nothing is rebuilt.
        if (lobbyCenter != null) return;
        BlockPos spawn = level().getSharedSpawnPos();
        BlockPos ground = Build.ground(level(), spawn.getX(), spawn.getZ());
        // Remember the ground below the lobby as the round's spawn.
        state().putLong("Ground", ground.asLong());
        // The lobby floats 60 blocks above the ground, but never closer than 12 blocks to the
        // build limit.
        lobbyCenter = new BlockPos(ground.getX(), Math.min(ground.getY() + 60, level().getMaxBuildHeight() - 12), ground.getZ());
        Build.lobby(level(), lobbyCenter, kind, Blocks.DEEPSLATE_TILES.defaultBlockState(), Blocks.AMETHYST_BLOCK.defaultBlockState());
        state().putLong("Lobby", lobbyCenter.asLong());
    }

    @Override protected boolean arenaReady() { return lobbyCenter != null; }

    /** Where runners start and hunters are released and respawn. */
    private Vec3 groundSpawn() {
        // A stored ground position wins, so every call returns the same spot.
        if (state().contains("Ground")) return Vec3.atBottomCenterOf(BlockPos.of(state().getLong("Ground")));
        if (lobbyCenter != null) {
            // Walk down from below the lobby to the first solid block.
            BlockPos pos = lobbyCenter.below(3);
            while (pos.getY() > level().getMinBuildHeight() && !level().getBlockState(pos).blocksMotion()) pos = pos.below();
            // The result is saved so the walk happens at most once.
            state().putLong("Ground", pos.above().asLong());
            return Vec3.atBottomCenterOf(pos.above());
        }
        BlockPos spawn = level().getSharedSpawnPos();
        // Without a lobby, the top motion-blocking, non-leaf block at the world spawn is used.
        return Vec3.atBottomCenterOf(level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn));
    }

    @Override
    protected void begin(List<ServerPlayer> players) {
        released = false;
        // Positions from an earlier round would otherwise steer trackers in this one.
        lastSeen.clear();
        Vec3 spawn = groundSpawn();
        for (ServerPlayer player : players) {
            GamePlayers.reset(player, GameType.SURVIVAL);
            if (teams.get(player.getUUID()) == RUNNERS) {
                GamePlayers.teleport(player, level(), spawn, 0);
                Chat.title(player, Component.translatable("coworld.manhunt.you_run").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                        Component.translatable("coworld.manhunt.you_run_sub", headStart()), 5, 70, 15);
            } else {
                // Both effects last exactly the head start (seconds × 20 ticks) and are removed
                // early at release anyway.
                player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, headStart() * 20, 0, false, false));
                // Slowness at amplifier 10 keeps hunters nearly still in the lobby.
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, headStart() * 20, 10, false, false));
                giveTracker(player);
                Chat.title(player, Component.translatable("coworld.manhunt.you_hunt").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                        Component.translatable("coworld.manhunt.you_hunt_sub", headStart()), 5, 70, 15);
            }
        }
    }

    @Override
    protected void playing() {
        // Fires once per round, on the first tick at or after the head start.
        if (!released && elapsed >= headStart()) {
            released = true;
            Vec3 spawn = groundSpawn();
            for (ServerPlayer p : players()) {
                if (teams.get(p.getUUID()) == HUNTERS && alive.contains(p.getUUID())) {
                    p.removeEffect(MobEffects.BLINDNESS);
                    p.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                    // Only living hunters are moved down to the runners' start.
                    GamePlayers.teleport(p, level(), spawn, 0);
                }
            }
            broadcast(Component.translatable("coworld.manhunt.released").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
            GamePlayers.sound(players(), SoundEvents.WOLF_HOWL, 1, 0.8f);
        }

        // Record where each living runner was last seen in each dimension.
        for (ServerPlayer p : players()) {
            // Each tick overwrites the entry for the runner's current dimension, so every visited
            // dimension keeps that runner's latest position there.
            if (teams.get(p.getUUID()) == RUNNERS && alive.contains(p.getUUID())) {
                lastSeen.computeIfAbsent(p.getUUID(), id -> new HashMap<>())
                        .put(p.level().dimension(), p.blockPosition());
            }
        }

        if (!released) return;
        for (ServerPlayer hunter : players()) {
            if (teams.get(hunter.getUUID()) != HUNTERS) continue;
            ServerPlayer nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            for (ServerPlayer runner : players()) {
                // The nearest living runner is chosen by squared distance, and only among runners
                // in the hunter's own level.
                if (teams.get(runner.getUUID()) == RUNNERS && alive.contains(runner.getUUID())
                        && runner.level() == hunter.level()) {
                    double distance = runner.distanceToSqr(hunter);
                    if (distance < nearestDistance) { nearestDistance = distance; nearest = runner; }
                }
            }
            // Only trackers held in the main or off hand are updated.
            for (ItemStack stack : List.of(hunter.getMainHandItem(), hunter.getOffhandItem())) {
                if (!isTracker(stack)) continue;
                if (nearest != null) {
                    pointCompass(hunter, stack, nearest);
                    // Distance is shown in whole blocks: the square root of the squared distance,
                    // truncated.
                    Chat.actionBar(hunter, Component.translatable("coworld.manhunt.tracking",
                            nearest.getDisplayName(), (int) Math.sqrt(nearestDistance)).withStyle(ChatFormatting.YELLOW));
                } else {
                    // Other dimension: point at where the runners were last seen.
                    BlockPos last = lastSeenIn(hunter.level().dimension());
                    // With no record for this dimension, the compass keeps its old target and only
                    // the message changes.
                    if (last != null) {
                        stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(
                                Optional.of(GlobalPos.of(hunter.level().dimension(), last)), false));
                    }
                    Chat.actionBar(hunter, Component.translatable("coworld.manhunt.other_dimension").withStyle(ChatFormatting.GRAY));
                }
            }
        }
    }

    @Nullable
    private BlockPos lastSeenIn(ResourceKey<Level> dimension) {
        // Returns the first match in HashMap iteration order, with no preference for the nearest
        // or most recent runner.
        for (Map<ResourceKey<Level>, BlockPos> seen : lastSeen.values()) {
            BlockPos pos = seen.get(dimension);
            if (pos != null) return pos;
        }
        return null;
    }

    /** Points the compass at the target's current position. */
    public static void pointCompass(ServerPlayer holder, ItemStack compass, ServerPlayer target) {
        // The tracked flag is false, so the compass points at the position without needing a
        // lodestone block there.
        compass.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(
                Optional.of(GlobalPos.of(target.level().dimension(), target.blockPosition())), false));
    }

    private static boolean isTracker(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack counts as a tracker only if it is a compass whose custom data holds the flag set
        // to true.
        return stack.is(Items.COMPASS) && data != null && data.copyTag().getBoolean("coworld_tracker");
    }

    private void giveTracker(ServerPlayer hunter) {
        ItemStack compass = new ItemStack(Items.COMPASS);
        compass.set(DataComponents.ITEM_NAME, Component.translatable("coworld.manhunt.tracker")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(TRACKER_TAG, true);
        compass.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // The glint marks the tracker visually apart from plain compasses.
        compass.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        hunter.getInventory().add(compass);
    }

    @Override
    public boolean onLethal(ServerPlayer player, DamageSource source) {
        // Only a living hunter during play is caught here; runners and everything else go to the
        // base handling.
        if (phase == Phase.PLAYING && teams.get(player.getUUID()) == HUNTERS && alive.contains(player.getUUID())) {
            // Hunters don't get knocked out: drop their loot, respawn them.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().getItem(i);
                // Trackers are not dropped, so they never pass to other players; the clear below
                // then removes them and giveTracker issues a fresh one.
                if (!stack.isEmpty() && !isTracker(stack)) player.drop(stack, true, false);
            }
            player.getInventory().clearContent();
            ServerPlayer killer = killerOf(player, source);
            broadcast(Component.literal("☠ ").withStyle(ChatFormatting.DARK_RED)
                    .append(GamePlayers.name(player, HUNTERS))
                    .append(Component.translatable(killer != null ? "coworld.game.feed.killed" : "coworld.game.feed.died")
                            .withStyle(ChatFormatting.GRAY))
                    .append(killer != null ? GamePlayers.name(killer, teams.get(killer.getUUID())) : Component.empty()));
            GamePlayers.reset(player, GameType.SURVIVAL);
            GamePlayers.teleport(player, level(), groundSpawn(), 0);
            giveTracker(player);
            Chat.title(player, Component.translatable("coworld.manhunt.respawned").withStyle(ChatFormatting.RED),
                    Component.empty(), 5, 30, 10);
            // Returning true without calling super skips the base knockout, so the hunter stays in
            // alive.
            return true;
        }
        return super.onLethal(player, source);
    }

    @Override
    public boolean canHurt(ServerPlayer target, DamageSource source) {
        // Hunters can't be hurt before they're released.
        if (phase == Phase.PLAYING && !released && teams.get(target.getUUID()) == HUNTERS) return false;
        return super.canHurt(target, source);
    }

    @Override
    public boolean canBreak(ServerPlayer player, BlockPos pos, BlockState state) {
        // Hunters can't break blocks until they're released.
        return super.canBreak(player, pos, state) && (released || teams.get(player.getUUID()) == RUNNERS);
    }

    @Override
    public void onEntityDeath(LivingEntity entity, DamageSource source) {
        // Runners win as soon as any ender dragon dies during play, wherever the kill happened.
        if (entity instanceof EnderDragon && phase == Phase.PLAYING) {
            broadcast(Component.translatable("coworld.manhunt.dragon_slain").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
            endRound(RUNNERS);
        }
    }

    @Override protected boolean newMapEachRound() { return true; }

    @Override
    protected void cleanup() {
        // The id is read now because the delayed task runs after the round has finished.
        String id = group.id();
        broadcast(Component.translatable("coworld.manhunt.new_map").withStyle(ChatFormatting.AQUA));
        // The delay lets the new-map message reach players before the world is replaced.
        Tasks.later(20, () -> {
            try {
                // A failed regeneration is logged and leaves the current world in place rather
                // than throwing from the task.
                CoWorldManager.regenerate(id, WorldOptions.randomSeed());
            } catch (Exception e) {
                CoWorld.LOGGER.error("Could not regenerate manhunt world {}", id, e);
            }
        });
    }

    @Override
    protected void roundLines(ServerPlayer viewer, List<Component> lines) {
        TeamColor mine = teams.get(viewer.getUUID());
        lines.add(line("time", clock(elapsed)));
        // Counts down to release: a head start of 30 at elapsed 12 shows 18.
        if (!released) lines.add(line("hunters_in", clock(headStart() - elapsed)).withStyle(ChatFormatting.RED));
        lines.add(Component.empty());
        // Runners show living over total, for example 1/2, while the hunter count includes only
        // hunters still in alive.
        int runners = 0, runnersAlive = 0, hunters = 0;
        for (var entry : teams.entrySet()) {
            if (entry.getValue() == RUNNERS) { runners++; if (alive.contains(entry.getKey())) runnersAlive++; }
            else if (alive.contains(entry.getKey())) hunters++;
        }
        lines.add(Component.literal("■ ").withStyle(RUNNERS.chat()).append(teamName(RUNNERS))
                .append(Component.literal("  " + runnersAlive + "/" + runners).withStyle(ChatFormatting.WHITE)));
        lines.add(Component.literal("■ ").withStyle(HUNTERS.chat()).append(teamName(HUNTERS))
                .append(Component.literal("  " + hunters).withStyle(ChatFormatting.WHITE)));
        lines.add(Component.empty());
        // Every viewer not on the runners team sees the hunter goal.
        lines.add(line(mine == RUNNERS ? "goal_runner" : "goal_hunter").withStyle(ChatFormatting.GRAY));
    }
}
