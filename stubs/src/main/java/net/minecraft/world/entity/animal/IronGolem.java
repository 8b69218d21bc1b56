// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.animal.IronGolem): a golem that can be angered.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class IronGolem extends Mob implements NeutralMob {
    private boolean playerCreated;
    private int angerTime;
    private UUID angerTarget;

    @Override
    public void setRemainingPersistentAngerTime(int ticks) { angerTime = ticks; }

    @Override
    public void setPersistentAngerTarget(UUID target) { angerTarget = target; }

    /**
     * Draws 400 to 799 ticks; the game draws 400 to 780.
     */
    @Override
    public void startPersistentAngerTimer() { angerTime = 400 + random.nextInt(400); }

    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    public void setPlayerCreated(boolean playerCreated) { this.playerCreated = playerCreated; }
}
