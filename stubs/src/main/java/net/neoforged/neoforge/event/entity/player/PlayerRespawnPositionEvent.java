// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent): where a respawning player goes; the transition can be replaced.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.portal.DimensionTransition;

public class PlayerRespawnPositionEvent extends PlayerEvent {
    private DimensionTransition dimensionTransition;

    public PlayerRespawnPositionEvent(ServerPlayer player, DimensionTransition dimensionTransition) {
        super(player);
        this.dimensionTransition = dimensionTransition;
    }

    public DimensionTransition getDimensionTransition() {
        return dimensionTransition;
    }

    public void setDimensionTransition(DimensionTransition dimensionTransition) {
        this.dimensionTransition = dimensionTransition;
    }
}
