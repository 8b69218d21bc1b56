// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.ProjectileWeaponItem): a weapon that shoots projectiles.
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }
}
