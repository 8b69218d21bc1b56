// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.LevelData): read-only level data.
package net.minecraft.world.level.storage;

import net.minecraft.CrashReportCategory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelHeightAccessor;

public interface LevelData {
    BlockPos getSpawnPos();

    float getSpawnAngle();

    long getGameTime();

    long getDayTime();

    boolean isThundering();

    boolean isRaining();

    void setRaining(boolean raining);

    boolean isHardcore();

    GameRules getGameRules();

    Difficulty getDifficulty();

    boolean isDifficultyLocked();

    default void fillCrashReportCategory(CrashReportCategory category, LevelHeightAccessor level) {
        category.setDetail("Level spawn location", getSpawnPos());
        // Only game time is reported here, while Minecraft also reports day time.
        category.setDetail("Level time", getGameTime());
    }
}
