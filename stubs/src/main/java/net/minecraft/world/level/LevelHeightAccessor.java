// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.LevelHeightAccessor): height range of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getHeight();

    int getMinBuildHeight();

    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    default int getSectionsCount() {
        // This stub returns height >> 4. Minecraft counts the sections from the floor to the top,
        // which gives the same count for 16-aligned heights.
        return getHeight() >> 4;
    }

    default int getMinSection() {
        return getMinBuildHeight() >> 4;
    }

    default int getSectionIndex(int y) {
        return (y >> 4) - getMinSection();
    }

    default int getSectionYFromSectionIndex(int index) {
        return index + getMinSection();
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }
}
