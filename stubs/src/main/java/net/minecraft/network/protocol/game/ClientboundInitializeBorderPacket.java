// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket): the whole border state.
package net.minecraft.network.protocol.game;

import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.network.protocol.Packet;

/**
 * Unlike the game's packet, this record has no stream codec, packet type or handle method, so it
 * cannot be written or delivered.
 */
public record ClientboundInitializeBorderPacket(double newCenterX, double newCenterZ, double oldSize, double newSize, long lerpTime,
        int newAbsoluteMaxSize, int warningBlocks, int warningTime) implements Packet<ClientGamePacketListener> {
    public ClientboundInitializeBorderPacket(WorldBorder border) {
        this(border.getCenterX(), border.getCenterZ(), border.getSize(), border.getLerpTarget(), border.getLerpRemainingTime(),
                border.getAbsoluteMaxSize(), border.getWarningBlocks(), border.getWarningTime());
    }
}
