// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.monster.Creeper): plain state holder, no AI.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private boolean powered;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }


    /** Lightning charges the creeper. */
    public void thunderHit(ServerLevel level, LightningBolt bolt) { powered = true; }
}
