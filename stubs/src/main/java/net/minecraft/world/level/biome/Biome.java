// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.biome.Biome): a biome's climate (its temperature).
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private final float baseTemperature;

    public Biome(float baseTemperature) {
        this.baseTemperature = baseTemperature;
    }

    /** Colder with height above y 80, as in the game (no noise here). */
    public float getTemperature(BlockPos pos) {
        return pos.getY() > 80 ? baseTemperature - (pos.getY() - 80) * 0.05F / 40.0F : baseTemperature;
    }

    public boolean warmEnoughToRain(BlockPos pos) {
        return getTemperature(pos) >= 0.15F;
    }

    public boolean coldEnoughToSnow(BlockPos pos) {
        return !warmEnoughToRain(pos);
    }
}
