/*
 * Plays each round game from end to end in a Host. A two-player world is created, the round counts
 * down, runs through its timed phases and ends with a result, and then the next round or a fresh
 * world is checked. twoIn builds the common start, with Alex and Bob in game world g and Alex
 * acting. until polls a command until the expected text appears, which suits steps whose length
 * varies, such as how many hits a kill takes. Tick counts are game ticks, twenty to a second, and
 * every step relies on the state the earlier steps left. The last test covers the rules for
 * starting, stopping, team wishes, leaving, payment and win stats.
 */
package com.belrovio.coworld.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.belrovio.coworld.content.CoWorldContent;
import com.belrovio.coworld.world.CoWorldManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/** The round games, each from /coworld creategame through its phases to a result, and the round rules. */
class RoundGamesTest {

    /** Alex and Bob in a fresh game world of the given mode, once its game has welcomed Alex. */
    private static Host twoIn(Path dir, String mode, String name) {
        // The Host prints into a buffer that nothing reads, so only the value returned by run
        // matters.
        Host host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        host.run("/coworld creategame g " + mode);
        // The join output counts as already seen, and ticks of 10 follow until Alex's welcome
        // arrives, so Bob only joins once the game has taken Alex in.
        until(host, host.run("/coworld join g"), "tick 10", "Welcome to " + name + "!");
        // Bob joins second, and the acting player is switched back so that each test begins as
        // Alex.
        host.run("as Bob");
        host.run("/coworld join g");
        host.run("as Alex");
        return host;
    }

    /**
     * Repeats a line until the output, after what was {@code seen} before, holds {@code want};
     * returns it all. The short sleep gives the spawn search, which has its own thread, time.
     */
    static String until(Host host, String seen, String line, String want) {
        // The buffer starts from seen, so text printed before the loop already counts toward want.
        StringBuilder all = new StringBuilder(seen);
        // There are at most 1000 repetitions. If want never shows, the loop ends and returns all
        // the output, and the caller's assertion fails on it. With tick 20 as the line, for
        // example, this covers up to 20000 ticks.
        for (int i = 0; i < 1000 && !all.toString().contains(want); i++) {
            all.append(host.run(line));
            try {
                // Each pass sleeps 5 ms, which adds up to about five seconds over 1000 passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption is rethrown unchecked, so the test fails instead of carrying on.
                throw new IllegalStateException(e);
            }
        }
        return all.toString();
    }

    @Test
    void hungerGamesGoesFromCountdownThroughGraceBorderAndRefillToAWinner(@TempDir Path dir) {
        Host host = twoIn(dir, "hunger_games", "Hunger Games");
        try {
            // Within 700 ticks the two-player countdown is announced and Alex's compass already
            // points at Bob.
            String start = host.run("tick 700");
            assertTrue(start.contains("The round starts in 30 seconds!"), start);
            assertTrue(start.contains("Nearest player: Bob"), "the compass tracks the nearest enemy");
            assertTrue(host.run("hud").contains("Chest refill in"));
            // 6200 ticks, a little over five minutes, must cover the end of grace, the border
            // closing and the chest refill.
            String play = host.run("tick 6200");
            assertTrue(play.contains("PvP is now on!"), play);
            assertTrue(play.contains("The border is closing in to 24 blocks!"));
            assertTrue(play.contains("The chests have been refilled!"));
            // The number of hits Bob can take is not fixed, so the attack is repeated until the
            // round ends.
            String end = until(host, "", "attack Bob", "Round over");
            assertTrue(end.contains("Bob was killed by Alex (1 left)"), end);
            assertTrue(end.contains("Round over: Alex wins!") && end.contains("[title] Victory!"));
            // Ticking on in steps of 20 reaches a new countdown, which shows the game loops into
            // another round by itself.
            assertTrue(until(host, "", "tick 20", "The round starts in 30 seconds!").contains("30 seconds"), "a next round");
        } finally {
            host.quit();
        }
    }

