// Stand-in for Minecraft 1.21.1 (net.minecraft.world.RandomSequences): named random sequences of a level (unused here).
package net.minecraft.world;

public class RandomSequences {
}
