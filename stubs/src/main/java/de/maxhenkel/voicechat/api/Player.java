// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.Player): a player wrapping the game's player object; interface only.
package de.maxhenkel.voicechat.api;

public interface Player extends Entity {
    Object getPlayer();
}
