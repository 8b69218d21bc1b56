/*
 * Regression tests that each run a short scenario and assert the one outcome a small mistake would
 * get wrong. They cover skyblock island centers, trusting from the claim map far from the origin,
 * joining the manhunt runners, the Time Bomb chest, a nether border after reload, and a replaced
 * weekly hunt chest. All but the island test start a Host on a JUnit temporary directory and quit
 * it afterwards. Their static CoWorldManager lookups are made only while that host is running.
 */
package com.belrovio.coworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.coworld.game.SkyblockGame;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldRole;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Six plain slips, each seen to give a wrong result. */
class SlipsTest {

    /**
     * Replies come back from run, so printed output is discarded.
     */
    private static Host start(Path dir) {
        return Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
    }

    @Test
    void skyblockIslandsNeverShareACell() {
        // HashSet.add returns false for an equal BlockPos, so the first island whose center
        // repeats an earlier one fails; only centers are compared.
        Set<BlockPos> seen = new HashSet<>();
        for (int island = 0; island < 50; island++) {
            assertTrue(seen.add(SkyblockGame.center(island)), "island " + island + " overlaps an earlier one");
        }
    }

    @Test
    void trustingFromTheClaimMapWorksFarFromChunkZero(@TempDir Path dir) {
        Host host = start(dir);
        // The finally block quits the host even when an assertion fails.
        try {
            host.run("/coworld create alpha void");
            host.run("/coworld param alpha on claims");
            host.run("/coworld join alpha");
            // as switches who issues the next commands; Bob joins so there is a second player to
            // trust, then control goes back to Alex.
            host.run("as Bob");
            host.run("/coworld join alpha");
            host.run("as Alex");
            // Block 200 lies in chunk 12 on both axes (200 >> 4 = 12), well away from chunk 0.
            host.run("goto 200 64 200");
            host.run("/claim map");
            host.run("click + Bob");
            assertTrue(host.run("/claim list").contains("Trusted: Bob"));
        } finally {
            host.quit();
        }
    }

    @Test
    void aManhuntPlayerCanChooseToRun(@TempDir Path dir) {
        Host host = start(dir);
        try {
            host.run("/coworld creategame mh manhunt");
            host.run("/coworld join mh");
            host.run("tick 100");
            host.run("/game");
            host.run("click Runners");
            String screen = host.run("screen");
            assertTrue(screen.contains("1/1") && screen.contains("Alex"), screen);
        } finally {
            host.quit();
        }
    }

    @Test
    void aTimeBombBecomesOneDoubleChest(@TempDir Path dir) {
        Host host = start(dir);
        try {
            host.run("/coworld creategame u uhc");
            host.run("/coworld debug option u scenarios 16"); // Time Bomb alone
            host.run("/coworld join u");
            host.run("tick 100");
            host.run("as Bob");
            host.run("/coworld join u");
            host.run("tick 1200");
            // Bob's position is read while he is alive, since the chest is looked for where he
            // stood.
            BlockPos at = CoWorldManager.server().getPlayerList().getPlayerByName("Bob").blockPosition();
            // The stick gives Bob something to drop when he dies.
            host.run("give stick");
            host.run("die");
            ServerLevel level = CoWorldManager.overworldOf("u");
            BlockState half = level.getBlockState(at);
            assertTrue(half.is(Blocks.CHEST));
            // getConnectedDirection reads the state's facing and chest type to find where the
            // other half should stand.
            assertTrue(level.getBlockState(at.relative(ChestBlock.getConnectedDirection(half))).is(Blocks.CHEST),
                    "the half's partner is the other chest");
        } finally {
            host.quit();
        }
    }

    @Test
    void aWorldsNetherTakesItsStoredBorderOnLoad(@TempDir Path dir) {
        Host host = start(dir);
        host.run("/coworld create alpha void");
        host.run("/coworld param alpha on fixed_border 500");
        // Quitting before the second start means the border must come back from saved data, not
        // from the live level.
        host.quit();
        Host again = start(dir);
        try {
            again.run("tick 2");
            ServerLevel nether = CoWorldManager.sibling(CoWorldManager.overworldOf("alpha"), WorldRole.NETHER);
            // assertEquals on doubles compares exactly here, so the size must come back as exactly
            // 500.0.
            assertEquals(500.0, nether.getWorldBorder().getSize());
        } finally {
            again.quit();
        }
    }

    @Test
    void aStaleHuntChestTakesItsLootAlong(@TempDir Path dir) {
        Host host = start(dir);
        try {
            host.run("/coworld create alpha flat");
            host.run("/coworld param alpha on weekly_hunt");
            ServerLevel level = CoWorldManager.overworldOf("alpha");
            CompoundTag custom = CoWorldManager.get("alpha").orElseThrow().levelData().custom();
            // A day is 24000 ticks, so this is 300 ticks into day 1.
            level.setDayTime(24000 + 300); // day 0 is never checked
            host.run("tick 20");
            // BlockPos.of unpacks the long stored under Hunt/Pos in the world's custom data.
            BlockPos first = BlockPos.of(custom.getCompound("Hunt").getLong("Pos"));
            assertTrue(level.getBlockState(first).is(Blocks.CHEST));
            // Day 8, seven days after the first chest was placed.
            level.setDayTime(8 * 24000 + 300);
            host.run("tick 20");
            assertFalse(level.getBlockState(first).is(Blocks.CHEST), "a new hunt replaces the old chest");
            // Any ItemEntity in the level means the old chest's contents were dropped when it was
            // removed.
            for (Entity entity : level.getAllEntities()) {
                assertFalse(entity instanceof ItemEntity, "loot spilled: " + entity);
            }
        } finally {
            host.quit();
        }
    }
}
