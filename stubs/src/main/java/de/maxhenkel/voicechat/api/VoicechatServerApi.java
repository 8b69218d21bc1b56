// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.VoicechatServerApi): the server side of the voice chat API; interface only.
package de.maxhenkel.voicechat.api;

public interface VoicechatServerApi extends VoicechatApi {
    VoicechatConnection getConnectionOf(java.util.UUID playerUuid);

    void sendLocationalSoundPacketTo(VoicechatConnection connection, de.maxhenkel.voicechat.api.packets.LocationalSoundPacket packet);
}