    @Test
    void luckyWarsRainsLuckyBlocksAndEndsWhenTheLastRivalDies(@TempDir Path dir) {
        Host host = twoIn(dir, "lucky_wars", "Lucky Wars");
        try {
            host.run("tick 700");
            // me lists the inventory, and the kit has been handed out by the time the 700 ticks
            // are over.
            String kit = host.run("me");
            assertTrue(kit.contains("1 minecraft:wooden_sword, 3 coworld:lucky_block, 4 minecraft:cooked_beef"), kit);
            String play = host.run("tick 1300");
            assertTrue(play.contains("PvP is now on!") && play.contains("Lucky blocks rain from the sky!"), play);
            // The block is found by searching the world around Alex rather than by fixed
            // coordinates.
            BlockPos lucky = luckyBlockNear(CoWorldManager.server().getPlayerList().getPlayerByName("Alex"));
            // Alex stands one block above the lucky block, so it is within reach for the break.
            host.run("goto " + lucky.getX() + " " + (lucky.getY() + 1) + " " + lucky.getZ());
            String out = host.run("break " + lucky.getX() + " " + lucky.getY() + " " + lucky.getZ());
            assertTrue(out.contains("[title] "), "an arena lucky block springs its surprise: " + out);
            host.run("as Bob");
            // Bob is the only rival, so one death of his ends the round.
            String end = host.run("die");
            assertTrue(end.contains("Round over: Alex wins!"), end);
        } finally {
            host.quit();
        }
    }

    /** The nearest of the lucky blocks laid out in the arena around the player. */
    private static BlockPos luckyBlockNear(ServerPlayer player) {
        // The search covers a 97 by 97 by 17 box centred on the player, x then z then y. It
        // returns the first lucky block met in that order, which is not always the closest one.
        BlockPos at = player.blockPosition();
        for (int x = -48; x <= 48; x++) {
            for (int z = -48; z <= 48; z++) {
                for (int y = -8; y <= 8; y++) {
                    if (player.level().getBlockState(at.offset(x, y, z)).is(CoWorldContent.LUCKY_BLOCK.get())) return at.offset(x, y, z);
                }
            }
        }
        // An empty box fails the test here instead of returning null.
        throw new AssertionError("no lucky block in the arena");
    }

    @Test
    void bedwarsGeneratorsDropIronThatPaysTheShopkeeper(@TempDir Path dir) {
        Host host = twoIn(dir, "bedwars", "Bedwars");
        try {
            host.run("/game team red");
            host.run("tick 700");
            host.run("goto 2042 70 0"); // Red's island lies east of the centre; its generators stand in its middle
            // Alex waits 200 ticks on the island while the generators drop iron for him to pick
            // up.
            host.run("tick 200");
            assertTrue(host.run("interact villager").contains("Shop: 0 4 minecraft:iron_ingot → 16 minecraft:red_wool"));
            // Offer 0 costs four iron ingots, so the wool arrives only if enough iron was
            // collected.
            host.run("trade 0");
            assertTrue(host.run("me").contains("16 minecraft:red_wool"), "four dropped iron ingots bought the wool");
        } finally {
            host.quit();
        }
    }

    @Test
    void bedwarsRespawnsWhileTheBedStandsAndEndsOnAFinalDeath(@TempDir Path dir) {
        Host host = twoIn(dir, "bedwars", "Bedwars");
        try {
            // Alex takes Red and Bob takes Blue, so the two are rivals.
            host.run("/game team red");
            host.run("as Bob");
            host.run("/game team blue");
            assertTrue(host.run("tick 700").contains("Protect your bed"));
            // The tick next to Blue marks a team that still has a bed, which is also Bob's own
            // team.
            assertTrue(host.run("hud").contains("Blue  ✔(you)"));
            assertTrue(host.run("die").contains("Bob died"));
            // While Blue's bed stands, Bob's death leads to a respawn within 140 ticks.
            assertTrue(host.run("tick 140").contains("Respawned!"));
            // Blue's island lies south of the centre (2000, 70, 0); its bed is 45 and 46 out.
            assertTrue(host.run("break 2000 70 45").contains("You can't break your own bed"));
            host.run("as Alex");
            // x 2200 is 200 blocks east of the centre, outside the arena.
            assertTrue(host.run("place 2200 70 0 minecraft:red_wool").contains("You can't build outside the arena"));
            assertFalse(host.run("place 2040 70 0 minecraft:red_wool").contains("not placed"));
            assertFalse(host.run("break 2040 70 0").contains("not broken"), "a placed block may be broken");
            // This block belongs to the map, which no player placed, so the break is refused,
            // unlike the wool just placed.
            assertTrue(host.run("break 2040 69 4").contains("not broken"), "the map may not");
            // Alex breaks Blue's bed at its second block, 46 out from the centre.
            assertTrue(host.run("break 2000 70 46").contains("The Blue bed was destroyed by Alex!"));
            host.run("as Bob");
            // With no bed left, Bob's next death is final and Red wins.
            assertTrue(host.run("die").contains("Round over: Team Red wins!"));
        } finally {
            host.quit();
        }
    }

