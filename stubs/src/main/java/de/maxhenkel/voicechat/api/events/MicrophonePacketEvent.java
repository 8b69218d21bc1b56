// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.events.MicrophonePacketEvent): fired for each microphone packet; interface only.
package de.maxhenkel.voicechat.api.events;

public interface MicrophonePacketEvent extends PacketEvent<de.maxhenkel.voicechat.api.packets.MicrophonePacket> {
}
