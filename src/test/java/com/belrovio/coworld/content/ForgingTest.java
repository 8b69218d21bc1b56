/*
 * Checks forged item abilities by driving a Host through text commands. Each test builds a flat
 * world named alpha and joins it. It then forges one ability onto the held item with a debug
 * command, acts, and reads the result from command output or straight from the server's entities.
 * The helpers level, target and hit all assume alpha exists and the acting player stands in its
 * overworld, so world must run first. Every test quits the host in a finally block, so a failed
 * assertion still shuts it down.
 */
package com.belrovio.coworld.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.CoWorldLevel;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;

import standin.Host;

/** Forged abilities in use (the forge screen's flow to the forged item is covered with the forge block). */
class ForgingTest {

    private static Host world(Path dir) {
        // Output goes to a discarded byte stream; the tests read results only from the strings run
        // returns.
        Host host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        host.run("/coworld create alpha flat");
        host.run("/coworld join alpha");
        return host;
    }

    private static CoWorldLevel level() {
        // orElseThrow makes every helper that reads the level fail at once if alpha was never
        // created.
        return CoWorldManager.get("alpha").orElseThrow().overworld();
    }

    /** Spawns a target and returns it, read through the server. */
    private static LivingEntity target(Host host) {
        // The id is parsed from the text after the first '#', so a reply ending in '#42' yields
        // entity 42. The cast assumes the entity is living.
        String out = host.run("spawn iron_golem 10 -60 10");
        return (LivingEntity) level().getEntity(Integer.parseInt(out.substring(out.indexOf('#') + 1).trim()));
    }

    /** One hit on the target; returns the health it lost. */
    private static float hit(Host host, LivingEntity target) {
        // Health is read before and after the attack on the same entity, so the result is the
        // damage actually applied after any reduction.
        float before = target.getHealth();
        host.run("attack " + target.getId());
        return before - target.getHealth();
    }

    @Test
    void vampirismHealsExecutionFinishesAndThunderStrikes(@TempDir Path dir) {
        Host host = world(dir);
        try {
            // Bob joins and hits Alex three times, so Alex starts at 14.0 rather than full health
            // and the vampiric heal has room to show.
            host.run("as Bob");
            host.run("/coworld join alpha");
            for (int i = 0; i < 3; i++) host.run("attack Alex");
            host.run("as Alex");
            assertTrue(host.run("me").contains("health 14.0,"));
            host.run("give diamond_sword");
            host.run("/coworld debug forge vampirism");
            LivingEntity golem = target(host);
            float damage = hit(host, golem);
            // The expected text is 14.0 plus 12% of the damage measured on the golem, in float
            // arithmetic. For example, 7 damage heals 0.84. The match is exact, so the heal must
            // come out as the same float.
            assertTrue(host.run("me").contains("health " + (14.0f + damage * 0.12f) + ","), "12% of the damage healed");

            host.run("/coworld debug forge execution");
            // A fresh golem gives a full-health baseline. The loop then hits until the golem is
            // under 35% of its maximum, and the next hit must deal exactly 1.5 times that
            // baseline. If the loop already killed it, the check passes.
            golem = target(host);
            damage = hit(host, golem);
            while (golem.getHealth() >= golem.getMaxHealth() * 0.35f) hit(host, golem);
            assertTrue(golem.getHealth() <= 0 || hit(host, golem) == damage * 1.5f, "a weak target takes half again");

            host.run("/coworld debug forge thunder");
            boolean struck = false;
            // Thunder strikes by chance, so up to 200 hits are tried and the golem is replaced
            // whenever it dies. At one in ten, the odds of 200 misses are about 0.9^200, or 7e-10.
            for (int i = 0; i < 200 && !struck; i++) {
                if (golem.isDeadOrDying() || golem.isRemoved()) golem = target(host);
                hit(host, golem);
                // The whole level is scanned after each hit. struck stays true once any lightning
                // bolt is seen, which ends the loop.
                for (Entity e : level().getAllEntities()) struck |= e.getType() == net.minecraft.world.entity.EntityType.LIGHTNING_BOLT;
            }
            assertTrue(struck, "one hit in ten calls a bolt");
        } finally {
            host.quit();
        }
    }

    @Test
    void forgedBowsFireBurningAndPiercingArrows(@TempDir Path dir) {
        Host host = world(dir);
        try {
            // The bow gets one forge and one shot for each ability, so each arrow leaves while a
            // different ability has just been forged.
            host.run("give bow");
            host.run("/coworld debug forge fire_arrows");
            host.run("/coworld debug shoot");
            host.run("/coworld debug forge piercing");
            host.run("/coworld debug shoot");
            var arrows = new java.util.ArrayList<AbstractArrow>();
            for (Entity e : level().getAllEntities()) if (e instanceof AbstractArrow a) arrows.add(a);
            // Exactly one arrow per shoot command. Each anyMatch then needs only one arrow to show
            // its property.
            assertTrue(arrows.size() == 2, "two arrows shot");
            assertTrue(arrows.stream().anyMatch(a -> a.getRemainingFireTicks() > 0), "fire arrows burn");
            assertTrue(arrows.stream().anyMatch(a -> a.getPierceLevel() >= 2), "piercing arrows pierce two");
        } finally {
            host.quit();
        }
    }

    @Test
    void smeltingSmeltsTheOreABlockDrops(@TempDir Path dir) {
        Host host = world(dir);
        try {
            // The player stands beside the ore, so its drop lands close enough to be picked up
            // within 20 ticks. A gold ingot instead of raw gold shows the drop was smelted.
            host.run("goto 5 -60 5");
            host.run("give iron_pickaxe");
            host.run("/coworld debug forge smelting");
            host.run("place 6 -60 5 gold_ore");
            host.run("break 6 -60 5");
            host.run("tick 20");
            assertTrue(host.run("me").contains("1 minecraft:gold_ingot"));
        } finally {
            host.quit();
        }
    }

    @Test
    void veinMiningBreaksTheWholeVeinAndMagnetPullsDropsIntoTheInventory(@TempDir Path dir) {
        Host host = world(dir);
        try {
            host.run("give iron_pickaxe");
            host.run("/coworld debug forge vein");
            // Three coal ores in a row at x 20 to 22 form one vein, and breaking the first should
            // take the other two.
            for (int x = 20; x <= 22; x++) host.run("place " + x + " -61 20 coal_ore");
            host.run("break 20 -61 20");
            host.run("tick 2");
            // Breaking the far end reports 'not broken' because that block is already gone.
            assertTrue(host.run("break 22 -61 20").contains("not broken"), "the vein went with the first block");
            // Standing over the middle of the vein picks up all three drops.
            host.run("goto 21 -60 20");
            host.run("tick 2");
            assertTrue(host.run("me").contains("3 minecraft:coal,"));

            // With magnet, the single drop must arrive with no ticks and no movement, raising the
            // count from 3 to 4.
            host.run("/coworld debug forge magnet");
            host.run("place 40 -61 40 coal_ore");
            host.run("break 40 -61 40");
            assertTrue(host.run("me").contains("4 minecraft:coal,"), "the drop went straight to the inventory");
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
            // Using the helmet from the hand puts it on, so the forged ability is worn.
            host.run("useitem");
            host.run("tick 40");
            assertFalse(host.run("me").contains("night_vision"), "not by day");
            // The blood moon rule is turned on before the debug command starts one; the test
            // relies on that night being dark.
            host.run("/coworld param alpha on blood_moon");
            host.run("/coworld debug bloodmoon");
            host.run("tick 40");
            assertTrue(host.run("me").contains("minecraft:night_vision"));
        } finally {
            host.quit();
        }
    }
}
