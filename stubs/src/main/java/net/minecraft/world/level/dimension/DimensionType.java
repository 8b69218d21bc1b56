// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.dimension.DimensionType): a dimension's fixed traits.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.ResourceLocation;

/**
 * Carries fewer components than Minecraft's record of the same name.
 */
public record DimensionType(boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural,
                            double coordinateScale, boolean bedWorks, boolean respawnAnchorWorks,
                            int minY, int height, ResourceLocation effectsLocation) {
    public static double getTeleportationScale(DimensionType from, DimensionType to) {
        return from.coordinateScale() / to.coordinateScale();
    }
}
