// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator): plain flat terrain, no noise.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    // Radius of the End's central island.
    private static final int END_ISLAND_RADIUS = 80;

    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() {
        return settings;
    }

    @Override
    public int getSeaLevel() {
        return settings.value().seaLevel();
    }

    @Override
    public int getSpawnHeight(LevelHeightAccessor level) {
        return surface() + 1;
    }

    // Top of the solid ground: the sea level in the overworld, the middle in the nether, 59 in the End.
    private int surface() {
        BlockState rock = settings.value().defaultBlock();
        if (rock.is(Blocks.END_STONE)) return 59;
        if (rock.is(Blocks.NETHERRACK)) return 63;
        return settings.value().seaLevel();
    }

    /**
     * Overworld: bedrock floor, deepslate below 0, stone, three dirt layers, grass at sea level.
     * Nether: bedrock at 0 and 127, netherrack up to 63. End: an end stone disc around the origin.
     */
    @Override
    public BlockState baseState(int x, int y, int z) {
        NoiseGeneratorSettings s = settings.value();
        BlockState rock = s.defaultBlock();
        int top = surface();
        if (rock.is(Blocks.END_STONE)) {
            boolean island = (long) x * x + (long) z * z <= (long) END_ISLAND_RADIUS * END_ISLAND_RADIUS;
            return island && y >= s.minY() && y <= top ? rock : Blocks.AIR.defaultBlockState();
        }
        if (rock.is(Blocks.NETHERRACK)) {
            if (y == s.minY() || y == s.minY() + 127) return Blocks.BEDROCK.defaultBlockState();
            return y > s.minY() && y <= top ? rock : Blocks.AIR.defaultBlockState();
        }
        if (y < s.minY() || y > top) return Blocks.AIR.defaultBlockState();
        if (y == s.minY()) return Blocks.BEDROCK.defaultBlockState();
        if (y == top) return Blocks.GRASS_BLOCK.defaultBlockState();
        if (y >= top - 3) return Blocks.DIRT.defaultBlockState();
        return y < 0 ? Blocks.DEEPSLATE.defaultBlockState() : rock;
    }
}
