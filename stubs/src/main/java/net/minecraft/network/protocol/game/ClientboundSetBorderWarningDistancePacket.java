// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientboundSetBorderWarningDistancePacket): the border warning distance.
package net.minecraft.network.protocol.game;

import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.network.protocol.Packet;

/**
 * Unlike the game's packet, this record has no stream codec or handle method.
 */
public record ClientboundSetBorderWarningDistancePacket(int warningBlocks) implements Packet<ClientGamePacketListener> {
    public ClientboundSetBorderWarningDistancePacket(WorldBorder border) {
        this(border.getWarningBlocks());
    }
}
