// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.npc.CatSpawner): a custom spawner; spawns nothing here.
package net.minecraft.world.entity.npc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.CustomSpawner;

public class CatSpawner implements CustomSpawner {
    @Override
    public int tick(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies) {
        return 0;
    }
}
