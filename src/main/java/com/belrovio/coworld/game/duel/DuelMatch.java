/*
 * Runs one duel between two player teams in its own arena slot, from building the arena through
 * countdown, fight, result screen and cleanup. The owning game calls start once, then tick every
 * tick and second every second; eliminate and quit remove players from the alive set and end the
 * match when a team has nobody left. The phase and the shared timer decide what tick and second
 * do: the timer counts the countdown down to the fight, and after finish it counts the result
 * screen down to close. close sends players back to the lobby and clears the arena slightly later.
 */
package com.belrovio.coworld.game.duel;

import com.belrovio.coworld.content.economy.Economy;
import com.belrovio.coworld.content.economy.Leaderboards;
import com.belrovio.coworld.game.Build;
import com.belrovio.coworld.game.GamePlayers;
import com.belrovio.coworld.game.TeamColor;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** One PvP fight between two teams in its own arena slot. */
public class DuelMatch {
	public enum Phase {COUNTDOWN, FIGHT, OVER}

	/**
	 * Coins paid to each online member of the winning team in finish.
	 */
	static final int WIN_COINS = 30;
	private static final int COUNTDOWN = 5;
	private static final int OVER_SECONDS = 4;
	/**
	 * Fight length in seconds before second declares a draw.
	 */
	private static final int MAX_SECONDS = 600;

	final DuelsGame game;
	final DuelKit kit;
	/**
	 * Players per team, taken from team A's size; used for the "NvN" label and to decide whether
	 * scoreboard teams are joined.
	 */
	final int size;
	final int slot;
	final BlockPos origin;

	final List<UUID> teamA;
	final List<UUID> teamB;
	/**
	 * UUIDs still in the fight; filled in start and shrunk by eliminate and quit, whose removal
	 * guards against handling a player twice.
	 */
	final Set<UUID> alive = new HashSet<>();
	/**
	 * Names captured at construction so chat, titles and HUD can still show players who have gone
	 * offline; its keys are also the roster online iterates.
	 */
	final Map<UUID, String> names = new HashMap<>();

	/**
	 * Spawn point per player, computed by placeTeam and used both for the initial teleport and to
	 * pin players during the countdown.
	 */
	private final Map<UUID, Vec3> spots = new HashMap<>();
	private final Set<Long> placed = new HashSet<>();
	Phase phase = Phase.COUNTDOWN;
	/**
	 * Shared countdown: counts the start countdown, then is reset to OVER_SECONDS by finish for
	 * the result screen.
	 */
	int timer = COUNTDOWN;
	int seconds;

	DuelMatch(DuelsGame game, DuelKit kit, int slot, List<ServerPlayer> a, List<ServerPlayer> b) {
		this.game = game;
		this.kit = kit;
		this.size = a.size();
		this.slot = slot;
		// Slots are spaced 120 blocks apart along X, so slot 3 gets its origin at x = 2360, y =
		// 100, z = 2000.
		this.origin = new BlockPos(2000 + slot * 120, 100, 2000);
		this.teamA = a.stream().map(Entity::getUUID).toList();
		this.teamB = b.stream().map(Entity::getUUID).toList();
		for (ServerPlayer p : a) {
			names.put(p.getUUID(), p.getGameProfile().getName());
		}
		for (ServerPlayer p : b) {
			names.put(p.getUUID(), p.getGameProfile().getName());
		}
	}

	public DuelKit kit() {
		return kit;
	}

	public Phase phase() {
		return phase;
	}

	/**
	 * Team A is shown as red and team B as blue; returns null for anyone outside the match.
	 */
	@Nullable TeamColor colorOf(UUID id) {
		return teamA.contains(id) ? TeamColor.RED : (teamB.contains(id) ? TeamColor.BLUE : null);
	}

	boolean involves(UUID id) {
		return teamA.contains(id) || teamB.contains(id);
	}

	boolean fighting(UUID id) {
		return phase == Phase.FIGHT && alive.contains(id);
	}

	private ServerLevel level() {
		return game.level();
	}

	private int floorY() {
		return origin.getY() - 1;
	}

