/*
 * Lists the terrain families a CoWorld can use, each saved under a lowercase name that byName maps
 * back. overworldStem first builds a base overworld stem. The three noise families take theirs
 * from the matching vanilla world preset in the server's registries, while FLAT and VOID build a
 * flat generator directly. When the single-biome parameter is active, the base generator is
 * rebuilt around that one biome with the same dimension type, except for VOID. All lookups go
 * through the passed RegistryAccess, so missing registry entries surface as exceptions at build
 * time.
 */
package com.belrovio.coworld.world;

import com.belrovio.coworld.param.ParamValues;
import com.belrovio.coworld.param.Parameters;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.flat.FlatLayerInfo;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * Terrain families of a CoWorld. Each maps to a Minecraft world preset or a
 * flat layout.
 */
public enum WorldGenerator implements StringRepresentable {
    NORMAL("normal"),
    LARGE_BIOMES("large_biomes"),
    AMPLIFIED("amplified"),
    FLAT("flat"),
    VOID("void");

    private final String name;

    WorldGenerator(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /**
     * Any unmatched name, including an empty string or null, yields NORMAL, so loading never fails
     * on an unknown generator.
     */
    public static WorldGenerator byName(String name) {
        for (WorldGenerator generator : values()) {
            if (generator.name.equals(name)) {
                return generator;
            }
        }
        return NORMAL;
    }

    /** True for the noise-based terrain families. */
    public boolean hasNaturalTerrain() {
        // FLAT and VOID are the only families that return false.
        return this == NORMAL || this == LARGE_BIOMES || this == AMPLIFIED;
    }

    /** Overworld stem for this generator, built from the server's own registries. */
    public LevelStem overworldStem(RegistryAccess registries, ParamValues params) {
        // The base stem is built first; the single-biome branch below replaces only its generator
        // and keeps its dimension type.
        LevelStem stem = overworldStem(registries);
        // "Unique biome" pins every location to a single biome: this affects
        // every family except void.
        if (params.isActive(Parameters.SINGLE_BIOME) && this != VOID) {
            // The parameter's value is looked up in SINGLE_BIOMES to get a biome path in the
            // minecraft namespace; a path with no matching biome makes getOrThrow throw.
            String biomeName = Parameters.SINGLE_BIOMES.get(params.value(Parameters.SINGLE_BIOME));
            Holder<Biome> biome = registries.lookupOrThrow(Registries.BIOME)
                    .getOrThrow(ResourceKey.create(Registries.BIOME,
                            ResourceLocation.withDefaultNamespace(biomeName)));
            // Keeps the noise settings, so the terrain shape is unchanged, and swaps only the
            // biome source for one that returns the chosen biome everywhere.
            if (stem.generator() instanceof NoiseBasedChunkGenerator noise) {
                return new LevelStem(stem.type(), new NoiseBasedChunkGenerator(
                        new FixedBiomeSource(biome), noise.generatorSettings()));
            }
            // Keeps the existing layers and sets the chosen biome, but passes no structure-set
            // override.
            if (stem.generator() instanceof FlatLevelSource flat) {
                FlatLevelGeneratorSettings settings = flat.settings()
                        .withBiomeAndLayers(flat.settings().getLayersInfo(), Optional.empty(), biome);
                return new LevelStem(stem.type(), new FlatLevelSource(settings));
            }
        }
        // Reached when the single-biome parameter is off, for VOID, or when the generator is
        // neither noise-based nor flat.
        return stem;
    }

    private LevelStem overworldStem(RegistryAccess registries) {
        // The switch covers every constant, so a new family does not compile until it is given a
        // case here.
        return switch (this) {
            case NORMAL -> presetStem(registries, WorldPresets.NORMAL, LevelStem.OVERWORLD);
            case LARGE_BIOMES -> presetStem(registries, WorldPresets.LARGE_BIOMES, LevelStem.OVERWORLD);
            case AMPLIFIED -> presetStem(registries, WorldPresets.AMPLIFIED, LevelStem.OVERWORLD);
            case FLAT -> flatStem(registries, false);
            case VOID -> flatStem(registries, true);
        };
    }

    /** Takes a dimension stem from one of the registry's world presets. */
    public static LevelStem presetStem(RegistryAccess registries,
                                       ResourceKey<WorldPreset> preset,
                                       ResourceKey<LevelStem> stem) {
        WorldPreset worldPreset = registries.registryOrThrow(Registries.WORLD_PRESET).getOrThrow(preset);
        // createWorldDimensions builds all of the preset's dimensions and only the requested one
        // is kept; a preset without it throws IllegalStateException naming both keys.
        LevelStem levelStem = worldPreset.createWorldDimensions().dimensions().get(stem);
        if (levelStem == null) {
            throw new IllegalStateException("World preset " + preset.location() + " has no " + stem.location());
        }
        return levelStem;
    }

    private static LevelStem flatStem(RegistryAccess registries, boolean empty) {
        HolderGetter<Biome> biomes = registries.lookupOrThrow(Registries.BIOME);
        HolderGetter<StructureSet> structures = registries.lookupOrThrow(Registries.STRUCTURE_SET);
        HolderGetter<PlacedFeature> features = registries.lookupOrThrow(Registries.PLACED_FEATURE);

        FlatLevelGeneratorSettings settings;
        if (empty) {
            // Void: a single layer of air in the void biome, nothing else.
            Holder<Biome> theVoid = biomes.getOrThrow(Biomes.THE_VOID);
            // Starts with no layers and no structure override, then sets a single layer of air one
            // block thick, all in the void biome.
            settings = new FlatLevelGeneratorSettings(Optional.empty(), theVoid, List.of())
                    .withBiomeAndLayers(List.of(new FlatLayerInfo(1, Blocks.AIR)), Optional.empty(), theVoid);
        } else {
            settings = FlatLevelGeneratorSettings.getDefault(biomes, structures, features);
        }

        // Both flat variants use the built-in overworld dimension type, whereas preset stems keep
        // the type given by their preset.
        Holder<DimensionType> type = registries.registryOrThrow(Registries.DIMENSION_TYPE)
                .getHolderOrThrow(BuiltinDimensionTypes.OVERWORLD);
        return new LevelStem(type, new FlatLevelSource(settings));
    }
}
