/*
 * Runs the arena side of a round on the world's own terrain. prepare picks a new arena spot or
 * reuses a saved, unplayed one, and asks Build to keep its chunks loaded. arenaReady waits for
 * those chunks, finds the ground, decorates it, builds the lobby above it, centres the world
 * border and records the spot in the game state so it survives a reload. begin places players at
 * the subclass's start spots and sets elapsed negative for a freeze that tick enforces; playing
 * then drives titles, the grace announcement and the border shrink by elapsed seconds. cleanup and
 * onUnload release the chunk ticket, and cleanup schedules removal of the old lobby once a newer
 * one exists.
 */
package com.belrovio.coworld.game;

import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Tasks;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.Vec3;

/**
 * Shared structure for the games that fight on the world's own terrain: each round gets an arena further out in the world, kept loaded by a chunk ticket, with a lobby built above it. When the countdown ends every player is placed at a start spot and later the world border closes in.
 */
public abstract class ArenaRoundGame extends RoundGame
{
    /**
     * Blocks between successive arenas along X: round 1 sits at x 3000, round 2 at x 6000, and so
     * on.
     */
    private static final int SPACING = 3000;
    /**
     * Freeze length in seconds before fighting starts.
     */
    private static final int FREEZE = 5;

    /** Where the current arena stands. */
    @Nullable
    protected BlockPos center;
    /** The lobby built above it. */
    @Nullable
    private BlockPos lobbyCenter;
    /**
     * True once the arena and lobby exist for the current center; set by arenaReady, or by prepare
     * when it reuses a saved arena, and checked first so arenaReady builds only once.
     */
    private boolean built;
    /**
     * Chunk radius passed to preload, loaded and release; it must still hold the value used at
     * preload so release removes that same ticket.
     */
    private int preloadRadius;
    /**
     * Each player's start spot from begin, used by tick to hold them in place during the freeze.
     */
    private final Map<UUID, Vec3> spots = new HashMap<>();
    /**
     * Set when the border starts moving, so the scoreboard switches from a countdown to the live
     * size.
     */
    private boolean shrinking;

    protected ArenaRoundGame(WorldGroup group, GameKind kind)
    {
        super(group, kind);
    }

    @Override
    public boolean allowsPortals()
    {
        return false;
    }

    /**
     * Never below 64 blocks, whatever the option holds.
     */
    public int arenaSize()
    {
        return Math.max(64, option("arena_size"));
    }

    // What each game decides for itself

    protected abstract BlockState lobbyFloor();

    protected abstract BlockState lobbyAccent();

    protected abstract void decorate(BlockPos ground);

    /** Called when an arena that was built but never played is reused. */
    protected void restoreArena(BlockPos ground)
    {
    }

    protected abstract List<Vec3> startSpots(int players);

    /** Called for each player once they are placed at their start spot. */
    protected abstract void equip(ServerPlayer player);

    /** Seconds of fighting before the border starts closing, and how long it takes. */
    protected abstract int shrinkAt();

    protected abstract int shrinkFor();

    /**
     * Border width in blocks that the shrink ends at.
     */
    protected int finalBorder()
    {
        return 20;
    }

    // Lifecycle

    @Override
    public void onCreate()
    {
        // Spawn radius 0 makes respawns land exactly on the spawn point that arenaReady sets above
        // the lobby.
        GameRules rules = group.levelData().getGameRules();
        rules.getRule(GameRules.RULE_ANNOUNCE_ADVANCEMENTS).set(false, null);
        rules.getRule(GameRules.RULE_DOINSOMNIA).set(false, null);
        rules.getRule(GameRules.RULE_DO_PATROL_SPAWNING).set(false, null);
        rules.getRule(GameRules.RULE_DO_TRADER_SPAWNING).set(false, null);
        rules.getRule(GameRules.RULE_SPAWN_RADIUS).set(0, null);
    }

    @Override
    public void onLoad()
    {
        // The saved lobby is restored so prepare can tell a still standing lobby from none after a
        // reload.
        CompoundTagView state = new CompoundTagView(state());
        this.lobbyCenter = state.pos("Lobby");

        super.onLoad();
    }

    @Override
    protected Vec3 lobbySpawn()
    {
        if (this.lobbyCenter != null)
        {
            // Players stand one block above the lobby floor and four blocks toward +Z, off the
            // beacon in its middle.
            return Vec3.atBottomCenterOf(this.lobbyCenter.above()).add(0, 0, 4);
        }
        // Before any lobby exists, the level's shared spawn is used.
        return Vec3.atBottomCenterOf(this.level().getSharedSpawnPos());
    }

