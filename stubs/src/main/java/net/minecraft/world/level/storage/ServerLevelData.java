// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (net.minecraft.world.level.storage.ServerLevelData): per-level server data.
package net.minecraft.world.level.storage;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.timers.TimerQueue;

public interface ServerLevelData extends WritableLevelData {
    String getLevelName();

    void setThundering(boolean thundering);

    int getRainTime();

    void setRainTime(int time);

    void setThunderTime(int time);

    int getThunderTime();

    int getClearWeatherTime();

    void setClearWeatherTime(int time);

    int getWanderingTraderSpawnDelay();

    void setWanderingTraderSpawnDelay(int delay);

    int getWanderingTraderSpawnChance();

    void setWanderingTraderSpawnChance(int chance);

    @Nullable
    UUID getWanderingTraderId();

    void setWanderingTraderId(UUID id);

    GameType getGameType();

    void setWorldBorder(WorldBorder.Settings settings);

    WorldBorder.Settings getWorldBorder();

    boolean isInitialized();

    void setInitialized(boolean initialized);

    boolean isAllowCommands();

    void setGameType(GameType type);

    TimerQueue<MinecraftServer> getScheduledEvents();

    void setGameTime(long time);

    void setDayTime(long time);

    float getDayTimeFraction();

    void setDayTimeFraction(float fraction);

    float getDayTimePerTick();

    void setDayTimePerTick(float perTick);
}
