// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings): a flat world's layers and biome.
package net.minecraft.world.level.levelgen.flat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class FlatLevelGeneratorSettings {
    private final Optional<HolderSet<StructureSet>> structureOverrides;
    private final Holder<Biome> biome;
    private final List<Holder<PlacedFeature>> lakes;
    private final List<FlatLayerInfo> layersInfo = new ArrayList<>();
    private final List<BlockState> layers = new ArrayList<>();

    public FlatLevelGeneratorSettings(Optional<HolderSet<StructureSet>> structureOverrides, Holder<Biome> biome,
                                      List<Holder<PlacedFeature>> lakes) {
        this.structureOverrides = structureOverrides;
        this.biome = biome;
        this.lakes = lakes;
    }

    /** The vanilla default flat world: bedrock, two dirt, grass, in plains. */
    public static FlatLevelGeneratorSettings getDefault(HolderGetter<Biome> biomes, HolderGetter<StructureSet> structures,
                                                        HolderGetter<PlacedFeature> features) {
        // Minecraft's default adds the stronghold and village structure sets and lava lakes, but
        // this stub sets no structure overrides and no lakes.
        FlatLevelGeneratorSettings settings = new FlatLevelGeneratorSettings(Optional.empty(), biomes.getOrThrow(Biomes.PLAINS), List.of());
        settings.setLayers(List.of(new FlatLayerInfo(1, Blocks.BEDROCK), new FlatLayerInfo(2, Blocks.DIRT),
                new FlatLayerInfo(1, Blocks.GRASS_BLOCK)));
        return settings;
    }

    public FlatLevelGeneratorSettings withBiomeAndLayers(List<FlatLayerInfo> layers, Optional<HolderSet<StructureSet>> structures,
                                                         Holder<Biome> biome) {
        FlatLevelGeneratorSettings settings = new FlatLevelGeneratorSettings(structures, biome, lakes);
        settings.setLayers(layers);
        return settings;
    }

    private void setLayers(List<FlatLayerInfo> infos) {
        layersInfo.clear();
        layers.clear();
        for (FlatLayerInfo info : infos) {
            layersInfo.add(info);
            for (int i = 0; i < info.getHeight(); i++) layers.add(info.getBlockState());
        }
    }

    public List<FlatLayerInfo> getLayersInfo() {
        return layersInfo;
    }

    /** One state per y from the world's floor up. */
    public List<BlockState> getLayers() {
        return Collections.unmodifiableList(layers);
    }

    public Holder<Biome> getBiome() {
        return biome;
    }
}