	/**
	 * Places the arena blocks around origin: the floor top sits one block below origin, so players
	 * stand at origin's Y.
	 */
	void build() {
		ServerLevel level = level();
		int r = kit.half();
		clearArena();
		if (kit == DuelKit.SUMO) {
			for (int x = -r; x <= r; x++) {
				for (int z = -r; z <= r; z++) {
					int dist2 = x * x + z * z;
					// Sumo uses a disc rather than a square: with r = 5, columns with x²+z² up to
					// 30 are kept, and those above 20 form the white rim ring.
					if (dist2 > r * r + r) {
						continue;
					}
					// Inside the rim, the half with negative Z (team A's spawn side) is red, the
					// positive half is blue, and the z = 0 row is quartz.
					BlockState top = dist2 > (r - 1) * (r - 1) + r - 1
							? Blocks.WHITE_CONCRETE.defaultBlockState()
							: z < 0 ? Blocks.RED_CONCRETE_POWDER.defaultBlockState()
							: z > 0 ? Blocks.BLUE_CONCRETE_POWDER.defaultBlockState()
							: Blocks.SMOOTH_QUARTZ.defaultBlockState();
					Build.set(level, origin.offset(x, -1, z), top);
					Build.set(level, origin.offset(x, -2, z), Blocks.QUARTZ_BLOCK);
				}
			}
			return;
		}
		// Building kits get taller barrier walls so players have room to tower upward; canBuild
		// caps placement below this ceiling.
		int wall = kit.building() ? 18 : 10;
		BlockState barrier = Blocks.BARRIER.defaultBlockState();
		for (int x = -r - 1; x <= r + 1; x++) {
			for (int z = -r - 1; z <= r + 1; z++) {
				BlockPos col = origin.offset(x, 0, z);
				// The ring one block outside the playable square gets rim blocks and barrier
				// walls, so the fighting area spans -r to r.
				boolean edge = Math.abs(x) == r + 1 || Math.abs(z) == r + 1;
				if (edge) {
					Build.set(level, col.below(), kit.rim());
					Build.set(level, col, kit.rim());
					for (int y = 1; y <= wall; y++) {
						Build.set(level, col.above(y), barrier);
					}
					continue;
				}
				// The accent pattern marks every sixth diagonal band plus a small X at the centre,
				// for example (3,3) and (6,0).
				boolean center = (Math.abs(x) + Math.abs(z)) % 6 == 0
						|| (Math.abs(x) == Math.abs(z) && Math.abs(x) <= 3);
				Build.set(level, col.below(), center ? kit.accent() : kit.floor());
				Build.set(level, col.below(2), kit.building() ? Blocks.DIRT : kit.floor());
				if (kit.building()) {
					Build.set(level, col.below(3), Blocks.DIRT);
					Build.set(level, col.below(4), Blocks.STONE);
				}
				// A barrier ceiling over the interior stops players from climbing above the walls.
				Build.set(level, col.above(wall + 1), barrier);
			}
		}
		for (int ax = -1; ax <= 1; ax += 2) {
			for (int az = -1; az <= 1; az += 2) {
				// Sea lanterns are set into the floor near each of the four corners.
				Build.set(level, origin.offset(ax * (r - 1), -1, az * (r - 1)), Blocks.SEA_LANTERN);
				if (kit == DuelKit.BOW) {
					BlockPos pillar = origin.offset(ax * 6, 0, az * 5);
					for (int y = 0; y < 3; y++) {
						Build.set(level, pillar.above(y),
								y == 1 ? Blocks.CHISELED_SANDSTONE : Blocks.CUT_SANDSTONE);
					}
				}
			}
		}
		if (kit == DuelKit.BUILD_UHC) {
			for (int[] tree : new int[][]{{-8, 0}, {8, 0}, {0, -4}, {0, 4}}) {
				BlockPos base = origin.offset(tree[0], 0, tree[1]);
				for (int y = 0; y < 4; y++) {
					Build.set(level, base.above(y), Blocks.OAK_LOG);
				}
				for (int dx = -2; dx <= 2; dx++) {
					for (int dz = -2; dz <= 2; dz++) {
						for (int dy = 3; dy <= 4; dy++) {
							// Skipping cells where |dx|+|dz| ≥ 4 rounds off the canopy corners;
							// the centre at dy 3 is skipped because the top log already fills it.
							if (Math.abs(dx) + Math.abs(dz) >= 4 || (dx == 0 && dz == 0 && dy == 3)) {
								continue;
							}
							// Leaves are made persistent so they do not decay away from the logs.
							Build.set(level, base.offset(dx, dy, dz), Blocks.OAK_LEAVES.defaultBlockState()
									.setValue(LeavesBlock.PERSISTENT, true));
						}
					}
				}
			}
		}
	}

