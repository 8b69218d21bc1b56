/*
 * Drives the client screens through Host's text commands: each test sets up worlds with /coworld
 * commands, opens a screen by key binding, chat command or block use, clicks by label or by screen
 * position, and checks the printed [screen], [toast], [tooltip] and chat lines. Every test gets a
 * new Host in its own temporary directory, started before the test and quit after it, so no world
 * or screen state carries over from one test to the next. The run helper joins the output of
 * several lines, so one assertion can cover a click and the screen dump that follows it.
 */
package com.belrovio.coworld.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The client's screens, opened from a key, a command or a click, and the actions they send. */
class ScreensTest {
    /**
     * JUnit gives each test a new temporary directory, so worlds saved by one test are not seen by
     * the next.
     */
    @TempDir Path dir;
    Host host;

    @BeforeEach
    void start() {
        // The PrintStream writes into a buffer that the tests never read, so whatever Host prints
        // there is dropped; assertions use only the strings that host.run returns.
        host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
    }

    @AfterEach
    void quit() {
        // @AfterEach runs after a failed assertion too, so the host is quit either way.
        host.quit();
    }

    /** Runs the lines in order and returns all they printed. */
    private String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Outputs are appended in input order with nothing between them, so a contains() check on
        // the result cannot tell which line printed the match.
        for (String line : lines) out.append(host.run(line));
        return out.toString();
    }

    @Test
    void menuKeyListsWorldsAndADoubleClickJoins() {
        run("/coworld create alpha void");
        String list = run("key key.coworld.menu", "screen");
        // The dump must hold both the screen title and the world just created; the dump itself is
        // the failure message.
        assertTrue(list.contains("[screen] WorldsScreen: Worlds") && list.contains("alpha"), list);
        // Two clicks on the same entry make the double click, and only the second one's toast
        // confirms the join.
        assertTrue(run("click alpha", "click alpha").contains("[toast] Done | Joined alpha"));
    }

    @Test
    void switchingPlayersBringsBackNoClosedScreenOrOldToast() {
        // Before the switch a world with claims is joined by double click, so both a toast and an
        // opened screen exist.
        run("/coworld create alpha void", "/coworld param alpha on claims", "key key.coworld.menu", "click alpha", "click alpha");
        // The claim map is opened and then closed with esc, so one closed screen is left behind.
        run("/claim map", "esc");
        // Switching to Bob and back to Alex must print no [screen] or [toast] line; any replay of
        // the earlier screen or toast fails the test.
        String back = run("as Bob", "as Alex");
        assertFalse(back.contains("[screen]") || back.contains("[toast]"), back);
    }

    @Test
    void createGoesThroughModeScenariosAndSettings() {
        // Walks the creation wizard: New World, then the UHC mode, then that mode's scenario
        // cards.
        run("key key.coworld.menu", "click New World", "click UHC", "click Scenarios");
        assertTrue(run("click Timber", "screen").contains("2 active"), "a scenario card toggles");
        // The click at 170 65 lands on the name field, and typing appends X to the default name;
        // that is why the later toast reads New WorldX.
        run("click Done", "click Next", "click 170 65", "type X", "click Void", "click Players", "click PvP Off");
        // After PvP Off is chosen, clicking PvP Toggle must make the screen list PvP under "Turned
        // off (conflict)".
        assertTrue(run("click PvP Toggle", "screen").contains("Turned off (conflict): PvP"));
        // The click at 180 55 puts the typed text into the parameter search, and "night" must
        // match Eternal Night.
        assertTrue(run("click 180 55", "type night", "screen").contains("Eternal Night"), "the search finds parameters");
        String made = run("click Create");
        assertTrue(made.contains("[toast] Done | Created New WorldX"), made);
        // The id is derived from the name: "New WorldX" is lowercased and its space becomes an
        // underscore, giving new_worldx.
        assertTrue(run("/coworld info new_worldx").contains("Owner: Alex"));
    }

    @Test
    void managersEditSettingsAndAccess() {
        run("as Bob", "as Alex", "/coworld create alpha void", "key key.coworld.menu", "click alpha");
        assertTrue(run("click Settings").contains("[screen] WorldSettingsScreen: World Settings"));
        run("click 170 65");
        // Five backspaces erase the five letters of "alpha" and leave the name empty.
        for (int i = 0; i < 5; i++) run("key key.keyboard.backspace");
        // With an empty name the Save button is reported inactive at its drawn position.
        assertTrue(run("tick", "screen").contains("Save @289,205 (inactive)"), "an empty name can't be saved");
        // Retyping the same name makes Save active again, so the next click saves.
        run("type alpha", "tick");
        assertTrue(run("click Save").contains("Saved the settings of | alpha"));
        assertTrue(run("click Access").contains("[screen] AccessScreen"));
        assertTrue(run("click Locked").contains("alpha is now locked"));
        assertTrue(run("click Hidden").contains("hidden from the world list"));
        assertTrue(run("click Whitelist").contains("Whitelist of alpha turned on"));
        // The click at 50 187 puts the typed name into the field that Add reads.
        assertTrue(run("click 50 187", "type Bob", "click Add").contains("Added Bob to the whitelist"));
        // Clicking a listed name removes that player from the whitelist again.
        assertTrue(run("click Bob").contains("Removed Bob from the whitelist"));
    }

    @Test
    void deleteAsksFirstAndTheListForgetsTheWorld() {
        run("/coworld create alpha void", "key key.coworld.menu", "click alpha");
        // The control at 399 185 only opens a confirmation; nothing is deleted until Delete is
        // clicked.
        assertTrue(run("click 399 185").contains("[screen] ConfirmScreen: Delete World"));
        assertTrue(run("click Delete").contains("[toast] Done | Deleted alpha"));
        // The list dumped after the delete must be the new one, without alpha.
        assertFalse(run("screen").contains("alpha"), "the list shown after the delete is the new one");
    }

    @Test
    void eventsShortcutRunsItsCommands() {
        // The Events shortcut is used only after admin_events is on and Alex is in the world.
        run("/coworld create alpha void", "/coworld param alpha on admin_events", "/coworld join alpha");
        assertTrue(run("key key.coworld.menu", "click Events").contains("[screen] EventsScreen"));
        assertTrue(run("click Supply Drop").contains("Supply Drop!"));
    }

    @Test
    void claimsShortcutOpensTheMapThatClaimsAndTrusts() {
        // Bob joins too so that the claim map offers the "+ Bob" entry to trust.
        run("/coworld create alpha void", "/coworld param alpha on claims", "/coworld join alpha",
                "as Bob", "/coworld join alpha", "as Alex");
        assertTrue(run("key key.coworld.menu", "click Claims").contains("[screen] ClaimMapScreen"));
        // One click on the map claims a single cell, shown as 1 of 16.
        assertTrue(run("click 140 110", "screen").contains("1/16 claimed"));
        assertTrue(run("click + Bob", "screen").contains("Bob is now trusted"));
    }

    @Test
    void teamsShortcutFoundsATeam() {
        run("/coworld create alpha void", "/coworld param alpha on teams", "/coworld join alpha");
        assertTrue(run("key key.coworld.menu", "click Teams").contains("[screen] TeamsScreen"));
        // The click at 80 69 puts the typed team name into the field that Create reads.
        assertTrue(run("click 80 69", "type Reds", "click Create").contains("Alex founded the team Reds"));
    }

    @Test
    void progressKeyOpensQuestsSkillsAndAchievements() {
        run("/coworld create alpha void", "/coworld param alpha on daily_quests", "/coworld param alpha on skills",
                "/coworld param alpha on custom_advancements", "/coworld join alpha");
        // The progress key opens its screen directly, without the world menu.
        assertTrue(run("key key.coworld.progress").contains("[screen] ProgressScreen"));
        assertTrue(run("click Skills", "screen").contains("Woodcutting"));
        // No achievement is done yet, so all 20 count as locked.
        assertTrue(run("click Achievements", "screen").contains("0/20 unlocked"));
    }

    @Test
    void tradeScreenSellsToTheShopAndShowsTheMarket() {
        run("/coworld create alpha void", "/coworld param alpha on currency", "/coworld param alpha on spawn_shop",
                "/coworld param alpha on player_market", "/coworld join alpha", "tick 101", "give cobblestone 64");
        assertTrue(run("/shop").contains("[screen] TradeScreen"));
        // Selling 64 cobblestone in batches of four pays 4, so the balance drawn at 401,22 reads
        // 4.
        assertTrue(run("click Sell 4", "screen").contains("4 @401,22"), "the balance shows the sale");
        // Three diamonds are listed for 10, and /market reopens the trade screen so its Market tab
        // shows the listing.
        run("esc", "give diamond 3", "/market sell 10", "/market");
        assertTrue(run("click Market", "screen").contains("by Alex"));
    }

    @Test
    void itemTooltipsCarryTheModsHint() {
        run("/coworld create alpha void", "/coworld param alpha on currency", "/coworld param alpha on player_market",
                "/coworld join alpha", "give coworld:golden_head", "/market sell 10", "/market", "click Market");
        // "screen 30 76" dumps the screen with the pointer over the listed item's slot, so its
        // tooltip is included.
        assertTrue(run("screen 30 76").contains("[tooltip] Golden Head | Regeneration, absorption and speed"));
    }

    @Test
    void gameMenuPicksTeamsQueuesAndGoesToTheHub() {
        run("/coworld creategame bw bedwars", "as Bob", "/coworld join bw", "as Alex", "/coworld join bw", "tick 20");
        assertTrue(run("/game").contains("[screen] GameMenuScreen"));
        // Clicking the Red team card puts Alex's name on that card, drawn at 26,80.
        assertTrue(run("click 60 90", "screen").contains("Alex @26,80"), "the Red card is clicked");
        run("esc", "/coworld creategame du duels", "/coworld join du", "tick 20", "/game");
        assertTrue(run("click 40 98").contains("Joined the Sword queue"), "the Sword kit card is clicked");
        // Back to Hub leaves the game world, so /coworld info then reports the hub.
        assertTrue(run("click Back to Hub", "/coworld info").contains("This is the hub"));
    }

    @Test
    void forgeScreenRunsItsTrialsToAResult() {
        run("/coworld create alpha void", "/coworld param alpha on forge", "/coworld join alpha",
                "place 2 64 2 coworld:forge", "give iron_sword", "give chain 5");
        assertTrue(run("use 2 64 2").contains("[screen] ForgeScreen"));
        run("click Forge");
        String shown = "";
        // Clicks the rune tablet and the bench, letting the trials' time run, until the reveal.
        for (int i = 0; i < 150 && !shown.contains("The result"); i++) shown = run("click 172 167", "click 213 120", "tick 20", "screen");
        assertTrue(shown.contains("The result") && shown.contains("Forged by Alex"), shown);
    }

    @Test
    void aClickBelowTheDrawnTeamRowsJoinsNoTeam() {
        // Alex founds Aa, and four more players each found one of Bb to Ee, so five teams exist.
        run("/coworld create alpha void", "/coworld param alpha on teams", "/coworld join alpha", "/teams create Aa");
        for (String name : new String[] {"Bb", "Cc", "Dd", "Ee"}) run("as " + name, "/coworld join alpha", "/teams create " + name);
        // Ee invites Fay, who opens /teams, so a Join badge would be offered for Ee.
        run("as Fay", "/coworld join alpha", "as Ee", "/teams invite Fay", "as Fay", "/teams");
        // Where the Join badge of the fifth team, which is not drawn, would be.
        assertFalse(run("click 355 225").contains("Fay joined Ee"));
    }
}
