// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.BowItem): a bow that fires an arrow when released.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    /** Draw strength from 0 to 1 for a draw of the given ticks. */
    public static float getPowerForTime(int ticks) {
        float f = ticks / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity shooter, int timeLeft) {
        float power = getPowerForTime(getUseDuration(stack, shooter) - timeLeft);
        if (power < 0.1F || level.isClientSide) return;
        Arrow arrow = new Arrow(level, shooter, new ItemStack(Items.ARROW), stack.copy());
        Vec3 look = shooter.getLookAngle();
        arrow.shoot(look.x, look.y, look.z, power * 3.0F, 1.0F);
        level.addFreshEntity(arrow);
        stack.hurtAndBreak(1, shooter, EquipmentSlot.MAINHAND);
    }
}
