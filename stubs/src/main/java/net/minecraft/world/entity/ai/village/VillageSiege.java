// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.village.VillageSiege): a custom spawner; spawns nothing here.
package net.minecraft.world.entity.ai.village;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.CustomSpawner;

public class VillageSiege implements CustomSpawner {
    @Override
    public int tick(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies) {
        return 0;
    }
}
