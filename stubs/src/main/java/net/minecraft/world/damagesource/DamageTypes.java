// Stand-in for Minecraft 1.21.1 (net.minecraft.world.damagesource.DamageTypes): keys of the damage types.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only seven keys here; the game declares many more, such as in_fire and drown.
 */
public interface DamageTypes {
    ResourceKey<DamageType> MAGIC = create("magic");
    ResourceKey<DamageType> LIGHTNING_BOLT = create("lightning_bolt");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = create("out_of_world");
    ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");
    ResourceKey<DamageType> GENERIC_KILL = create("generic_kill");
    ResourceKey<DamageType> ON_FIRE = create("on_fire");
    ResourceKey<DamageType> FREEZE = create("freeze");

    private static ResourceKey<DamageType> create(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
