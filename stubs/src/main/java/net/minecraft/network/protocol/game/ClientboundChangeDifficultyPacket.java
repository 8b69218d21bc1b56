// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientboundChangeDifficultyPacket): the difficulty the client shows.
package net.minecraft.network.protocol.game;

import net.minecraft.world.Difficulty;
import net.minecraft.network.protocol.Packet;

public record ClientboundChangeDifficultyPacket(Difficulty difficulty, boolean locked) implements Packet<ClientGamePacketListener> {
}
