/*
 * Starts the mod through Host on a JUnit temporary directory and checks each command's reply by
 * substring. It then quits and starts a second Host on the same directory to see what was kept.
 * The first test covers the Hub, creating, joining and describing a world, and an unknown world
 * name. The second covers game mode and max health after a hardcore death.
 */
package com.belrovio.coworld;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The start: the mod loads, worlds are created and joined, and a second start finds them again. */
class HostTest {

    @Test
    void createsJoinsAndKeepsAWorldAcrossARestart(@TempDir Path dir) {
        // Replies come back from run, so the printed log goes to an in-memory buffer that is never
        // read.
        PrintStream out = new PrintStream(new ByteArrayOutputStream());
        Host host = Host.start(dir, out);
        assertTrue(host.run("/coworld list").contains("Hub"));
        assertTrue(host.run("/coworld create alpha void").contains("Created world alpha"));
        assertTrue(host.run("/coworld join alpha").contains("Welcome to alpha"));
        assertTrue(host.run("/coworld info").contains("Id: alpha"));
        assertTrue(host.run("/coworld join nowhere").contains("Unknown world: nowhere"));
        host.quit();

        // Quitting first and reusing the same directory means this start must load what the first
        // one saved.
        Host again = Host.start(dir, out);
        assertTrue(again.run("/coworld list").contains("alpha"));
        assertTrue(again.run("/coworld info").contains("Id: alpha"), "the player is back in alpha");
        assertTrue(again.run("/hub").contains("Welcome to Hub"));
        again.quit();
    }

    @Test
    void aPlayersGameModeAndMaxHealthOutlastARestart(@TempDir Path dir) {
        PrintStream out = new PrintStream(new ByteArrayOutputStream());
        Host host = Host.start(dir, out);
        host.run("/coworld create alpha void");
        host.run("/coworld join alpha");
        host.run("/coworld param alpha on hardcore");
        host.run("/coworld param alpha on max_hearts 6");
        host.run("die");
        host.quit();

        Host again = Host.start(dir, out);
        again.run("tick 400");
        String me = again.run("me");
        // Max hearts 6 gives 12.0 health at two health points per heart, and spectator is the mode
        // a hardcore death leaves.
        assertTrue(me.contains("spectator") && me.contains("health 12.0"), me);
        again.quit();
    }
}
