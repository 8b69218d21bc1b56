package com.belrovio.coworld.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** World events and content, run from the start: seasons, night events, bosses, coin ore, admin events. */
class WorldEventsTest {

    private static Host world(Path dir, String generator, String... params) {
        Host host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        host.run("/coworld create alpha " + generator);
        host.run("/coworld join alpha");
        for (String param : params) host.run("/coworld param alpha on " + param);
        return host;
    }

    @Test
    void seasonsAdvanceAreAnnouncedReachTheClientAndMeltSnow(@TempDir Path dir) {
        Host host = world(dir, "flat", "seasons 1");
        try {
            for (int x = 4; x <= 12; x += 2) for (int z = 4; z <= 12; z += 2) host.run("place " + x + " -60 " + z + " snow");
            String day = host.run("tick 24000");
            assertTrue(day.contains("Summer arrives"), day);
            assertTrue(host.run("hud").contains("Summer  1/1"), "the client got the season");
            int melted = 0;
            for (int x = 4; x <= 12; x += 2) for (int z = 4; z <= 12; z += 2) {
                if (host.run("break " + x + " -60 " + z).contains("not broken")) melted++;
            }
            assertTrue(melted > 0, "spring melts snow in a warm biome");
        } finally {
            host.quit();
        }
    }

    @Test
    void bloodMoonIsAnnouncedAndSurvivingItGivesTheAchievement(@TempDir Path dir) {
        Host host = world(dir, "flat", "custom_advancements", "blood_moon");
        try {
            host.run("/coworld debug bloodmoon");
            assertTrue(host.run("tick 20").contains("Blood Moon"));
            String dawn = host.run("tick 10000");
            assertTrue(dawn.contains("The blood moon fades"), dawn);
            assertTrue(host.run("hud").contains("Blood Moon Survivor"), "the achievement toast");
        } finally {
            host.quit();
        }
    }

    @Test
    void invasionShowsItsBarAndRetreatsAtSunrise(@TempDir Path dir) {
        Host host = world(dir, "flat", "invasions");
        try {
            host.run("/coworld debug invasion");
            assertTrue(host.run("tick 20").contains("6 invaders approach"));
            assertTrue(host.run("hud").contains("Invasion: 6 left"), "the boss bar");
            assertTrue(host.run("tick 10000").contains("The invaders retreat."));
            assertFalse(host.run("hud").contains("Invasion:"), "the bar is gone");
        } finally {
            host.quit();
        }
    }

    @Test
    void miniBossIsSummonedWithABarAndDropsItsLoot(@TempDir Path dir) {
        // In a void world the boss lands beside the player, at +8 +8.
        Host host = world(dir, "void");
        try {
            assertTrue(host.run("/coworld debug boss necromancer").contains("A mini boss has appeared near Alex"));
            assertTrue(host.run("tick 20").isEmpty() && host.run("hud").contains("Necromancer"), "the boss bar");
            assertTrue(host.run("kill zombie").contains("Necromancer was defeated"));
            host.run("goto 8 64 8");
            host.run("tick 2");
            String me = host.run("me");
            assertTrue(me.contains("minecraft:diamond,") && me.contains("2 minecraft:golden_apple"), me);
            assertFalse(host.run("hud").contains("Necromancer"), "the bar is gone");
        } finally {
            host.quit();
        }
    }

    @Test
    void coinOreDropsShardsAndAdminDoubleDropsDoublesThem(@TempDir Path dir) {
        Host host = world(dir, "flat", "currency", "admin_events");
        try {
            assertTrue(host.run("/event double_drops 5").contains("Double Drops"));
            host.run("tick 20");
            assertTrue(host.run("hud").contains("Double Drops: 4:59 left"), "the boss bar");
            host.run("give iron_pickaxe");
            host.run("place 3 -60 3 coworld:coin_ore");
            host.run("break 3 -60 3");
            host.run("goto 3 -60 3");
            host.run("tick 2");
            assertTrue(host.run("me").contains("2 coworld:ecu_shard"), "a level 1 vein drops one shard, doubled");
            host.run("/event stop");
            host.run("tick 20");
            assertFalse(host.run("hud").contains("Double Drops"), "stop removes the bar");
        } finally {
            host.quit();
        }
    }

    @Test
    void adminEventsStartSupplyMeteorsAndTheHuntAndNeedTheRule(@TempDir Path dir) {
        Host host = world(dir, "flat");
        try {
            assertTrue(host.run("/event supply").contains("Admin Events"), "refused without admin_events");
            host.run("/coworld param alpha on admin_events");
            assertTrue(host.run("/event supply").contains("Supply Drop!"));
            assertTrue(host.run("/event meteors").contains("Meteor Shower!"));
            assertTrue(host.run("/event hunt").contains("The treasure lies near"));
        } finally {
            host.quit();
        }
    }

    @Test
    void risingLavaClimbsABlockAPeriodWithItsBar(@TempDir Path dir) {
        Host host = world(dir, "flat", "rising_lava 1");
        try {
            host.run("tick 400");
            assertTrue(host.run("hud").contains("Lava at Y -44"), "one block a second from the bottom");
            assertFalse(host.run("break 0 -50 0").contains("not broken"), "the air below is lava now");
        } finally {
            host.quit();
        }
    }

    @Test
    void luckyOutcomeRunsByName(@TempDir Path dir) {
        Host host = world(dir, "flat");
        try {
            String out = host.run("/coworld debug lucky lightning");
            assertTrue(out.contains("lucky outcome: lightning") && out.contains("Struck by lightning"), out);
        } finally {
            host.quit();
        }
    }
}
