package com.belrovio.coworld.content.events;

import com.belrovio.coworld.api.PlayerChangeWorldEvent;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.WorldGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Rising Lava: lava climbs the overworld. Each world rises on its own clock,
 * and the flood is applied chunk by chunk around the players.
 */
@EventBusSubscriber(modid = "coworld")
public final class RisingLava {

	private static final int RADIUS_CHUNKS = 5;       // how far out lava advances
	private static final int CHUNKS_PER_SECOND = 6;   // chunks flooded per call
	private static final int LAYERS_PER_SECOND = 8;   // layers filled per chunk per call

	/** worldId -> chunk long -> flood depth (highest filled Y). */
	private static final Map<String, Map<Long, Integer>> FLOODED = new HashMap<>();

	private RisingLava() {}

	/**
	 * Without a stored LavaY, the lava sits at the minimum build height.
	 */
	public static int level(WorldGroup group) {
		CompoundTag d = group.levelData().custom();
		return d.contains("LavaY") ? d.getInt("LavaY")
				: group.overworld().getMinBuildHeight();
	}

	public static void tickWorld(WorldGroup group) {
		if (!group.params().isActive(Parameters.RISING_LAVA)) {
			// FLOODED exists only in memory. After a restart, chunks are flooded again from the
			// bottom, and that only puts lava into air, water or replaceable blocks.
			FLOODED.remove(group.id());
			ServerBossEvent old = BARS.remove(group.id());
			if (old != null) old.removeAllPlayers();
			return;
		}
		CoWorldLevel world = group.overworld();
		CompoundTag d = group.levelData().custom();
		int lavaY = level(group);
		// The value is at least 1, so zero or a negative value rises once per call and the bar
		// never divides by zero.
		int every = Math.max(1, group.params().value(Parameters.RISING_LAVA)); // calls per rise
		// With nobody in the overworld, the timer, the lava line and the bar all stay frozen.
		if (world.players().isEmpty()) return;

		int timer = d.getInt("LavaTimer") + 1;
		// Once lava is one below the max build height, the timer keeps counting past every. The
		// countdown then shows zero or less and the bar stays full.
		if (timer >= every && lavaY < world.getMaxBuildHeight() - 1) {
			timer = 0;
			lavaY++;
			d.putInt("LavaY", lavaY);
		}
		d.putInt("LavaTimer", timer);

		// boss bar above the hotbar: where the lava is and when it rises next
		updateBar(group, lavaY, every, timer);

		// Advance flooding chunk-by-chunk around each player.
		Map<Long, Integer> flooded = FLOODED.computeIfAbsent(group.id(), k -> new HashMap<>());
		Deque<ChunkPos> todo = new ArrayDeque<>();
		Set<Long> seen = new HashSet<>();
		List<Deque<ChunkPos>> queues = new ArrayList<>();
		for (ServerPlayer sp : world.players()) {
			ChunkPos center = sp.chunkPosition();
			Deque<ChunkPos> mine = new ArrayDeque<>();
			queues.add(mine);
			// Rings are walked by Chebyshev distance, nearest first, so the budget goes to chunks
			// closest to each player. That is 11 × 11 chunks per player.
			for (int r = 0; r <= RADIUS_CHUNKS; r++) {
				for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
					if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
					ChunkPos cp = new ChunkPos(center.x + dx, center.z + dz);
					// seen stops a chunk near several players from being queued twice.
					if (!seen.add(cp.toLong())) continue;
					if (flooded.getOrDefault(cp.toLong(),
							world.getMinBuildHeight() - 1) < lavaY) {
						mine.add(cp);
					}
				}
			}
			// danger warning for low players
			int secsLeft = every - timer;
			// This warns players less than 3 blocks above the lava line. The sound plays only on
			// the call where the lava rose.
			if (sp.getY() < lavaY + 3) {
				Chat.actionBar(sp, Component.translatable("coworld.lava.danger", secsLeft)
						.withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
				if (timer == 0) sp.playNotifySound(SoundEvents.LAVA_AMBIENT, SoundSource.AMBIENT, 1f, 0.8f);
			}
		}
		// Take one chunk from each player's queue in turn, so every player shares the budget.
		for (boolean any = true; any; ) {
			any = false;
			for (Deque<ChunkPos> q : queues) {
				if (!q.isEmpty()) { todo.add(q.poll()); any = true; }
			}
		}
		int budget = CHUNKS_PER_SECOND;
		// Unloaded chunks still use up budget and stay queued for a later call.
		while (budget-- > 0 && !todo.isEmpty()) {
			ChunkPos cp = todo.poll();
			net.minecraft.world.level.chunk.LevelChunk chunk =
					world.getChunkSource().getChunkNow(cp.x, cp.z);
			if (chunk == null) continue;
			// Filling starts one layer above the recorded depth. A chunk with no record starts at
			// the minimum build height.
			int from = Math.max(world.getMinBuildHeight(), flooded.getOrDefault(cp.toLong(),
					world.getMinBuildHeight() - 1) + 1);
			// Top the column up toward the current lava line, but only
			// LAYERS_PER_SECOND new layers per call.
			int to = Math.min(lavaY, from + LAYERS_PER_SECOND - 1);
			flood(world, chunk, from, to);
			// Example: from -64 with lavaY -40 fills -64 to -57 and records -57. The chunk is
			// queued again on later calls until it reaches -40.
			flooded.put(cp.toLong(), to);
		}
	}