	void clearArena() {
		// Clears three blocks beyond the rim and from six below to 22 above origin, which covers
		// the stone layer at -4 and the tallest barrier ceiling at 19.
		int r = kit.half() + 3;
		Build.clear(level(), origin.offset(-r, -6, -r), origin.offset(r, 22, r));
	}

	void start(List<ServerPlayer> all) {
		build();
		int r = kit.half();
		// Teams spawn facing each other along Z, three blocks from centre on sumo and three blocks
		// inside the edge elsewhere.
		int offset = kit == DuelKit.SUMO ? 3 : r - 3;
		placeTeam(teamA, -offset, 0);
		placeTeam(teamB, offset, 180);
		for (ServerPlayer p : all) {
			alive.add(p.getUUID());
			GamePlayers.leaveTeam(p);
			// Scoreboard teams are only used for team matches; in 1v1 each player is just removed
			// from any previous team.
			if (size > 1) {
				GamePlayers.joinTeam(p, game.group().id(), colorOf(p.getUUID()));
			}
			GamePlayers.reset(p, GameType.SURVIVAL);
			Vec3 spot = spots.get(p.getUUID());
			GamePlayers.teleport(p, level(), spot, teamA.contains(p.getUUID()) ? 0 : 180);
			kit.equip(p);
			Chat.title(p, kit.displayName().copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
					Component.translatable("coworld.duel.versus", against(p.getUUID())), 5, 50, 10);
		}
	}

	private void placeTeam(List<UUID> team, int z, float facing) {
		for (int i = 0; i < team.size(); i++) {
			// Players are spread three blocks apart, centred on X: a team of 3 gets offsets -3, 0
			// and 3, and a team of 2 gets -1.5 and 1.5.
			double x = (i - (team.size() - 1) / 2.0) * 3.0;
			spots.put(team.get(i), new Vec3(origin.getX() + 0.5 + x, origin.getY(),
					origin.getZ() + 0.5 + z));
		}
	}

	/**
	 * Builds a comma-separated list of the opposing team's names, each coloured by its team, for
	 * the start title.
	 */
	MutableComponent against(UUID self) {
		List<UUID> foes = teamA.contains(self) ? teamB : teamA;
		MutableComponent text = Component.empty();
		for (int i = 0; i < foes.size(); i++) {
			if (i > 0) {
				text.append(Component.literal(", ").withStyle(ChatFormatting.GRAY));
			}
			text.append(Component.literal(names.getOrDefault(foes.get(i), "?"))
					.withStyle(colorOf(foes.get(i)).chat()));
		}
		return text;
	}

	/**
	 * Returns match players who are online and currently in one of the game group's levels;
	 * offline or departed players are skipped.
	 */
	List<ServerPlayer> online() {
		List<ServerPlayer> out = new ArrayList<>();
		for (UUID id : names.keySet()) {
			ServerPlayer p = level().getServer().getPlayerList().getPlayer(id);
			if (p != null && game.group().contains(p.serverLevel())) {
				out.add(p);
			}
		}
		return out;
	}

	void tick() {
		if (phase == Phase.COUNTDOWN) {
			for (ServerPlayer p : online()) {
				Vec3 spot = spots.get(p.getUUID());
				// While counting down, anyone who drifts more than 0.2 blocks (0.04 squared) from
				// their spot is snapped back, keeping their view rotation.
				if (spot != null && p.position().distanceToSqr(spot) > 0.04) {
					p.connection.teleport(spot.x, spot.y, spot.z, p.getYRot(), p.getXRot());
				}
			}
			return;
		}
		if (phase != Phase.FIGHT) {
			return;
		}
		// The floor top is at origin Y − 1, so with origin Y 100 a fall below 97 eliminates on
		// sumo, and below 87 on other kits.
		int deadY = kit == DuelKit.SUMO ? floorY() - 2 : floorY() - 12;
		for (ServerPlayer p : online()) {
			if (alive.contains(p.getUUID()) && !p.isSpectator() && p.getY() < deadY) {
				// The last player recorded as dealing damage, if any, is credited with the kill.
				eliminate(p, p.getKillCredit() instanceof ServerPlayer k ? k : null);
			}
		}
	}

