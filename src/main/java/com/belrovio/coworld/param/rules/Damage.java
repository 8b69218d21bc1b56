/*
 * Builds resource keys for two damage types in the coworld namespace and turns a key into a
 * DamageSource through a level's damage sources.
 */
package com.belrovio.coworld.param.rules;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

/** The mod's own damage types; their data lives in {@code data/coworld/damage_type}. */
final class Damage {

    static final ResourceKey<DamageType> DEADLY_WATER = key("deadly_water");
    static final ResourceKey<DamageType> ACID_RAIN = key("acid_rain");

    private Damage() {}

    private static ResourceKey<DamageType> key(String name) {
        // Both keys share the coworld namespace, so each name must match a damage-type data file
        // of the same name.
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("coworld", name));
    }

    static DamageSource source(Level level, ResourceKey<DamageType> key) {
        // Resolves the key against the level's damage-type registry, so the type must be present
        // in the loaded data.
        return level.damageSources().source(key);
    }
}
