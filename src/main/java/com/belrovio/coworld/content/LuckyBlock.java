package com.belrovio.coworld.content;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The lucky block: breaking it plays out a random outcome ({@link LuckyOutcomes}). */
public class LuckyBlock extends Block {

    public LuckyBlock(Properties properties) {
        super(properties);
    }

    /** Runs once the block is gone, so an outcome may build where it stood. */
    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state,
                              @Nullable BlockEntity blockEntity, ItemStack tool) {
        super.playerDestroy(level, player, pos, state, blockEntity, tool);
        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            LuckyOutcomes.trigger(serverLevel, serverPlayer, pos);
        }
    }
}
