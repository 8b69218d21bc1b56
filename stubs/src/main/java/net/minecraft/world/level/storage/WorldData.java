// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.WorldData): whole-save data.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.WorldOptions;

public interface WorldData {
    String getLevelName();

    boolean isHardcore();

    boolean isAllowCommands();

    GameType getGameType();

    void setGameType(GameType type);

    Difficulty getDifficulty();

    void setDifficulty(Difficulty difficulty);

    boolean isDifficultyLocked();

    void setDifficultyLocked(boolean locked);

    GameRules getGameRules();

    ServerLevelData overworldData();

    WorldOptions worldGenOptions();

    FeatureFlagSet enabledFeatures();

    CompoundTag createTag();
}
