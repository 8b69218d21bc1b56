// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.ForgeVoicechatPlugin): marks a voice chat plugin class; interface only.
package de.maxhenkel.voicechat.api;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE)
public @interface ForgeVoicechatPlugin {
}
