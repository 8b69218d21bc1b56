// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.projectile.FireworkRocketEntity): a firework rocket carrying its item.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile {
    private ItemStack item = ItemStack.EMPTY;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.FIREWORK_ROCKET, level);
        setPos(x, y, z);
        this.item = stack.copy();
    }

    public ItemStack getItem() { return item; }

    /** No flight here: the rocket is gone after a second. */
    @Override
    public void tick() {
        super.tick();
        if (tickCount > 20) discard();
    }
}
