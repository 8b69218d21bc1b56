// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientboundSetHealthPacket): health and food.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetHealthPacket(float health, int food, float saturation) implements Packet<ClientGamePacketListener> {
}