	private static final Map<String, ServerBossEvent> BARS = new HashMap<>();

	/** A bar showing the lava level and the countdown until its next
	 *  rise, shown to every player in the group's worlds. */
	private static void updateBar(WorldGroup group, int lavaY, int every, int timer) {
		ServerBossEvent bar = BARS.computeIfAbsent(group.id(),
				id -> new ServerBossEvent(Component.empty(), BossEvent.BossBarColor.RED,
						BossEvent.BossBarOverlay.PROGRESS));
		bar.setName(Component.translatable("coworld.lava.bar", lavaY, every - timer)
				.withStyle(ChatFormatting.GOLD));
		// fills as it nears the next rise (timer counts up toward `every`)
		bar.setProgress(Math.max(0f, Math.min(1f, timer / (float) every)));
		// players in the group's worlds join the bar; players elsewhere leave it
		for (CoWorldLevel w : group.levels()) w.players().forEach(bar::addPlayer);
		// Iterate over a copy, since players are removed from the bar inside the loop.
		for (ServerPlayer sp : new ArrayList<>(bar.getPlayers()))
			if (!group.contains(sp.serverLevel())) bar.removePlayer(sp);
	}

	/** Remove the player from every other world's bar when they travel. */
	@SubscribeEvent
	public static void onChangeWorld(PlayerChangeWorldEvent e) {
		BARS.forEach((id, bar) -> {
			if (!id.equals(e.to())) bar.removePlayer(e.getEntity());
		});
	}

	private static void flood(CoWorldLevel world, net.minecraft.world.level.chunk.LevelChunk chunk,
			int y0, int y1) {
		net.minecraft.world.level.block.state.BlockState lava =
				net.minecraft.world.level.block.Blocks.LAVA.defaultBlockState();
		net.minecraft.core.BlockPos.MutableBlockPos p = new net.minecraft.core.BlockPos.MutableBlockPos();
		int x0 = chunk.getPos().getMinBlockX();
		int z0 = chunk.getPos().getMinBlockZ();
		// Flag 18 is UPDATE_CLIENTS plus UPDATE_KNOWN_SHAPE. Clients see the lava, but without
		// flag 1 neighbours get no block update.
		for (int y = y0; y <= y1; y++) for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
			p.set(x0 + x, y, z0 + z);
			net.minecraft.world.level.block.state.BlockState s = chunk.getBlockState(p);
			// Fill air, water and replaceable blocks, leaving existing lava alone.
			if (s.isAir() || s.is(net.minecraft.world.level.block.Blocks.WATER)
					|| (s.canBeReplaced() && !s.getFluidState().is(FluidTags.LAVA)))
				world.setBlock(p, lava, 18);
		}
	}
}
