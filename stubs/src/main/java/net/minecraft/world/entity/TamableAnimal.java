// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.TamableAnimal): an animal with an owner.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * Tame here just means an owner is set; the game keeps a separate tame flag.
     */
    public boolean isTame() { return ownerUUID != null; }

    public void tame(Player player) {
        ownerUUID = player.getUUID();
    }

    public LivingEntity getOwner() {
        return ownerUUID == null ? null : level().getPlayerByUUID(ownerUUID);
    }
}
