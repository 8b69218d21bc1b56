/*
 * Checks world management end to end through a scripted host: creating, renaming, deleting and
 * visiting worlds, the per-world player state kept on disk, shared inventories, access rules,
 * starter kits, portals and the debug commands. Every test hands its steps to play, which starts a
 * host in a fresh temporary folder, creates alpha and beta, runs the steps and quits the host even
 * if an assertion fails. Assertions search the text each command returns. 'as <name> op <level>'
 * switches the issuing player, and 'me' prints that player's dimension, position, health and
 * items. The last test starts the host twice on the same folder to check what survives on disk.
 */
package com.belrovio.coworld.world;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Worlds, travel, access, per-world player state, kits, portals and the debug tools, run from the host. */
class WorldsTest {

    /**
     * A fresh folder per test method; a test that calls play twice sees the first host's files
     * again.
     */
    @TempDir
    Path dir;

    /** World alpha (void) and beta (flat) exist; Alex (op 4) is in the hub. */
    private void play(Consumer<Host> steps) {
        Host host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        try {
            host.run("/coworld create alpha void");
            host.run("/coworld create beta flat");
            steps.accept(host);
        } finally {
            host.quit();
        }
    }

    @Test
    void everyGeneratorAndAGameWorldAreCreatedWithThreeDimensions() {
        play(host -> {
            // Each generator gets a world named w_<generator> with seed 7, which info later
            // reports back.
            for (String generator : new String[] {"normal", "large_biomes", "amplified"}) {
                assertTrue(host.run("/coworld create w_" + generator + " " + generator + " 7").contains("Created world"));
            }
            assertTrue(host.run("/coworld creategame sky skyblock").contains("Created world sky"));
            assertTrue(host.run("/coworld info w_amplified").contains("Seed: 7"));
            assertTrue(host.run("/coworld menu").contains("[screen] WorldsScreen"));
            // A world's nether and end are named coworld:<id>/nether and coworld:<id>/end, beside
            // its overworld.
            host.run("goto 0 64 0 coworld:beta/nether");
            assertTrue(host.run("me").contains("coworld:beta/nether"));
            host.run("goto 0 64 0 coworld:beta/end");
            assertTrue(host.run("me").contains("coworld:beta/end"));
        });
    }

    @Test
    void badTakenAndUnknownWorldIdsAreRefused() {
        play(host -> {
            // A dot in the id and a 33-character id are both refused.
            assertTrue(host.run("/coworld create a.b").contains("Invalid world id: a.b"));
            assertTrue(host.run("/coworld create " + "x".repeat(33)).contains("Invalid world id"));
            assertTrue(host.run("/coworld create alpha flat").contains("A world with the id alpha already exists"));
            // hub counts as taken, yet rename and delete treat it as no managed world.
            assertTrue(host.run("/coworld create hub").contains("already exists"));
            assertTrue(host.run("/coworld rename hub Home").contains("Unknown world: hub"));
            assertTrue(host.run("/coworld delete hub confirm").contains("Unknown world: hub"));
            assertTrue(host.run("/coworld send Alex nowhere").contains("Unknown world: nowhere"));
            // Alex starts in the hub, so /hub has nowhere to go.
            assertTrue(host.run("/hub").contains("You are already in that world."));
        });
    }

    @Test
    void renameSendSpawnAndDeleteAWorld() {
        play(host -> {
            assertTrue(host.run("/coworld rename beta Beta Land").contains("Renamed world beta to Beta Land"));
            String sent = host.run("/coworld send Alex beta");
            assertTrue(sent.contains("Welcome to Beta Land") && sent.contains("Sent 1 player(s) to beta"));
            // Alex wanders off first, so the spawn command has to move him back to 8 -60 8.
            host.run("goto 30 -60 30");
            host.run("/coworld spawn");
            assertTrue(host.run("me").contains("coworld:beta/overworld 8 -60 8"), "back at the world's spawn");
            assertTrue(host.run("/coworld delete beta").contains("[Confirm]"));
            assertTrue(host.run("/coworld list").contains("Beta Land"), "asking alone deletes nothing");
            assertTrue(host.run("/coworld delete beta confirm").contains("Deleted world beta"));
            // Alex was in beta when it was deleted; minecraft:overworld is where the hub lies.
            assertTrue(host.run("me").contains("minecraft:overworld"), "its players went to the hub");
            assertFalse(host.run("/coworld list").contains("Beta Land"));
        });
    }

