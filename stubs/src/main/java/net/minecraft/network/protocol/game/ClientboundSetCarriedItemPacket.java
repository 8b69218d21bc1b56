// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket): the selected hotbar slot.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetCarriedItemPacket(int slot) implements Packet<ClientGamePacketListener> {
}
