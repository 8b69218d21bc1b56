// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.animal.horse.Llama): a llama with a variant.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Llama extends AbstractChestedHorse {
    private Variant variant = Variant.CREAMY;

    public Llama(EntityType<? extends Llama> type, Level level) {
        super(type, level);
    }

    public void setVariant(Variant variant) { this.variant = variant; }

    /**
     * The game's variants also carry an id and name.
     */
    public enum Variant { CREAMY, WHITE, BROWN, GRAY }
}
