/*
 * Runs a duels game for a world group, where players either wait in a queue keyed by kit and team
 * size or challenge one another directly. Full queues and accepted challenges become DuelMatch
 * instances, each in the lowest free arena slot. second() advances a clock, pairs up queues, runs
 * each match's per-second step and expires challenges, while tick() only ticks the matches. Three
 * sets of state must stay consistent: queues with queueOf, challenges keyed by target, and matches
 * with matchOf and usedSlots, which closed() releases. Damage, building and block-use hooks ask
 * whether the player is still fighting in a match and refuse outside one.
 */
package com.belrovio.coworld.game.duel;

import com.belrovio.coworld.game.Build;
import com.belrovio.coworld.game.GameController;
import com.belrovio.coworld.game.GameKind;
import com.belrovio.coworld.game.GamePlayers;
import com.belrovio.coworld.net.GameActionPayload;
import com.belrovio.coworld.net.GameHudPayload;
import com.belrovio.coworld.net.GameMenuPayload;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.WorldGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Duels. The group holds a lobby with one queue per {@code kit:size}, direct challenges
 * between players, and the running matches, each in its own arena slot.
 */
public class DuelsGame extends GameController {
    /**
     * Lobby origin: the lobby is built around it, kit labels ring it at radius 8.2, and the world
     * spawn is the block above it.
     */
    private static final BlockPos LOBBY = new BlockPos(0, 100, 0);

    /** Largest team size a queue accepts. */
    private static final int MAX_PAIRS = 4;

    /** Bump to rebuild the lobby. */
    private static final int LOBBY_VERSION = 2;

    /** How long a challenge stays open before it quietly dies. */
    private static final int CHALLENGE_SECONDS = 60;

    /** kit:pairSize to the players in that line, oldest first. */
    private final Map<String, LinkedHashSet<UUID>> queues = new LinkedHashMap<>();

    /** player to the kit:pairSize line they are in. */
    private final Map<UUID, String> queueOf = new HashMap<>();

    /** target to challenger to an open challenge. */
    private final Map<UUID, Map<UUID, Challenge>> challenges = new HashMap<>();

    /**
     * matches lists running matches, matchOf maps each participant to their match, and usedSlots
     * holds taken arena slots; startMatch fills all three and closed() empties them for one match.
     */
    private final List<DuelMatch> matches = new ArrayList<>();
    private final Map<UUID, DuelMatch> matchOf = new HashMap<>();
    private final Set<Integer> usedSlots = new HashSet<>();
    /**
     * Counts calls to second(), starting at 0 for each instance; challenge expiry times are stated
     * in this count.
     */
    private int clock;

    /**
     * expires is clock + CHALLENGE_SECONDS at sending; a challenge sent at clock 10 gets 70 and is
     * dropped in the second() that raises clock to 71.
     */
    private record Challenge(DuelKit kit, int expires) {
    }

    public DuelsGame(WorldGroup group) {
        super(group, GameKind.DUELS);
    }

    @Override
    public boolean allowsPortals() {
        return false;
    }

    /**
     * Freezes time and weather, stops mob and trader spawning, and sets spawn radius 0 so players
     * appear on the exact spawn point; day time 6000 is noon.
     */
    @Override
    public void onCreate() {
        GameRules rules = group.levelData().getGameRules();
        rules.getRule(GameRules.RULE_DAYLIGHT).set(false, null);
        rules.getRule(GameRules.RULE_WEATHER_CYCLE).set(false, null);
        rules.getRule(GameRules.RULE_DOMOBSPAWNING).set(false, null);
        rules.getRule(GameRules.RULE_ANNOUNCE_ADVANCEMENTS).set(false, null);
        rules.getRule(GameRules.RULE_DOINSOMNIA).set(false, null);
        rules.getRule(GameRules.RULE_DO_TRADER_SPAWNING).set(false, null);
        rules.getRule(GameRules.RULE_SPAWN_RADIUS).set(0, null);
        group.levelData().setDayTime(6000L);
    }

