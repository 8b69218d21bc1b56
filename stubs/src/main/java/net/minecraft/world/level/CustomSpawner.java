// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.CustomSpawner): an extra per-tick spawner of a level.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface CustomSpawner {
    int tick(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies);
}
