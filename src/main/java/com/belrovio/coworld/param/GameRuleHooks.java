/*
 * Builds the WorldParameter.Hook objects that apply a parameter to one world group. Most of them
 * edit the group's own game rules in its level data, and on deactivation they read the matching
 * server-wide rule back as the value to restore. Each factory returns an anonymous hook:
 * onActivate receives the parameter value and onDeactivate undoes the change. Some hooks instead
 * act on the group's overworld directly, changing its day time, time speed, weather or world
 * border.
 */
package com.belrovio.coworld.param;

import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.WorldGroup;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.border.WorldBorder;

/**
 * Factories for hooks that control vanilla game rules of a world group. Every
 * game rule a parameter touches is restored to the server-wide value on
 * deactivation.
 */
final class GameRuleHooks {

    private GameRuleHooks() {}

    /**
     * The server is reached through the group's overworld, so every hook needs that level to be
     * present.
     */
    private static MinecraftServer server(WorldGroup group) {
        return group.overworld().getServer();
    }

    /** Boolean game rule that is forced to {@code whenOn} while active. */
    static WorldParameter.Hook flag(GameRules.Key<GameRules.BooleanValue> key, boolean whenOn) {
        return new WorldParameter.Hook() {
            @Override public void onActivate(WorldGroup group, int value) {
                // The parameter value is ignored here; the rule is simply set to whenOn.
                group.levelData().getGameRules().getRule(key).set(whenOn, server(group));
            }
            @Override public void onDeactivate(WorldGroup group) {
                MinecraftServer server = server(group);
                // Deactivation copies the server's own value of the same rule, so the group falls
                // back to whatever the server uses at that moment.
                group.levelData().getGameRules().getRule(key)
                        .set(server.getGameRules().getBoolean(key), server);
            }
        };
    }

    private static void resetInt(WorldGroup group, GameRules.Key<GameRules.IntegerValue> key) {
        MinecraftServer server = server(group);
        group.levelData().getGameRules().getRule(key).set(server.getGameRules().getInt(key), server);
    }

    static WorldParameter.Hook sleepPercentage() {
        return new WorldParameter.Hook() {
            @Override public void onActivate(WorldGroup group, int value) {
                group.levelData().getGameRules()
                        .getRule(GameRules.RULE_PLAYERS_SLEEPING_PERCENTAGE)
                        .set(value, server(group));
            }
            @Override public void onDeactivate(WorldGroup group) {
                resetInt(group, GameRules.RULE_PLAYERS_SLEEPING_PERCENTAGE);
            }
        };
    }

    static WorldParameter.Hook randomTickSpeed() {
        return new WorldParameter.Hook() {
            @Override public void onActivate(WorldGroup group, int value) {
                // Scales the server's random tick speed by the value, with the base raised to at
                // least 1. A server rate of 3 and a value of 4 give 12, and a server rate of 0
                // with a value of 4 still gives 4.
                int base = server(group).getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
                group.levelData().getGameRules().getRule(GameRules.RULE_RANDOMTICKING)
                        .set(Math.max(1, base) * value, server(group));
            }
            @Override public void onDeactivate(WorldGroup group) {
                resetInt(group, GameRules.RULE_RANDOMTICKING);
            }
        };
    }

    static WorldParameter.Hook frozenTime(long dayTime) {
        return new WorldParameter.Hook() {
            @Override public void onActivate(WorldGroup group, int value) {
                MinecraftServer server = server(group);
                // Turning the daylight cycle off first keeps the clock from moving away from the
                // frozen time.
                group.levelData().getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(false, server);
                CoWorldLevel overworld = group.overworld();
                // Rounds down to the start of the current 24000-tick day and adds the fixed
                // offset, so the day count is kept. A day time of 50000 with an offset of 6000
                // becomes 48000 + 6000 = 54000.
                long day = overworld.getDayTime() - Math.floorMod(overworld.getDayTime(), 24000L);
                overworld.setDayTime(day + dayTime);
                // Pushes the new time to clients right away.
                server.forceTimeSynchronization();
            }
            @Override public void onDeactivate(WorldGroup group) {
                MinecraftServer server = server(group);
                group.levelData().getGameRules().getRule(GameRules.RULE_DAYLIGHT)
                        .set(server.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT), server);
            }
        };
    }

    /** Length of a full in-game day in real minutes (the parameter value). */
    static WorldParameter.Hook dayLength() {
        return new WorldParameter.Hook() {
            @Override public void onActivate(WorldGroup group, int minutes) {
                // A vanilla day is 24000 ticks, which is 20 minutes at 20 ticks per second. So a
                // value of 20 minutes gives 1.0 day-time units per tick, and 40 minutes gives 0.5.
                group.overworld().setDayTimePerTick(20.0F / minutes);
            }
            @Override public void onDeactivate(WorldGroup group) {
                // Deactivation passes -1 instead of a rate.
                group.overworld().setDayTimePerTick(-1.0F);
            }
        };
    }

    static WorldParameter.Hook noWeather() {
        return new WorldParameter.Hook() {
            @Override public void onActivate(WorldGroup group, int value) {
                group.levelData().getGameRules().getRule(GameRules.RULE_WEATHER_CYCLE)
                        .set(false, server(group));
                // Sets clear weather for 1,000,000 ticks with rain and thunder off, on top of the
                // stopped weather cycle.
                group.overworld().setWeatherParameters(1_000_000, 0, false, false);
            }
            @Override public void onDeactivate(WorldGroup group) {
                MinecraftServer server = server(group);
                group.levelData().getGameRules().getRule(GameRules.RULE_WEATHER_CYCLE)
                        .set(server.getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE), server);
                // resetWeatherCycle runs only after the rule has been restored.
                group.overworld().resetWeatherCycle();
            }
        };
    }

    static WorldParameter.Hook fixedBorder() {
        return new WorldParameter.Hook() {
            @Override public void onActivate(WorldGroup group, int width) {
                var border = group.overworld().getWorldBorder();
                BlockPos spawn = group.overworld().getSharedSpawnPos();
                // Adding 0.5 centres the border on the middle of the spawn block rather than on
                // its corner.
                border.setCenter(spawn.getX() + 0.5, spawn.getZ() + 0.5);
                // The parameter value is used as the border's full width in blocks.
                border.setSize(width);
            }
            @Override public void onDeactivate(WorldGroup group) {
                var border = group.overworld().getWorldBorder();
                // Deactivation puts the border back at the origin with the default size, rather
                // than at its state before activation.
                border.setCenter(0, 0);
                border.setSize(WorldBorder.DEFAULT_SETTINGS.getSize());
            }
        };
    }

    /** Clears the stored border-expansion start day on activation and deactivation; value changes keep it. */
    static WorldParameter.Hook growingBorder() {
        return new WorldParameter.Hook() {
            @Override public void onActivate(WorldGroup group, int value) {
                // The start day lives in the group's custom level data under this key, so removing
                // it on activation keeps no day from an earlier run.
                group.levelData().custom().remove("BorderStartDay");
            }
            @Override public void onChange(WorldGroup group, int oldValue, int newValue) {
            }
            @Override public void onDeactivate(WorldGroup group) {
                group.levelData().custom().remove("BorderStartDay");
                var border = group.overworld().getWorldBorder();
                // As in fixedBorder, deactivation resets the overworld border to the origin and
                // the default size.
                border.setCenter(0, 0);
                border.setSize(WorldBorder.DEFAULT_SETTINGS.getSize());
            }
        };
    }
}
