// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.BowItem): a bow that fires an arrow when released.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BowItem extends ProjectileWeaponItem {
    /** How long a bow can be held drawn, in ticks. */
    private static final int USE_DURATION = 72000;

    public BowItem(Properties properties) {
        super(properties);
    }

    /** Fires an arrow along the shooter's look, stronger the longer the bow was drawn (full after 20 ticks). */
    public void releaseUsing(ItemStack stack, Level level, LivingEntity shooter, int timeLeft) {
        float seconds = (USE_DURATION - timeLeft) / 20.0F;
        float power = Math.min((seconds * seconds + seconds * 2.0F) / 3.0F, 1.0F);
        if (power < 0.1F || level.isClientSide) return;
        Arrow arrow = new Arrow(level, shooter, new ItemStack(Items.ARROW), stack.copy());
        Vec3 look = shooter.getLookAngle();
        arrow.shoot(look.x, look.y, look.z, power * 3.0F, 1.0F);
        level.addFreshEntity(arrow);
        stack.hurtAndBreak(1, shooter, EquipmentSlot.MAINHAND);
    }
}
