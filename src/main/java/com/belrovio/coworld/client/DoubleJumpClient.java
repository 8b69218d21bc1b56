/*
 * Polls the jump key once per client tick and grants one mid-air jump when the feet item's forged
 * ability is DOUBLE_JUMP. It applies the boost locally and sends a DoubleJump payload to the
 * server. Two static flags carry state between ticks: wasDown makes only a fresh press count, and
 * used limits the player to one extra jump until they touch ground, water or a climbable.
 */
package com.belrovio.coworld.client;

import com.belrovio.coworld.content.forge.Forging;
import com.belrovio.coworld.net.ForgePayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.phys.Vec3;

/**
 * Cift ziplama — havadayken ikinci bir jump basimini yakalar, oyuncuya yukari bir itis
 * uygular ve sunucuya bildirir.
 */
public final class DoubleJumpClient {

	/**
	 * Jump key state from the previous tick. A boost needs a not-down to down transition, so
	 * holding jump off a ledge does not trigger it.
	 */
	private static boolean wasDown;
	private static boolean used;

	private DoubleJumpClient() {}

	static void tick(Minecraft mc) {
		LocalPlayer player = mc.player;
		// Clearing wasDown means a jump key still held when a screen closes counts as a new press
		// on the next tick. used is left unchanged.
		if (player == null || mc.screen != null) {
			wasDown = false;
			return;
		}
		boolean down = mc.options.keyJump.isDown();
		Abilities abilities = player.getAbilities();
		// On these ticks no boost is tried; the extra jump is only re-armed.
		if (player.onGround() || player.isInWater() || player.onClimbable()) {
			// Yer / su / tirmanma sifirlar.
			used = false;
		} else if (down && !wasDown && !used && !abilities.flying && !player.isPassenger()
				&& Forging.abilityOf(player.getItemBySlot(EquipmentSlot.FEET)) == Forging.Ability.DOUBLE_JUMP) {
			used = true;
			applyBoost(player);
			ClientNet.send(new ForgePayloads.DoubleJump());
		}
		wasDown = down;
	}

	/**
	 * Istemci tarafinda yukari itisi uygular ve bulut parcaciklari cikarir.
	 */
	private static void applyBoost(LocalPlayer player) {
		Vec3 v = player.getDeltaMovement();
		// Vertical speed is set to 0.52 whatever the current fall speed, and horizontal speed is
		// scaled by 1.1. Clearing fallDistance makes a later fall count from the boost point.
		player.setDeltaMovement(v.x * 1.1, 0.52, v.z * 1.1);
		player.fallDistance = 0.0f;
		for (int i = 0; i < 8; ++i) {
			player.level().addParticle(ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(),
					(player.getRandom().nextDouble() - 0.5) * 0.1,
					-0.05,
					(player.getRandom().nextDouble() - 0.5) * 0.1);
		}
	}
}
