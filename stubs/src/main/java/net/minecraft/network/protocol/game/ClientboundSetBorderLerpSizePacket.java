// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientboundSetBorderLerpSizePacket): a moving border size.
package net.minecraft.network.protocol.game;

import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.network.protocol.Packet;

/**
 * Unlike the game's packet, this record has no stream codec or handle method.
 */
public record ClientboundSetBorderLerpSizePacket(double oldSize, double newSize, long lerpTime) implements Packet<ClientGamePacketListener> {
    public ClientboundSetBorderLerpSizePacket(WorldBorder border) {
        this(border.getSize(), border.getLerpTarget(), border.getLerpRemainingTime());
    }
}
