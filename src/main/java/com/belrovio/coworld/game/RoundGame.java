/*
 * Runs a repeating match cycle from a once-per-second second() tick. PREPARING waits for prepare()
 * and arenaReady(), WAITING gathers lobby players until minPlayers(), and STARTING counts down.
 * startRound then deals teams and hands the alive players to begin(); eliminate and checkWin lead
 * to endRound, and finishRound clears the round and returns to PREPARING. Round state sits in
 * teams, alive, kills and names, keyed by player UUID, and a player counts as in the lobby exactly
 * when teams has no entry for them. Lobby team picks in wanted survive between rounds and are
 * cleared only when the player leaves or unpicks.
 */
package com.belrovio.coworld.game;

import com.belrovio.coworld.content.economy.Economy;
import com.belrovio.coworld.content.economy.Leaderboards;
import com.belrovio.coworld.net.GameActionPayload;
import com.belrovio.coworld.net.GameHudPayload;
import com.belrovio.coworld.net.GameMenuPayload;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Tasks;
import com.belrovio.coworld.world.WorldGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The flow every match-based game shares: waiting in the lobby, counting down,
 * playing, then a short ending before the arena is reset for the next round.
 * Subclasses supply the lobby, the arena and the per-round rules.
 */
public abstract class RoundGame extends GameController {

    /**
     * Seconds of countdown once enough players gather; FULL_COUNTDOWN is what it is cut to when
     * the lobby fills, and END_DELAY is the number of ENDING ticks before finishRound runs.
     */
    private static final int COUNTDOWN        = 30;
    private static final int FULL_COUNTDOWN   = 10;
    private static final int END_DELAY        = 9;

    /** Paid to every winner. */
    protected static final int WIN_COINS  = 60;

    /** Paid to the player who took somebody out. */
    protected static final int KILL_COINS = 10;

    /**
     * Normal order is PREPARING, WAITING, STARTING, PLAYING, ENDING, then back to PREPARING;
     * STARTING can also fall back to WAITING.
     */
    public enum Phase { PREPARING, WAITING, STARTING, PLAYING, ENDING }

    protected Phase phase = Phase.PREPARING;
    /**
     * Seconds left in STARTING; it is decremented before it is tested, so a value of 30 takes 30
     * STARTING ticks to reach 0.
     */
    protected int countdown;
    /** Seconds into the round; negative before the round is open. */
    protected int elapsed;
    /**
     * Counts the ENDING phase down from END_DELAY; finishRound runs on the tick it reaches 0.
     */
    private int endTimer;

    /** Team choices made in the lobby, honoured when teams are dealt if there is room. */
    protected final Map<UUID, TeamColor> wanted = new HashMap<>();

    /** Dealt teams for the current round. */
    protected final Map<UUID, TeamColor> teams = new LinkedHashMap<>();
    /**
     * UUIDs of dealt players still in the round; eliminate removes from it first, which makes a
     * second elimination of the same player a no-op.
     */
    protected final Set<UUID> alive = new HashSet<>();
    /**
     * Credited kills per killer this round; cleared only at startRound, so endRound can still read
     * them.
     */
    protected final Map<UUID, Integer> kills = new HashMap<>();
    /**
     * Profile names captured at round start, so the end message and the menu can still name
     * players who have gone; lookups fall back to "?".
     */
    protected final Map<UUID, String> names = new HashMap<>();

    /** The teams actually present this round, in colour order. */
    protected List<TeamColor> playingTeams = List.of();
    /**
     * True when the deal produced fewer than two teams; checkWin then ends the round only when
     * nobody is left, not when one team stands.
     */
    private boolean solo;
    /**
     * Set by endRound; null for a draw and before any round ends.
     */
    @Nullable protected TeamColor winner;

    /**
     * Set once prepare() has run; PREPARING only advances when this and arenaReady() both hold.
     */
    private boolean prepared;
    /**
     * Set by forceStart so STARTING keeps counting below minPlayers(); cleared only when the round
     * actually starts.
     */
    private boolean forced;

    protected RoundGame(WorldGroup group, GameKind kind) { super(group, kind); }

