// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.packets.MicrophonePacket): a packet of a speaker's microphone; interface only.
package de.maxhenkel.voicechat.api.packets;

public interface MicrophonePacket extends Packet {
    boolean isWhispering();

    LocationalSoundPacket.Builder<?> locationalSoundPacketBuilder();
}
