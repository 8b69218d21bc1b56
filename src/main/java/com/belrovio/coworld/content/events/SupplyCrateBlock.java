/*
 * Defines a block that opens its block entity's container menu on use and drops its items when the
 * block is replaced by a different block.
 */
package com.belrovio.coworld.content.events;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The supply crate: a 27-slot container that opens on use and spills its contents when broken. */
public class SupplyCrateBlock extends Block implements EntityBlock {

    public SupplyCrateBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SupplyCrateBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The menu opens only on the server, while both sides return SUCCESS so the client still
        // plays the use swing.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SupplyCrateBlockEntity crate) {
            player.openMenu(crate);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Skips the drop when only the state changes and the block stays the same, which would
        // otherwise duplicate the crate's contents.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SupplyCrateBlockEntity crate) {
            Containers.dropContents(level, pos, crate);
        }
        // Called after the drop, because the super call is what removes the block entity.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
