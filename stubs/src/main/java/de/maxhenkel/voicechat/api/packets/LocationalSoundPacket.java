// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.packets.LocationalSoundPacket): a voice packet played at a position; interface only.
package de.maxhenkel.voicechat.api.packets;

public interface LocationalSoundPacket extends Packet {
    interface Builder<T extends Builder<T>> {
        T position(de.maxhenkel.voicechat.api.Position position);

        T distance(float distance);

        LocationalSoundPacket build();
    }
}
