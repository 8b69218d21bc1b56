// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.BiomeColors): no colormaps here, so the default tints are given.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.FoliageColor;
import net.minecraft.world.level.GrassColor;

public class BiomeColors {
    public static int getAverageGrassColor(BlockAndTintGetter level, BlockPos pos) {
        return GrassColor.getDefaultColor();
    }

    public static int getAverageFoliageColor(BlockAndTintGetter level, BlockPos pos) {
        return FoliageColor.getDefaultColor();
    }
}
