// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientboundSetExperiencePacket): the experience bar.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetExperiencePacket(float experienceProgress, int totalExperience, int experienceLevel)
        implements Packet<ClientGamePacketListener> {
}
