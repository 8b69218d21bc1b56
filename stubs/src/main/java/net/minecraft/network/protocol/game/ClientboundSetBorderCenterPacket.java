// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientboundSetBorderCenterPacket): the border centre.
package net.minecraft.network.protocol.game;

import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.network.protocol.Packet;

/**
 * Unlike the game's packet, this record has no stream codec or handle method.
 */
public record ClientboundSetBorderCenterPacket(double newCenterX, double newCenterZ) implements Packet<ClientGamePacketListener> {
    public ClientboundSetBorderCenterPacket(WorldBorder border) {
        this(border.getCenterX(), border.getCenterZ());
    }
}
