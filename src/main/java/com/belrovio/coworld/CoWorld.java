/*
 * Builds the mod when NeoForge constructs it with its mod event bus. Parameters are bootstrapped
 * first, then content and an integration listener go on the mod bus. Game-bus listeners hand the
 * world manager the server when it starts, tell it when the server has stopped, and call its
 * loading tick after each server tick. Command registration passes one dispatcher to every feature
 * in turn, so all of their commands share a single tree.
 */
package com.belrovio.coworld;

import com.belrovio.coworld.command.AccessCommand;
import com.belrovio.coworld.command.CoWorldCommand;
import com.belrovio.coworld.content.CoWorldContent;
import com.belrovio.coworld.content.CraftLists;
import com.belrovio.coworld.content.Waypoints;
import com.belrovio.coworld.content.WorldGuide;
import com.belrovio.coworld.content.economy.Bounties;
import com.belrovio.coworld.content.economy.Economy;
import com.belrovio.coworld.content.economy.Leaderboards;
import com.belrovio.coworld.content.economy.Progress;
import com.belrovio.coworld.content.economy.Trade;
import com.belrovio.coworld.content.events.AdminEvents;
import com.belrovio.coworld.content.players.Claims;
import com.belrovio.coworld.content.players.Teams;
import com.belrovio.coworld.content.portal.PortalCommand;
import com.belrovio.coworld.game.GameCommands;
import com.belrovio.coworld.game.Integrations;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.rules.PvpRules;
import com.belrovio.coworld.param.rules.TravelRules;
import com.belrovio.coworld.world.CoWorldManager;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Entry point. Bootstraps the parameters, registers the content on the mod bus, and hooks the
 * world manager and every feature's commands into the game bus.
 */
@Mod(CoWorld.MODID)
public class CoWorld {
    public static final String MODID = "coworld";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CoWorld(IEventBus modBus, ModContainer container) {
        // Called first, ahead of content registration and every listener.
        Parameters.bootstrap();
        CoWorldContent.register(modBus);

        // The event type comes from the parameter of Integrations.enqueue; this listener sits on
        // the mod bus, not the game bus.
        modBus.addListener(Integrations::enqueue);
        NeoForge.EVENT_BUS.addListener((ServerStartingEvent e) -> CoWorldManager.onServerStarting(e.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> CoWorldManager.onServerStopped());
        // The Post phase fires after the server's own work for the tick, once per server tick.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> CoWorldManager.tickLoading());

        // If two of these calls register the same root literal, Brigadier merges their child nodes
        // into one node instead of keeping two.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> {
            CoWorldCommand.register(e.getDispatcher());
            TravelRules.register(e.getDispatcher());
            PvpRules.register(e.getDispatcher());
            Waypoints.register(e.getDispatcher());
            Economy.register(e.getDispatcher());
            Bounties.register(e.getDispatcher());
            Trade.register(e.getDispatcher());
            Leaderboards.register(e.getDispatcher());
            Progress.register(e.getDispatcher());
            GameCommands.register(e.getDispatcher());
            AccessCommand.register(e.getDispatcher());
            PortalCommand.register(e.getDispatcher());
            AdminEvents.register(e.getDispatcher());
            CraftLists.register(e.getDispatcher());
            Teams.register(e.getDispatcher());
            Claims.register(e.getDispatcher());
            WorldGuide.register(e.getDispatcher());
        });
    }
}
