// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.projectile.LargeFireball): a ghast fireball (no flight here).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class LargeFireball extends Projectile {
    public double accelerationPower = 0.1;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }
}
