/*
 * Exercises player-facing rules by scripting several named players through one Host: land claims,
 * container locks, teams, homes and teleports, arrival settings and proximity voice. inAlpha
 * builds the flat world alpha, turns on the requested parameters, joins and places the first
 * player, Alex, at 0 -60 0, then runs the body and always quits. join switches the acting player
 * and places them in the same world. player reads a live ServerPlayer for health, position,
 * inventory or sprint state that output text does not show. Most assertions match substrings of
 * command output, which includes messages delivered to other players prefixed with that player's
 * name.
 */
package com.belrovio.coworld.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.belrovio.coworld.world.CoWorldManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import standin.Host;

/** Claims, locks, teams, travel rules and proximity voice, run from the start. */
class PlayersTest {

    /**
     * params is space-separated, and an '=' in an entry becomes a space, so 'homes=2' is sent as
     * 'homes 2'.
     */
    private static void inAlpha(Path dir, String params, Consumer<Host> body) {
        Host host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        try {
            host.run("/coworld create alpha flat");
            for (String p : params.split(" ")) host.run("/coworld param alpha on " + p.replace('=', ' '));
            host.run("/coworld join alpha");
            host.run("goto 0 -60 0");
            body.accept(host);
        } finally {
            host.quit();
        }
    }

    /**
     * 'as' sets which player later commands act for. The player then joins alpha and moves to x on
     * Alex's row.
     */
    private static void join(Host host, String name, int x) {
        host.run("as " + name);
        host.run("/coworld join alpha");
        host.run("goto " + x + " -60 0");
    }

    private static ServerPlayer player(String name) {
        // Looks the player up on the live server; vanilla's player list gives null if no player by
        // that name is online.
        return CoWorldManager.server().getPlayerList().getPlayerByName(name);
    }

    @Test
    void claimsProtectLandAndTheMapClaimsReleasesAndTrusts(@TempDir Path dir) {
        inAlpha(dir, "claims", host -> {
            // Alex at 0,0 claims chunk 0,0. The list shows the chunk by its centre block, 8, 8,
            // with a limit of 16.
            assertTrue(host.run("/claim").contains("Chunk claimed (1/16)"));
            assertTrue(host.run("/claim list").contains("Your claims (1/16): Overworld 8, 8"));
            // Bob starts at x 40, outside the claimed chunk (blocks 0 to 15), so moving to 2,2
            // crosses into it and triggers the entry message.
            join(host, "Bob", 40);
            host.run("tick 10");
            host.run("goto 2 -60 2");
            assertTrue(host.run("tick 10").contains("Entering the land of Alex"));
            String refused = host.run("break 2 -61 2") + host.run("place 2 -60 3 stone") + host.run("use 2 -61 2");
            // Splitting with limit -1 keeps trailing pieces, so pieces minus one counts the
            // messages. Exactly 3 means the break, the place and the use were each refused.
            assertEquals(3, refused.split("This land belongs to Alex", -1).length - 1, refused);
            host.run("as Alex");
            assertTrue(host.run("/claim trust Bob").contains("Bob is now trusted"));
            host.run("as Bob");
            assertFalse(host.run("break 2 -61 2").contains("belongs"));
            host.run("as Alex");
            assertTrue(host.run("/claim untrust Bob").contains("Bob is no longer trusted"));
            // The map: left click claims the chunk east of the centre, right click releases it.
            assertTrue(host.run("/claim map").contains("ClaimMapScreen"));
            // Clicks go to the open screen by pixel. The same pixel is used for both clicks, so
            // the count rises to 2/16 and returns to 1/16.
            host.run("click 168 122");
            assertTrue(host.run("screen").contains("2/16 claimed"));
            host.run("rclick 168 122");
            assertTrue(host.run("screen").contains("1/16 claimed"));
            // These clicks target buttons by label: '+ Bob' trusts Bob from the map and '✕'
            // removes him again.
            host.run("click + Bob");
            assertTrue(host.run("screen").contains("Bob is now trusted"));
            host.run("click ✕");
            assertFalse(host.run("/claim list").contains("Trusted: Bob"), "untrusted from the map");
            // Releasing the first chunk leaves no claims, listed as a dash.
            assertTrue(host.run("/claim remove").contains("Chunk released"));
            assertTrue(host.run("/claim list").contains("Your claims (0/16): —"));
        });
    }

