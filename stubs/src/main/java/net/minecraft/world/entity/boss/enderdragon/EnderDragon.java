// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.boss.enderdragon.EnderDragon): plain state holder, no AI.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob implements Enemy {
    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
    }

    /** The End's fight learns of the kill (the game tells it once the death animation ends; none here). */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (level() instanceof ServerLevel level && level.getDragonFight() != null) level.getDragonFight().setDragonKilled(this);
    }
}