    @Override
    protected void prepare()
    {
        // The ticket radius grows with arena size and is capped at 12 chunks: size 256 gives
        // 256/32 + 2 = 10, size 400 would give 14 and is cut to 12, and the minimum size 64 gives
        // 4.
        this.preloadRadius = Math.min(12, this.arenaSize() / 32 + 2);

        // Reuse needs a saved lobby, a saved arena ground and no begin since then, because begin
        // sets ArenaPlayed to true.
        if (this.lobbyCenter != null && this.state().contains("ArenaGround") && !this.state().getBoolean("ArenaPlayed"))
        {
            // An unplayed arena is still standing: reuse it and its lobby.
            this.center = BlockPos.of(this.state().getLong("ArenaGround"));
            // The ticket is taken again because cleanup or onUnload released it; built is set so
            // arenaReady skips building, and returning here leaves the stored round number
            // unchanged.
            Build.preload(this.level(), this.center, this.preloadRadius);

            WorldBorder border = this.level().getWorldBorder();
            border.setCenter(this.center.getX() + 0.5, this.center.getZ() + 0.5);
            border.setSize(this.arenaSize());

            this.restoreArena(this.center);
            this.built = true;

            return;
        }

        // Each round gets its own spot further out along the X axis.
        int round = this.state().getInt("Round") + 1;
        // The counter is saved at once so a reload continues from this round instead of reusing
        // its coordinates.
        this.state().putInt("Round", round);
        // Y 64 is only a placeholder; arenaReady replaces center with the real ground height once
        // the chunk is loaded.
        this.center = new BlockPos(round * SPACING, 64, 0);
        this.built = false;

        this.preloadRadius = Math.min(12, this.arenaSize() / 32 + 2);
        Build.preload(this.level(), this.center, this.preloadRadius);
    }

    @Override
    protected float preparation()
    {
        return this.center == null ? 0 : Build.loaded(this.level(), this.center, this.preloadRadius);
    }

    @Override
    protected boolean arenaReady()
    {
        if (this.built)
        {
            return true;
        }

        // Wait until every chunk under the arena is loaded.
        if (this.center == null || this.preparation() < 1)
        {
            return false;
        }

        // center keeps its column but takes the surface height.
        BlockPos ground = Build.ground(this.level(), this.center.getX(), this.center.getZ());
        this.center = ground;

        // The lobby floats 42 blocks over the ground but at least 12 below the build limit: ground
        // 70 gives 112, while ground 300 under a limit of 320 gives 308.
        int lobbyY = Math.min(ground.getY() + 42, this.level().getMaxBuildHeight() - 12);
        BlockPos newLobby = new BlockPos(ground.getX(), lobbyY, ground.getZ());
        this.decorate(ground);
        Build.lobby(this.level(), newLobby, this.kind, this.lobbyFloor(), this.lobbyAccent());

        this.lobbyCenter = newLobby;
        this.state().putLong("Lobby", newLobby.asLong());
        // New players and respawns appear on the lobby.
        this.group.levelData().setSpawn(newLobby.above(), 0);

        WorldBorder border = this.level().getWorldBorder();
        border.setCenter(ground.getX() + 0.5, ground.getZ() + 0.5);
        border.setSize(this.arenaSize());

        // Saving the ground with ArenaPlayed false lets prepare reuse this arena after a restart
        // if no round was started on it.
        this.state().putLong("ArenaGround", ground.asLong());
        this.state().putBoolean("ArenaPlayed", false);
        this.built = true;

        return true;
    }

    @Override
    protected void begin(List<ServerPlayer> players)
    {
        // Marked as played first, so a later prepare builds a new arena instead of reusing this
        // one.
        this.state().putBoolean("ArenaPlayed", true);
        this.spots.clear();
        this.shrinking = false;

        // When there are fewer spots than players, i % starts.size() wraps around and several
        // players share a spot.
        List<Vec3> starts = this.startSpots(players.size());

        for (int i = 0; i < players.size(); i++)
        {
            ServerPlayer player = players.get(i);
            Vec3 spot = starts.get(i % starts.size());

            GamePlayers.reset(player, GameType.SURVIVAL);

            // Yaw turns each player to face the arena center: atan2 gives the direction's angle,
            // and subtracting 90 degrees matches Minecraft yaw, where 0 faces +Z. A spot due west
            // of the center has dz 0 and positive dx, giving -90, which faces +X toward the
            // center.
            float yaw = (float) (Mth.atan2(this.center.getZ() + 0.5 - spot.z, this.center.getX() + 0.5 - spot.x) * Mth.RAD_TO_DEG) - 90;
            GamePlayers.teleport(player, this.level(), spot, yaw);

            // Remembering the spot lets tick pull the player back during the freeze.
            this.spots.put(player.getUUID(), spot);
            this.equip(player);
        }

        // Negative elapsed marks the freeze; with FREEZE 5, playing shows 5 down to 1 before the
        // start at zero.
        this.elapsed = -FREEZE;
    }

