package com.belrovio.coworld.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Warmup-and-cancel teleports: move or take damage during the countdown and it
 * cancels.
 */
public final class Teleports {

    /** Countdown before a teleport goes through (3 seconds). */
    public static final int WARMUP_TICKS = 60;

    /** Latest teleport ticket per player; a newer ticket supersedes in-flight warmups. */
    private static final Map<UUID, Integer> ACTIVE = new HashMap<>();

    private Teleports() {}

    /**
     * Runs {@code teleport} after the warmup countdown, or cancels it if the player
     * moves more than half a block or takes damage. Creative/spectator instantly go.
     */
    public static void warmup(ServerPlayer player, Runnable teleport) {
        if (player.isCreative() || player.isSpectator()) {
            teleport.run();
            arrivalEffects(player);
            return;
        }
        // Each warmup bumps the player's counter, so any older warmup sees a mismatched ticket and
        // stops on its next step.
        int ticket = ACTIVE.merge(player.getUUID(), 1, Integer::sum);
        Vec3 start = player.position();
        float startHealth = player.getHealth();
        // This is a one-element array so the lambda can count it down.
        int[] left = {WARMUP_TICKS};
        Tasks.repeat(() -> {
            // Player gone or superseded by a newer teleport: stop without triggering anything.
            if (player.isRemoved() || !Integer.valueOf(ticket).equals(ACTIVE.get(player.getUUID()))) {
                return false;
            }
            // 0.25 is a squared distance, which means half a block. Only a drop below the starting
            // health cancels, so healing does not.
            if (player.position().distanceToSqr(start) > 0.25 || player.getHealth() < startHealth) {
                // The entry is removed so the counter restarts at 1 for the player's next warmup.
                ACTIVE.remove(player.getUUID());
                Chat.actionBar(player, Component.translatable("coworld.teleport.cancelled").withStyle(ChatFormatting.RED));
                player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.6f, 1f);
                return false;
            }
            // A rising-pitch tick each second, plus a portal swirl around the player.
            if (left[0] % 20 == 0) {
                int seconds = left[0] / 20;
                Chat.actionBar(player, Component.translatable("coworld.teleport.countdown", seconds)
                        .withStyle(ChatFormatting.AQUA));
                player.playNotifySound(SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS,
                        0.5f, 0.8f + 0.2f * (3 - seconds));
            }
            // Particles are sent every fourth tick, which is 15 bursts over the warmup.
            if (player.level() instanceof ServerLevel sl && left[0] % 4 == 0) {
                sl.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1, player.getZ(),
                        12, 0.4, 0.8, 0.4, 0.3);
            }
            // The decrement comes after the checks, so the teleport runs on the 60th step, once
            // movement and damage have been checked that step.
            if (--left[0] <= 0) {
                ACTIVE.remove(player.getUUID());
                teleport.run();
                arrivalEffects(player);
                return false;
            }
            return true;
        });
    }

    private static void arrivalEffects(ServerPlayer player) {
        // This runs after the teleport, so the effects play at the destination.
        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1, player.getZ(),
                    30, 0.4, 0.8, 0.4, 0.05);
            sl.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.6f, 1.1f);
        }
    }
}