    @Test
    void eachWorldKeepsItsOwnInventoryHealthAndPlace() {
        play(host -> {
            // The diamonds are given in the hub, so they stay with the hub's state.
            host.run("give diamond 3");
            host.run("/coworld join beta");
            assertFalse(host.run("me").contains("diamond"), "beta starts with an empty inventory");
            host.run("give stick 5");
            host.run("goto 20 -60 20");
            host.run("as Bob op 0");
            host.run("/coworld join beta");
            // Bob, at op 0, hurts Alex inside beta so that beta's saved health differs from the
            // hub's.
            host.run("attack Alex");
            host.run("as Alex");
            host.run("/hub");
            String hub = host.run("me");
            assertTrue(hub.contains("3 minecraft:diamond") && hub.contains("health 20.0") && !hub.contains("stick"));
            // Returning restores beta's own position, items and reduced health, none of it taken
            // from the hub.
            host.run("/coworld join beta");
            String back = host.run("me");
            assertTrue(back.contains("beta/overworld 20 -60 20") && back.contains("5 minecraft:stick")
                    && !back.contains("health 20.0") && !back.contains("diamond"), back);
        });
    }

    @Test
    void theTabListShowsOnlyThePlayersOfOnesWorld() {
        play(host -> {
            host.run("/coworld join alpha");
            host.run("as Bob");
            // Bob first appears in the hub while Alex is already in alpha, hence 1 here and 2
            // online.
            host.run("tick 2");
            assertTrue(host.run("tab").contains("[tab] Bob | ✦ CoWorld ✦ Hub | 1 here, 2 online"));
            host.run("/coworld join alpha");
            assertTrue(host.run("tab").contains("[tab] Alex Bob | ✦ CoWorld ✦ alpha | 2 here, 2 online"));
        });
    }

    @Test
    void linkedWorldsShareOneInventory() {
        play(host -> {
            host.run("/coworld join alpha");
            host.run("give stick 5");
            // The sticks given in alpha show up in beta once the two are linked.
            assertTrue(host.run("/coworld inventory alpha link beta").contains("alpha shares its inventory with: beta"));
            host.run("/coworld join beta");
            assertTrue(host.run("me").contains("5 minecraft:stick"));
            assertTrue(host.run("/coworld inventory beta unlink").contains("beta keeps its own inventory."));
        });
    }

    @Test
    void unlinkingFromInsideALinkedWorldKeepsOneCopyOfTheStash() {
        play(host -> {
            host.run("/coworld inventory alpha link beta");
            host.run("/coworld join beta");
            host.run("give diamond 1");
            host.run("/coworld join alpha");
            // The unlink is run while Alex stands in alpha, one of the linked worlds; the != check
            // passes only when exactly one world holds the diamond, so a copy in both fails as
            // surely as a loss.
            host.run("/coworld inventory alpha unlink");
            host.run("/coworld join beta");
            boolean inBeta = host.run("me").contains("diamond");
            host.run("/coworld join alpha");
            assertTrue(inBeta != host.run("me").contains("diamond"), "the diamond is in one world only");
        });
    }

    @Test
    void inventoryLinksAreRefusedForUnknownHubOrGameWorlds() {
        play(host -> {
            host.run("/coworld creategame sky skyblock");
            assertTrue(host.run("/coworld inventory alpha link nowhere").contains("Unknown world: nowhere"));
            // The hub, a game world and the world itself are each refused as link targets.
            assertTrue(host.run("/coworld inventory alpha link hub").contains("These worlds cannot share an inventory."));
            assertTrue(host.run("/coworld inventory alpha link sky").contains("These worlds cannot share an inventory."));
            assertTrue(host.run("/coworld inventory alpha link alpha").contains("These worlds cannot share an inventory."));
        });
    }

