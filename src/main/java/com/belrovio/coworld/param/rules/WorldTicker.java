/*
 * Runs once every 20 server ticks over all loaded co-world groups that have an overworld. When
 * their parameters are active it grows or shrinks the world border and announces the opening of
 * PvP, then calls each content module's tickWorld in a fixed order. The border start day and the
 * PvP announcement flag are kept in the group's level-data custom tag, so they stay with the
 * world. days converts total game time into whole elapsed days for both checks.
 */
package com.belrovio.coworld.param.rules;

import com.belrovio.coworld.content.NightEvents;
import com.belrovio.coworld.content.Seasons;
import com.belrovio.coworld.content.economy.Leaderboards;
import com.belrovio.coworld.content.economy.Trade;
import com.belrovio.coworld.content.economy.WorldPerks;
import com.belrovio.coworld.content.events.AdminEvents;
import com.belrovio.coworld.content.events.Meteors;
import com.belrovio.coworld.content.events.RisingLava;
import com.belrovio.coworld.content.events.SupplyDrops;
import com.belrovio.coworld.content.events.Treasures;
import com.belrovio.coworld.param.ParamValues;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The once-a-second driver for the growing border, the PvP opening announcement,
 * and the per-world content ticks.
 */
@EventBusSubscriber(modid = "coworld")
public final class WorldTicker {

    /** The border's starting diameter when GROWING_BORDER is on. */
    public static final int GROWING_BORDER_START = 500;

    private WorldTicker() {}

    /** Full days since the world began. */
    public static long days(WorldGroup group) {
        // A day is 24000 ticks of total game time, so game time 50000 gives day 2.
        return group.levelData().getGameTime() / 24000L;
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        // At the normal 20 ticks per second this body runs once a second.
        if (event.getServer().getTickCount() % 20 != 0) return;
        for (WorldGroup group : CoWorldManager.loaded()) {
            CoWorldLevel overworld = group.overworld();
            // A group with no overworld is skipped entirely, including its content ticks.
            if (overworld == null) continue;
            ParamValues params = group.params();

            if (params.isActive(Parameters.GROWING_BORDER)) {
                growBorder(group, params.value(Parameters.GROWING_BORDER));
            }
            if (params.isActive(Parameters.PVP_AFTER_DAYS)) {
                announcePvp(group, params.value(Parameters.PVP_AFTER_DAYS));
            }

            // Per-world content ticks.
            ChallengeRules.tickWorld(group);
            NightEvents.tickWorld(group);
            Seasons.tickWorld(group);
            WorldPerks.tickWorld(group);
            Leaderboards.tickWorld(group);
            Trade.tickWorld(group);
            SupplyDrops.tickWorld(group);
            Meteors.tickWorld(group);
            Treasures.tickWorld(group);
            AdminEvents.tickWorld(group);
            RisingLava.tickWorld(group);
        }
    }

    /** Announce the moment PvP opens, once per world; re-armed if the day count drops below the threshold. */
    private static void announcePvp(WorldGroup group, int days) {
        CompoundTag custom = group.levelData().custom();
        // Example: with a threshold of 3, game time 72000 reaches day 3 and opens PvP. The flag
        // makes the title show once, not every second.
        boolean open = days(group) >= days;
        if (open && !custom.getBoolean("PvpAnnounced")) {
            custom.putBoolean("PvpAnnounced", true);
            Chat.forWorld(group.overworld(), player -> Chat.title(player,
                    Component.translatable("coworld.pvp.open.title")
                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                    Component.translatable("coworld.pvp.open.subtitle"), 10, 60, 20));
        } else if (!open && custom.getBoolean("PvpAnnounced")) {
            // The clock is back below the threshold: re-arm the announcement.
            custom.remove("PvpAnnounced");
        }
    }

    /**
     * The first call records the current day as the start and resets the border to a 500-block
     * diameter centered on the spawn block. Growth is then counted from that start day, not from
     * world creation.
     */
    private static void growBorder(WorldGroup group, int perDay) {
        CompoundTag custom = group.levelData().custom();
        long today = days(group);
        if (!custom.contains("BorderStartDay")) {
            custom.putLong("BorderStartDay", today);
            WorldBorder border = group.overworld().getWorldBorder();
            BlockPos spawn = group.overworld().getSharedSpawnPos();
            border.setCenter(spawn.getX() + 0.5, spawn.getZ() + 0.5);
            border.setSize(GROWING_BORDER_START);
        }
        long day = today - custom.getLong("BorderStartDay");
        // For example, perDay 50 on day 4 after the start gives 500 + 200 = 700. A negative perDay
        // shrinks the border, but never below a diameter of 1.
        double target = Math.max(1.0, GROWING_BORDER_START + (double) perDay * day);
        WorldBorder border = group.overworld().getWorldBorder();
        // Skips the update when the border is already heading to this size, so the resize and
        // broadcast happen only when the day count changes the target.
        if (Math.abs(border.getLerpTarget() - target) <= 0.5) return;
        // The border resizes from its current size over 10000 milliseconds.
        border.lerpSizeBetween(border.getSize(), target, 10000L);
        // The announced size is truncated to a whole number.
        Chat.broadcast(group, Component.translatable("coworld.border.grows", (int) target)
                .withStyle(ChatFormatting.AQUA));
    }
}
