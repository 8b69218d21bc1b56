// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.animal.Bee): a bee that can be angered.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class Bee extends Animal implements NeutralMob {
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

    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }
}
