// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.LevelAccessor): read/write access to a level.
package net.minecraft.world.level;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelData;

public interface LevelAccessor extends LevelReader {
    boolean isClientSide();

    RandomSource getRandom();

    LevelData getLevelData();

    DimensionType dimensionType();

    @Nullable
    MinecraftServer getServer();

    List<? extends Player> players();

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean removeBlock(BlockPos pos, boolean isMoving);
}
