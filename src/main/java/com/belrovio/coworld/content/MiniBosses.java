/*
 * Spawns and runs custom mini-boss mobs on a NeoForge server. summonNear picks a ground spot
 * around a player, creates the mob, has outfit raise its attributes and set its gear, and writes
 * the Kind name into its persistent data; that tag is what kindOf reads in every other handler.
 * onJoin registers each tagged mob in the static ACTIVE map with its own boss bar, and onTick
 * walks that map each server tick to update bars and viewers, fire abilities and burn nearby
 * players, dropping entries once a mob dies or is removed. onDeath and onDrops use the same tag to
 * announce the kill, award experience and add loot.
 */
package com.belrovio.coworld.content;

import com.belrovio.coworld.util.Chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "coworld")
public final class MiniBosses {
	/**
	 * Persistent-data key holding the Kind's enum name; it is the only marker kindOf uses to treat
	 * an entity as a boss, and it is saved with the mob.
	 */
	public static final String TAG = "coworld.boss";
	/**
	 * One id is shared by every modifier outfit adds, so addOrReplacePermanentModifier replaces an
	 * earlier modifier on the same attribute instead of stacking a second one.
	 */
	private static final ResourceLocation MODIFIER =
			ResourceLocation.fromNamespaceAndPath("coworld", "mini_boss");
	/**
	 * Distance in blocks; updateViewers compares it squared (4096) against distanceToSqr.
	 */
	private static final double BAR_RANGE = 64;

	/**
	 * Each constant fixes the base entity type, the target max health, a scale factor and the boss
	 * bar color.
	 */
	public enum Kind {
		SKELETON_KING(EntityType.SKELETON, 120f, 1.5, BossEvent.BossBarColor.WHITE),
		SPIDER_QUEEN(EntityType.SPIDER, 140f, 2.0, BossEvent.BossBarColor.PURPLE),
		NECROMANCER(EntityType.ZOMBIE, 150f, 1.3, BossEvent.BossBarColor.GREEN),
		MAGMA_GOLEM(EntityType.MAGMA_CUBE, 160f, 1.0, BossEvent.BossBarColor.RED),
		FALLEN_KNIGHT(EntityType.VINDICATOR, 130f, 1.4, BossEvent.BossBarColor.YELLOW);

		final EntityType<? extends Mob> type;
		final float health;
		final double scale;
		final BossEvent.BossBarColor color;

		Kind(EntityType<? extends Mob> type, float health, double scale, BossEvent.BossBarColor color) {
			this.type = type;
			this.health = health;
			this.scale = scale;
			this.color = color;
		}

		/**
		 * The translation key comes from the lowercased constant name, e.g. SPIDER_QUEEN gives
		 * coworld.boss.spider_queen.
		 */
		public Component displayName() {
			return Component.translatable("coworld.boss." + name().toLowerCase());
		}
	}

	/**
	 * Runtime state for one loaded boss, kept only in memory; cooldown starts at 100 ticks, so the
	 * first ability comes about five seconds after the boss first holds a player target.
	 */
	private static final class Active {
		final Mob mob;
		final Kind kind;
		final ServerBossEvent bar;
		int cooldown = 100;

		Active(Mob mob, Kind kind) {
			this.mob = mob;
			this.kind = kind;
			this.bar = new ServerBossEvent(kind.displayName().copy().withStyle(ChatFormatting.BOLD),
					kind.color, BossEvent.BossBarOverlay.NOTCHED_10);
			this.bar.setDarkenScreen(false);
		}
	}

	/**
	 * Keyed by entity UUID and only touched from server event handlers; after a restart the map
	 * starts empty and onJoin refills it as tagged mobs load back into a level.
	 */
	private static final Map<UUID, Active> ACTIVE = new HashMap<>();

	private MiniBosses() {}

	/**
	 * A missing tag gives an empty string and thus an empty result; a name that no longer matches
	 * a constant makes valueOf throw, which is caught and also yields empty.
	 */
	public static Optional<Kind> kindOf(Entity entity) {
		String name = entity.getPersistentData().getString(TAG);
		try {
			return name.isEmpty() ? Optional.empty() : Optional.of(Kind.valueOf(name));
		} catch (IllegalArgumentException e) {
			return Optional.empty();
		}
	}

