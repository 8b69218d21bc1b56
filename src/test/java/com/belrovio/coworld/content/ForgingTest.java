package com.belrovio.coworld.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Forged abilities in use (the forge screen's flow to the forged item is covered with the forge block). */
class ForgingTest {

    private static Host world(Path dir) {
        Host host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        host.run("/coworld create alpha flat");
        host.run("/coworld join alpha");
        return host;
    }

    @Test
    void veinMiningBreaksTheWholeVeinAndMagnetPullsDropsIntoTheInventory(@TempDir Path dir) {
        Host host = world(dir);
        try {
            host.run("give iron_pickaxe");
            host.run("/coworld debug forge vein");
            for (int x = 20; x <= 22; x++) host.run("place " + x + " -61 20 coal_ore");
            host.run("break 20 -61 20");
            host.run("tick 2");
            assertTrue(host.run("break 22 -61 20").contains("not broken"), "the vein went with the first block");
            host.run("goto 21 -60 20");
            host.run("tick 2");
            assertTrue(host.run("me").contains("3 minecraft:coal_ore"));

            host.run("/coworld debug forge magnet");
            host.run("place 40 -61 40 coal_ore");
            host.run("break 40 -61 40");
            assertTrue(host.run("me").contains("4 minecraft:coal_ore"), "the drop went straight to the inventory");
        } finally {
            host.quit();
        }
    }

    @Test
    void lynxHelmetGivesNightVisionInTheDarkOnly(@TempDir Path dir) {
        Host host = world(dir);
        try {
            host.run("give diamond_helmet");
            host.run("/coworld debug forge lynx");
            host.run("useitem");
            host.run("tick 40");
            assertFalse(host.run("me").contains("night_vision"), "not by day");
            host.run("/coworld param alpha on blood_moon");
            host.run("/coworld debug bloodmoon");
            host.run("tick 40");
            assertTrue(host.run("me").contains("minecraft:night_vision"));
        } finally {
            host.quit();
        }
    }
}
