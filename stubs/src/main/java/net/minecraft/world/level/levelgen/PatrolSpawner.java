// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen.PatrolSpawner): spawns pillager patrols (none here).
package net.minecraft.world.level.levelgen;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.CustomSpawner;

public class PatrolSpawner implements CustomSpawner {
    @Override
    public int tick(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies) {
        return 0;
    }
}
