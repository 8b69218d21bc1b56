/*
 * Runs timed supply drops for a world group. tickWorld keeps a countdown in the level data's
 * custom tag under "SupplyIn" and calls drop when it runs out. drop chooses a landing spot near a
 * player, spawns a falling crate block and tells every player the coordinates. A repeating task
 * trails particles behind the crate until the entity is gone, then fills the crate it finds with
 * loot and starts beacon, which draws a particle beam above it.
 */
package com.belrovio.coworld.content.events;

import com.belrovio.coworld.content.CoWorldContent;
import com.belrovio.coworld.game.Build;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Tasks;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.WorldGroup;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class SupplyDrops
{
    private SupplyDrops() {}

    /**
     * Blocks above the landing ground where the crate starts falling; clamped below the build
     * limit in drop.
     */
    private static final int FALL_HEIGHT = 70;
    /**
     * Caps the beacon at 20 * 120 = 2400 task runs.
     */
    private static final int BEACON_SECONDS = 120;

    /** Counts down to the next supply drop and warns players shortly before it. */
    public static void tickWorld(WorldGroup group)
    {
        if (!group.params().isActive(Parameters.SUPPLY_DROPS)) return;
        if (group.overworld().players().isEmpty()) return;

        CompoundTag custom = group.levelData().custom();
        // The parameter value times 60 gives the number of calls between drops, e.g. 10 gives 600.
        // A missing key starts a fresh full countdown.
        int interval = group.params().value(Parameters.SUPPLY_DROPS) * 60;
        int timer = custom.contains("SupplyIn") ? custom.getInt("SupplyIn") : interval;

        // The check runs before the decrement, so players are warned 60 calls before the drop.
        if (timer == 60)
        {
            Chat.forWorld(group.overworld(), p ->
                Chat.info(p, Component.translatable("coworld.supply.soon").withStyle(ChatFormatting.GOLD)));
        }

        timer--;
        // The drop's boolean result is ignored, and the countdown restarts even if no crate was
        // spawned.
        if (timer <= 0)
        {
            drop(group, null);
            timer = interval;
        }
        // Written back on every call so the countdown lasts beyond this tick.
        custom.putInt("SupplyIn", timer);
    }

    /** Spawns a supply crate near a player. {@code near == null} picks a random player. */
    public static boolean drop(WorldGroup group, @Nullable ServerPlayer near)
    {
        CoWorldLevel level = group.overworld();
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) return false;

        RandomSource rng = level.random;
        // A given player overrides the random choice.
        ServerPlayer target = near != null ? near : players.get(rng.nextInt(players.size()));

        // Find a landing spot; the first attempts look farther away, the later ones closer.
        BlockPos ground = null;
        for (int attempt = 0; attempt < 12 && ground == null; attempt++)
        {
            double ang = rng.nextDouble() * Math.PI * 2;
            // Attempts 0 to 5 land 40 to 140 blocks away; attempts 6 to 11 land 15 to 45 blocks
            // away.
            double dist = attempt < 6 ? 40 + rng.nextDouble() * 100 : 15 + rng.nextDouble() * 30;
            int x = target.getBlockX() + (int) (Math.cos(ang) * dist);
            int z = target.getBlockZ() + (int) (Math.sin(ang) * dist);
            // Only x and z matter for the border check, so y is 0.
            if (!level.getWorldBorder().isWithinBounds(new BlockPos(x, 0, z))) continue;
            BlockPos g = Build.groundIfLoaded(level, x, z);
            // Accepts a spot only if the block under it is neither fluid nor air; a null ground is
            // skipped.
            if (g != null && level.getBlockState(g.below()).getFluidState().isEmpty()
                && !level.getBlockState(g.below()).isAir()) ground = g;
        }
        // After 12 failed attempts the crate lands on the target player's own position.
        if (ground == null) ground = target.blockPosition();

        BlockPos drop = ground.above(FALL_HEIGHT);
        // For example, with ground at y 300 and a build limit of 320, 370 is too high, so the
        // crate spawns at y 318.
        if (drop.getY() >= level.getMaxBuildHeight()) drop = new BlockPos(ground.getX(), level.getMaxBuildHeight() - 2, ground.getZ());

        FallingBlockEntity falling = FallingBlockEntity.fall(level, drop, CoWorldContent.SUPPLY_CRATE.get().defaultBlockState());
        falling.setHurtsEntities(2.0F, 20);

        // ground is reassigned above, so the lambdas need this effectively final copy.
        BlockPos landing = ground;
        Component where = Component.literal(landing.getX() + " " + landing.getY() + " " + landing.getZ())
            .withStyle(ChatFormatting.YELLOW);
        Chat.forWorld(level, p ->
        {
            Chat.title(p,
                Component.translatable("coworld.supply.title").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                Component.translatable("coworld.supply.sub", where), 5, 60, 15);
            Chat.info(p, Component.translatable("coworld.supply.chat", where));
            p.playNotifySound(SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.AMBIENT, 1.0F, 0.6F);
        });

        // The lambda returns true while the crate entity is alive and false once it has landed.
        Tasks.repeat(() ->
        {
            if (falling.isAlive())
            {
                Vec3 pos = falling.position();
                level.sendParticles(ParticleTypes.FIREWORK, pos.x, pos.y + 0.5, pos.z, 4, 0.2, 0.2, 0.2, 0.02);
                level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, pos.x, pos.y + 1.2, pos.z, 1, 0.1, 0.1, 0.1, 0.01);
                return true;
            }
            // Landed: find the crate and fill it.
            BlockPos spot = falling.blockPosition();
            // Searches a 3x5x3 box around the entity's last position because the placed block need
            // not be at that exact spot. isEmpty skips crates that already hold loot, and break
            // makes sure only one crate is filled.
            for (BlockPos p : BlockPos.betweenClosed(spot.offset(-1, -2, -1), spot.offset(1, 2, 1)))
            {
                BlockEntity be = level.getBlockEntity(p);
                if (be instanceof SupplyCrateBlockEntity crate && crate.isEmpty())
                {
                    EventLoot.fill(level, crate, EventLoot.Tier.SUPPLY, level.random);
                    // Marks the block entity as changed so the new loot is saved.
                    crate.setChanged();
                    level.playSound(null, p, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.6F, 0.7F);
                    beacon(level, p.immutable());
                    break;
                }
            }
            return false;
        });
        return true;
    }

    /** A light beam that stays while the crate block is there, for at most {@link #BEACON_SECONDS} seconds. */
    private static void beacon(CoWorldLevel level, BlockPos pos)
    {
        // A one-element array lets the lambda update its counter.
        int[] ticks = {0};
        Tasks.repeat(() ->
        {
            ticks[0]++;
            // Stops after 2400 runs, or as soon as the block at pos is no longer a supply crate,
            // e.g. when it has been broken.
            if (ticks[0] > 20 * BEACON_SECONDS || !level.getBlockState(pos).is(CoWorldContent.SUPPLY_CRATE.get())) return false;
            // Every fifth run spawns 13 particles at heights 1, 4, … 37 above the crate.
            if (ticks[0] % 5 == 0)
            {
                for (int h = 1; h < 40; h += 3)
                    level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + h, pos.getZ() + 0.5, 1, 0.05, 0.4, 0.05, 0.0);
            }
            return true;
        });
    }
}
