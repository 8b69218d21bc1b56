// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.animal.Rabbit): a rabbit with a variant.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Rabbit extends Animal {
    private Variant variant = Variant.BROWN;

    public Rabbit(EntityType<? extends Rabbit> type, Level level) {
        super(type, level);
    }

    /**
     * EVIL gets no armor, goals or name here, unlike the game.
     */
    public void setVariant(Variant variant) { this.variant = variant; }

    public enum Variant { BROWN, WHITE, BLACK, WHITE_SPLOTCHED, GOLD, SALT, EVIL }
}
