// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.timers.TimerQueue): named events run when the game time reaches them.
package net.minecraft.world.level.timers;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class TimerQueue<T> {
    private final TimerCallbacks<T> callbacks;
    private final Map<String, Event<T>> events = new LinkedHashMap<>();

    public TimerQueue(TimerCallbacks<T> callbacks) {
        this.callbacks = callbacks;
    }

    public void schedule(String id, long triggerTime, Consumer<T> callback) {
        events.put(id, new Event<>(triggerTime, callback));
    }

    public int remove(String id) {
        return events.remove(id) != null ? 1 : 0;
    }

    /**
     * Due events run in the order they were scheduled here, while Minecraft runs them by trigger
     * time, earliest first.
     */
    public void tick(T context, long gameTime) {
        for (Iterator<Event<T>> it = events.values().iterator(); it.hasNext(); ) {
            Event<T> event = it.next();
            if (event.triggerTime <= gameTime) {
                it.remove();
                event.callback.accept(context);
            }
        }
    }

    private record Event<T>(long triggerTime, Consumer<T> callback) {
    }
}
