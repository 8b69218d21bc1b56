package com.belrovio.coworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldRole;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The crafting gate, a world's own border, its dragon fight and its nether portals. */
class HooksTest {

    private static Host start(Path dir) {
        return Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
    }

    private static ServerPlayer alex() {
        return CoWorldManager.server().getPlayerList().getPlayerByName("Alex");
    }

    @Test
    void aBannedItemCantBeCraftedInThatWorld(@TempDir Path dir) {
        Host host = start(dir);
        try {
            host.run("/coworld create alpha void");
            host.run("/coworld param alpha on banned_crafts");
            host.run("/coworld bancraft alpha add minecraft:stick");
            host.run("craft stick");
            assertEquals(1, alex().getInventory().countItem(Items.STICK), "the hub has no ban");
            host.run("/coworld join alpha");
            assertTrue(host.run("craft stick").contains("is banned in this world"));
            assertEquals(0, alex().getInventory().countItem(Items.STICK), "alpha keeps its own inventory");
        } finally {
            host.quit();
        }
    }

    @Test
    void aPlayerArrivingInAWorldGetsItsFixedBorder(@TempDir Path dir) {
        Host host = start(dir);
        try {
            host.run("/coworld create alpha void");
            host.run("/coworld param alpha on fixed_border 500");
            host.run("/coworld join alpha");
            ClientboundInitializeBorderPacket last = alex().connection.sent.stream()
                    .filter(ClientboundInitializeBorderPacket.class::isInstance)
                    .map(ClientboundInitializeBorderPacket.class::cast).reduce((a, b) -> b).orElseThrow();
            assertEquals(500.0, last.newSize());
        } finally {
            host.quit();
        }
    }

    /** The helper NetherPortalBlockMixin asks for the portal's destination. */
    @Test
    void aNetherPortalInAWorldLeadsToItsOwnNetherAndBack(@TempDir Path dir) {
        Host host = start(dir);
        try {
            host.run("/coworld create alpha void");
            ServerLevel overworld = CoWorldManager.overworldOf("alpha");
            ServerLevel nether = CoWorldManager.sibling(overworld, WorldRole.NETHER);
            assertEquals(CoWorldManager.dimensionId("alpha", WorldRole.NETHER), nether.dimension().location());
            assertEquals(overworld, CoWorldManager.sibling(nether, WorldRole.OVERWORLD));
        } finally {
            host.quit();
        }
    }

    @Test
    void aWorldsDragonFightIsKeptAcrossARestart(@TempDir Path dir) {
        Host host = start(dir);
        host.run("/coworld create alpha void");
        host.run("goto 0 64 0 coworld:alpha/end");
        host.run("spawn ender_dragon 0 80 0");
        host.run("kill ender_dragon");
        host.quit();
        Host again = start(dir);
        try {
            again.run("tick 2");
            ServerLevel end = CoWorldManager.sibling(CoWorldManager.overworldOf("alpha"), WorldRole.END);
            assertTrue(end.getDragonFight().saveData().dragonKilled());
        } finally {
            again.quit();
        }
    }
}
