// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientboundSetBorderWarningDelayPacket): the border warning time.
package net.minecraft.network.protocol.game;

import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.network.protocol.Packet;

/**
 * Unlike the game's packet, this record has no stream codec or handle method.
 */
public record ClientboundSetBorderWarningDelayPacket(int warningDelay) implements Packet<ClientGamePacketListener> {
    public ClientboundSetBorderWarningDelayPacket(WorldBorder border) {
        this(border.getWarningTime());
    }
}
