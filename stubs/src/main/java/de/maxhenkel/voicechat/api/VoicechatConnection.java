// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.VoicechatConnection): a player's voice chat connection; interface only.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    boolean isInGroup();

    boolean isConnected();

    boolean isDisabled();

    ServerPlayer getPlayer();
}