    @Override
    public void onLoad() {
        // The build is skipped when the stored version matches, so each LOBBY_VERSION value builds
        // the lobby once.
        if (state().getInt("LobbyVersion") == LOBBY_VERSION) {
            return;
        }
        Build.lobby(level(), LOBBY, kind, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Blocks.RED_NETHER_BRICKS.defaultBlockState());

        // Kit labels in a ring around the lobby centre.
        DuelKit[] kits = DuelKit.values();
        for (int i = 0; i < kits.length; i++) {
            // Label i sits at angle 2πi/N around the block centre; with 4 kits, label 1 at π/2
            // lands at x 0.5, z 8.7.
            double angle = (2 * Math.PI * i) / kits.length;
            double x = LOBBY.getX() + 0.5 + Math.cos(angle) * 8.2;
            double z = LOBBY.getZ() + 0.5 + Math.sin(angle) * 8.2;
            Build.text(level(), x, LOBBY.getY() + 2.6, z, kits[i].displayName().copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD).append("\n").append(kits[i].description().copy().withStyle(ChatFormatting.GRAY)), "lobby");
        }
        group.levelData().setSpawn(LOBBY.above(), 0);
        // The version is stored after building and setting spawn, so an exception before this line
        // leaves the lobby to be rebuilt on the next load.
        state().putInt("LobbyVersion", LOBBY_VERSION);
    }

    @Override
    public void onUnload() {
        // Iterates over a copy so the loop is unaffected if clearArena changes the matches list.
        for (DuelMatch match : List.copyOf(matches)) {
            match.clearArena();
        }
        matches.clear();
        matchOf.clear();
    }

    private Vec3 lobbySpawn() {
        // Bottom centre of the block above LOBBY moved 4 blocks along +z, which is (0.5, 101,
        // 4.5).
        return Vec3.atBottomCenterOf(LOBBY.above()).add(0, 0, 4);
    }

    public void toLobby(ServerPlayer player) {
        // Dropping the match entry first means the rule hooks treat the player as outside any
        // match; the queue entry is kept.
        matchOf.remove(player.getUUID());
        GamePlayers.toLobby(player, this, lobbySpawn());
    }

    /** Sends a message to every player who is not in a match. */
    void announce(Component message) {
        for (ServerPlayer player : players()) {
            // Being in matchOf is the test for "in a match", whether fighting or not.
            if (!matchOf.containsKey(player.getUUID())) {
                Chat.info(player, message);
            }
        }
    }

    // Queueing.

    private static String key(DuelKit kit, int pairs) {
        // Keys look like "<kit>:2"; matchmake, hud and menu split them on ':' and read parts[0]
        // and parts[1].
        return kit.getName() + ":" + pairs;
    }

    private void leaveQueue(UUID id) {
        // queueOf is the reverse index; an emptied queue set stays in queues.
        String key = queueOf.remove(id);
        if (key != null && queues.containsKey(key)) {
            queues.get(key).remove(id);
        }
    }

    private void joinQueue(ServerPlayer player, DuelKit kit, int pairs) {
        // Players in a match cannot queue; the request is silently ignored.
        if (matchOf.containsKey(player.getUUID())) {
            return;
        }
        String key = key(kit, pairs);
        // Joining the queue one is already in leaves it.
        if (key.equals(queueOf.get(player.getUUID()))) {
            leaveQueue(player.getUUID());
            Chat.info(player, Component.translatable("coworld.duel.queue_left"));
            return;
        }
        // Leaving any other queue first keeps each player in at most one queue.
        leaveQueue(player.getUUID());
        // LinkedHashSet keeps join order, so matchmake takes the oldest waiters first.
        queues.computeIfAbsent(key, unused -> new LinkedHashSet<>()).add(player.getUUID());
        queueOf.put(player.getUUID(), key);
        Chat.info(player, Component.translatable("coworld.duel.queue_joined", kit.displayName().copy().withStyle(ChatFormatting.GOLD), pairs + "v" + pairs));
        player.playNotifySound(SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.8f, 1.4f);
    }

    /** Called every second. Pair up whatever queues are long enough. */
    private void matchmake() {
        for (Map.Entry<String, LinkedHashSet<UUID>> entry : queues.entrySet()) {
            String[] parts = entry.getKey().split(":");
            DuelKit kit = DuelKit.byName(parts[0]);
            int pairs = Integer.parseInt(parts[1]);
            LinkedHashSet<UUID> queue = entry.getValue();
            // Offline players and those who left the group are dropped before the size check.
            queue.removeIf(id -> player(id) == null);
            // An unknown kit name never starts a match. The loop repeats, so six waiters in a 1v1
            // queue start three matches in one call.
            while (kit != null && queue.size() >= pairs * 2) {
                List<ServerPlayer> group = new ArrayList<>();
                Iterator<UUID> iterator = queue.iterator();
                // Takes up to pairs*2 players from the front, removing each from both the queue
                // and queueOf as it goes.
                while (group.size() < pairs * 2 && iterator.hasNext()) {
                    UUID id = iterator.next();
                    iterator.remove();
                    queueOf.remove(id);
                    ServerPlayer player = player(id);
                    if (player != null) {
                        group.add(player);
                    }
                }
                // Survivors are re-added at the end of the set, so they lose their place behind
                // anyone already waiting.
                if (group.size() < pairs * 2) {
                    // Somebody logged out mid-count. Put the survivors back and let the queue
                    // refill before trying again.
                    group.forEach(player -> {
                        queue.add(player.getUUID());
                        queueOf.put(player.getUUID(), entry.getKey());
                    });
                    break;
                }
                // After shuffling, the first half is blue and the second red; for 2v2, indexes 0-1
                // are blue and 2-3 red.
                Collections.shuffle(group);
                startMatch(kit, group.subList(0, pairs), group.subList(pairs, pairs * 2));
            }
        }
    }

    private void startMatch(DuelKit kit, List<ServerPlayer> blue, List<ServerPlayer> red) {
        // Picks the lowest free slot: with 0, 1 and 3 used, slot 2.
        int slot = 0;
        while (usedSlots.contains(slot)) {
            slot++;
        }
        usedSlots.add(slot);
        // The lists are copied because matchmake passes subList views of a temporary list.
        DuelMatch match = new DuelMatch(this, kit, slot, new ArrayList<>(blue), new ArrayList<>(red));
        matches.add(match);
        List<ServerPlayer> all = new ArrayList<>(blue);
        all.addAll(red);
        for (ServerPlayer player : all) {
            // Matters for challenge matches, whose players may still be queued; challenges they
            // sent elsewhere stay but accept rejects them.
            leaveQueue(player.getUUID());
            // Challenges sent to them are dropped.
            challenges.remove(player.getUUID());
            matchOf.put(player.getUUID(), match);
        }
        // Started only after matchOf is filled, so the rule hooks already see every player as in
        // this match.
        match.start(all);
    }

    /** Debug: start a round alone against an empty team. */
    public void debugSolo(ServerPlayer player, DuelKit kit) {
        // Red is an empty list.
        startMatch(kit, List.of(player), List.of());
    }

    void closed(DuelMatch match) {
        matches.remove(match);
        usedSlots.remove(match.slot);
        // Removes every matchOf entry pointing at this match by identity, including players never
        // moved back to the lobby.
        matchOf.values().removeIf(value -> value == match);
    }

    @Nullable
    private ServerPlayer player(UUID id) {
        ServerPlayer player = level().getServer().getPlayerList().getPlayer(id);
        // Returns null unless the player is online and in one of this group's levels.
        return player != null && group.contains(player.serverLevel()) ? player : null;
    }

    // Challenges.

    public void challenge(ServerPlayer challenger, ServerPlayer target, DuelKit kit) {
        // Rejects self-challenges, either side already in a match, and targets outside the group.
        if (challenger == target || matchOf.containsKey(challenger.getUUID()) || matchOf.containsKey(target.getUUID()) || !group.contains(target.serverLevel())) {
            Chat.error(challenger, Component.translatable("coworld.duel.cannot_challenge"));
            return;
        }
        // A second challenge to the same target replaces the first with the new kit and a fresh
        // expiry; LinkedHashMap keeps send order.
        challenges.computeIfAbsent(target.getUUID(), unused -> new LinkedHashMap<>()).put(challenger.getUUID(), new Challenge(kit, clock + CHALLENGE_SECONDS));
        Chat.info(challenger, Component.translatable("coworld.duel.challenge_sent", target.getDisplayName(), kit.displayName()));
        // The attached button runs "/duel accept <challenger name>", which ends up in accept().
        target.sendSystemMessage(Chat.prefixed(Component.translatable("coworld.duel.challenge_received", challenger.getDisplayName(), kit.displayName().copy().withStyle(ChatFormatting.GOLD))).append(" ").append(Chat.button(Component.translatable("coworld.duel.accept"), "/duel accept " + challenger.getGameProfile().getName(), ChatFormatting.GREEN, Component.translatable("coworld.duel.accept_hover"))));
        target.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 1, 1.2f);
    }

    public void accept(ServerPlayer target, String challengerName) {
        Map<UUID, Challenge> open = challenges.getOrDefault(target.getUUID(), Map.of());
        for (Map.Entry<UUID, Challenge> entry : open.entrySet()) {
            ServerPlayer challenger = player(entry.getKey());
            // Names match case-insensitively; challengers now offline or outside the group are
            // skipped.
            if (challenger == null || !challenger.getGameProfile().getName().equalsIgnoreCase(challengerName)) {
                continue;
            }
            // Falls through to the no_challenge error and leaves the challenge open.
            if (matchOf.containsKey(challenger.getUUID()) || matchOf.containsKey(target.getUUID())) {
                break;
            }
            // The method returns right after this removal, so the loop never continues over the
            // changed map.
            open.remove(entry.getKey());
            // The challenger plays blue and the accepting target red.
            startMatch(entry.getValue().kit(), List.of(challenger), List.of(target));
            return;
        }
        Chat.error(target, Component.translatable("coworld.duel.no_challenge"));
    }

    @Override
    public void tick() {
        // Iterates over a copy so the loop is unaffected if a match's tick changes the matches
        // list.
        for (DuelMatch match : List.copyOf(matches)) {
            match.tick();
        }
    }

    @Override
    public void second() {
        // The clock advances before matchmaking and expiry, so a challenge survives the second in
        // which clock equals its expiry.
        clock++;
        matchmake();
        for (DuelMatch match : List.copyOf(matches)) {
            match.second();
        }
        for (Map<UUID, Challenge> open : challenges.values()) {
            // Inner maps left empty stay in challenges.
            open.values().removeIf(challenge -> challenge.expires() < clock);
        }
    }

    // Membership.

    @Override
    public void onEnter(ServerPlayer player, boolean firstVisit) {
        toLobby(player);
        Chat.info(player, Component.translatable("coworld.duel.welcome"));
    }

    @Override
    public void onLeave(ServerPlayer player) {
        // Clears the queue entry and challenges sent to the leaving player, removes
        // invulnerability and team, then hands them to their match.
        leaveQueue(player.getUUID());
        challenges.remove(player.getUUID());
        player.setInvulnerable(false);
        GamePlayers.leaveTeam(player);
        // The match entry is removed before quit, so the match sees the player as already gone
        // from the index.
        DuelMatch match = matchOf.remove(player.getUUID());
        if (match != null) {
            match.quit(player);
        }
    }

    // Rules.

    @Nullable
    private DuelMatch fightingIn(ServerPlayer player) {
        DuelMatch match = matchOf.get(player.getUUID());
        // Players mapped to a match but no longer fighting in it, such as the eliminated, get
        // null.
        return match != null && match.fighting(player.getUUID()) ? match : null;
    }

    @Override
    public boolean onLethal(ServerPlayer player, DamageSource source) {
        DuelMatch match = fightingIn(player);
        if (match != null) {
            // Credits the direct attacking player, else the player with kill credit, else nobody.
            ServerPlayer killer = source.getEntity() instanceof ServerPlayer attacker ? attacker : (player.getKillCredit() instanceof ServerPlayer credit ? credit : null);
            match.eliminate(player, killer);
        } else if (!matchOf.containsKey(player.getUUID())) {
            // Not in any match: back to the lobby.
            toLobby(player);
        }
        // Returns true on every path.
        return true;
    }

    @Override
    public boolean canHurt(ServerPlayer target, DamageSource source) {
        DuelMatch match = fightingIn(target);
        if (match == null) {
            // Outside a fight nothing hurts; falling out of the world sends the player back
            // to the lobby.
            if (source.is(DamageTypes.FELL_OUT_OF_WORLD) && !matchOf.containsKey(target.getUUID())) {
                toLobby(target);
            }
            return false;
        }
        // Self-inflicted and non-player damage are allowed for fighters.
        if (source.getEntity() instanceof ServerPlayer attacker && attacker != target) {
            // Only players still fighting in the same match can hit.
            return matchOf.get(attacker.getUUID()) == match && match.fighting(attacker.getUUID());
        }
        return true;
    }

    @Override
    public boolean harmless(ServerPlayer target) {
        DuelMatch match = matchOf.get(target.getUUID());
        // Applies to every match member, fighting or not, by the match's kit.
        return match != null && match.kit().harmless();
    }

    @Override
    public boolean oldCombat(ServerPlayer player) {
        DuelMatch match = matchOf.get(player.getUUID());
        return match != null && match.kit().oldCombat();
    }

    @Override
    public boolean canBreak(ServerPlayer player, BlockPos pos, BlockState state) {
        DuelMatch match = fightingIn(player);
        // Barrier blocks can never be broken, even inside the build area.
        return match != null && match.canBuild(player, pos) && !state.is(Blocks.BARRIER);
    }

    @Override
    public boolean canPlace(ServerPlayer player, BlockPos pos, BlockState state) {
        DuelMatch match = fightingIn(player);
        return match != null && match.canBuild(player, pos);
    }

    @Override
    public void onPlaced(ServerPlayer player, BlockPos pos, BlockState state) {
        // Uses matchOf rather than fightingIn, so placements by any match member are recorded.
        DuelMatch match = matchOf.get(player.getUUID());
        if (match != null) {
            match.placed(pos);
        }
    }

    @Override
    public boolean canUseBlock(ServerPlayer player, BlockPos pos, BlockState state) {
        // Block use is allowed only while fighting.
        return fightingIn(player) != null;
    }

    // UI.

    @Override
    public GameHudPayload hud(ServerPlayer player) {
        List<Component> lines = new ArrayList<>();
        DuelMatch match = matchOf.get(player.getUUID());
        // -1 means no timer; only the countdown phase sends the match timer.
        int timer = -1;
        if (match != null) {
            match.hud(player, lines);
            if (match.phase() == DuelMatch.Phase.COUNTDOWN) {
                timer = match.timer;
            }
        } else {
            String key = queueOf.get(player.getUUID());
            if (key != null) {
                String[] parts = key.split(":");
                DuelKit kit = DuelKit.byName(parts[0]);
                int pairs = Integer.parseInt(parts[1]);
                lines.add(Component.translatable("coworld.duel.hud.queue", kit.displayName(), pairs + "v" + pairs).withStyle(ChatFormatting.YELLOW));
                // Shows waiting versus needed, such as 3 of 4 for a 2v2 queue.
                lines.add(Component.translatable("coworld.duel.hud.waiting", queues.get(key).size(), pairs * 2).withStyle(ChatFormatting.GRAY));
            } else {
                lines.add(Component.translatable("coworld.duel.hud.pick").withStyle(ChatFormatting.GRAY));
            }
            lines.add(Component.empty());
            lines.add(Component.translatable("coworld.duel.hud.running", matches.size()));
            lines.add(Component.translatable("coworld.duel.hud.online", players().size()));
            int open = challenges.getOrDefault(player.getUUID(), Map.of()).size();
            if (open > 0) {
                lines.add(Component.empty());
                lines.add(Component.translatable("coworld.duel.hud.challenges", open).withStyle(ChatFormatting.GREEN));
            }
        }
        return new GameHudPayload(kind.displayName(), BuiltInRegistries.ITEM.getKey(kind.icon()).toString(), kind.color(), lines, timer);
    }

    @Override
    public GameMenuPayload menu(ServerPlayer player) {
        List<GameMenuPayload.Kit> kits = new ArrayList<>();
        for (DuelKit kit : DuelKit.values()) {
            List<Integer> queued = new ArrayList<>();
            // Index 0 holds the 1v1 count through index 3 for 4v4; a queue never created counts 0.
            for (int pairs = 1; pairs <= MAX_PAIRS; pairs++) {
                LinkedHashSet<UUID> queue = queues.get(key(kit, pairs));
                queued.add(queue == null ? 0 : queue.size());
            }
            // Counts running matches per kit.
            int playing = (int) matches.stream().filter(match -> match.kit() == kit).count();
            kits.add(new GameMenuPayload.Kit(kit.getName(), queued, playing));
        }

        String key = queueOf.getOrDefault(player.getUUID(), "");
        String myKit = key.isEmpty() ? "" : key.split(":")[0];
        // A player not queued gets empty kit and team size 1.
        int myPairs = key.isEmpty() ? 1 : Integer.parseInt(key.split(":")[1]);

        List<String> challengers = new ArrayList<>();
        for (UUID id : challenges.getOrDefault(player.getUUID(), Map.of()).keySet()) {
            ServerPlayer challenger = player(id);
            if (challenger != null) {
                // Each entry is "<name>:<kit>"; challengers offline or outside the group are left
                // out.
                challengers.add(challenger.getGameProfile().getName() + ":" + challenges.get(player.getUUID()).get(id).kit().getName());
            }
        }
        List<String> opponents = new ArrayList<>();
        for (ServerPlayer other : players()) {
            // Opponents are every other group player not in a match, whether queued or not.
            if (other != player && !matchOf.containsKey(other.getUUID())) {
                opponents.add(other.getGameProfile().getName());
            }
        }
        Component status = matchOf.containsKey(player.getUUID()) ? Component.translatable("coworld.duel.status.fighting") : (key.isEmpty() ? Component.translatable("coworld.duel.status.idle") : Component.translatable("coworld.duel.status.queued"));
        return new GameMenuPayload(kind.getName(), status, List.of(), -1, kits, myKit, myPairs, challengers, opponents, false);
    }

    @Override
    public void action(ServerPlayer player, GameActionPayload action) {
        switch (action.action()) {
            case QUEUE -> {
                DuelKit kit = DuelKit.byName(action.text());
                // Unknown kits and sizes outside 1..MAX_PAIRS are ignored.
                if (kit != null && action.value() >= 1 && action.value() <= MAX_PAIRS) {
                    // Sumo queues are capped at 2v2.
                    joinQueue(player, kit, kit == DuelKit.SUMO ? Math.min(action.value(), 2) : action.value());
                }
            }
            case LEAVE_QUEUE -> leaveQueue(player.getUUID());
            case CHALLENGE -> {
                String[] parts = action.text().split(":");
                // Text must be "name:kit"; the name is looked up across the whole server and
                // challenge() rejects targets outside the group.
                ServerPlayer target = parts.length == 2 ? level().getServer().getPlayerList().getPlayerByName(parts[0]) : null;
                DuelKit kit = parts.length == 2 ? DuelKit.byName(parts[1]) : null;
                if (target != null && kit != null) {
                    challenge(player, target, kit);
                }
            }
            // The text is the challenger's name, matched by accept().
            case ACCEPT -> accept(player, action.text());
            default -> {
            }
        }
    }
}
