// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientboundSetTimePacket): game and day time.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTimePacket(long gameTime, long dayTime, boolean tickDayTime) implements Packet<ClientGamePacketListener> {
}
