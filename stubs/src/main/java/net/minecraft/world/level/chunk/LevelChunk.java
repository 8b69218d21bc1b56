// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk.LevelChunk): a loaded chunk, a view onto its Level's blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Reads every block, block entity and height through the owning Level, unlike Minecraft's
 * LevelChunk, which stores its own sections.
 */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    /** The top block's y, as the game's chunk heightmap gives it (the level's getHeight is one above). */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int bottom = level.getMinBuildHeight();
        for (int y = level.getMaxBuildHeight() - 1; y >= bottom; y--) {
            pos.set(chunkPos.getMinBlockX() + (x & 15), y, chunkPos.getMinBlockZ() + (z & 15));
            if (type.isOpaque().test(level.getBlockState(pos))) return y;
        }
        return bottom - 1;
    }

    @Override
    public LevelChunkSection[] getSections() {
        // New section views are built on each call, unlike Minecraft, which returns the chunk's
        // stored array.
        int count = level.getSectionsCount();
        LevelChunkSection[] sections = new LevelChunkSection[count];
        for (int i = 0; i < count; i++) sections[i] = new LevelChunkSection(this, level.getMinSection() + i);
        return sections;
    }
}
