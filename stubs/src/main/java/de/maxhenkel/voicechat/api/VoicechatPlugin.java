// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.VoicechatPlugin): a voice chat plugin; interface only.
package de.maxhenkel.voicechat.api;

public interface VoicechatPlugin {
    String getPluginId();

    default void registerEvents(de.maxhenkel.voicechat.api.events.EventRegistration registration) {
    }
}
