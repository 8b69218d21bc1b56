// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.events.Event): a cancellable voice chat event; interface only.
package de.maxhenkel.voicechat.api.events;

public interface Event {
    boolean cancel();
}
