/*
 * Checks the per-world player rules by driving a scripted host with text commands and searching
 * the text each command returns. Every test hands its steps to play, which starts a host in a
 * fresh temporary folder, sets up two worlds and three players, runs the steps and quits the host
 * in any case. A parameter is switched with '/coworld param <world> on|off <name> [value]' before
 * its effect is probed. A '(Name)' prefix in the output marks what another player received.
 */
package com.belrovio.coworld.param.rules;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** PvP, health, chat, death announcements, closed crafting stations and the thermometer, run from the host. */
class PlayerRulesTest {

    /**
     * JUnit gives each test method a new empty folder, so no world or player state carries over
     * between tests.
     */
    @TempDir
    Path dir;

    /** Alex and Bob (op) in world alpha; Cat in world beta; Alex is the current player. */
    private void play(Consumer<Host> steps) {
        // The host's own output goes to a buffer that nothing reads; assertions use what each run
        // call returns instead.
        Host host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        try {
            host.run("/coworld create alpha void");
            host.run("/coworld create beta void");
            // Each 'as' line switches which player issues the next commands, with the operator
            // level when one is named, so every later join belongs to the player named just before
            // it.
            host.run("/coworld join alpha");
            host.run("as Cat");
            host.run("/coworld join beta");
            host.run("as Bob op 4");
            host.run("/coworld join alpha");
            host.run("as Alex");
            steps.accept(host);
        } finally {
            // Quitting in finally stops the host even when an assertion inside the steps fails.
            host.quit();
        }
    }

    @Test
    void pvpOffAndTheToggleRefuseHits() {
        play(host -> {
            host.run("/coworld param alpha on pvp_off");
            host.run("as Bob");
            assertTrue(host.run("attack Alex").contains("[action bar] PvP is off in this world."));
            host.run("/coworld param alpha off pvp_off");
            host.run("/coworld param alpha on pvp_toggle");
            // pvp_toggle starts players with PvP off, so the attacker's own setting refuses first;
            // after Bob's /pvp the refusal names Alex's setting instead.
            assertTrue(host.run("attack Alex").contains("Your PvP is off"));
            assertTrue(host.run("/pvp").contains("PvP on"));
            assertTrue(host.run("attack Alex").contains("Alex has PvP off."));
            host.run("as Alex");
            host.run("/pvp");
            host.run("as Bob");
            assertFalse(host.run("attack Alex").contains("[action bar]"), "both sides on: the hit lands");
        });
    }

    @Test
    void heartsLostOnDeathShrinkTheNextLife() {
        play(host -> {
            // A hit takes 2 health, as the healing tests show: two hearts (4 health) survive one
            // hit, but after a death costs a heart, the 2 left do not.
            host.run("/coworld param alpha on max_hearts 2");
            host.run("/coworld param alpha on heart_lost_on_death 1");
            host.run("as Bob");
            assertFalse(host.run("attack Alex").contains("was killed by"), "two hearts outlast one hit");
            host.run("as Alex");
            host.run("die");
            host.run("as Bob");
            assertTrue(host.run("attack Alex").contains("Alex was killed by Bob"), "one heart left after a death");
        });
    }

    @Test
    void heartPerAdvancementCountsShownAdvancementsOnly() {
        play(host -> {
            host.run("/coworld param alpha on heart_per_advancement");
            // Dying refills health to the maximum, so the read after each death shows it: 20 with
            // only a recipe unlock, then 22, one heart more, after a shown advancement.
            host.run("/advancement grant Alex only minecraft:recipes/misc/iron_ingot_from_smelting_raw_iron");
            host.run("die");
            assertTrue(host.run("me").contains("health 20.0"), "a recipe unlock adds no heart");
            assertTrue(host.run("/advancement grant Alex only minecraft:story/smelt_iron").contains("Granted the advancement"));
            host.run("die");
            assertTrue(host.run("me").contains("health 22.0"), "a shown advancement adds one");
        });
    }

    @Test
    void slowRegenScalesNaturalHealing() {
        play(host -> {
            host.run("/coworld param alpha on slow_regen 50");
            host.run("as Bob");
            // Two hits of 2 leave Alex at 16, and 20 ticks at half rate add 0.75, giving 16.75.
            host.run("attack Alex");
            host.run("attack Alex");
            host.run("as Alex");
            host.run("tick 20");
            assertTrue(host.run("me").contains("health 16.75"), "half of the 1.5 a fed player heals in a second");
        });
    }

