// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk.ChunkGenerator): gives the base state of never-set positions.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public abstract int getSeaLevel();

    public int getSpawnHeight(LevelHeightAccessor level) {
        return 64;
    }

    /** Stand-in only: the generated state at (x, y, z) before anything was placed there. */
    public abstract BlockState baseState(int x, int y, int z);
}
