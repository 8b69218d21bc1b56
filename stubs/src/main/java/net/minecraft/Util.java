// Stand-in for Minecraft 1.21.1 (net.minecraft.Util): clock and the shared background executor.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;

public final class Util {
    private static final ExecutorService BACKGROUND = new ForkJoinPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1));

    private Util() {
    }

    /** Time the host's ticks stand for: each tick it runs adds 50 ms, as a game tick lasts that long. */
    public static long standinTickedMillis;

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L + standinTickedMillis;
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }
}
