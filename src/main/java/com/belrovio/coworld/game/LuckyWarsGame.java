/*
 * Runs a luck-block arena round: decorate scatters luck blocks over dry, replaceable ground before
 * play, equip hands each player a small kit, and playing drops a falling luck block above each
 * living player in the arena level every RAIN_EVERY seconds of elapsed time. roundLines inserts a
 * countdown to the next drop into the base scoreboard. The remaining overrides supply the lobby
 * blocks and the grace, border-shrink and final-border values that ArenaRoundGame reads.
 */
package com.belrovio.coworld.game;

import com.belrovio.coworld.content.CoWorldContent;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.WorldGroup;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Luck blocks across the arena, and the sky drops more of them. */
public class LuckyWarsGame extends ArenaRoundGame {
    private static final int GRACE = 30;
    private static final int RAIN_EVERY = 60;

    public LuckyWarsGame(WorldGroup group) { super(group, GameKind.LUCKY_WARS); }

    @Override protected BlockState lobbyFloor() { return Blocks.YELLOW_GLAZED_TERRACOTTA.defaultBlockState(); }
    @Override protected BlockState lobbyAccent() { return CoWorldContent.LUCKY_BLOCK.get().defaultBlockState(); }
    @Override protected int graceSeconds() { return GRACE; }
    @Override protected int shrinkAt() { return 180; }
    @Override protected int shrinkFor() { return 240; }
    @Override protected int finalBorder() { return 16; }

    @Override
    protected void decorate(BlockPos ground) {
        CoWorldLevel level = level();
        RandomSource random = level.random;
        BlockState lucky = CoWorldContent.LUCKY_BLOCK.get().defaultBlockState();
        // Blocks stay four blocks inside the arena half-width; for an arena size of 96 the reach
        // is 44, so offsets run from -44 to 44.
        int reach = arenaSize() / 2 - 4;
        // Density is one block per 160 square blocks: size 96 gives 9216 / 160 = 57 blocks.
        int count = arenaSize() * arenaSize() / 160;
        // tries grows on every pass but i only on a successful placement, so the loop stops after
        // count blocks or 5 × count attempts (285 for size 96), whichever comes first.
        for (int i = 0, tries = 0; i < count && tries < count * 5; tries++) {
            int x = ground.getX() + random.nextInt(reach * 2 + 1) - reach;
            int z = ground.getZ() + random.nextInt(reach * 2 + 1) - reach;
            BlockPos pos = Build.groundIfLoaded(level, x, z);
            // A null column still uses up a try, which keeps the loop bounded.
            if (pos == null) continue;
            // Luck blocks sit on the ground, not in water.
            if (level.getBlockState(pos.below()).getFluidState().isEmpty()
                    && level.getBlockState(pos).canBeReplaced()) {
                Build.set(level, pos, lucky);
                i++;
            }
        }
    }

    /**
     * At least two ring spots are made even for one player, on a circle one third of the arena
     * size across.
     */
    @Override protected List<Vec3> startSpots(int players) { return ring(Math.max(players, 2), arenaSize() / 3.0); }

    @Override
    protected void equip(ServerPlayer player) {
        player.getInventory().add(new ItemStack(Items.WOODEN_SWORD));
        player.getInventory().add(new ItemStack(CoWorldContent.LUCKY_BLOCK_ITEM.get(), 3));
        player.getInventory().add(new ItemStack(Items.COOKED_BEEF, 4));
    }

    @Override
    protected void playing() {
        super.playing();
        // Checking elapsed > 0 skips second zero, so drops happen at 60, 120, 180 and so on.
        if (elapsed > 0 && elapsed % RAIN_EVERY == 0) rain();
    }

    /** More luck falls from the sky, above every living player in the arena. */
    private void rain() {
        BlockState lucky = CoWorldContent.LUCKY_BLOCK.get().defaultBlockState();
        RandomSource random = level().random;
        for (ServerPlayer player : players()) {
            // Knocked-out players and players in another level get nothing.
            if (!alive.contains(player.getUUID()) || player.level() != level()) continue;
            // Each drop lands within four blocks of the player on x and z, 18 blocks up.
            BlockPos above = player.blockPosition().offset(random.nextInt(9) - 4, 18, random.nextInt(9) - 4);
            // The spot must be air and below the top build layer, otherwise this player's drop is
            // skipped.
            if (above.getY() < level().getMaxBuildHeight() - 1 && level().getBlockState(above).isAir()) {
                FallingBlockEntity.fall(level(), above, lucky);
            }
        }
        broadcast(Component.translatable("coworld.lucky_wars.rain")
                .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD));
        GamePlayers.sound(players(), SoundEvents.AMETHYST_BLOCK_CHIME, 1.f, 1.4f);
    }

    @Override
    protected void roundLines(ServerPlayer viewer, List<Component> lines) {
        super.roundLines(viewer, lines);
        // Shows the time until the next drop: at elapsed 45 it reads 15, and at elapsed 60, just
        // after a drop, it reads a full 60. Index 1 places it right after the base class's first
        // line.
        if (elapsed >= 0) lines.add(1, line("rain_in", clock(RAIN_EVERY - elapsed % RAIN_EVERY))
                .withStyle(ChatFormatting.YELLOW));
    }
}
