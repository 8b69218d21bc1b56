package com.belrovio.coworld.content;

/**
 * Season context for code that cannot reach the world directly.
 *
 * On a thread that called {@link #enterServer(boolean)}, the value given there
 * applies until {@link #leaveServer()}. Otherwise the client flag set through
 * {@link #setClientWinter(boolean)} applies, but only on the render thread.
 */
public final class SeasonContext {
    private static final ThreadLocal<Boolean> SERVER = new ThreadLocal<>();
    private static volatile boolean clientWinter;

    private SeasonContext() {
    }

    public static boolean winter() {
        Boolean server = SERVER.get();
        // An explicit server value wins, even when it is false.
        if (server != null) {
            return server;
        }
        // The thread-name test keeps the client flag off every other thread that did not enter.
        return clientWinter && "Render thread".equals(Thread.currentThread().getName());
    }

    public static void enterServer(boolean winter) {
        SERVER.set(winter);
    }

    public static void leaveServer() {
        // remove, not false, so the thread falls back to the client rule.
        SERVER.remove();
    }

    public static void setClientWinter(boolean winter) {
        clientWinter = winter;
    }
}