	/**
	 * Makes up to 16 random tries on a ring 24 to 40 blocks from the player. Example: angle 0 and
	 * distance 30 with the player at x 100.3 gives x = floor(130.3) = 130. A try is kept only if
	 * its chunk is loaded, it lies inside the world border, the top block is not fluid and the
	 * height is within 20 blocks of the player. Returns null only if the entity cannot be created.
	 */
	public static Mob summonNear(ServerPlayer player, Kind kind) {
		ServerLevel level = (ServerLevel) player.level();
		Vec3 spot = null;
		for (int i = 0; i < 16 && spot == null; i++) {
			double angle = level.random.nextDouble() * Math.PI * 2;
			double distance = 24 + level.random.nextDouble() * 16;
			int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
			int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
			// x >> 4 turns a block coordinate into a chunk coordinate; checking hasChunk first
			// keeps the heightmap lookup from reaching unloaded terrain.
			if (!level.hasChunk(x >> 4, z >> 4) || !level.getWorldBorder().isWithinBounds(x, z)) continue;
			// The heightmap gives the first free y above the surface, so the block tested for
			// fluid is the one at y - 1.
			int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			BlockPos ground = new BlockPos(x, y - 1, z);
			if (level.getFluidState(ground).isEmpty() && Math.abs(y - player.getY()) < 20) {
				spot = new Vec3(x + 0.5, y, z + 0.5);
			}
		}
		// Fallback used when all 16 tries fail; it is placed without any of the terrain checks.
		if (spot == null) spot = player.position().add(8, 0, 8);

		Mob mob = kind.type.create(level);
		if (mob == null) return null;
		mob.moveTo(spot.x, spot.y, spot.z, level.random.nextFloat() * 360f, 0);
		// finalizeSpawn runs before outfit, so slots outfit sets replace whatever finalizeSpawn
		// equipped, while other slots keep it.
		mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.EVENT, null);
		outfit(mob, kind);
		// The tag must be written before the entity is added, since adding fires
		// EntityJoinLevelEvent and onJoin only opens a bar for tagged mobs.
		mob.getPersistentData().putString(TAG, kind.name());
		level.addFreshEntityWithPassengers(mob);
		level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, spot.x, spot.y + 1, spot.z, 1, 0, 0, 0, 0);
		level.playSound(null, mob.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 3f, 1.4f);
		// Every player in the level gets the title, not only those nearby; the subtitle names the
		// summoning player, and 10, 50, 15 are fade-in, stay and fade-out ticks.
		Chat.forWorld(level, p -> Chat.title(p,
				kind.displayName().copy().withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
				Component.translatable("coworld.boss.appeared", player.getDisplayName())
						.withStyle(ChatFormatting.GRAY),
				10, 50, 15));
		return mob;
	}

	private static void outfit(Mob mob, Kind kind) {
		AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
		if (health != null) {
			// ADD_VALUE of the gap makes the final maximum equal kind.health: a skeleton with base
			// 20 gets +100 and ends at 120.
			health.addOrReplacePermanentModifier(new AttributeModifier(MODIFIER,
					kind.health - health.getBaseValue(), AttributeModifier.Operation.ADD_VALUE));
		}
		AttributeInstance scale = mob.getAttribute(Attributes.SCALE);
		// ADD_MULTIPLIED_BASE with scale - 1 multiplies the base by scale, e.g. 1.5 adds 0.5 times
		// the base; a scale of 1.0 adds no modifier.
		if (scale != null && kind.scale != 1.0) {
			scale.addOrReplacePermanentModifier(new AttributeModifier(MODIFIER,
					kind.scale - 1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
		}
		AttributeInstance damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
		if (damage != null) {
			// Adds half the base attack damage; mobs without that attribute are skipped.
			damage.addOrReplacePermanentModifier(new AttributeModifier(MODIFIER,
					0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
		}
		AttributeInstance knockback = mob.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
		if (knockback != null) {
			// Adds a flat 0.7 to knockback resistance.
			knockback.addOrReplacePermanentModifier(new AttributeModifier(MODIFIER,
					0.7, AttributeModifier.Operation.ADD_VALUE));
		}

		switch (kind) {
			case SKELETON_KING -> {
				mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GOLDEN_HELMET));
				mob.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.CHAINMAIL_CHESTPLATE));
				mob.setItemSlot(EquipmentSlot.MAINHAND, EnchantmentHelper.enchantItem(mob.getRandom(),
						new ItemStack(Items.BOW), 25, mob.level().registryAccess(), Optional.empty()));
			}
			case NECROMANCER -> {
				ItemStack robe = new ItemStack(Items.LEATHER_CHESTPLATE);
				robe.set(DataComponents.DYED_COLOR, new DyedItemColor(0x3B1F4A, false));
				ItemStack hood = new ItemStack(Items.LEATHER_HELMET);
				hood.set(DataComponents.DYED_COLOR, new DyedItemColor(0x2A1636, false));
				mob.setItemSlot(EquipmentSlot.CHEST, robe);
				mob.setItemSlot(EquipmentSlot.HEAD, hood);
				mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BLAZE_ROD));
			}
			case MAGMA_GOLEM -> {
				if (mob instanceof MagmaCube cube) cube.setSize(5, true);
				// setSize resets the base max health, so the gap to kind.health is taken again.
				if (health != null) health.addOrReplacePermanentModifier(new AttributeModifier(MODIFIER,
						kind.health - health.getBaseValue(), AttributeModifier.Operation.ADD_VALUE));
			}
			case FALLEN_KNIGHT -> {
				mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.NETHERITE_AXE));
				mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.NETHERITE_HELMET));
			}
		}
		// bosses never drop their gear
		for (EquipmentSlot slot : EquipmentSlot.values()) mob.setDropChance(slot, 0);
		// Duration -1 makes the effect last with no end, and the two false flags turn off the
		// ambient flag and the particles.
		mob.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, -1, 0, false, false));
		// Raising the max does not raise current health, so the mob is healed to the new maximum
		// here, after the golem's size change too.
		mob.setHealth(mob.getMaxHealth());
		mob.setCustomName(kind.displayName().copy().withStyle(ChatFormatting.DARK_RED));
		// Keeps the boss from despawning when players move away.
		mob.setPersistenceRequired();
	}

	@SubscribeEvent
	public static void onJoin(EntityJoinLevelEvent event) {
		// Bars and the ACTIVE map exist only on the server, so client-side joins are ignored.
		if (!(event.getEntity() instanceof Mob mob) || event.getLevel().isClientSide()) return;
		// Keyed by UUID, so a second join of the same boss never opens a second bar. A new copy
		// with the same UUID takes over the entry, and the old bar is cleared.
		kindOf(mob).ifPresent(kind -> {
			Active old = ACTIVE.get(mob.getUUID());
			if (old != null && old.mob == mob) return;
			Active previous = ACTIVE.put(mob.getUUID(), new Active(mob, kind));
			if (previous != null) previous.bar.removeAllPlayers();
		});
	}

	@SubscribeEvent
	public static void onTick(ServerTickEvent.Post event) {
		// An explicit iterator lets dead entries be removed during the loop without a
		// ConcurrentModificationException.
		Iterator<Active> it = ACTIVE.values().iterator();
		while (it.hasNext()) {
			Active boss = it.next();
			// isRemoved also covers a boss unloaded with its chunk; its bar is cleared here, and
			// onJoin creates a new entry if it loads again.
			if (!boss.mob.isAlive() || boss.mob.isRemoved()) {
				boss.bar.removeAllPlayers();
				it.remove();
				continue;
			}
			// Progress is the health fraction, e.g. 60 of 120 gives 0.5; it is set every tick
			// while viewers refresh only every 10 server ticks.
			boss.bar.setProgress(boss.mob.getHealth() / boss.mob.getMaxHealth());
			if (event.getServer().getTickCount() % 10 == 0) updateViewers(boss);

			if (boss.mob.getTarget() instanceof ServerPlayer target) {
				// The countdown only runs while the boss targets a player; after an ability it
				// resets to 140 to 199 ticks, since nextInt(60) gives 0 to 59.
				if (--boss.cooldown <= 0) {
					boss.cooldown = 140 + boss.mob.getRandom().nextInt(60);
					ability(boss, target);
				}
			}

			// the golem sets nearby players on fire
			if (boss.kind == Kind.MAGMA_GOLEM && boss.mob.tickCount % 20 == 0) {
				// Runs once per second of the boss's own tick count and sets every player within 3
				// blocks of its box on fire for 3 seconds.
				for (LivingEntity near : boss.mob.level().getEntitiesOfClass(LivingEntity.class,
						boss.mob.getBoundingBox().inflate(3), e -> e instanceof ServerPlayer)) {
					near.igniteForSeconds(3);
				}
			}
		}
	}

	/**
	 * Players in the boss's level within BAR_RANGE are added and current viewers outside it are
	 * removed.
	 */
	private static void updateViewers(Active boss) {
		List<ServerPlayer> inRange = new ArrayList<>();
		for (ServerPlayer p : ((ServerLevel) boss.mob.level()).players()) {
			if (p.distanceToSqr(boss.mob) < BAR_RANGE * BAR_RANGE) inRange.add(p);
		}
		// The viewer set is copied first because removePlayer changes it during the loop.
		for (ServerPlayer viewer : List.copyOf(boss.bar.getPlayers())) {
			if (!inRange.contains(viewer)) boss.bar.removePlayer(viewer);
		}
		inRange.forEach(boss.bar::addPlayer);
	}

	/**
	 * Runs one kind-specific attack against the current target; onTick calls it only when the
	 * cooldown runs out.
	 */
	private static void ability(Active boss, ServerPlayer target) {
		Mob mob = boss.mob;
		ServerLevel level = (ServerLevel) mob.level();
		switch (boss.kind) {
			case SKELETON_KING -> {
				// Six arrows with the same aim spread through the inaccuracy value 12; the aim is
				// raised by 15% of the horizontal distance to offset drop, so a target 20 blocks
				// away is aimed 3 blocks higher.
				for (int i = 0; i < 6; i++) {
					Arrow arrow = new Arrow(level, mob, new ItemStack(Items.ARROW), mob.getMainHandItem());
					Vec3 aim = target.getEyePosition().subtract(mob.getEyePosition());
					arrow.shoot(aim.x, aim.y + aim.horizontalDistance() * 0.15, aim.z, 1.8f, 12f);
					level.addFreshEntity(arrow);
				}
				level.playSound(null, mob.blockPosition(), SoundEvents.SKELETON_SHOOT, SoundSource.HOSTILE, 2f, 0.6f);
				minions(level, mob, target, EntityType.SKELETON, 2);
			}
			case SPIDER_QUEEN -> {
				// Covers a 3 by 2 by 3 box at the target's feet, and each air block in it becomes
				// a cobweb with a chance of 1 in 3.
				for (BlockPos pos : BlockPos.betweenClosed(target.blockPosition().offset(-1, 0, -1),
						target.blockPosition().offset(1, 1, 1))) {
					if (level.getBlockState(pos).isAir() && level.random.nextInt(3) == 0) {
						level.setBlockAndUpdate(pos, Blocks.COBWEB.defaultBlockState());
					}
				}
				level.playSound(null, target.blockPosition(), SoundEvents.SPIDER_AMBIENT, SoundSource.HOSTILE, 2f, 0.5f);
				minions(level, mob, target, EntityType.CAVE_SPIDER, 3);
			}
			case NECROMANCER -> {
				level.playSound(null, mob.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 2f, 0.7f);
				minions(level, mob, target, EntityType.ZOMBIE, 3);
				// when hurt, it blinks behind the target
				if (mob.getHealth() < mob.getMaxHealth() * 0.6) {
					Vec3 behind = target.position().add(target.getLookAngle().scale(-3));
					level.sendParticles(ParticleTypes.PORTAL, mob.getX(), mob.getY() + 1, mob.getZ(), 40, 0.5, 1, 0.5, 0.5);
					mob.teleportTo(behind.x, target.getY(), behind.z);
					level.playSound(null, mob.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.5f, 0.6f);
				}
			}
			case MAGMA_GOLEM -> {
				// A 7 by 7 layer at the boss's feet; fire is placed only in air above a solid
				// block, each with a chance of 1 in 4.
				for (BlockPos pos : BlockPos.betweenClosed(mob.blockPosition().offset(-3, 0, -3),
						mob.blockPosition().offset(3, 0, 3))) {
					if (level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).isSolid()
							&& level.random.nextInt(4) == 0) {
						level.setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
					}
				}
				level.playSound(null, mob.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 2f, 0.5f);
			}
			case FALLEN_KNIGHT -> {
				// The charge has horizontal speed 1.6 and an upward kick of 0.35; hurtMarked makes
				// the server send the new motion to clients, and Speed III lasts 60 ticks.
				Vec3 charge = target.position().subtract(mob.position()).normalize().scale(1.6);
				mob.setDeltaMovement(charge.x, 0.35, charge.z);
				mob.hurtMarked = true;
				mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 60, 2));
				level.playSound(null, mob.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 2f, 1.2f);
			}
		}
	}

	/**
	 * Spawns up to count mobs on a circle of radius 2 at the boss's height with no ground check; a
	 * failed create is skipped, so fewer may appear.
	 */
	private static void minions(ServerLevel level, Mob boss, ServerPlayer target,
			EntityType<? extends Mob> type, int count) {
		for (int i = 0; i < count; i++) {
			Mob minion = type.create(level);
			if (minion == null) continue;
			double angle = level.random.nextDouble() * Math.PI * 2;
			minion.moveTo(boss.getX() + Math.cos(angle) * 2, boss.getY(), boss.getZ() + Math.sin(angle) * 2, 0, 0);
			minion.finalizeSpawn(level, level.getCurrentDifficultyAt(minion.blockPosition()),
					MobSpawnType.REINFORCEMENT, null);
			// Each minion is aimed at the boss's target at once instead of waiting for its own
			// targeting.
			minion.setTarget(target);
			level.addFreshEntity(minion);
			level.sendParticles(ParticleTypes.SOUL, minion.getX(), minion.getY() + 0.5, minion.getZ(),
					10, 0.3, 0.3, 0.3, 0.02);
		}
	}

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		// Client-side deaths and untagged mobs are ignored; if the killer is not a player, a
		// generic translated name is shown instead.
		if (!(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)) return;
		kindOf(mob).ifPresent(kind -> {
			Entity attacker = event.getSource().getEntity();
			Component killer = attacker instanceof ServerPlayer p
					? p.getDisplayName() : Component.translatable("coworld.boss.someone");
			Chat.forWorld(level, p -> Chat.title(p,
					Component.translatable("coworld.boss.defeated")
							.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
					Component.translatable("coworld.boss.defeated_by", kind.displayName(), killer)
							.withStyle(ChatFormatting.GRAY),
					10, 60, 20));
			level.playSound(null, mob.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.HOSTILE, 2f, 1f);
			// 300 experience points are spawned as orbs at the boss's position on top of any
			// normal experience.
			ExperienceOrb.award(level, mob.position(), 300);
		});
	}

	@SubscribeEvent
	public static void onDrops(LivingDropsEvent event) {
		LivingEntity entity = event.getEntity();
		// Loot is added to the normal drops; worn gear is already excluded by the zero drop
		// chances set in outfit.
		if (kindOf(entity).isEmpty() || !(entity.level() instanceof ServerLevel level)) return;
		List<ItemStack> loot = new ArrayList<>();
		// nextInt(5) gives 0 to 4, so 4 to 8 diamonds drop.
		loot.add(new ItemStack(Items.DIAMOND, 4 + level.random.nextInt(5)));
		loot.add(new ItemStack(Items.GOLDEN_APPLE, 2));
		ItemStack[] gear = {new ItemStack(Items.DIAMOND_SWORD), new ItemStack(Items.DIAMOND_CHESTPLATE),
				new ItemStack(Items.BOW), new ItemStack(Items.DIAMOND_PICKAXE), new ItemStack(Items.TRIDENT)};
		ItemStack piece = gear[level.random.nextInt(gear.length)];
		// One random piece from the five is enchanted at level 30; a quarter of kills also add an
		// enchanted golden apple.
		loot.add(EnchantmentHelper.enchantItem(level.random, piece, 30, level.registryAccess(), Optional.empty()));
		if (level.random.nextInt(4) == 0) loot.add(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
		for (ItemStack stack : loot) {
			// Each stack drops half a block above the boss's feet.
			event.getDrops().add(new ItemEntity(level,
					entity.getX(), entity.getY() + 0.5, entity.getZ(), stack));
		}
	}
}