    @Test
    void manhuntHuntersWinWhenTheRunnerDiesAndRunnersWhenTheDragonDies(@TempDir Path dir) {
        Host host = twoIn(dir, "manhunt", "Manhunt");
        try {
            String start = host.run("tick 700");
            assertTrue(start.contains("You are a runner") && start.contains("You are a hunter"), start);
            // Output lines carry the receiving player in parentheses. If Bob got the runner title
            // he is the runner; otherwise Alex is.
            String runner = start.contains("(Bob) [title] You are a runner") ? "Bob" : "Alex";
            // The 620 further ticks cover the runner's head start, after which the hunters'
            // compass tracks the runner.
            String release = host.run("tick 620");
            assertTrue(release.contains("The hunters are released!") && release.contains("Tracking " + runner), release);
            host.run("as " + runner);
            // The runner's death gives the round to the hunters, who are team Red.
            assertTrue(host.run("die").contains("Round over: Team Red wins!"), "hunters win");
            // 220 ticks after the round ends, a new world is prepared for the next one.
            String next = host.run("tick 220");
            assertTrue(next.contains("A new world is ready for the next round"));
            // The ticking goes on until the new round hands out roles again, which shows that play
            // resumed in the new world.
            assertTrue(until(host, next, "tick 20", "You are a runner").contains("You are a runner"), "a round in the new world");
            host.run("spawn minecraft:ender_dragon 0 100 0");
            // Killing the dragon ends the round for the runners, team Blue, whoever the runner is
            // this time.
            String end = host.run("kill minecraft:ender_dragon");
            assertTrue(end.contains("The Ender Dragon is slain! The runners win!"), end);
            assertTrue(end.contains("Round over: Team Blue wins!"));
        } finally {
            host.quit();
        }
    }

