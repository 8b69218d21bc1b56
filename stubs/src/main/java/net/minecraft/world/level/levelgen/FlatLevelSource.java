// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen.FlatLevelSource): flat layers (or void) everywhere.
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

public class FlatLevelSource extends ChunkGenerator {
    // Flat worlds use the overworld dimension type: layers start at its floor.
    private static final int MIN_Y = -64;

    private final FlatLevelGeneratorSettings settings;

    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
        super(new FixedBiomeSource(settings.getBiome()));
        this.settings = settings;
    }

    public FlatLevelGeneratorSettings settings() {
        return settings;
    }

    @Override
    public int getSeaLevel() {
        return -63;
    }

    @Override
    public int getSpawnHeight(LevelHeightAccessor level) {
        // Ignores the level and starts from a fixed -64 with no cap at the level's height, unlike
        // Minecraft, which uses the level's minimum build height.
        return MIN_Y + settings.getLayers().size();
    }

    @Override
    public BlockState baseState(int x, int y, int z) {
        List<BlockState> layers = settings.getLayers();
        int index = y - MIN_Y;
        return index >= 0 && index < layers.size() ? layers.get(index) : Blocks.AIR.defaultBlockState();
    }
}
