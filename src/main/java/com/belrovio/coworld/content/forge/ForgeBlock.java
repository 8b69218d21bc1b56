/*
 * Defines a block that, on use on the server, passes the player and block position to
 * ForgeService.open.
 */
package com.belrovio.coworld.content.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The forge: right-clicking it opens the forge screen ({@link ForgeService#open}). */
public class ForgeBlock extends Block {

    public ForgeBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client does nothing here but still returns SUCCESS, so its hand swing matches the
        // server.
        if (player instanceof ServerPlayer serverPlayer) {
            ForgeService.open(serverPlayer, pos);
        }
        return InteractionResult.SUCCESS;
    }
}
