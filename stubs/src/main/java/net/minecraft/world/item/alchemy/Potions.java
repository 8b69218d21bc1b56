// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.alchemy.Potions): the potions the mod names, registered into BuiltInRegistries.POTION.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Registers only ten of Minecraft's potions; water and the rest are absent.
 */
public class Potions {
    public static final Holder<Potion> SWIFTNESS = register("swiftness",
            new Potion("swiftness", new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 3600, 0)));
    public static final Holder<Potion> LONG_SWIFTNESS = register("long_swiftness",
            new Potion("swiftness", new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 9600, 0)));
    public static final Holder<Potion> STRONG_SWIFTNESS = register("strong_swiftness",
            new Potion("swiftness", new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1800, 1)));
    public static final Holder<Potion> STRONG_LEAPING = register("strong_leaping",
            new Potion("leaping", new MobEffectInstance(MobEffects.JUMP, 1800, 1)));
    public static final Holder<Potion> LONG_FIRE_RESISTANCE = register("long_fire_resistance",
            new Potion("fire_resistance", new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 9600, 0)));
    public static final Holder<Potion> INVISIBILITY = register("invisibility",
            new Potion("invisibility", new MobEffectInstance(MobEffects.INVISIBILITY, 3600, 0)));
    public static final Holder<Potion> HEALING = register("healing",
            new Potion("healing", new MobEffectInstance(MobEffects.HEAL, 1, 0)));
    public static final Holder<Potion> STRONG_HEALING = register("strong_healing",
            new Potion("healing", new MobEffectInstance(MobEffects.HEAL, 1, 1)));
    public static final Holder<Potion> REGENERATION = register("regeneration",
            new Potion("regeneration", new MobEffectInstance(MobEffects.REGENERATION, 900, 0)));
    public static final Holder<Potion> STRONG_STRENGTH = register("strong_strength",
            new Potion("strength", new MobEffectInstance(MobEffects.DAMAGE_BOOST, 1800, 1)));

    private static Holder<Potion> register(String name, Potion potion) {
        return Registry.registerForHolder(BuiltInRegistries.POTION, ResourceLocation.withDefaultNamespace(name), potion);
    }
}