    @Test
    void uhcPlaysTheTimingsAndScenariosChosenInTheWorldSettings(@TempDir Path dir) {
        Host host = twoIn(dir, "uhc", "UHC");
        try {
            // The menu key opens the menu, the coordinates pick this world, and the buttons after
            // that are clicked by their labels.
            host.run("key key.coworld.menu");
            host.run("click 100 95");
            host.run("click Settings");
            // Each click changes a button's label, so each entry names the label that the previous
            // click left. A label that does not match would leave the setting unchanged.
            for (String option : new String[] {"PvP: 15 min", "PvP: 20 min", "Heal: 10 min", "Heal: Off",
                    "Shrink: 45 min", "Shrink: 60 min", "Shrink for: 20 min", "Shrink for: 30 min"}) {
                host.run("click " + option);
            }
            // The scenario button shows three active before Backpacks is added, and four are
            // listed at the start.
            host.run("click Scenarios: 3 active");
            host.run("click 240 175"); // Backpacks
            host.run("click Done");
            assertTrue(host.run("click Save").contains("Saved the settings"));
            // 800 ticks cover the countdown, and the start message lists the chosen scenarios.
            String start = host.run("tick 800");
            assertTrue(start.contains("Scenarios: CutClean, Timber, Hastey Boys, Backpacks"), start);
            // The backpack command works only when the Backpacks scenario is active.
            assertFalse(host.run("/bp").contains("no backpacks"));
            // These 12200 ticks must reach the PvP, heal, border and meetup events of the saved
            // timings.
            String play = host.run("tick 12200");
            for (String want : new String[] {"PvP is now on!", "Final heal!", "The border is closing in to 100 blocks!",
                    "Meetup!"}) {
                assertTrue(play.contains(want), want);
            }
            // The ore goes one block east of Alex, so it is in reach.
            BlockPos ore = CoWorldManager.server().getPlayerList().getPlayerByName("Alex").blockPosition().east();
            String at = ore.getX() + " " + ore.getY() + " " + ore.getZ();
            host.run("give iron_pickaxe");
            host.run("place " + at + " iron_ore");
            host.run("break " + at);
            host.run("tick 20");
            // CutClean hands over the iron ore's drop already smelted into an ingot.
            assertTrue(host.run("me").contains("1 minecraft:iron_ingot"), "CutClean smelts the raw iron the ore drops");
            String end = until(host, "", "attack Bob", "Round over");
            assertTrue(end.contains("Round over: Alex wins!"), end);
            // After 200 ticks UHC makes a new world, and until then waits for the next welcome and
            // countdown.
            String next = host.run("tick 200");
            assertTrue(next.contains("A new world is ready"));
            assertTrue(until(host, next, "tick 10", "The round starts in 30 seconds!").contains("Welcome to UHC!"));
        } finally {
            host.quit();
        }
    }

    @Test
    void roundRulesForStartStopTeamWishesAndLeaving(@TempDir Path dir) {
        Host host = twoIn(dir, "bedwars", "Bedwars");
        try {
            // Currency is switched on so that the winner's payment can be checked at the end.
            host.run("/coworld param g on currency");
            assertTrue(host.run("/game stop").contains("There is no running round to stop."));
            host.run("/game team red");
            host.run("as Bob");
            // With Alex already in Red, Bob's wish for the same team is refused.
            assertTrue(host.run("/game team red").contains("Team Red is full"));
            // Bob lacks operator rights, so the command parser rejects /game start with its error
            // marker.
            assertTrue(host.run("/game start").contains("<--[HERE]"), "operators only");
            assertTrue(host.run("tick 100").contains("The round starts in 30 seconds!"));
            // Bob leaves during the countdown, which leaves too few players.
            host.run("/game leave");
            host.run("as Alex");
            assertTrue(host.run("tick 40").contains("Not enough players, countdown cancelled"));
            // An operator can force a round to start with a single player.
            assertTrue(host.run("/game start").contains("Round started by an operator"), "even alone");
            host.run("tick 140");
            String stop = host.run("/game stop");
            // Stopping a running round ends it as a draw and names the operator as the cause.
            assertTrue(stop.contains("Round over: Draw") && stop.contains("Round stopped by an operator"), stop);

            // The ticks let the stopped round clear before Bob returns for a full round.
            host.run("tick 200");
            host.run("as Bob");
            host.run("/coworld join g");
            assertTrue(host.run("tick 700").contains("Protect your bed"));
            String left = host.run("/game leave");
            assertTrue(host.run("/coworld info").contains("Hub"));
            host.run("as Alex");
            // The leave notice is read as Alex receives it, with the count of players still in.
            assertTrue(left.contains("(Alex) [chat] ✦ CoWorld » ☠ Bob left the game (1 left)"), left);
            assertTrue(left.contains("Round over: Team Red wins!"), "the one left wins");
            // After the win Alex's balance reads 60 ECU.
            assertTrue(host.run("/balance").contains("Balance: 60 ECU"), "the winner is paid");
            ServerPlayer alex = CoWorldManager.server().getPlayerList().getPlayerByName("Alex");
            // Wins are stored in the world group's custom level data, under Stats, then the
            // player's UUID string, then Wins.
            assertEquals(1, CoWorldManager.groupOf(alex.level()).levelData().custom().getCompound("Stats")
                    .getCompound(alex.getUUID().toString()).getLong("Wins"), "and gets a win");
        } finally {
            host.quit();
        }
    }
}
