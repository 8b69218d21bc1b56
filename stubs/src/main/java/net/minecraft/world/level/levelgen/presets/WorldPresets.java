// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen.presets.WorldPresets): the vanilla world presets, registered.
package net.minecraft.world.level.levelgen.presets;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

public class WorldPresets {
    /**
     * Only three preset keys exist in this stub, while Minecraft also defines flat,
     * single_biome_surface and debug_all_block_states.
     */
    public static final ResourceKey<WorldPreset> NORMAL = register("normal");
    public static final ResourceKey<WorldPreset> LARGE_BIOMES = register("large_biomes");
    public static final ResourceKey<WorldPreset> AMPLIFIED = register("amplified");

    /** Stand-in only: fills the biome, dimension type and world preset registries; the host calls it at start. */
    public static void bootstrap() {
        // Touching the key classes registers their entries.
        java.util.Objects.requireNonNull(Biomes.PLAINS);
        java.util.Objects.requireNonNull(BuiltinDimensionTypes.OVERWORLD);
    }

    // The stand-in's presets differ only by name: all give the same plain terrain.
    private static ResourceKey<WorldPreset> register(String name) {
        Map<ResourceKey<LevelStem>, Supplier<LevelStem>> stems = new LinkedHashMap<>();
        stems.put(LevelStem.OVERWORLD, () -> stem(BuiltinDimensionTypes.OVERWORLD, Biomes.PLAINS,
                new NoiseGeneratorSettings(Blocks.STONE.defaultBlockState(), Blocks.WATER.defaultBlockState(), 63, -64)));
        // The nether is fixed to nether_wastes here, while Minecraft's nether picks among several
        // biomes through a multi-noise biome source.
        stems.put(LevelStem.NETHER, () -> stem(BuiltinDimensionTypes.NETHER, Biomes.NETHER_WASTES,
                new NoiseGeneratorSettings(Blocks.NETHERRACK.defaultBlockState(), Blocks.LAVA.defaultBlockState(), 32, 0)));
        // The end is fixed to the_end here, while Minecraft's end biome source also yields the
        // outer end biomes.
        stems.put(LevelStem.END, () -> stem(BuiltinDimensionTypes.END, Biomes.THE_END,
                new NoiseGeneratorSettings(Blocks.END_STONE.defaultBlockState(), Blocks.AIR.defaultBlockState(), 0, 0)));
        ResourceKey<WorldPreset> key = ResourceKey.create(Registries.WORLD_PRESET, ResourceLocation.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.<WorldPreset>getOrCreate(Registries.WORLD_PRESET), key, new WorldPreset(stems));
        return key;
    }

    private static LevelStem stem(ResourceKey<DimensionType> type, ResourceKey<Biome> biome, NoiseGeneratorSettings settings) {
        Holder<DimensionType> typeHolder = BuiltInRegistries.<DimensionType>getOrCreate(Registries.DIMENSION_TYPE).getHolderOrThrow(type);
        Holder<Biome> biomeHolder = BuiltInRegistries.<Biome>getOrCreate(Registries.BIOME).getHolderOrThrow(biome);
        return new LevelStem(typeHolder, new NoiseBasedChunkGenerator(new FixedBiomeSource(biomeHolder), Holder.direct(settings)));
    }
}
