/*
 * Newly spawned raiders in an active raid, in a server level where the parameter is active, are
 * buffed once: more health, more armor and permanent Speed, and in one case in four a second
 * raider of the same type joins the same wave. The persistent tag records buffing, and onDrops
 * reads it to grant bonus emeralds.
 */
package com.belrovio.coworld.content.events;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Tasks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/** Stronger Raids: raiders spawn tougher, faster, and sometimes flanked. */
@EventBusSubscriber(modid = "coworld")
public final class StrongerRaids {

	private static final String TAG = "coworld.raid_buffed";
	private static final ResourceLocation HEALTH = ResourceLocation.fromNamespaceAndPath("coworld", "raid_health");
	private static final ResourceLocation ARMOR = ResourceLocation.fromNamespaceAndPath("coworld", "raid_armor");

	private StrongerRaids() {}

	@SubscribeEvent
	public static void onJoin(EntityJoinLevelEvent e) {
		// Raiders reloaded from a save are skipped, so only fresh spawns are buffed.
		if (e.loadedFromDisk()) return;
		if (!(e.getEntity() instanceof Raider raider)) return;
		if (!(e.getLevel() instanceof ServerLevel sl)) return;
		// A true tag marks a raider that was already buffed.
		if (raider.getPersistentData().getBoolean(TAG)) return;
		if (!WorldParams.isActive(sl, Parameters.STRONGER_RAIDS)) return;
		Raid raid = raider.getCurrentRaid();
		if (raid == null) return;
		raider.getPersistentData().putBoolean(TAG, true);
		AttributeInstance hp = raider.getAttribute(Attributes.MAX_HEALTH);
		// The id check keeps the same modifier from being added twice to one attribute.
		if (hp != null && hp.getModifier(HEALTH) == null) {
			// ADD_MULTIPLIED_TOTAL with 0.6 scales the final maximum by 1.6, so 24 health becomes
			// 38.4.
			hp.addPermanentModifier(new AttributeModifier(HEALTH, 0.6, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
			// Heal to the raised maximum; otherwise the raider would start below it.
			raider.setHealth(raider.getMaxHealth());
		}
		AttributeInstance ar = raider.getAttribute(Attributes.ARMOR);
		if (ar != null && ar.getModifier(ARMOR) == null) {
			ar.addPermanentModifier(new AttributeModifier(ARMOR, 4.0, AttributeModifier.Operation.ADD_VALUE));
		}
		// Duration -1 never expires, and amplifier 0 is Speed I, with ambient and particles both
		// off.
		raider.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, -1, 0, false, false));

		// Flanking: sometimes drop a second attacker on a slight delay.
		if (sl.random.nextInt(4) == 0) {
			// Wave, type and position are captured now, because the task runs after this handler
			// returns.
			final int wave = raider.getWave();
			final net.minecraft.world.entity.EntityType<?> type = raider.getType();
			final net.minecraft.core.BlockPos at = raider.blockPosition();
			Tasks.later(1, () -> {
				net.minecraft.world.entity.Entity extra = type.create(sl);
				if (extra instanceof net.minecraft.world.entity.raid.Raider r) {
					// The tag reads false, so when the extra enters the level onJoin buffs it like
					// any raider, and it can roll its own flank.
					r.getPersistentData().putBoolean(TAG, false);
					r.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
							sl.random.nextFloat() * 360f, 0);
					// Through the finalize-spawn event like the raid's own raiders, so a blood moon boosts it.
					net.neoforged.neoforge.event.EventHooks.finalizeMobSpawn(r, sl, sl.getCurrentDifficultyAt(at),
							net.minecraft.world.entity.MobSpawnType.EVENT, null);
					// Joins the same raid and wave at the original raider's block position.
					raid.joinRaid(wave, r, at, false);
				}
			});
		}
	}

	@SubscribeEvent
	public static void onDrops(LivingDropsEvent e) {
		if (!(e.getEntity() instanceof Raider raider)) return;
		// Checks that the key is present, not its value, so any raider that went through the tag
		// step qualifies, including flanking extras.
		if (!raider.getPersistentData().contains(TAG)) return;
		// Even chance of 1-2 extra emeralds.
		if (raider.getRandom().nextInt(2) == 0)
			e.getDrops().add(new net.minecraft.world.entity.item.ItemEntity(
					raider.level(), raider.getX(), raider.getY(), raider.getZ(),
					new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.EMERALD,
							1 + raider.getRandom().nextInt(2))));
	}
}
