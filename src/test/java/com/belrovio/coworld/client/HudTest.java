/*
 * Checks the mod's client-side output as Host prints it. The hud, world, tab and screen commands
 * return text lines for HUD layers, in-world labels, the tab list and open screens. Each test gets
 * a fresh Host on its own temporary directory, started before and quit after it. Commands go
 * through run, which joins their replies. Two tests also touch JVM-wide state directly: the
 * Minecraft singleton's keys and player, and the default Locale.
 */
package com.belrovio.coworld.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The HUD layers, toasts and client rules, as the host shows them. */
class HudTest {
    @TempDir Path dir;
    Host host;

    @BeforeEach
    void start() {
        host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
    }

    @AfterEach
    void quit() {
        host.quit();
    }

    /**
     * Runs the lines in order and concatenates their replies, so one assertion can look at the
     * output of several commands.
     */
    private String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(host.run(line));
        return out.toString();
    }

    @Test
    void arrivalBannerCoinCounterAndAchievementToast() {
        run("/coworld create alpha void", "/coworld param alpha on currency",
                "/coworld param alpha on custom_advancements", "/coworld join alpha", "tick");
        String hud = run("hud");
        assertTrue(hud.contains("Welcome to CoWorld") && hud.contains("alpha"), hud);
        // Placing and then breaking the ore makes the break reply carry the achievement toast
        // text.
        String broke = run("place 1 64 1 diamond_ore", "break 1 64 1");
        assertTrue(broke.contains("Achievement unlocked! | Diamonds!"), broke);
        assertTrue(run("tick", "hud").contains("50 @"), "the counter shows the reward");
    }

    @Test
    void thermometerAndSeasonBadge() {
        run("/coworld create alpha void", "/coworld param alpha on temperature", "/coworld param alpha on seasons",
                "/coworld join alpha", "tick 40");
        String hud = run("hud");
        assertTrue(hud.contains("Spring"), hud);
        assertTrue(hud.contains("▼") || hud.contains("▲"), "the gauge draws its trend");
        String tint = run("place 1 64 1 grass_block", "world");
        // Masking with 0xFFFFFF drops the alpha byte, so the default grass color prints as six hex
        // digits in the same form as the tint; the tint must be present and differ from it.
        assertTrue(tint.contains("tint Block{minecraft:grass_block} #")
                && !tint.contains(String.format("#%06X", net.minecraft.world.level.GrassColor.getDefaultColor() & 0xFFFFFF)), "spring tints the grass: " + tint);
    }

    @Test
    void worldShowsWaypointsHealthBarsAndGraveLabels() {
        run("/coworld create alpha flat", "/coworld param alpha on shared_waypoints", "/coworld param alpha on mob_health_bars",
                "/coworld param alpha on grave", "/coworld join alpha", "/waypoint add home", "goto 20 100 20",
                "spawn zombie 22 100 20", "attack zombie", "as Bob", "/coworld join alpha", "goto 21 100 21", "give diamond", "die", "as Alex");
        String world = run("world");
        assertTrue(world.contains("[world] ◆ home") && world.contains(" m\n"), world);
        // A vanilla zombie has 20 max health, hence the / 20 part of its bar.
        assertTrue(world.contains("[world] ❤ ") && world.contains("/ 20"), "the hurt zombie's bar");
        assertTrue(world.contains("[world] ✝ Bob") && world.contains("Sealed"), "Bob's grave label");
    }

    @Test
    void hiddenNametagsTabListAndBloodMoonFog() {
        run("/coworld create alpha void", "/coworld join alpha", "as Bob", "/coworld join alpha", "as Alex");
        String before = run("world", "tab");
        // This is the baseline before the params are turned on: Bob's nametag and both tab names
        // are visible.
        assertTrue(before.contains("[world] Bob") && before.contains("[tab] Alex Bob"), before);
        run("/coworld param alpha on hidden_nametags", "/coworld param alpha on hidden_tablist",
                "/coworld param alpha on blood_moon", "/coworld debug bloodmoon", "tick 80");
        String after = run("world", "tab");
        assertFalse(after.contains("[world] Bob") || after.contains("[tab] Alex"), after);
        assertTrue(after.contains("[tab] hidden") && !after.contains("fog #BFD9FF"), "the fog turns red: " + after);
        assertTrue(ClientWorldState.bloodMoon(0) > 0.5F, "past the blood moon's texture swap, and the sky's tint");
    }

    @Test
    void gameCardAndCountdown() {
        run("/coworld creategame bw bedwars", "as Bob", "/coworld join bw", "as Alex", "/coworld join bw", "tick 20",
                "/game", "click 60 90", "esc", "tick 600");
        String hud = run("hud");
        assertTrue(hud.contains("Bedwars") && hud.contains("Team: Red"), hud);
    }

    @Test
    void noSprintAndDoubleJump() {
        run("/coworld create alpha void", "/coworld param alpha on no_sprint", "/coworld param alpha on forge",
                "/coworld join alpha");
        Minecraft mc = Minecraft.getInstance();
        // Minecraft.getInstance() is the client the host drives, so the key held here is seen on
        // the next tick.
        mc.options.keySprint.setDown(true);
        run("tick");
        assertFalse(mc.options.keySprint.isDown(), "no sprint lets go of the key");
        // goto lifts the player to y 90 before the jump key is pressed.
        run("give iron_boots", "/coworld debug forge double_jump", "useitem", "goto 0 90 0", "key key.jump");
        assertEquals(0.52, mc.player.getDeltaMovement().y, 1e-6, "the forged boots push the player up");
    }

    @Test
    void theCoinCounterGroupsItsDigitsWithNarrowSpacesInAGermanLocale() {
        // The default Locale is JVM-wide, so it is saved here and put back in finally; otherwise
        // later tests would format numbers in German.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            run("/coworld create alpha void", "/coworld param alpha on currency", "/coworld join alpha",
                    "/eco give Alex 1234567", "tick");
            assertTrue(run("hud").contains("[text] 1\u202f234\u202f567 @"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
