// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.NeutralMob): a mob that holds a grudge.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    void setRemainingPersistentAngerTime(int ticks);

    void setPersistentAngerTarget(UUID target);

    void startPersistentAngerTimer();
}