    @Test
    void lockedHiddenAndWhitelistedWorldsRefusePlayers() {
        play(host -> {
            assertTrue(host.run("/coworld access alpha lock").contains("alpha is now locked"));
            host.run("as Bob op 0");
            // A locked world still shows in the list, marked with a lock, to a player with op 0.
            assertTrue(host.run("/coworld list").contains("alpha  alpha (0 online)  🔒"));
            assertTrue(host.run("/coworld join alpha").contains("alpha is locked."));
            host.run("as Alex");
            host.run("/coworld access alpha unlock");
            host.run("/coworld access alpha whitelist on");
            // Adding an unknown player and removing one who was never added both fail with their
            // own messages.
            assertTrue(host.run("/coworld access alpha whitelist add Nobody").contains("Unknown player: Nobody"));
            assertTrue(host.run("/coworld access alpha whitelist remove Bob").contains("Bob is not on the whitelist"));
            host.run("as Bob");
            assertTrue(host.run("/coworld join alpha").contains("You are not on the whitelist of alpha."));
            host.run("as Alex");
            host.run("/coworld access alpha whitelist add Bob");
            host.run("/coworld access alpha hide");
            assertTrue(host.run("/coworld access alpha").contains("alpha: locked OFF, hidden ON, whitelist ON (Bob)"));
            host.run("as Bob");
            assertFalse(host.run("/coworld list").contains("alpha"));
            // Bob is on the whitelist here, yet hiding makes alpha answer like a world that does
            // not exist.
            assertTrue(host.run("/coworld join alpha").contains("Unknown world: alpha"), "a hidden world is not told apart");
            host.run("as Alex");
            host.run("/coworld access alpha show");
            host.run("as Bob");
            assertTrue(host.run("/coworld join alpha").contains("Welcome to alpha"));
            // Bob has op 0, and the command is rejected as an incorrect argument rather than with
            // a permission message.
            assertTrue(host.run("/coworld access alpha lock").contains("Incorrect argument"), "access needs op 2");
        });
    }

    @Test
    void aStarterKitIsGivenOnTheFirstVisitAndCraftsCanBeListedAsBanned() {
        play(host -> {
            host.run("give iron_sword");
            // The kit is taken from Alex's current inventory, here the one iron sword.
            assertTrue(host.run("/coworld kit alpha set").contains("Starter kit set: 1 stacks for alpha"));
            host.run("/coworld param alpha on starter_kit");
            assertTrue(host.run("/coworld bancraft alpha add minecraft:stick").contains("Banned crafting"));
            // Ban entries are checked against known items.
            assertTrue(host.run("/coworld bancraft alpha add minecraft:nosuch").contains("Unknown item: minecraft:nosuch"));
            assertTrue(host.run("/coworld bancraft alpha remove minecraft:stick").contains("is allowed again in alpha"));
            host.run("as Bob op 0");
            // Bob's first join to alpha receives the kit; after a trip to the hub the second join
            // does not.
            assertTrue(host.run("/coworld join alpha").contains("You received the starter kit"));
            assertTrue(host.run("me").contains("1 minecraft:iron_sword"));
            assertTrue(host.run("/guide").contains("Nothing special is active in this world."));
            host.run("/hub");
            assertFalse(host.run("/coworld join alpha").contains("starter kit"), "only on the first visit");
        });
    }

    @Test
    void aPortalIsBuiltLinkedAndRemoved() {
        play(host -> {
            assertTrue(host.run("/coworld portal create beta").contains("Portal to beta created"));
            // Link retargets the portal just created, all 12 blocks, to alpha; the second remove
            // then finds no portal in view.
            assertTrue(host.run("/coworld portal link alpha").contains("Linked 12 portal blocks to alpha"));
            assertTrue(host.run("/coworld portal create nowhere").contains("Unknown world: nowhere"));
            assertTrue(host.run("/coworld portal remove").contains("Removed 12 portal blocks"));
            assertTrue(host.run("/coworld portal remove").contains("Look at a world portal first."));
            host.run("goto 10 64 0");
            // A portal built at 10 64 0 takes in a player who steps to 10 64 2.
            host.run("/coworld portal create beta");
            host.run("goto 10 64 2");
            assertTrue(host.run("me").contains("coworld:beta/overworld"), "walking into the portal leads to beta");
        });
    }

