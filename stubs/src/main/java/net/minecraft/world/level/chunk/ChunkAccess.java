// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk.ChunkAccess): a 16x16 column of blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    private volatile boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public abstract BlockState getBlockState(BlockPos pos);

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Height of a column given in chunk-local x/z: one above its top block of the type, or the bottom if none. */
    public abstract int getHeight(Heightmap.Types type, int x, int z);

    public abstract LevelChunkSection[] getSections();

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

}
