// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.packets.Packet): a voice packet; interface only.
package de.maxhenkel.voicechat.api.packets;

public interface Packet {
}
