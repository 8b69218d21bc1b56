// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.ServerLevelAccessor): a server-side level accessor.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();

    boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker);
}
