package com.belrovio.coworld.util;

import com.belrovio.coworld.CoWorld;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Tick-based task scheduler for delayed server work and repeating ticks. */
@EventBusSubscriber(modid = "coworld")
public final class Tasks {

    /**
     * These are plain lists, so they must only be touched on the server thread, where tick events
     * run.
     */
    private static final List<Task> TASKS = new ArrayList<>();
    /**
     * New tasks wait here so a task added while TASKS is being iterated cannot cause a
     * ConcurrentModificationException.
     */
    private static final List<Task> PENDING = new ArrayList<>();

    private Tasks() {}

    /** A task steps once per tick after its countdown; returning true keeps it running. */
    private record Task(long[] remaining, BooleanSupplier step) {}

    /** Registers a one-shot action after {@code ticks} server ticks. */
    public static void later(int ticks, Runnable action) {
        // Negative delays are clamped to 0. For example, ticks=0 runs on the first tick after
        // queueing and ticks=3 runs on the fourth.
        PENDING.add(new Task(new long[]{Math.max(0, ticks)}, () -> {
            action.run();
            return false;
        }));
    }

    /**
     * Runs every server tick. Only enqueues the task; the actual first step happens on
     * the next tick, so a task registered from inside a handler cannot fire immediately.
     */
    public static void repeat(BooleanSupplier step) {
        PENDING.add(new Task(new long[]{0}, step));
    }

    @SubscribeEvent
    static void onTick(ServerTickEvent.Post event) {
        // Tasks queued during this loop stay in PENDING until the next tick.
        TASKS.addAll(PENDING);
        PENDING.clear();
        Iterator<Task> it = TASKS.iterator();
        while (it.hasNext()) {
            Task task = it.next();
            if (task.remaining[0] > 0) {
                task.remaining[0]--;
                continue;
            }
            boolean again;
            try {
                again = task.step.getAsBoolean();
            } catch (RuntimeException e) {
                CoWorld.LOGGER.error("CoWorld task failed", e);
                again = false;
            }
            if (!again) {
                it.remove();
            }
        }
    }

    /** Drop all pending work when the server stops. */
    @SubscribeEvent
    static void onStopped(ServerStoppedEvent event) {
        // Both lists are cleared so no task outlives its server, for example into the next world
        // started in the same process.
        TASKS.clear();
        PENDING.clear();
    }
}