    @Test
    void aPortalWorksInAWorldYoungerThanItsLastUse() {
        play(host -> {
            // The hub runs 300 ticks before gamma is created, so gamma, about 100 ticks old at the
            // second walk, is younger than the moment of the first portal use, and the return trip
            // must still work.
            host.run("tick 300");
            host.run("/coworld create gamma void");
            host.run("goto 10 64 0");
            host.run("/coworld portal create gamma");
            host.run("goto 10 64 2");
            assertTrue(host.run("me").contains("coworld:gamma/overworld"));
            host.run("goto 10 64 0");
            host.run("/coworld portal create hub");
            // The wait puts time between the two walks through portals.
            host.run("tick 100");
            host.run("goto 10 64 2");
            assertTrue(host.run("me").contains("minecraft:overworld"), "the portal in gamma leads to the hub");
        });
    }

    @Test
    void debugToolsAnswerOperatorsOfLevelFourOnly() {
        play(host -> {
            assertTrue(host.run("/coworld debug anvil").contains("anvil cost = 4"));
            host.run("/coworld join alpha");
            assertTrue(host.run("/coworld debug bloodmoon").contains("night event forced"));
            assertTrue(host.run("/coworld debug lucky giant_slime").contains("lucky outcome: giant_slime"));
            host.run("as Bob op 3");
            // At op 3 the debug command is not available to Bob.
            assertTrue(host.run("/coworld debug anvil").contains("Incorrect argument"));
        });
    }

    @Test
    void theAnvilDebugKeepsTheOperatorsOwnSwordsAndIngots() {
        play(host -> {
            host.run("give iron_sword");
            host.run("give iron_ingot 5");
            // The anvil check runs without consuming the sword and ingots the operator already
            // carries.
            assertTrue(host.run("/coworld debug anvil").contains("anvil cost = 4"));
            String me = host.run("me");
            assertTrue(me.contains("1 minecraft:iron_sword") && me.contains("5 minecraft:iron_ingot"), me);
        });
    }

    @Test
    void infoOnAHiddenWorldIsRefusedToPlayersWhoCannotSeeIt() {
        play(host -> {
            host.run("/coworld access alpha hide");
            host.run("as Bob op 0");
            String info = host.run("/coworld info alpha");
            // The refusal reuses the unknown-world text and shows no seed.
            assertTrue(info.contains("Unknown world: alpha") && !info.contains("Seed"), info);
            assertTrue(host.run("/coworld info beta").contains("Id: beta"));
        });
    }

    @Test
    void anUnreadableStateFileIsKeptBeforeTheNextSaveReplacesIt() throws IOException {
        // A one-element array lets the lambda hand the state file's path out to the test.
        Path[] file = new Path[1];
        play(host -> {
            host.run("/coworld join beta");
            host.run("give stick 5");
            host.run("/hub");
            // Alex's beta state sits in beta's folder under his UUID; the path is built while the
            // host is still up.
            file[0] = PlayerStateStore.folder(CoWorldManager.server(), "beta").resolve(
                    CoWorldManager.server().getPlayerList().getPlayerByName("Alex").getUUID() + ".dat");
        });
        // The first host has quit, so the file has been written; only its first 20 bytes are
        // written back.
        byte[] truncated = Arrays.copyOf(Files.readAllBytes(file[0]), 20);
        Files.write(file[0], truncated);
        play(host -> {
            // Entering beta makes the host load the truncated file, and leaving saves a new state
            // over it.
            host.run("/coworld join beta");
            host.run("/hub");
        });
        // The unreadable bytes must survive unchanged in a .corrupt sibling of the state file.
        assertArrayEquals(truncated, Files.readAllBytes(file[0].resolveSibling(file[0].getFileName() + ".corrupt")));
    }
}
