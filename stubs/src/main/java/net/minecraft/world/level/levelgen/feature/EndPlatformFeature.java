// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen.feature.EndPlatformFeature): the obsidian arrival platform.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Minecraft's EndPlatformFeature, which is a Feature, this stub is a plain class with only
 * the static platform builder.
 */
public class EndPlatformFeature {
    /** A 5x5 obsidian floor at {@code center} with three layers of air above it. */
    public static void createEndPlatform(ServerLevelAccessor level, BlockPos center, boolean dropBlocks) {
        BlockPos.MutableBlockPos pos = center.mutable();
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = -1; y < 3; y++) {
                    pos.set(center).move(x, y, z);
                    BlockState wanted = y == -1 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.AIR.defaultBlockState();
                    if (level.getBlockState(pos).is(wanted.getBlock())) continue;
                    if (dropBlocks) level.destroyBlock(pos, true, null);
                    level.setBlock(pos, wanted, Block.UPDATE_ALL);
                }
            }
        }
    }
}
