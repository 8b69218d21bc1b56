/*
 * Checks that Create and JEI content is refused, or gives no response, until the matching world
 * parameter is on, and only inside that world. Each test starts its own Host, builds void worlds,
 * and compares command output with the refusal text or an empty string.
 */
package com.belrovio.coworld.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The mod gate on the Create and JEI stand-ins. */
class ModGateTest {
    /**
     * The exact action-bar message that each refusal is expected to include.
     */
    private static final String REFUSED = "[action bar] This mod's content needs Create in this world";

    @Test
    void aCogwheelWorksOnlyInAWorldWithCreateOn(@TempDir Path dir) {
        Host host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        try {
            host.run("/coworld create alpha void");
            host.run("/coworld create beta void");
            host.run("/coworld join alpha");
            host.run("give create:cogwheel");
            // While create is off, both placing and using the cogwheel are refused, and placement
            // also reports that the block was not placed.
            assertTrue(host.run("place 0 70 0 create:cogwheel").contains("not placed\n" + REFUSED));
            assertTrue(host.run("useitem").contains(REFUSED));
            host.run("/coworld param alpha on create");
            // The three outputs are joined and compared with an empty string, so none of them may
            // print anything, refusals included.
            assertEquals("", host.run("place 0 70 0 create:cogwheel") + host.run("use 0 70 0") + host.run("useitem"));
            host.run("/coworld join beta");
            // The parameter was set on alpha only, so beta and the hub still refuse.
            assertTrue(host.run("place 0 70 0 create:cogwheel").contains(REFUSED));
            host.run("/hub");
            assertTrue(host.run("place 0 70 0 create:cogwheel").contains(REFUSED));
        } finally {
            host.quit();
        }
    }

    @Test
    void theJeiKeyOpensItsScreenOnlyInAWorldWithJeiOn(@TempDir Path dir) {
        Host host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        try {
            host.run("/coworld create alpha void");
            host.run("/coworld join alpha");
            // With jei off, the key press produces no output at all.
            assertEquals("", host.run("key key.jei.showRecipes"));
            host.run("/coworld param alpha on jei");
            assertTrue(host.run("key key.jei.showRecipes").contains("[screen] RecipesScreen: Recipes"));
        } finally {
            host.quit();
        }
    }
}
