// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.ServerPlayer): the voice chat view of a server player; interface only.
package de.maxhenkel.voicechat.api;

public interface ServerPlayer extends Player {
}