    @Test
    void aLockedContainerOpensOnlyForItsOwnerUntilUnlocked(@TempDir Path dir) {
        inAlpha(dir, "locked_chests", host -> {
            // Alex places the chest, so Alex owns it and it starts locked.
            host.run("place 1 -60 1 chest");
            assertTrue(host.run("use 1 -60 1").contains("Your container (locked)"));
            join(host, "Bob", 0);
            // Bob is refused both opening and breaking it.
            assertTrue(host.run("use 1 -60 1").contains("Locked by Alex"));
            assertTrue(host.run("break 1 -60 1").contains("the block was not broken"));
            host.run("as Alex");
            // A sneaking use by the owner is what unlocks the container.
            host.run("sneak");
            assertTrue(host.run("use 1 -60 1").contains("Unlocked for everyone"));
            host.run("as Bob");
            assertFalse(host.run("use 1 -60 1").contains("Locked"));
        });
    }

    @Test
    void teamsFormChatTogetherAndSpareEachOther(@TempDir Path dir) {
        inAlpha(dir, "teams team_chat", host -> {
            join(host, "Bob", 0);
            join(host, "Carol", 0);
            host.run("as Alex");
            assertTrue(host.run("/teams create red_team red").contains("Alex founded the team red_team"));
            // The invite is checked as it reaches Bob, through the output line prefixed with his
            // name.
            assertTrue(host.run("/teams invite Bob").contains("(Bob) [chat] ✦ CoWorld » Alex invites you"));
            host.run("as Bob");
            assertTrue(host.run("/teams join red_team").contains("Bob joined red_team"));
            assertTrue(host.run("/teams list").contains("red_team — ★Alex, Bob"));
            assertTrue(host.run("/teams info").contains("Your team red_team"));
            host.run("attack Alex");
            // Bob's attack on a teammate must leave Alex at full health, 20.
            assertEquals(20.0F, player("Alex").getHealth(), "no friendly fire");
            String said = host.run("/tc hello team");
            // Team chat must reach Alex and must not reach Carol, who is outside the team.
            assertTrue(said.contains("(Alex) [chat] [red_team] Bob » hello team") && !said.contains("(Carol)"));
            // /tc with no text switches Bob's plain chat into team chat, as the next chat line
            // shows.
            host.run("/tc");
            assertTrue(host.run("chat secret").contains("(Alex) [chat] [red_team] Bob » secret"));
            host.run("as Carol");
            // Carol was never invited, so her join is refused and her attack still hurts Alex.
            assertTrue(host.run("/teams join red_team").contains("You were not invited"));
            host.run("attack Alex");
            assertTrue(player("Alex").getHealth() < 20.0F, "a player outside the team still hurts");
            host.run("as Alex");
            assertTrue(host.run("/teams kick Bob").contains("(Bob) [chat] ✦ CoWorld » You were removed from red_team"));
            assertTrue(host.run("/teams leave").contains("Alex left red_team"));
            // With no arguments, /teams opens the teams screen.
            assertTrue(host.run("/teams").contains("TeamsScreen"));
        });
    }

    @Test
    void homesBackSpawnAndTeleportRequests(@TempDir Path dir) {
        // homes=2 sets a limit of two homes; the other rules enable /back, /spawn and /tpa.
        inAlpha(dir, "homes=2 back spawn_command tpa", host -> {
            host.run("goto 10 -60 10");
            // With no name given, the home is called 'home'.
            assertTrue(host.run("/sethome").contains("Home home set (1/2)"));
            host.run("/sethome base");
            // A third home is over the limit of two.
            assertTrue(host.run("/sethome third").contains("You already have 2 homes."));
            assertTrue(host.run("/homes").contains("Homes (2/2): [base] [home]"));
            host.run("goto 50 -60 50");
            // Teleports are delayed. 61 ticks is just past three seconds at 20 ticks each, after
            // which Alex must be back at x 10.
            host.run("/home");
            assertTrue(host.run("tick 61").contains("Welcome home: home"));
            assertEquals(10.0, player("Alex").getX(), 0.01);
            assertTrue(host.run("/home nope").contains("No home named nope."));
            assertTrue(host.run("/delhome base").contains("Home base deleted"));
            // /back has nothing to return to until a death records a place.
            assertTrue(host.run("/back").contains("There is no place to go back to."));
            host.run("goto 30 -60 30");
            // Dying at 30,-60,30 records that spot, and /back returns there after the same delay.
            host.run("die");
            host.run("/back");
            assertTrue(host.run("tick 61").contains("Back where you were"));
            // Moving one block 30 ticks into the /spawn wait cancels the teleport.
            host.run("/spawn");
            host.run("tick 30");
            host.run("goto 31 -60 31");
            assertTrue(host.run("tick 2").contains("Teleport cancelled: you moved"));
            join(host, "Bob", 0);
            // Bob's request is delivered to Alex as chat, and accepting or denying notifies Bob.
            assertTrue(host.run("/tpa Alex").contains("(Alex) [chat] ✦ CoWorld » Bob wants to teleport to you."));
            host.run("as Alex");
            assertTrue(host.run("/tpaccept").contains("(Bob) [chat] ✦ CoWorld » Alex accepted your request"));
            host.run("as Bob");
            host.run("/tpa Alex");
            host.run("as Alex");
            assertTrue(host.run("/tpdeny").contains("(Bob) [chat] ✦ CoWorld » Alex denied your request."));
            // A request to oneself, and accepting with nothing pending, are each refused with
            // their own message.
            assertTrue(host.run("/tpa Alex").contains("You can't teleport to yourself."));
            assertTrue(host.run("/tpaccept").contains("You have no teleport request."));
            // Each rule is turned off by name, and each command then reports its feature as
            // inactive.
            for (String off : new String[] {"homes", "tpa", "back", "spawn_command"}) host.run("/coworld param alpha off " + off);
            assertTrue(host.run("/home").contains("Homes is not active in this world."));
            assertTrue(host.run("/tpa Bob").contains("Teleport Requests is not active in this world."));
            assertTrue(host.run("/back").contains("Back is not active in this world."));
            assertTrue(host.run("/spawn").contains("Spawn Command is not active in this world."));
        });
    }

