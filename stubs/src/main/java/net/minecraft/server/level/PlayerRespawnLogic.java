// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.PlayerRespawnLogic): finds a standing spot in a chunk.
package net.minecraft.server.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

public class PlayerRespawnLogic {
    /** The first column of the chunk whose top block is solid ground (not a fluid) with two free blocks above. */
    @Nullable
    public static BlockPos getSpawnPosInChunk(ServerLevel level, ChunkPos chunkPos) {
        for (int x = chunkPos.getMinBlockX(); x <= chunkPos.getMaxBlockX(); x++) {
            for (int z = chunkPos.getMinBlockZ(); z <= chunkPos.getMaxBlockZ(); z++) {
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                if (y <= level.getMinBuildHeight()) {
                    continue;
                }
                BlockPos ground = new BlockPos(x, y - 1, z);
                if (level.getFluidState(ground).isEmpty() && y + 1 < level.getMaxBuildHeight()) {
                    return new BlockPos(x, y, z);
                }
            }
        }
        return null;
    }
}
