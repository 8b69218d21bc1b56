// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.WritableLevelData): level data with a settable spawn.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface WritableLevelData extends LevelData {
    void setSpawn(BlockPos pos, float angle);
}
