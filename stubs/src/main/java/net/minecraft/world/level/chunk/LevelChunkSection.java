// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk.LevelChunkSection): a 16x16x16 part of a chunk, read through it.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final ChunkAccess chunk;
    private final int sectionY;

    public LevelChunkSection(ChunkAccess chunk, int sectionY) {
        this.chunk = chunk;
        this.sectionY = sectionY;
    }

    /** A state by section-local coordinates (0..15 each). */
    public BlockState getBlockState(int x, int y, int z) {
        return chunk.getBlockState(new BlockPos(chunk.getPos().getMinBlockX() + x, (sectionY << 4) + y,
                chunk.getPos().getMinBlockZ() + z));
    }

    public boolean hasOnlyAir() {
        return !maybeHas(state -> !state.isAir());
    }

    /**
     * Scans all 4096 states and answers exactly, while Minecraft's checks only the section's
     * palette and may answer true for a state no longer present.
     */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minX = chunk.getPos().getMinBlockX(), minY = sectionY << 4, minZ = chunk.getPos().getMinBlockZ();
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    if (predicate.test(chunk.getBlockState(pos.set(minX + x, minY + y, minZ + z)))) return true;
                }
            }
        }
        return false;
    }
}