	void second() {
		switch (phase) {
			case COUNTDOWN -> {
				// Starting from 5, the first four calls show 4 down to 1, and the fifth shows the
				// fight title at a higher pitch and starts the fight.
				timer--;
				for (ServerPlayer p : online()) {
					if (timer > 0) {
						Chat.title(p, Component.literal(String.valueOf(timer))
								.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), Component.empty(), 0, 25, 0);
						p.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.MASTER, 1, 1);
					} else {
						Chat.title(p, Component.translatable("coworld.duel.fight")
								.withStyle(ChatFormatting.RED, ChatFormatting.BOLD), Component.empty(), 0, 20, 10);
						p.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.MASTER, 1, 2);
					}
				}
				if (timer <= 0) {
					phase = Phase.FIGHT;
				}
			}
			case FIGHT -> {
				seconds++;
				if (seconds >= MAX_SECONDS) {
					// Reaching the time cap ends the fight as a draw.
					finish(null);
				}
			}
			case OVER -> {
				// Counts down the result screen that finish started, then closes the match.
				if (--timer <= 0) {
					close();
				}
			}
		}
	}

	void eliminate(ServerPlayer player, @Nullable ServerPlayer killer) {
		if (!alive.remove(player.getUUID())) {
			return;
		}
		TeamColor color = colorOf(player.getUUID());
		// Build UHC drops the eliminated player's items into the arena for others to pick up;
		// other kits simply wipe the inventory.
		if (kit == DuelKit.BUILD_UHC) {
			player.getInventory().dropAll();
		} else {
			player.getInventory().clearContent();
		}
		GamePlayers.toSpectator(player);
		GamePlayers.teleport(player, level(), new Vec3(origin.getX() + 0.5, origin.getY() + 6,
				origin.getZ() + 0.5), 0);
		MutableComponent feed = Component.literal("☠ ").withStyle(ChatFormatting.DARK_RED)
				.append(GamePlayers.name(player, color));
		// A named kill is only shown when the killer is another player in this match; otherwise
		// the player's own death message is used instead.
		if (killer != null && killer != player && involves(killer.getUUID())) {
			feed.append(Component.translatable("coworld.game.feed.killed").withStyle(ChatFormatting.GRAY))
					.append(GamePlayers.name(killer, colorOf(killer.getUUID())));
			killer.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.6f);
		} else {
			feed = Component.literal("☠ ").withStyle(ChatFormatting.DARK_RED)
					.append(player.getCombatTracker().getDeathMessage().copy().withStyle(ChatFormatting.GRAY));
		}
		for (ServerPlayer p : online()) {
			Chat.info(p, feed);
		}
		boolean aLeft = teamA.stream().anyMatch(alive::contains);
		boolean bLeft = teamB.stream().anyMatch(alive::contains);
		// The team with someone left wins; if both teams are empty at once the result is a draw.
		if (!aLeft || !bLeft) {
			finish(aLeft ? teamA : (bLeft ? teamB : null));
		}
	}

	/**
	 * A player leaving mid-match is treated like an elimination, with the same end check, but
	 * without inventory or spectator handling.
	 */
	void quit(ServerPlayer player) {
		if (alive.contains(player.getUUID()) && phase != Phase.OVER) {
			alive.remove(player.getUUID());
			for (ServerPlayer p : online()) {
				if (p != player) {
					Chat.info(p, Component.translatable("coworld.duel.quit",
							GamePlayers.name(player, colorOf(player.getUUID()))).withStyle(ChatFormatting.GRAY));
				}
			}
			boolean aLeft = teamA.stream().anyMatch(alive::contains);
			boolean bLeft = teamB.stream().anyMatch(alive::contains);
			if (!aLeft || !bLeft) {
				finish(aLeft ? teamA : (bLeft ? teamB : null));
			}
		}
	}

	private void finish(@Nullable List<UUID> winners) {
		// Both elimination and the time cap can reach here, so this guard ensures rewards and
		// titles are applied only once.
		if (phase == Phase.OVER) {
			return;
		}
		phase = Phase.OVER;
		timer = OVER_SECONDS;
		MutableComponent winText = Component.empty();
		if (winners != null) {
			for (int i = 0; i < winners.size(); i++) {
				if (i > 0) {
					winText.append(Component.literal(", ").withStyle(ChatFormatting.GRAY));
				}
				winText.append(Component.literal(names.getOrDefault(winners.get(i), "?"))
						.withStyle(ChatFormatting.GOLD));
			}
		}
		for (ServerPlayer p : online()) {
			boolean won = winners != null && winners.contains(p.getUUID());
			if (won) {
				Chat.title(p, Component.translatable("coworld.game.victory")
								.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
						Component.translatable("coworld.duel.won_sub", kit.displayName()), 5, 50, 15);
				p.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.MASTER, 1, 1);
				Leaderboards.add(p, "DuelWins", 1L);
				Economy.earn(p, WIN_COINS, Economy.Source.GAMES);
				GamePlayers.firework(p.serverLevel(), p.position(), 0xF2C94C);
			} else {
				Chat.title(p, Component.translatable(winners == null ? "coworld.game.draw" : "coworld.duel.lost")
								.withStyle(winners == null ? ChatFormatting.GRAY : ChatFormatting.RED, ChatFormatting.BOLD),
						winners == null ? Component.empty()
								: Component.translatable("coworld.duel.lost_sub", winText),
						5, 50, 15);
				p.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.MASTER, 1, 0.8f);
			}
			// Survivors are made invulnerable so nothing can hurt them during the result screen;
			// close clears the flag again.
			if (!p.isSpectator()) {
				p.setInvulnerable(true);
			}
		}
		// Only decisive results are announced game-wide; draws are only shown to the players in
		// the match.
		if (winners != null) {
			game.announce(Component.translatable("coworld.duel.result", winText, kit.displayName(),
					size + "v" + size));
		}
	}

	void close() {
		for (ServerPlayer p : online()) {
			p.setInvulnerable(false);
			game.toLobby(p);
		}
		// The arena is cleared after a short delay rather than at once, after players have been
		// sent to the lobby.
		Tasks.later(2, this::clearArena);
		game.closed(this);
	}

	boolean canBuild(ServerPlayer player, BlockPos pos) {
		if (!kit.building() || !fighting(player.getUUID())) {
			return false;
		}
		int r = kit.half();
		// Allows blocks only within the playable square (not the rim), from four below origin up
		// to 17 above, which stays under the barrier ceiling.
		return Math.abs(pos.getX() - origin.getX()) <= r && Math.abs(pos.getZ() - origin.getZ()) <= r
				&& pos.getY() >= floorY() - 3 && pos.getY() <= origin.getY() + 17;
	}

	void placed(BlockPos pos) {
		placed.add(pos.asLong());
	}

	void hud(ServerPlayer viewer, List<Component> lines) {
		lines.add(Component.translatable("coworld.duel.hud.kit", kit.displayName(), size + "v" + size));
		lines.add(Component.translatable("coworld.game.hud.time",
				String.format("%d:%02d", seconds / 60, seconds % 60)));
		lines.add(Component.empty());
		for (List<UUID> team : List.of(teamA, teamB)) {
			for (UUID id : team) {
				ServerPlayer player = level().getServer().getPlayerList().getPlayer(id);
				boolean up = alive.contains(id);
				MutableComponent line = Component.literal(names.getOrDefault(id, "?"))
						.withStyle(up ? colorOf(id).chat() : ChatFormatting.DARK_GRAY);
				// Health is shown, rounded up, only for living online players, and never on sumo,
				// which is decided by knockback rather than damage.
				if (up && player != null && kit != DuelKit.SUMO) {
					line.append(Component.literal("  ❤ " + (int) Math.ceil(player.getHealth()))
							.withStyle(ChatFormatting.RED));
				} else if (!up) {
					line.append(Component.literal("  ✘").withStyle(ChatFormatting.DARK_RED));
				}
				lines.add(line);
			}
		}
	}
}
