// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.VoicechatApi): the common voice chat API; interface only.
package de.maxhenkel.voicechat.api;

public interface VoicechatApi {
}
