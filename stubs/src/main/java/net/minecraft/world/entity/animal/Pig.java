// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.animal.Pig): a pig that can wear a saddle.
package net.minecraft.world.entity.animal;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Pig extends Animal {
    private boolean saddled;

    public Pig(EntityType<? extends Pig> type, Level level) {
        super(type, level);
    }


    public void equipSaddle(ItemStack stack, SoundSource source) { saddled = true; }
}
