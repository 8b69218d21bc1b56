// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen.RandomState): seeded noise for generation (none here: one sampler per world).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();

    private RandomState() {
    }

    public static RandomState create(long seed) {
        return new RandomState();
    }

    public Climate.Sampler sampler() {
        return sampler;
    }
}
