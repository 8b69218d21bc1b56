// Stand-in for Simple Voice Chat API (de.maxhenkel.voicechat.api.events.EventRegistration): where a plugin registers its event listeners; interface only.
package de.maxhenkel.voicechat.api.events;

public interface EventRegistration {
    <T extends Event> void registerEvent(Class<T> eventClass, java.util.function.Consumer<T> listener);
}