    /** Where waiting players are placed. */
    protected abstract Vec3 lobbySpawn();
    /** Build or pick the arena; called when the world opens and between rounds. */
    protected abstract void prepare();
    /**
     * Polled every second during PREPARING once prepare() has run.
     */
    protected abstract boolean arenaReady();
    /** Start the round and place every alive player. */
    protected abstract void begin(List<ServerPlayer> players);
    /** Runs each second while playing. */
    protected void playing() {}
    /** Tear the arena down between rounds. */
    protected abstract void cleanup();
    /** True if every round should get a fresh map instead of reusing one. */
    protected boolean newMapEachRound() { return false; }

    // ------------------------------------------------------------ configuration

    /** Players per team — from the {@code team_size} option. 1 means free-for-all. */
    public int teamSize() { return Math.max(1, option("team_size")); }

    /** Spots on one side. */
    protected int teamCapacity(TeamColor team) { return Math.max(1, teamSize()); }

    /** How many teams a deal is split into for this many players. */
    protected int teamCount(int players) {
        // Ceiling of players over team size, at least two teams and at most one per colour: 7
        // players with size 2 gives (7+1)/2 = 4 teams, and 1 player with size 1 still gives 2.
        int size = Math.max(1, teamSize());
        return Math.min(TeamColor.values().length, Math.max(2, (players + size - 1) / size));
    }

    /** What to call a side in the lobby, the menu and the feeds. */
    protected net.minecraft.network.chat.Component teamName(TeamColor team) { return team.displayName(); }

    /** Spots offered to pick from, or {@code 0} when there is no choosing. */
    protected int selectableTeams() {
        // In free-for-all there is nothing to pick; otherwise every colour is offered.
        return teamSize() <= 1 ? 0 : TeamColor.values().length;
    }

    /**
     * At least 2 whatever the option says; maxPlayers() is every colour filled to teamSize().
     */
    public int minPlayers() { return Math.max(2, option("min_players")); }
    public int maxPlayers() { return TeamColor.values().length * teamSize(); }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onLoad() {
        // Reset so the lobby waits again until the delayed prepare() below has finished.
        phase = Phase.PREPARING;
        prepared = false;
        // The task re-checks that this controller is still the one registered for the group, so a
        // game replaced during the delay never prepares its arena.
        Tasks.later(40, () -> {
            if (Games.of(group.id()) != this) return;
            prepare();
            prepared = true;
        });
    }

    @Override
    public void onUnload() {
        // Scoreboard teams are only handed out from startRound onward, so only a running or ending
        // round has any to remove.
        if (phase == Phase.PLAYING || phase == Phase.ENDING) {
            for (ServerPlayer p : players()) GamePlayers.leaveTeam(p);
        }
    }

    // ------------------------------------------------------------------- state

    public Phase phase() { return phase; }

    /**
     * ENDING counts too, so survivors keep using blocks through the celebration until finishRound
     * clears alive.
     */
    public boolean isPlaying(ServerPlayer player) {
        return (phase == Phase.PLAYING || phase == Phase.ENDING) && alive.contains(player.getUUID());
    }

    /** The team dealt for the current round, or {@code null}. */
    @Nullable
    public TeamColor teamOf(ServerPlayer player) { return teams.get(player.getUUID()); }

