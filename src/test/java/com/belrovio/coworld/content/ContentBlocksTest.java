/*
 * Plays the content blocks and their commands end to end through Host. Each test starts a new Host
 * in a temporary directory with a chain of setup lines, then uses, breaks, places and ticks as a
 * player would. It checks either the printed output or the state read directly from the server
 * world through CoWorldManager and from the client Minecraft instance. The host exists only once
 * start has run, which is why quit checks for null.
 */
package com.belrovio.coworld.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.belrovio.coworld.world.CoWorldManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import standin.Host;

/** The mod's content blocks and their commands, each run from the start as a player would. */
class ContentBlocksTest {

    @TempDir
    Path dir;
    /**
     * Stays null until start runs, so it is still null when a test throws before starting the
     * host.
     */
    private Host host;

    /**
     * Creates the host and runs the setup lines, returning their joined output; the supply test
     * reads the crate's landing place from that output.
     */
    private String start(String... lines) {
        host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(host.run(line));
        return out.toString();
    }

    @AfterEach
    void quit() {
        // If no host was started there is nothing to quit.
        if (host != null) host.quit();
    }

    @Test
    void supplyCrateLandsFilledAndOpens() {
        String out = start("/coworld create alpha flat", "/coworld param alpha on admin_events",
                "/coworld join alpha", "/event supply");
        // Captures the three signed integers of the landing message as the crate's x, y and z.
        Matcher at = Pattern.compile("landed at (-?\\d+) (-?\\d+) (-?\\d+)").matcher(out);
        assertTrue(at.find(), out);
        String pos = at.group(1) + " " + at.group(2) + " " + at.group(3);
        host.run("tick 5");
        // The player stands one block above the crate: for "landed at 10 64 -3" the command is
        // "goto 10 65 -3".
        host.run("goto " + at.group(1) + " " + (Integer.parseInt(at.group(2)) + 1) + " " + at.group(3));
        String opened = host.run("use " + pos);
        assertTrue(opened.contains("[screen] ContainerScreen: Supply Crate"), opened);
        assertTrue(host.run("screen").contains("[item]"), "the crate holds loot");
        assertTrue(host.run("esc").contains("[screen] closed"));
        // Unlike a grave, the crate may be broken, so the refusal text must be absent.
        assertFalse(host.run("break " + pos).contains("not broken"));
    }

    @Test
    void smallInventoryLocksTheSlotsPastItsSizeOnBothSides() {
        start("/coworld create alpha flat", "/coworld param alpha on small_inventory 18", "/coworld join alpha",
                "goto 5 100 5", "place 6 100 5 coworld:supply_crate", "use 6 100 5");
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.gui.GuiGraphics g = new net.minecraft.client.gui.GuiGraphics(mc);
        // Renders the open screen once, with the mouse at -1, -1, so that the drawn entries can be
        // counted.
        mc.screen.render(g, -1, -1, 0);
        long locks = g.drawn.stream().filter(d -> d.text().contains("lock")).count();
        // The main inventory has 36 slots, so a size of 18 leaves 36 - 18 = 18 locked slots,
        // numbered 18 to 35.
        assertEquals(18, locks, "the client marks inventory slots 18 to 35");
        // The same rule is checked on the server side, using the inventory of the first player in
        // alpha's overworld.
        var server = CoWorldManager.get("alpha").orElseThrow().overworld().players().get(0).getInventory();
        // The boundary is exact: slot 17 is open and slot 18 is locked.
        assertTrue(SmallInventory.isLocked(server, 18) && !SmallInventory.isLocked(server, 17));
        assertFalse(SmallInventory.isLocked(server, 36), "armour is never locked");
    }

    @Test
    void graveKeepsTheDropsForItsOwnerOnly() {
        start("/coworld create alpha flat", "/coworld param alpha on grave", "/coworld join alpha",
                "give diamond 5", "goto 5 100 5", "die");
        host.run("as Bob");
        host.run("/coworld join alpha");
        // Bob can neither open the grave nor break it.
        assertTrue(host.run("use 5 100 5").contains("The grave of Alex is sealed"));
        assertTrue(host.run("break 5 100 5").contains("the block was not broken"), "a grave can't be broken");
        assertTrue(host.run("break 5 -64 5").contains("the block was not broken"), "nor bedrock");
        host.run("as Alex");
        assertTrue(host.run("use 5 100 5").contains("You recovered your grave"));
        // All five diamonds return to Alex's client-side inventory.
        assertEquals(5, net.minecraft.client.Minecraft.getInstance().player.getInventory().countItem(
                net.minecraft.world.item.Items.DIAMOND));
    }

