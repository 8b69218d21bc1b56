// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.events.PacketEvent): an event about a voice packet; interface only.
package de.maxhenkel.voicechat.api.events;

public interface PacketEvent<T extends de.maxhenkel.voicechat.api.packets.Packet> extends ServerEvent {
    T getPacket();

    de.maxhenkel.voicechat.api.VoicechatConnection getSenderConnection();
}
