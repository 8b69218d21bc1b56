// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.Entity): an entity with a position; interface only.
package de.maxhenkel.voicechat.api;

public interface Entity {
    Position getPosition();
}
