// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.biome.BiomeSource): which biome is where.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    /** The biome at quart coordinates (block coordinates / 4). */
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
