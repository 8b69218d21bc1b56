package com.belrovio.coworld.api;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Fired when a player moves between CoWorlds.
 */
public class PlayerChangeWorldEvent extends PlayerEvent {
    private final String from;
    private final String to;
    private final boolean firstVisit;

    public PlayerChangeWorldEvent(ServerPlayer player, String from, String to, boolean firstVisit) {
        super(player);
        this.from = from;
        this.to = to;
        this.firstVisit = firstVisit;
    }

    /**
     * The constructor only accepts a ServerPlayer, so this narrowing cast always holds.
     */
    @Override
    public ServerPlayer getEntity() {
        return (ServerPlayer) super.getEntity();
    }

    /** World id left. */
    public String from() { return from; }

    /** World id entered. */
    public String to() { return to; }

    /** True when this is the player's first visit to {@link #to()}. */
    public boolean isFirstVisit() { return firstVisit; }
}