    @Test
    void newArrivalsGetAnElytraAndARandomSpotAndCannotSprint(@TempDir Path dir) {
        Host host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        try {
            host.run("/coworld create alpha flat");
            // The rules are set before anyone joins, so they apply to Alex's first arrival.
            // 'random_spawn 200' carries its value in the same string.
            for (String p : new String[] {"starting_elytra", "random_spawn 200", "no_sprint"}) host.run("/coworld param alpha on " + p);
            assertTrue(host.run("/coworld join alpha").contains("You were dropped somewhere in the wild"));
            // In vanilla's armor list, index 2 is the chest slot, where an elytra is worn.
            assertTrue(player("Alex").getInventory().armor.get(2).is(Items.ELYTRA));
            // Sprint is requested and one tick run, after which the player must not be sprinting.
            host.run("sprint");
            host.run("tick");
            assertFalse(player("Alex").isSprinting());
        } finally {
            host.quit();
        }
    }

    @Test
    void aMicrophonePacketIsHeardOnlyInTheSameLevelWithinRange(@TempDir Path dir) {
        // The range is 16 blocks. Bob at x 10 is inside it and Carol at 30 is outside it. Dave
        // ends at x 1 but in the hub, another level.
        inAlpha(dir, "proximity_voice=16", host -> {
            join(host, "Bob", 10);
            join(host, "Carol", 30);
            join(host, "Dave", 0);
            host.run("/hub");
            host.run("goto 1 -60 0");
            host.run("as Alex");
            // The listener list must hold Bob alone.
            assertTrue(host.run("speak").contains("[voice] heard by: Bob\n"));
            // A whisper reaches a quarter of 16, which is 4 blocks, so Bob at distance 10 is out
            // of reach.
            assertTrue(host.run("speak whisper").contains("[voice] heard by: nobody"), "a whisper reaches a quarter");
            host.run("/coworld param alpha off proximity_voice");
            assertTrue(host.run("speak").contains("[voice] heard by: nobody"), "off: the speaker is not heard");
        });
    }

    @Test
    void aChestJoinedToALockedOneIsLockedFromItsUntaggedHalfToo(@TempDir Path dir) {
        inAlpha(dir, "locked_chests", host -> {
            // The first chest is placed with locking off, so it has no owner. The second is placed
            // beside it with locking on, joining the two. Bob must be refused at the untagged half
            // as well.
            host.run("/coworld param alpha off locked_chests");
            host.run("place 2 -60 1 chest");
            host.run("/coworld param alpha on locked_chests");
            host.run("place 1 -60 1 chest");
            join(host, "Bob", 0);
            assertTrue(host.run("use 2 -60 1").contains("Locked by Alex"));
        });
    }

    @Test
    void aChestPlacedBesideAnOwnersOpenedChestLeavesItOpenToTheOwner(@TempDir Path dir) {
        inAlpha(dir, "locked_chests", host -> {
            // Alex places a chest, unlocks it with a sneaking use, then sneaks again to stop.
            host.run("place 1 -60 1 chest");
            host.run("sneak");
            host.run("use 1 -60 1");
            host.run("sneak");
            join(host, "Bob", 0);
            // Bob places a chest beside it, joining the two.
            host.run("place 2 -60 1 chest");
            host.run("as Alex");
            // Alex must still open his own chest without a lock message.
            assertFalse(host.run("use 1 -60 1").contains("Locked"));
        });
    }
}