    @Override
    public void tick()
    {
        // Only the freeze is handled here, and no super.tick call is made.
        if (this.phase == Phase.PLAYING && this.elapsed < 0)
        {
            // Keep living players on their start spot while the countdown is on.
            for (ServerPlayer player : this.players())
            {
                Vec3 spot = this.spots.get(player.getUUID());

                // A move of more than 0.2 blocks (squared distance 0.04) snaps a living player
                // back, keeping their current view direction; eliminated players are free to move.
                if (spot != null && this.alive.contains(player.getUUID()) && player.position().distanceToSqr(spot) > 0.04)
                {
                    player.connection.teleport(spot.x, spot.y, spot.z, player.getYRot(), player.getXRot());
                }
            }
            return;
        }
    }

    @Override
    protected void playing()
    {
        // During the freeze only the countdown title runs, and every check below is skipped.
        if (this.elapsed < 0)
        {
            for (ServerPlayer player : this.players())
            {
                Chat.title(player, Component.literal(String.valueOf(-this.elapsed)).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), Component.empty(), 0, 25, 0);
            }
            GamePlayers.sound(this.players(), SoundEvents.NOTE_BLOCK_PLING.value(), 1, 1);
            return;
        }
        else if (this.elapsed == 0)
        {
            // At zero the GO title shows, with the grace length as a subtitle when there is one.
            for (ServerPlayer player : this.players())
            {
                Chat.title(player, Component.translatable("coworld.game.go").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD), this.graceSeconds() > 0 ? Component.translatable("coworld.game.grace", this.graceSeconds()).withStyle(ChatFormatting.GRAY) : Component.empty(), 0, 30, 10);
            }
            GamePlayers.sound(this.players(), SoundEvents.NOTE_BLOCK_PLING.value(), 1, 2);
        }

        // With no grace time, PvP is never announced.
        if (this.graceSeconds() > 0 && this.elapsed == this.graceSeconds())
        {
            this.broadcast(Component.translatable("coworld.game.pvp_on").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
            GamePlayers.sound(this.players(), SoundEvents.ENDER_DRAGON_GROWL, 0.5F, 1.2F);
        }

        // The warning comes one minute ahead; when shrinkAt is under 60 that moment falls in the
        // freeze, which returns early, so no warning is given.
        if (this.elapsed == this.shrinkAt() - 60)
        {
            this.broadcast(Component.translatable("coworld.game.border_soon", 60).withStyle(ChatFormatting.GOLD));
        }

        if (this.elapsed == this.shrinkAt())
        {
            this.shrinking = true;
            // The border moves from its current size to finalBorder over shrinkFor seconds,
            // converted to milliseconds: shrinkFor 120 gives 120000.
            this.level().getWorldBorder().lerpSizeBetween(this.level().getWorldBorder().getSize(), this.finalBorder(), this.shrinkFor() * 1000L);
            this.broadcast(Component.translatable("coworld.game.border_moving", this.finalBorder()).withStyle(ChatFormatting.RED));
            GamePlayers.sound(this.players(), SoundEvents.BEACON_DEACTIVATE, 1, 0.6F);
        }

        // Reached when the shrink has finished.
        if (this.elapsed == this.shrinkAt() + this.shrinkFor())
        {
            this.broadcast(Component.translatable("coworld.game.final_fight").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));

            // Everyone still alive glows for the final fight.
            for (ServerPlayer player : this.players())
            {
                if (this.alive.contains(player.getUUID()))
                {
                    // A duration of -1 keeps the glow on without end, with particles and icon
                    // hidden.
                    player.addEffect(new MobEffectInstance(MobEffects.GLOWING, -1, 0, false, false));
                }
            }
        }
    }

    @Override
    protected void cleanup()
    {
        this.spots.clear();

        if (this.lobbyCenter != null)
        {
            BlockPos old = this.lobbyCenter;

            // Remove the old lobby once a new one has replaced it; stop waiting when this game is no longer the active one.
            Tasks.repeat(() ->
            {
                // The task holds the old position and removes it only once arenaReady has stored a
                // different lobbyCenter; returning false then ends the task.
                if (this.lobbyCenter != null && !this.lobbyCenter.equals(old))
                {
                    Build.removeLobby(this.level(), old);

                    return false;
                }

                return Games.of(this.group.id()) == this;
            });
        }

        // arenaReady changes center's height but not its x and z, so new ChunkPos(center) still
        // matches the ticket added in prepare.
        if (this.center != null)
        {
            Build.release(this.level(), this.center, this.preloadRadius);
        }
        // The border goes back to the full arena size after a shrink.
        this.level().getWorldBorder().setSize(this.arenaSize());
    }

    @Override
    public void onUnload()
    {
        super.onUnload();

        if (this.center != null)
        {
            Build.release(this.level(), this.center, this.preloadRadius);
        }
    }

    // Scoreboard

    @Override
    protected void roundLines(ServerPlayer viewer, List<Component> lines)
    {
        // During the freeze elapsed is negative, so the clock holds at 0.
        lines.add(this.line("time", this.clock(Math.max(0, this.elapsed))));

        // Grace remaining is the grace length minus elapsed, clamped so the freeze shows the full
        // grace.
        if (this.graceSeconds() > 0 && this.elapsed < this.graceSeconds())
        {
            lines.add(this.line("grace", this.clock(this.graceSeconds() - Math.max(0, this.elapsed))).withStyle(ChatFormatting.GREEN));
        }

        int size = (int) this.level().getWorldBorder().getSize();

        if (!this.shrinking)
        {
            // Before the shrink the line shows the current size and the time until it starts,
            // which includes the freeze: shrinkAt 600 at elapsed -5 shows 605 seconds.
            lines.add(this.line("border_in", size, this.clock(this.shrinkAt() - this.elapsed)));
        }
        else
        {
            // Gold while the border moves, red once it has reached its final size.
            lines.add(this.line("border", size).withStyle(this.elapsed >= this.shrinkAt() + this.shrinkFor() ? ChatFormatting.RED : ChatFormatting.GOLD));
        }

        lines.add(Component.empty());
        this.teamLines(lines);

        lines.add(Component.empty());
        lines.add(this.line("kills", this.kills.getOrDefault(viewer.getUUID(), 0)));
    }

    // Layout helpers

    /** Evenly spaced ground spots ringed around the arena center. */
    protected List<Vec3> ring(int count, double radius)
    {
        List<Vec3> spots = new ArrayList<>();
        // A count of 0 or less still yields one spot.
        int n = Math.max(1, count);

        for (int i = 0; i < n; i++)
        {
            // Spots are spread evenly: count 4 puts them at 0, 90, 180 and 270 degrees.
            double angle = (Math.PI * 2 * i) / n;
            BlockPos best = null;

            // Nudge the spot sideways, alternating directions, until it is off any fluid.
            for (int step = 0; step < 12 && best == null; step++)
            {
                // Offsets go 0, 0, +0.04, -0.04, +0.08, -0.08 and so on, reaching ±0.2 radians on
                // the last two of 12 tries; at radius 40, each 0.04 is about 1.6 blocks sideways.
                double theta = angle + (step % 2 == 0 ? 1 : -1) * (step / 2) * 0.04;
                int x = this.center.getX() + (int) Math.round(Math.cos(theta) * radius);
                int z = this.center.getZ() + (int) Math.round(Math.sin(theta) * radius);
                BlockPos pos = Build.ground(this.level(), x, z);

                // Both the surface block and the one below must hold no fluid.
                if (this.level().getBlockState(pos.below()).getFluidState().isEmpty() && this.level().getBlockState(pos).getFluidState().isEmpty())
                {
                    best = pos;
                }
            }
            // If every nudge hits fluid, the unshifted angle is used anyway.
            if (best == null)
            {
                best = Build.ground(this.level(), this.center.getX() + (int) Math.round(Math.cos(angle) * radius), this.center.getZ() + (int) Math.round(Math.sin(angle) * radius));
            }

            spots.add(Vec3.atBottomCenterOf(best));
        }

        return spots;
    }

    /** Reads block positions stored as longs in a tag. */
    private record CompoundTagView(CompoundTag tag)
    {
        @Nullable
        BlockPos pos(String key)
        {
            // A missing key gives null, which prepare and lobbySpawn treat as no lobby yet.
            return this.tag.contains(key) ? BlockPos.of(this.tag.getLong(key)) : null;
        }
    }
}
