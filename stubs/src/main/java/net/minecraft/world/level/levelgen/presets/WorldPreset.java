// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen.presets.WorldPreset): a named set of dimensions.
package net.minecraft.world.level.levelgen.presets;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldPreset {
    // Each stem is built fresh per call, so every world gets its own generators.
    private final Map<ResourceKey<LevelStem>, Supplier<LevelStem>> dimensions;

    public WorldPreset(Map<ResourceKey<LevelStem>, Supplier<LevelStem>> dimensions) {
        this.dimensions = dimensions;
    }

    public WorldDimensions createWorldDimensions() {
        Map<ResourceKey<LevelStem>, LevelStem> made = new LinkedHashMap<>();
        dimensions.forEach((key, stem) -> made.put(key, stem.get()));
        return new WorldDimensions(made);
    }
}
