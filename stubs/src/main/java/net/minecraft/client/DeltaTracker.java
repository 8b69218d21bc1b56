// Stand-in for Minecraft 1.21.1 (net.minecraft.client.DeltaTracker): the partial tick of a frame.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ZERO = ignoreFrozen -> 0f;
    DeltaTracker ONE = ignoreFrozen -> 1f;

    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);
}