    /**
     * Everyone without a dealt team: the whole group between rounds, and spectators or newcomers
     * while a round runs.
     */
    protected List<ServerPlayer> lobbyPlayers() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (!teams.containsKey(p.getUUID())) out.add(p);
        return out;
    }

    // ------------------------------------------------------------------ tick

    @Override
    public void second() {
        switch (phase) {
            case PREPARING -> {
                // Players are moved to the lobby only on this transition, which also covers the
                // newMapEachRound path in finishRound.
                if (prepared && arenaReady()) {
                    phase = Phase.WAITING;
                    for (ServerPlayer p : lobbyPlayers()) GamePlayers.toLobby(p, this, lobbySpawn());
                }
            }
            case WAITING -> {
                // A countdown starts once the lobby reaches minPlayers().
                if (lobbyPlayers().size() >= minPlayers()) {
                    phase = Phase.STARTING;
                    countdown = COUNTDOWN;
                    broadcast(Component.translatable("coworld.game.countdown_started", COUNTDOWN)
                        .withStyle(ChatFormatting.GREEN));
                }
            }
            case STARTING -> {
                int n = lobbyPlayers().size();
                // A forced start ignores a lobby that has dropped below minPlayers(); otherwise
                // the countdown is abandoned and WAITING resumes.
                if (n < minPlayers() && !forced) {
                    phase = Phase.WAITING;
                    broadcast(Component.translatable("coworld.game.countdown_cancelled")
                        .withStyle(ChatFormatting.RED));
                    GamePlayers.sound(players(), SoundEvents.NOTE_BLOCK_BASS, 1f, 0.6f);
                    return;
                }
                // Only ever shortens: a full lobby at 25 seconds jumps to 10, while one already at
                // 7 keeps counting from 7.
                if (n >= maxPlayers() && countdown > FULL_COUNTDOWN) countdown = FULL_COUNTDOWN;
                countdown--;
                if (countdown <= 5 && countdown > 0) {
                    // Pitch climbs with each of the last five seconds: 1.2 at 5 up to 1.6 at 1.
                    GamePlayers.sound(players(), SoundEvents.NOTE_BLOCK_HAT, 1f, 1.2f + (5 - countdown) * 0.1f);
                }
                if (countdown <= 0) startRound();
            }
            case PLAYING -> {
                // If begin() set elapsed negative, this climb back to 0 is the opening delay that
                // canHurt, canBreak and canPlace wait out and the HUD shows as a timer.
                elapsed++;
                playing();
            }
            case ENDING -> {
                // Pre-decrement, so END_DELAY 9 gives nine ENDING ticks.
                if (--endTimer <= 0) finishRound();
            }
        }
    }

    // ------------------------------------------------------------ round control

    /** Start the countdown now, at six seconds at most, even without enough players. */
    public boolean forceStart() {
        // Refused mid-round, while the arena is still being prepared, or with nobody in the lobby;
        // a single player is enough otherwise.
        if (phase == Phase.PREPARING || phase == Phase.PLAYING || phase == Phase.ENDING || lobbyPlayers().isEmpty()) {
            return false;
        }
        forced = true;
        phase = Phase.STARTING;
        // Caps a running countdown at 6, so 20 becomes 6 and 3 stays 3; a spent or unset countdown
        // of 0 or less becomes 6.
        countdown = countdown <= 0 ? 6 : Math.min(countdown, 6);
        return true;
    }

    /** End the current round without a winner and go around again. */
    public boolean forceStop() {
        // Only a running round can be stopped; endRound(null) then takes the normal ENDING path as
        // a draw.
        if (phase != Phase.PLAYING) return false;
        endRound(null);
        return true;
    }

    /**
     * Deals the waiting lobby into teams, moves undealt players to spectating, and hands everyone
     * dealt to begin().
     */
    private void startRound() {
        forced = false;
        // Captured before teams is cleared, so it is the lobby as it stood at the end of the
        // countdown.
        List<ServerPlayer> queued = lobbyPlayers();

        // Deal the teams from scratch.
        teams.clear();
        alive.clear();
        kills.clear();
        names.clear();
        winner = null;
        assignTeams(queued);

        // Distinct dealt colours, sorted into enum order; a deal with one player or one team makes
        // the round solo.
        Set<TeamColor> seen = new HashSet<>(teams.values());
        playingTeams = new ArrayList<>(seen);
        Collections.sort(playingTeams);
        solo = seen.size() < 2;

        List<ServerPlayer> playing = new ArrayList<>();
        for (ServerPlayer p : queued) {
            TeamColor team = teams.get(p.getUUID());
            // assignTeams leaves players unplaced once every dealt team is at capacity.
            if (team == null) {
                // No spot left for them: they watch this round.
                GamePlayers.toSpectator(p);
                Chat.info(p, Component.translatable("coworld.game.no_room").withStyle(ChatFormatting.YELLOW));
                continue;
            }

            alive.add(p.getUUID());
            names.put(p.getUUID(), p.getGameProfile().getName());
            // Clearing any leftover scoreboard team first means joinTeam never stacks on an old
            // one, and free-for-all players end up with none.
            GamePlayers.leaveTeam(p);
            if (teamSize() > 1 || usesColors()) GamePlayers.joinTeam(p, group.id(), team);
            playing.add(p);
        }

        // PLAYING and elapsed are set before begin(), so begin() can push elapsed negative for an
        // opening delay.
        phase = Phase.PLAYING;
        elapsed = 0;
        begin(playing);

        GamePlayers.sound(players(), SoundEvents.ENDER_DRAGON_GROWL, 0.6f, 1.4f);
    }

    /** Whether a scoreboard team is given out for this game regardless of size. */
    protected boolean usesColors() { return false; }

    /**
     * Deal the lobby into teams: wanted colours first, the rest shuffled into
     * the emptiest team that still has room.
     */
    protected void assignTeams(List<ServerPlayer> queued) {
        // Only the first count colours are used: 5 players in teams of 2 get the first three
        // colours.
        int count = teamCount(queued.size());
        List<TeamColor> dealt = List.of(TeamColor.values()).subList(0, count);

        Map<TeamColor, Integer> sizes = new EnumMap<>(TeamColor.class);
        List<ServerPlayer> loose = new ArrayList<>();

        // Picks are honoured in queue order while the picked colour is dealt and has room; later
        // or unusable picks fall through to the random deal.
        for (ServerPlayer p : queued) {
            TeamColor pick = wanted.get(p.getUUID());
            if (pick != null && dealt.contains(pick) && sizes.getOrDefault(pick, 0) < teamCapacity(pick)) {
                teams.put(p.getUUID(), pick);
                sizes.merge(pick, 1, Integer::sum);
            } else {
                loose.add(p);
            }
        }

        // Shuffled so leftover players land on teams at random, each going to the emptiest team
        // with room; ties go to the earlier colour, because only a strictly smaller size replaces
        // the current spot.
        Collections.shuffle(loose);
        for (ServerPlayer p : loose) {
            TeamColor spot = null;
            // With sizes Red 2, Blue 1, Green 1 and capacity 2, Blue is chosen; if every team is
            // full, spot stays null and the player is skipped.
            for (TeamColor team : dealt) {
                int capacity = teamCapacity(team);
                if (sizes.getOrDefault(team, 0) < capacity
                    && (spot == null || sizes.getOrDefault(team, 0) < sizes.getOrDefault(spot, 0))) {
                    spot = team;
                }
            }
            if (spot == null) continue;
            teams.put(p.getUUID(), spot);
            sizes.merge(spot, 1, Integer::sum);
        }
    }

    /**
     * Dealt teams with at least one player still alive, in colour order.
     */
    protected List<TeamColor> teamsAlive() {
        List<TeamColor> out = new ArrayList<>();
        for (TeamColor t : playingTeams) if (teamAlive(t)) out.add(t);
        return out;
    }

    protected boolean teamAlive(TeamColor team) {
        for (UUID id : alive) if (teams.get(id) == team) return true;
        return false;
    }

    /** Take someone out of the round. */
    protected void eliminate(ServerPlayer player, @Nullable ServerPlayer killer, boolean death, boolean left) {
        // A player already out or never dealt is ignored, so a death followed by a disconnect
        // eliminates only once.
        if (!alive.remove(player.getUUID())) return;
        TeamColor team = teams.get(player.getUUID());

        // A player who left gets no item drop, bolt, spectator move or title, since they are no
        // longer in the world.
        if (!left) {
            if (death) player.getInventory().dropAll();
            // The bolt is visual only, marking the fall without dealing damage or lighting fires.
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(player.serverLevel());
            if (bolt != null) {
                bolt.moveTo(player.position());
                bolt.setVisualOnly(true);
                player.serverLevel().addFreshEntity(bolt);
            }
            GamePlayers.toSpectator(player);
            // Lift the new spectator a little above where they fell.
            player.teleportTo(player.getX(),
                Math.max(player.getY(), level().getMinBuildHeight() + 10) + 3, player.getZ());
            // The subtitle names the killer in their team colour, or falls back to a generic line.
            Chat.title(player,
                Component.translatable("coworld.game.eliminated").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                killer != null
                    ? Component.translatable("coworld.game.eliminated_by", GamePlayers.name(killer, teams.get(killer.getUUID())))
                    : Component.translatable("coworld.game.eliminated_sub"), 5, 50, 15);
        }

        // Self-inflicted deaths earn nothing; otherwise the killer gets a kill count, a sound and
        // KILL_COINS.
        if (killer != null && killer != player) {
            kills.merge(killer.getUUID(), 1, Integer::sum);
            killer.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.6f);
            Economy.earn(killer, KILL_COINS, Economy.Source.GAMES);
        }

        // The feed names the player and appends how they went out.
        MutableComponent feed = Component.literal("☠ ").withStyle(ChatFormatting.DARK_RED)
            .append(GamePlayers.name(player, team));
        if (left) {
            feed.append(Component.translatable("coworld.game.feed.quit").withStyle(ChatFormatting.GRAY));
        } else if (killer != null && killer != player) {
            feed.append(Component.translatable("coworld.game.feed.killed").withStyle(ChatFormatting.GRAY))
                .append(GamePlayers.name(killer, teams.get(killer.getUUID())));
        } else {
            // With no killer, the feed is rebuilt from the combat tracker's death message, which
            // names the player itself.
            feed = Component.literal("☠ ").withStyle(ChatFormatting.DARK_RED)
                .append(player.getCombatTracker().getDeathMessage().copy().withStyle(ChatFormatting.GRAY));
        }
        // alive has already lost this player, so the count is those still standing.
        feed.append(Component.translatable("coworld.game.feed.left", alive.size()).withStyle(ChatFormatting.DARK_GRAY));
        broadcast(feed);
        GamePlayers.sound(players(), SoundEvents.WITHER_SPAWN, 0.25f, 1.6f);

        // A team-out line only makes sense with more than one team dealt.
        if (team != null && !teamAlive(team) && playingTeams.size() > 1) {
            broadcast(Component.translatable("coworld.game.team_out", team.displayName())
                .withStyle(ChatFormatting.GRAY));
        }

        checkWin();
    }

    /** End the round once no team, or only one team, is left standing. */
    protected void checkWin() {
        // Ignores calls after the round has already ended, such as a disconnect during ENDING.
        if (phase != Phase.PLAYING) return;
        List<TeamColor> standing = teamsAlive();
        // No team left is a draw; one team left wins unless the round is solo, so in a solo round
        // only the last elimination ends it, and as a draw.
        boolean done = standing.isEmpty() || (standing.size() == 1 && !solo);
        if (done) endRound(standing.isEmpty() ? null : standing.get(0));
    }

    /** Who killed {@code player} for the purpose of crediting the kill. */
    @Nullable
    protected ServerPlayer killerOf(ServerPlayer player, DamageSource source) {
        // Direct attacker first, then the last player the game credits with hurting them; the
        // victim is never credited.
        Entity attacker = source.getEntity();
        if (attacker instanceof ServerPlayer killer && killer != player) return killer;
        if (player.getKillCredit() instanceof ServerPlayer credited && credited != player) return credited;
        return null;
    }

    // ---------------------------------------------------------------- listeners

    @Override
    public boolean onLethal(ServerPlayer player, DamageSource source) {
        // Only a running round eliminates; outside it, a non-spectator who would die is sent back
        // to the lobby spawn instead.
        if (isPlaying(player) && phase == Phase.PLAYING) {
            eliminate(player, killerOf(player, source), true, false);
        } else if (!player.isSpectator()) {
            GamePlayers.teleport(player, level(), lobbySpawn(), 0f);
        }
        return true;
    }

    @Override
    public boolean canHurt(ServerPlayer player, DamageSource source) {
        // Outside a running round no damage lands, and falling out of the world sends
        // non-spectators to the lobby.
        if (!isPlaying(player) || phase != Phase.PLAYING) {
            if (source.is(DamageTypes.FELL_OUT_OF_WORLD) && !player.isSpectator()) {
                GamePlayers.teleport(player, level(), lobbySpawn(), 0f);
            }
            return false;
        }
        // No damage at all during the opening delay.
        if (elapsed < 0) return false;

        // Player-on-player hits need the attacker alive in the round, and during grace they only
        // land if the damage bypasses invulnerability; other damage is unaffected by grace.
        if (source.getEntity() instanceof ServerPlayer attacker && attacker != player) {
            if (!isPlaying(attacker)) return false;
            if (elapsed < graceSeconds() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        }
        return true;
    }

    /** Seconds at the start of a round during which players cannot hurt each other. */
    protected int graceSeconds() { return 0; }

    @Override
    public boolean canBreak(ServerPlayer player, BlockPos pos, BlockState state) {
        // Building and breaking are limited to alive players once the opening delay is over.
        return isPlaying(player) && phase == Phase.PLAYING && elapsed >= 0;
    }

    @Override
    public boolean canPlace(ServerPlayer player, BlockPos pos, BlockState state) {
        return isPlaying(player) && phase == Phase.PLAYING && elapsed >= 0;
    }

    @Override
    public boolean canUseBlock(ServerPlayer player, BlockPos pos, BlockState state) {
        // Blocks can be used by alive players while PLAYING or ENDING, including during the
        // opening delay.
        return isPlaying(player);
    }

    // ---------------------------------------------------------------- ending

    /** End the current round, announce the winning team or a draw, and celebrate. */
    protected void endRound(@Nullable TeamColor who) {
        // Starts the ENDING countdown; who is null for a draw or a forced stop.
        phase = Phase.ENDING;
        endTimer = END_DELAY;
        winner = who;

        List<ServerPlayer> champions = new ArrayList<>();
        // Connected players dealt to the winning team, including teammates who were eliminated.
        for (ServerPlayer p : players()) if (who != null && teams.get(p.getUUID()) == who) champions.add(p);

        MutableComponent names = Component.empty();
        List<UUID> champs = new ArrayList<>();
        // Winner names in dealing order from the captured names; a draw matches no entry, since no
        // dealt team is null, so who.chat() is never reached with null.
        teams.forEach((id, t) -> {
            if (t == who) champs.add(id);
        });
        for (int i = 0; i < champs.size(); i++) {
            if (i > 0) names.append(Component.literal(", ").withStyle(ChatFormatting.GRAY));
            names.append(Component.literal(this.names.getOrDefault(champs.get(i), "?"))
                .withStyle(who.chat()));
        }

        // Draw, then a named single winner in plain free-for-all, otherwise the team's name in its
        // colour.
        Component title = who == null
            ? Component.translatable("coworld.game.draw").withStyle(ChatFormatting.GRAY, ChatFormatting.BOLD)
            : teamSize() <= 1 && !usesColors()
                ? Component.translatable("coworld.game.player_wins", names).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                : Component.translatable("coworld.game.team_wins", who.displayName()).withStyle(who.chat(), ChatFormatting.BOLD);

        // Winners see a victory title; everyone else sees the round title, with the winner names
        // as subtitle only in team or colour games.
        for (ServerPlayer p : players()) {
            boolean won = champions.contains(p);
            Chat.title(p,
                won ? Component.translatable("coworld.game.victory").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD) : title,
                won ? Component.translatable("coworld.game.victory_sub")
                    : (who != null && (teamSize() > 1 || usesColors()) ? names : Component.empty()),
                10, 80, 20);
            p.playNotifySound(won ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.RAID_HORN.value(),
                SoundSource.MASTER, won ? 1f : 0.5f, 1f);
        }
        broadcast(Component.translatable("coworld.game.round_over", title));

        if (!kills.isEmpty()) {
            // The highest kill count; on a tie, Collections.max returns any one of the leaders.
            UUID top = Collections.max(kills.entrySet(), Map.Entry.comparingByValue()).getKey();
            broadcast(Component.translatable("coworld.game.top_killer",
                Component.literal(this.names.getOrDefault(top, "?")).withStyle(ChatFormatting.YELLOW), kills.get(top)));
        }

        // Winners get a win on the leaderboard and the payout.
        for (ServerPlayer p : champions) {
            // Only connected champions are rewarded, eliminated teammates included.
            Leaderboards.add(p, "Wins", 1);
            Economy.earn(p, WIN_COINS, Economy.Source.GAMES);
        }

        // Fireworks use the winning team's colour, or white for a draw.
        final int color = who != null ? who.rgb() : 0xFFFFFF;
        // Six bursts spaced 12 units apart via Tasks.later; each is skipped once the phase has
        // left ENDING and fires only for champions still connected and in this level.
        for (int i = 0; i < 6; i++) {
            Tasks.later(i * 12, () -> {
                if (phase != Phase.ENDING) return;
                for (ServerPlayer p : champions) {
                    if (!p.hasDisconnected() && p.level() == level()) {
                        GamePlayers.firework(p.serverLevel(), p.position(), color);
                    }
                }
            });
        }
    }

    private void finishRound() {
        // Drops scoreboard teams and round state; kills and names stay until the next startRound,
        // but wanted picks are kept.
        for (ServerPlayer p : players()) GamePlayers.leaveTeam(p);
        teams.clear();
        alive.clear();
        playingTeams = List.of();

        // PREPARING is set after cleanup(), so the lobby cannot advance until the arena is ready
        // again.
        cleanup();
        phase = Phase.PREPARING;

        // A fresh map leaves prepared as it was, so PREPARING waits on arenaReady() and moves
        // players to the lobby on that transition.
        if (newMapEachRound()) return;
        // Reusing the map prepares it straight away and sends everyone to the lobby spawn now.
        prepare();
        prepared = true;
        for (ServerPlayer p : players()) GamePlayers.toLobby(p, this, lobbySpawn());
    }

    // ------------------------------------------------------------ connections

    @Override
    public void onEnter(ServerPlayer player, boolean firstVisit) {
        // Newcomers always start in the lobby; during a round they stay out of it until
        // finishRound.
        GamePlayers.toLobby(player, this, lobbySpawn());
        if (phase == Phase.PLAYING || phase == Phase.ENDING) {
            Chat.info(player, Component.translatable("coworld.game.round_running").withStyle(ChatFormatting.YELLOW));
        } else {
            Chat.info(player, Component.translatable("coworld.game.welcome",
                kind.displayName().copy().withStyle(s -> s.withColor(kind.color()).withBold(true))));
        }
    }

    @Override
    public void onLeave(ServerPlayer player) {
        // Their lobby pick is dropped so a full team frees the spot.
        wanted.remove(player.getUUID());
        GamePlayers.leaveTeam(player);
        // Eliminated before their team entry is removed, so the feed still shows their colour and
        // checkWin can end the round.
        if (alive.contains(player.getUUID()) && phase == Phase.PLAYING) {
            eliminate(player, null, false, true);
        }
        teams.remove(player.getUUID());
    }

    protected void broadcast(Component message) {
        for (ServerPlayer p : players()) Chat.info(p, message);
    }

    /**
     * Clamps below zero and pads seconds: 125 becomes "2:05".
     */
    protected static String clock(int seconds) {
        seconds = Math.max(0, seconds);
        return "%d:%02d".formatted(seconds / 60, seconds % 60);
    }

    /**
     * Prefixes HUD translation keys, so line("alive", n) looks up coworld.game.hud.alive.
     */
    protected MutableComponent line(String key, Object... args) {
        return Component.translatable("coworld.game.hud." + key, args);
    }

    // ----------------------------------------------------------------- HUD

    /** How far the arena preparation has got, from 0 to 1. */
    protected float preparation() { return 0f; }

    /**
     * The timer stays -1 unless a short countdown or the round's opening delay is running.
     */
    @Override
    public GameHudPayload hud(ServerPlayer player) {
        List<Component> out = new ArrayList<>();
        int timer = -1;
        switch (phase) {
            case PREPARING -> out.add(line("preparing", (int) (preparation() * 100)).withStyle(ChatFormatting.YELLOW));
            case WAITING -> {
                out.add(line("players", lobbyPlayers().size(), maxPlayers()));
                out.add(line("waiting", minPlayers()).withStyle(ChatFormatting.GRAY));
            }
            case STARTING -> {
                out.add(line("players", lobbyPlayers().size(), maxPlayers()));
                out.add(line("starts_in", countdown).withStyle(ChatFormatting.GREEN));
                // The big timer only shows for the last FULL_COUNTDOWN seconds.
                if (countdown <= FULL_COUNTDOWN) timer = countdown;
            }
            case PLAYING, ENDING -> {
                // elapsed -3 shows a timer of 3 while the round is still closed.
                if (elapsed < 0) timer = -elapsed;
                roundLines(player, out);
                if (phase == Phase.ENDING) {
                    out.add(Component.empty());
                    out.add(line("next_round", endTimer).withStyle(ChatFormatting.GRAY));
                }
            }
        }

        // In the lobby a player has no dealt team yet, so their pick is shown instead.
        TeamColor team = teams.get(player.getUUID());
        if (team == null && (phase == Phase.WAITING || phase == Phase.STARTING)) {
            team = wanted.get(player.getUUID());
        }
        if (team != null && (teamSize() > 1 || usesColors())) {
            out.add(Component.empty());
            out.add(line("your_team", teamName(team)));
        }

        // The icon is sent as its item registry key string.
        return new GameHudPayload(kind.displayName(),
            BuiltInRegistries.ITEM.getKey(kind.icon()).toString(), kind.color(), out, timer);
    }

    /** Subclass hook: the sidebar-style lines shown during a round. */
    protected abstract void roundLines(ServerPlayer player, List<Component> out);

    /** Each dealt team with the number still standing. */
    protected void teamLines(List<Component> out) {
        // Free-for-all shows one alive count; otherwise one row per dealt team with its standing
        // count, or ✘ when it is out.
        if (teamSize() <= 1 && !usesColors()) {
            out.add(line("alive", alive.size()));
            return;
        }
        for (TeamColor team : playingTeams) {
            int standing = 0;
            for (UUID id : alive) if (teams.get(id) == team) standing++;
            out.add(Component.literal("■ ").withStyle(team.chat())
                .append(team.displayName().copy().withStyle(ChatFormatting.WHITE))
                .append(Component.literal("  " + (standing > 0 ? standing : "✘"))
                    .withStyle(standing > 0 ? ChatFormatting.GREEN : ChatFormatting.DARK_RED)));
        }
    }

    // ----------------------------------------------------------------- menu

    @Override
    public GameMenuPayload menu(ServerPlayer player) {
        List<GameMenuPayload.Team> out = new ArrayList<>();
        int myIndex = -1;
        // PREPARING counts as lobby, so picks can be made while the arena builds.
        boolean lobby = phase == Phase.WAITING || phase == Phase.STARTING || phase == Phase.PREPARING;

        if (lobby) {
            // Iterating colours from ordinal 0 makes the index i equal to the colour's ordinal, so
            // myIndex is the player's pick.
            int slots = selectableTeams();
            for (int i = 0; i < slots; i++) {
                TeamColor color = TeamColor.values()[i];
                List<String> members = new ArrayList<>();
                for (ServerPlayer p : players()) {
                    if (wanted.get(p.getUUID()) == color) members.add(p.getGameProfile().getName());
                }
                if (wanted.get(player.getUUID()) == color) myIndex = i;
                out.add(new GameMenuPayload.Team(color.ordinal(), teamName(color),
                    members, teamCapacity(color), true));
            }
        } else {
            // During and after a round, rows show dealt teams, with ✘ before members who are out.
            for (TeamColor team : playingTeams) {
                List<String> members = new ArrayList<>();
                teams.forEach((id, t) -> {
                    if (t == team) members.add((alive.contains(id) ? "" : "✘ ") + names.getOrDefault(id, "?"));
                });
                if (teams.get(player.getUUID()) == team) myIndex = out.size();
                out.add(new GameMenuPayload.Team(team.ordinal(), teamName(team),
                    members, teamCapacity(team), teamAlive(team)));
            }
        }

        Component status = switch (phase) {
            case PREPARING -> line("preparing", (int) (preparation() * 100));
            case WAITING -> line("waiting", minPlayers());
            case STARTING -> line("starts_in", countdown);
            case PLAYING -> line("round_running", clock(elapsed));
            case ENDING -> line("next_round", endTimer);
        };

        // The final flag is true only for players with permission level 2 while waiting or
        // starting, in line with the START action's permission check.
        return new GameMenuPayload(kind.getName(), status, out, myIndex, List.of(), "",
            teamSize(), List.of(), List.of(),
            player.hasPermissions(2) && (phase == Phase.WAITING || phase == Phase.STARTING));
    }

    @Override
    public void action(ServerPlayer player, GameActionPayload action) {
        switch (action.action()) {
            case TEAM -> {
                // Picks are frozen once a round has started.
                if (phase == Phase.PLAYING || phase == Phase.ENDING) return;
                TeamColor team = TeamColor.byOrdinal(action.value());
                // An unknown or unoffered colour clears the pick; in free-for-all only ordinal 0
                // passes this check.
                if (team == null || team.ordinal() >= Math.max(selectableTeams(), 1)) {
                    wanted.remove(player.getUUID());
                    return;
                }
                // Picking the current colour again clears it.
                if (wanted.get(player.getUUID()) == team) {
                    wanted.remove(player.getUUID());
                } else {
                    // The player's own pick is a different colour here, so it is not counted
                    // against the new team's capacity.
                    long count = wanted.values().stream().filter(t -> t == team).count();
                    if (count >= teamCapacity(team)) {
                        Chat.error(player, Component.translatable("coworld.game.team_full", team.displayName()));
                        return;
                    }
                    wanted.put(player.getUUID(), team);
                    player.playNotifySound(SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 1f, 1f);
                }
            }
            case START -> {
                // Only permission level 2 may force a start; forceStart decides whether the phase
                // allows it.
                if (!player.hasPermissions(2)) return;
                if (!forceStart()) Chat.error(player, Component.translatable("coworld.game.cannot_start"));
            }
            default -> { }
        }
    }

    // --------------------------------------------------------------- helpers

    protected static net.minecraft.world.phys.Vec3 above(net.minecraft.core.BlockPos pos) {
        // The bottom centre of the block above pos, where something standing on pos would be.
        return net.minecraft.world.phys.Vec3.atBottomCenterOf(pos.above());
    }

    /**
     * Survival unless a subclass overrides it.
     */
    protected GameType playType() { return GameType.SURVIVAL; }
}
