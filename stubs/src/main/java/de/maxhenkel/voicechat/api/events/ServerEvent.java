// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.events.ServerEvent): a server-side voice chat event; interface only.
package de.maxhenkel.voicechat.api.events;

public interface ServerEvent extends Event {
    de.maxhenkel.voicechat.api.VoicechatServerApi getVoicechat();
}
