package com.belrovio.coworld.game;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldDefinition;

import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;

/**
 * The bridge from CoWorld to the BloodTower and Civilization mods.
 *
 * <p>Both are only reached through {@link InterModComms} messages, so this
 * class never imports their code. When a mod is present, it is sent what it
 * needs to play in its own world: BloodTower gets its home level and a
 * predicate for the players in its world, Civilization gets the predicate
 * only. Mods that are not loaded receive nothing.
 */
public final class Integrations {

    /** The BloodTower mod id. */
    public static final String BLOODTOWER = "bloodtower";
    /** The Civilization mod id. */
    public static final String CIVILIZATION = "norrenex";

    private Integrations() {}

    /** Is this mod present on this server. */
    public static boolean isLoaded(String modId) {
        // ModList.get() is checked for null first, so isLoaded returns false instead of throwing
        // when there is no mod list.
        return ModList.get() != null && ModList.get().isLoaded(modId);
    }

    /**
     * Sends the loaded mods their home level and player predicate.
     */
    public static void enqueue(InterModEnqueueEvent event) {
        // The lambdas look up the world on each call rather than once, so they follow the current
        // definitions. The server argument is ignored.
        if (isLoaded(BLOODTOWER)) {
            // The level of the world BloodTower plays in
            InterModComms.sendTo(BLOODTOWER, "home_level",
                    () -> (Function<MinecraftServer, ServerLevel>) server -> homeLevel(GameKind.BLOODTOWER));
            // Whether a player is in BloodTower's world
            InterModComms.sendTo(BLOODTOWER, "home_players",
                    () -> (Predicate<ServerPlayer>) player -> inHome(player, GameKind.BLOODTOWER));
            CoWorld.LOGGER.info("CoWorld: BloodTower found, it will play in its own world");
        }
        if (isLoaded(CIVILIZATION)) {
            // Only the player predicate is handed to Civilization
            InterModComms.sendTo(CIVILIZATION, "home_players",
                    () -> (Predicate<ServerPlayer>) player -> inHome(player, GameKind.CIVILIZATION));
            CoWorld.LOGGER.info("CoWorld: Civilization found, it will play in its own world");
        }
    }

    /** The id of the world whose definition uses this game kind, or null if none does. */
    @Nullable
    public static String worldOf(GameKind kind) {
        // The first definition whose mode maps to this kind wins; any later ones are never
        // returned.
        for (WorldDefinition definition : CoWorldManager.definitions()) {
            if (GameKind.byId(definition.mode()) == kind) {
                return definition.id();
            }
        }
        return null;
    }

    /** The dimension the module should run in, for {@code home_level}. */
    @Nullable
    private static ServerLevel homeLevel(GameKind kind) {
        String id = worldOf(kind);
        // Null when no world uses the kind, so the receiving mod must cope with a null level.
        return id == null ? null : CoWorldManager.overworldOf(id);
    }

    /** Is this player in the game's world, for {@code home_players}. */
    private static boolean inHome(ServerPlayer player, GameKind kind) {
        String id = worldOf(kind);
        // Without a world of its own, the game's home is the hub
        return CoWorldManager.worldIdOf(player.level()).equals(id != null ? id : "hub");
    }
}
