// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.SpawnGroupData): data shared by a spawned group.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
