package com.belrovio.coworld.content.events;

import com.belrovio.coworld.content.CoWorldContent;
import com.belrovio.coworld.game.Build;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Tasks;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.WorldGroup;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Meteor Shower: on some nights, meteors streak down. Each impact crater
 * is lined with "Meteorite" blocks.
 */
public final class Meteors {

	private static final int SHOWER_SECONDS = 90; // length of a shower, in tickWorld calls

	private Meteors() {}

	public static void tickWorld(WorldGroup group) {
		// The parameter gates only the nightly roll; a shower started by /event meteors falls either way.
		boolean nightly = group.params().isActive(Parameters.METEOR_SHOWER);
		CoWorldLevel world = group.overworld();
		CompoundTag data = group.levelData().custom();
		long day = world.getDayTime() / 24000L;
		long time = world.getDayTime() % 24000L;

		// Roll for a shower once per night, during the night.
		if (nightly && time >= 13500L && time < 14500L && data.getLong("MeteorNight") != day) {
			// The day is recorded before the roll, so each night gets exactly one roll whatever
			// its outcome. A missing key reads as 0, so day 0 counts as already rolled.
			data.putLong("MeteorNight", day);
			if (world.random.nextInt(4) == 0) startShower(group);
		}

		int left = data.getInt("MeteorsLeft");
		if (left > 0) {
			// The count drops on every call even with no players, so a shower lasts 90 calls and
			// brings about 11 meteors (90 / 8).
			data.putInt("MeteorsLeft", left - 1);
			// one meteor in eight calls on average
			if (world.random.nextInt(8) == 0) {
				List<ServerPlayer> players = world.players();
				if (!players.isEmpty())
					fall(world, players.get(world.random.nextInt(players.size())));
			}
		}
	}

	public static void startShower(WorldGroup group) {
		// Starting a shower while one is running resets the count to the full 90.
		group.levelData().custom().putInt("MeteorsLeft", SHOWER_SECONDS);
		Chat.forWorld(group.overworld(), sp -> {
			Chat.title(sp, Component.translatable("coworld.meteors.title")
					.withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD),
					Component.translatable("coworld.meteors.sub").withStyle(ChatFormatting.GRAY), 10, 60, 20);
			sp.playNotifySound(SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.AMBIENT, 1f, 0.5f);
		});
	}

	/** Spawn a meteor that streaks down near a random player. */
	public static void fall(CoWorldLevel world, ServerPlayer near) {
		RandomSource r = world.random;
		// Land 25-95 blocks from the player.
		double ang = r.nextDouble() * Math.PI * 2;
		// nextDouble is below 1, so the distance runs from 25 up to, but not including, 95. The
		// int cast truncates toward zero.
		double dist = 25 + r.nextDouble() * 70;
		int gx = near.getBlockX() + (int) (Math.cos(ang) * dist);
		int gz = near.getBlockZ() + (int) (Math.sin(ang) * dist);
		var ground = Build.groundIfLoaded(world, gx, gz);
		if (ground == null) return; // surface chunk not loaded — skip this one
		// skip spots with nothing beneath the surface block
		if (world.getBlockState(ground.below()).isAir()) return;

		Vec3 impact = Vec3.atCenterOf(ground);
		// The streak starts 90 blocks above the impact point, offset up to 30 blocks each way
		// horizontally.
		Vec3 start = impact.add((r.nextDouble() - 0.5) * 60, 90, (r.nextDouble() - 0.5) * 60);
		final int trail = 40; // ticks of visible streak
		// This is a one-element array because the lambda cannot reassign a captured local.
		final int[] step = {0};
		world.playSound(null, net.minecraft.core.BlockPos.containing(start),
				SoundEvents.FIRECHARGE_USE, SoundSource.AMBIENT, 4f, 0.5f);
		Tasks.repeat(() -> {
			step[0]++;
			// Steps run from 1 to 40, so t reaches exactly 1.0 on the last step, at the impact
			// point, before the task stops.
			double t = step[0] / (double) trail;
			Vec3 p = start.lerp(impact, t);
			world.sendParticles(ParticleTypes.FLAME, p.x, p.y, p.z, 8, 0.3, 0.3, 0.3, 0.02);
			world.sendParticles(ParticleTypes.LARGE_SMOKE, p.x, p.y + 0.5, p.z, 3, 0.2, 0.2, 0.2, 0.01);
			world.sendParticles(ParticleTypes.LAVA, p.x, p.y, p.z, 1, 0.2, 0.2, 0.2, 0);
			if (step[0] >= trail) {
				impact(world, ground);
				return false;
			}
			return true;
		});
	}

	private static void impact(CoWorldLevel world, net.minecraft.core.BlockPos ground) {
		// block-breaking cratering blast
		world.explode(null, ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, 2.6f,
				Level.ExplosionInteraction.BLOCK);
		// Scan down through the blasted hole to the crater floor.
		RandomSource r = world.random;
		// c ends on the first non-air block below the surface, or at the minimum build height.
		net.minecraft.core.BlockPos c = ground.below();
		while (c.getY() > world.getMinBuildHeight() && world.getBlockState(c).isAir()) c = c.below();
		// scatter a handful of meteorite blocks across the crater floor
		int n = 2 + r.nextInt(4);
		for (int i = 0; i < n; i++) {
			// Offsets are -1 to 1 horizontally and 0 or -1 downward. Bedrock is never replaced.
			net.minecraft.core.BlockPos p = c.offset(r.nextInt(3) - 1, -r.nextInt(2), r.nextInt(3) - 1);
			if (!world.getBlockState(p).is(Blocks.BEDROCK))
				world.setBlockAndUpdate(p, CoWorldContent.METEORITE.get().defaultBlockState());
		}
		// warm the crater rim
		for (int i = 0; i < 3; i++) {
			net.minecraft.core.BlockPos p = c.offset(r.nextInt(5) - 2, 0, r.nextInt(5) - 2);
			// Only solid blocks that are not meteorite turn to magma, so the rim never overwrites
			// the blocks just placed.
			if (world.getBlockState(p).isSolid()
					&& !world.getBlockState(p).is(CoWorldContent.METEORITE.get()))
				world.setBlockAndUpdate(p, Blocks.MAGMA_BLOCK.defaultBlockState());
		}
		world.sendParticles(ParticleTypes.EXPLOSION_EMITTER, ground.getX() + 0.5,
				ground.getY() + 1, ground.getZ() + 0.5, 1, 0, 0, 0, 0);
	}
}