    @Test
    void sharedHealthHealsAWorldOncePerTick() {
        play(host -> {
            host.run("/coworld param alpha on shared_health");
            host.run("as Bob");
            // One hit leaves 18; the pool shared by the two players in alpha heals 1.5 in that
            // second, once, to reach 19.5.
            host.run("attack Alex");
            host.run("tick 20");
            assertTrue(host.run("me").contains("health 19.5"), "the 1.5 one fed player heals in a second");
        });
    }

    @Test
    void combat18LiftsTheAttackCooldown() {
        play(host -> {
            host.run("/coworld param alpha on combat_1_8");
            // Twenty ticks pass before each read, so the attribute is checked after the host has
            // ticked under the new setting; 4.0 is the normal player attack speed.
            host.run("tick 20");
            assertTrue(host.run("me").contains("attack speed 1024.0"));
            host.run("/coworld param alpha off combat_1_8");
            host.run("tick 20");
            assertTrue(host.run("me").contains("attack speed 4.0"));
        });
    }

    @Test
    void chatStaysInItsWorldAndInRangeUnderProximityChat() {
        play(host -> {
            // Without proximity_chat a message reaches every player in the sender's world and
            // nobody elsewhere.
            String out = host.run("chat hello");
            assertTrue(out.contains("(Bob) [chat] <Alex> hello"));
            assertFalse(out.contains("(Cat)"), "Cat is in another world");
            host.run("/coworld param alpha on proximity_chat 16");
            host.run("as Bob");
            host.run("goto 100 64 100");
            host.run("as Alex");
            out = host.run("chat anyone");
            // The sender still sees the message; only listeners out of range miss it.
            assertTrue(out.contains("[chat] <Alex> anyone"));
            assertFalse(out.contains("(Bob)"), "Bob is out of range");
        });
    }

    @Test
    void deathAnnounceTellsTheWorld() {
        play(host -> {
            assertFalse(host.run("die").contains("☠"));
            host.run("/coworld param alpha on death_announce");
            String out = host.run("die");
            assertTrue(out.contains("(Bob) [chat] ☠ Alex died"));
            assertFalse(out.contains("(Cat) [chat] ☠"));
        });
    }

    @Test
    void enchantingTablesAndBrewingStandsCloseUnderTheirParameters() {
        play(host -> {
            host.run("place 2 64 0 enchanting_table");
            host.run("place 3 64 0 brewing_stand");
            assertFalse(host.run("use 2 64 0").contains("[action bar]"));
            host.run("/coworld param alpha on no_enchanting");
            host.run("/coworld param alpha on no_potions");
            assertTrue(host.run("use 2 64 0").contains("[action bar] Enchanting is disabled."));
            assertTrue(host.run("use 3 64 0").contains("[action bar] Brewing stands can't be used"));
        });
    }

    @Test
    void temperatureHarmsOnlyAtTheThermometersDangerMarks() {
        play(host -> {
            // Alex is at y 300 in alpha and Bob in alpha's nether; 380 ticks bring the readings to
            // 12 and 88, still harmless, and only 100 more bring damage.
            host.run("/coworld param alpha on temperature");
            host.run("goto 0 300 0");
            host.run("as Bob");
            host.run("goto 0 64 0 coworld:alpha/nether");
            host.run("tick 380");
            assertTrue(host.run("me").contains("health 20.0"), "at 88 the heat does no harm yet");
            host.run("as Alex");
            assertTrue(host.run("me").contains("health 20.0"), "at 12 the cold does no harm yet");
            host.run("tick 100");
            assertFalse(host.run("me").contains("health 20.0"), "thin cold air high up freezes");
            host.run("as Bob");
            assertFalse(host.run("me").contains("health 20.0"), "the nether's heat hurts");
        });
    }

    @Test
    void thermometerShowsWhileTemperatureIsOn() {
        play(host -> {
            host.run("/coworld param alpha on temperature");
            host.run("tick 20");
            host.run("goto 0 64 0");
            // Lava right beside Alex is what raises the gauge's arrow.
            host.run("place 1 64 1 lava");
            host.run("tick 20");
            assertTrue(host.run("hud").contains("▲"), "lava nearby warms the body");
            host.run("/coworld param alpha off temperature");
            host.run("tick 20");
            String hud = host.run("hud");
            assertFalse(hud.contains("▲") || hud.contains("▼"), "the gauge is gone");
        });
    }
}
