// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.npc.WanderingTraderSpawner): a custom spawner; spawns nothing here.
package net.minecraft.world.entity.npc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.storage.ServerLevelData;

public class WanderingTraderSpawner implements CustomSpawner {
    private final ServerLevelData serverLevelData;

    public WanderingTraderSpawner(ServerLevelData serverLevelData) {
        this.serverLevelData = serverLevelData;
    }

    @Override
    public int tick(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies) {
        // Spawns nothing and ignores its arguments here, unlike the game, which can spawn a
        // wandering trader.
        return 0;
    }
}
