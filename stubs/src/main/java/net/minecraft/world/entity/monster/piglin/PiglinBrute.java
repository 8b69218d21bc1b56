// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.monster.piglin.PiglinBrute): a piglin brute.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class PiglinBrute extends Monster {
    private boolean immuneToZombification;

    public PiglinBrute(EntityType<? extends PiglinBrute> type, Level level) {
        super(type, level);
    }

    /**
     * Only stored here; in the game it stops overworld zombification.
     */
    public void setImmuneToZombification(boolean immune) { immuneToZombification = immune; }
}
