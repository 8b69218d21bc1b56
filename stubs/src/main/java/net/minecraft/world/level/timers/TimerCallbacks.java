// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.timers.TimerCallbacks): the registry of timer callback kinds (none are used here).
package net.minecraft.world.level.timers;

import net.minecraft.server.MinecraftServer;

public class TimerCallbacks<C> {
    public static final TimerCallbacks<MinecraftServer> SERVER_CALLBACKS = new TimerCallbacks<>();
}