    @Test
    void graveKeepsTheExperienceToo() {
        start("/coworld create alpha flat", "/coworld param alpha on grave", "/coworld join alpha");
        for (int zombie = 0; zombie < 2; zombie++) {
            host.run("spawn zombie 9 -60 9");
            // Attacks until the output contains "failed", meaning no zombie is left to hit; this
            // inner loop has no bound.
            while (!host.run("attack zombie").contains("failed")) {
                // until it is dead
            }
            host.run("tick 2");
        }
        // Ten points are level 1 with 3 points to spare, since level 1 needs 7 points.
        assertTrue(host.run("me").contains("level 1"), "two zombies give 10 points");
        host.run("give diamond");
        host.run("die");
        host.run("use 8 -60 8");
        // The grave returns exactly 7 points, which is level 1 again.
        assertTrue(host.run("me").contains("level 1"), "the grave gave back the 7 points a death drops");
    }

    @Test
    void luckyBlockPlaysAnOutcomeWhenBroken() {
        String out = start("/coworld create alpha flat", "/coworld join alpha", "goto 5 100 5",
                "place 6 100 5 coworld:lucky_block", "break 6 100 5");
        // Any outcome will do, as long as it shows both a title and a subtitle.
        assertTrue(out.contains("[title] ") && out.contains("[subtitle] "), out);
    }

    @Test
    void forgeOpensAndForgesAnItemWithATier() {
        start("/coworld create alpha flat", "/coworld param alpha on forge", "/coworld join alpha", "goto 5 100 5",
                "place 6 100 5 coworld:forge", "give chain 9");
        assertTrue(host.run("use 6 100 5").contains("[screen] ForgeScreen"));
        host.run("click Forge");
        String shown = "";
        // The trials: strike anywhere, press the first rune button, let the timed ones run out.
        for (int i = 0; i < 60 && !shown.contains("Forged by Alex"); i++) {
            host.run("tick 10");
            host.run("click 200 130");
            host.run("click 172 167");
            shown = host.run("screen");
        }
        assertTrue(shown.contains("Forged by Alex") && shown.contains("Your skill"), shown);
    }

    @Test
    void portalSendsThePlayerToItsWorld() {
        start("/coworld create alpha flat", "goto 0 100 0");
        // The portal is created where the player stands, at 0 100 0.
        assertTrue(host.run("/coworld portal create alpha").contains("Portal to alpha created"));
        // Moving to 0 100 2 is all it takes to be sent to alpha.
        host.run("goto 0 100 2");
        assertTrue(host.run("/coworld info").contains("Id: alpha"));
    }

    @Test
    void waypointsAreSharedKeptAndFollowedByTheClient() {
        start("/coworld create alpha flat", "/coworld param alpha on shared_waypoints", "/coworld join alpha",
                "goto 3 100 4", "/waypoint add home", "goto 30 100 40", "/waypoint add mine");
        assertTrue(host.run("/waypoint list").contains("home 3 100 4"));
        String world = host.run("world");
        // "world" dumps what the client draws in the world, where each waypoint appears with a ◆
        // mark.
        assertTrue(world.contains("◆ home") && world.contains("◆ mine"), "the client draws both");
        assertTrue(host.run("/waypoint remove home").contains("Waypoint home removed"));
        world = host.run("world");
        assertTrue(world.contains("◆ mine") && !world.contains("◆ home"));
        host.run("/hub");
        // After /hub the client draws no waypoint at all.
        assertFalse(host.run("world").contains("◆"), "cleared in the hub");
    }

    @Test
    void theGlassBubbleTakesAwayOnlyItsOwnGlass() {
        start("/coworld create alpha flat", "/coworld join alpha", "goto 5 100 5", "place 7 100 6 glass",
                "/coworld debug lucky glass_bubble");
        var level = CoWorldManager.get("alpha").orElseThrow().overworld();
        // 7 100 5 is glass from the bubble around the player at 5 100 5.
        assertTrue(level.getBlockState(new BlockPos(7, 100, 5)).is(Blocks.GLASS));
        // After 101 ticks the bubble's glass is taken away, but the player's own glass must stay.
        host.run("tick 101");
        assertFalse(level.getBlockState(new BlockPos(7, 100, 5)).is(Blocks.GLASS));
        assertTrue(level.getBlockState(new BlockPos(7, 100, 6)).is(Blocks.GLASS),
                "the player's own glass stays");
    }

    @Test
    void theWaterCellTakesAwayItsCageNotTheGlassWhereThePlayerWent() {
        start("/coworld create alpha flat", "/coworld join alpha", "goto 5 100 5", "/coworld debug lucky water_cell",
                "goto 20 100 20", "place 21 100 20 glass");
        var level = CoWorldManager.get("alpha").orElseThrow().overworld();
        assertTrue(level.getBlockState(new BlockPos(6, 100, 5)).is(Blocks.GLASS));
        // After 121 ticks the cage at 6 100 5 is gone, and the glass the player placed elsewhere
        // stays.
        host.run("tick 121");
        assertFalse(level.getBlockState(new BlockPos(6, 100, 5)).is(Blocks.GLASS), "the cage is taken away");
        assertTrue(level.getBlockState(new BlockPos(21, 100, 20)).is(Blocks.GLASS), "the player's own glass stays");
    }
}
