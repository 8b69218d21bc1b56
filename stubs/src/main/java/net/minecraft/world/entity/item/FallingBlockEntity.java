// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.item.FallingBlockEntity): a falling block (no fall simulated here).
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState;
    private float fallDamagePerDistance;
    private int fallDamageMax;
    private boolean hurtEntities;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Turns the block at the position into a falling block entity, as the game does. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), 3);
        level.addFreshEntity(entity);
        return entity;
    }

    public BlockState getBlockState() { return blockState; }

    public void setHurtsEntities(float perDistance, int max) {
        hurtEntities = true;
        fallDamagePerDistance = perDistance;
        fallDamageMax = max;
    }

    /** Lands at once: the block is placed on the first solid spot below (no fall is simulated). */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || blockState == null) return;
        BlockPos pos = blockPosition();
        while (pos.getY() > level().getMinBuildHeight() && level().getBlockState(pos.below()).isAir()) pos = pos.below();
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level().setBlock(pos, blockState, 3);
        discard();
    }
}
