/*
 * Drives a Host with scripted command lines and checks the text each run returns. The tests cover
 * the game menu, the lobby hotbar items, the HUD card, skyblock islands, duels and games that
 * refuse to be created. Each test starts its own Host in a temporary directory and runs its steps
 * in order, because later lines depend on the player and world state left by earlier ones. Each
 * test quits the Host in a finally block, so a failing assertion still shuts it down. The duel
 * test borrows RoundGamesTest.until to repeat an attack until the victory text appears.
 */
package com.belrovio.coworld.game;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.belrovio.coworld.world.CoWorldManager;

import net.minecraft.world.level.GameType;
import standin.Host;

/** The game commands, the lobby items and HUD, skyblock, duels and the integration games. */
class GamesTest {

    /**
     * Host output goes into a ByteArrayOutputStream that nothing reads, so only the value returned
     * by run is ever checked.
     */
    private static Host start(Path dir) {
        return Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
    }

    @Test
    void gameCommandsLobbyItemsAndHudCard(@TempDir Path dir) {
        Host host = start(dir);
        try {
            // This runs before any game exists, so /game answers with the no-game message instead
            // of opening a menu.
            assertTrue(host.run("/game").contains("There is no game in this world."));
            host.run("/coworld creategame g bedwars");
            host.run("/coworld join g");
            // The 60 ticks let the game take Alex in before the HUD is read, and with only Alex
            // inside the card reads 1/4.
            host.run("tick 60");
            String hud = host.run("hud");
            assertTrue(hud.contains("Bedwars") && hud.contains("Players: 1/4"), hud);
            host.run("/game team red");
            host.run("tick 20");
            assertTrue(host.run("hud").contains("Team: Red"));
            assertTrue(host.run("/game").contains("GameMenuScreen"));
            host.run("esc");
            // Slot 0 holds the menu item and slot 8 the hub item, as the assertion messages for
            // each use show.
            host.run("hold 0");
            assertTrue(host.run("useitem").contains("GameMenuScreen"), "the menu item opens the menu");
            host.run("esc");
            host.run("hold 8");
            host.run("useitem");
            assertTrue(host.run("/coworld info").contains("This is the hub"), "the hub item leads home");
            // Alex joins again so that /game leave can be shown to send the player to the hub as
            // well.
            host.run("/coworld join g");
            host.run("/game leave");
            assertTrue(host.run("/coworld info").contains("This is the hub"));
        } finally {
            host.quit();
        }
    }

    @Test
    void skyblockIslandsInvitesHomesAndLevel(@TempDir Path dir) {
        Host host = start(dir);
        try {
            host.run("/coworld creategame sb skyblock");
            assertTrue(host.run("/coworld join sb").contains("Survive on your island in the void"));
            // The island home is set here at 603 81 2, and Bob's /is home later must land exactly
            // on it.
            host.run("goto 603 81 2");
            assertTrue(host.run("/is sethome").contains("Island home set"));
            // Bob has to be in the game world before Alex can invite him.
            host.run("as Bob");
            host.run("/coworld join sb");
            host.run("as Alex");
            assertTrue(host.run("/is invite Bob").contains("Invited Bob to your island"));
            host.run("as Bob");
            assertTrue(host.run("/is accept").contains("You joined the island!"));
            // The 2400 ticks, two minutes at 20 ticks a second, come before the HUD is read. Both
            // outputs are joined so a failure message shows everything.
            String hud = host.run("tick 2400") + host.run("hud");
            assertTrue(hud.contains("Island #1") && hud.contains("Members: 2") && hud.contains("Island level: 1"), hud);
            // /is starts a delayed teleport, so the next ticks are joined to catch the countdown
            // message whichever run prints it.
            assertTrue((host.run("/is") + host.run("tick 20")).contains("Teleporting in"));
            // Bob moves away first, so the later position check proves that /is home moved him.
            host.run("goto 700 81 0");
            host.run("/is home");
            host.run("tick 80");
            assertTrue(host.run("me").contains("sb/overworld 603 81 2"), "Bob lands at the island home Alex set");
            assertTrue(host.run("/is restart confirm").contains("Your island was restarted"));
            host.run("tick 20");
            // After the restart the HUD names island #3 rather than the shared #1.
            assertTrue(host.run("hud").contains("Island #3"));
        } finally {
            host.quit();
        }
    }

    @Test
    void duelsQueueFromTheMenuAndChallengesEndWithAWinnerBackInTheLobby(@TempDir Path dir) {
        Host host = start(dir);
        try {
            host.run("/coworld creategame du duels");
            host.run("/coworld join du");
            host.run("/game");
            // This clicks screen coordinates in the open GameMenuScreen, and the queue message
            // shows that the spot is the Sword kit button.
            assertTrue(host.run("click 40 90").contains("Joined the Sword queue (1v1)"));
            host.run("as Bob");
            host.run("/coworld join du");
            host.run("/game");
            host.run("click 40 90");
            // With Bob queued too, the two are matched and the fight starts within 100 ticks.
            assertTrue(host.run("tick 100").contains("Fight!"));
            assertTrue(host.run("hud").contains("Kit: Sword 1v1"));
            // Bob is still the acting player, so his death ends the duel. The death and the
            // following ticks are joined so the subtitle is found whichever run prints it.
            String end = host.run("die") + host.run("tick 200");
            assertTrue(end.contains("[subtitle] Alex won"), end);

            // Bob challenges Alex directly, by name and kit, outside the queue.
            assertTrue(host.run("/duel Alex bow").contains("Challenged Alex to a Bow duel"));
            host.run("as Alex");
            assertTrue(host.run("/duel accept Bob").contains("vs Bob"));
            host.run("tick 100");
            // until repeats the attack, starting with no earlier output, so the number of hits
            // needed does not matter.
            String won = RoundGamesTest.until(host, "", "attack Bob", "Victory!");
            assertTrue(won.contains("You won the Bow duel"), won);
            host.run("tick 200");
            // 200 ticks after the win the players are back in the lobby, where the HUD asks for a
            // kit again.
            assertTrue(host.run("hud").contains("Pick a kit to queue"));
        } finally {
            host.quit();
        }
    }

    @Test
    void integrationGamesNeedTheirMod(@TempDir Path dir) {
        Host host = start(dir);
        try {
            // Creation is refused with a message naming the game, and no world is expected to
            // follow.
            assertTrue(host.run("/coworld creategame bt bloodtower").contains("Bloodtower needs a mod that is not installed."));
            assertTrue(host.run("/coworld creategame cv civilization").contains("Civilization needs a mod that is not installed."));
        } finally {
            host.quit();
        }
    }

    @Test
    void aCreativePlayerUsesTheMenuItemOnABlock(@TempDir Path dir) {
        Host host = start(dir);
        try {
            host.run("/coworld creategame g bedwars");
            host.run("/coworld join g");
            host.run("tick 60");
            // The game mode is set directly on the server's player object rather than by a
            // command.
            CoWorldManager.server().getPlayerList().getPlayerByName("Alex").setGameMode(GameType.CREATIVE);
            host.run("hold 0");
            // Using the item on a block at 0 100 0 must still open the menu, not only a use in the
            // air.
            assertTrue(host.run("use 0 100 0").contains("GameMenuScreen"), "the menu item opens the menu in creative too");
        } finally {
            host.quit();
        }
    }
}
