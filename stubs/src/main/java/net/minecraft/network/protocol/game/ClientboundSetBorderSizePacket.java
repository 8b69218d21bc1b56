// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientboundSetBorderSizePacket): the border size.
package net.minecraft.network.protocol.game;

import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.network.protocol.Packet;

/**
 * Unlike the game's packet, this record has no stream codec or handle method.
 */
public record ClientboundSetBorderSizePacket(double size) implements Packet<ClientGamePacketListener> {
    public ClientboundSetBorderSizePacket(WorldBorder border) {
        this(border.getLerpTarget());
    }
}
