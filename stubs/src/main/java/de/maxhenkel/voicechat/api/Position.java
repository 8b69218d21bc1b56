// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.Position): a position in the world; interface only.
package de.maxhenkel.voicechat.api;

public interface Position {
}
