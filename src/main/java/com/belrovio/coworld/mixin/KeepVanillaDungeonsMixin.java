/*
 * Cancels a remove-features biome modifier at the head of modify, so it never touches the biome
 * builder. Only modifiers whose biome set is a named tag in the betterdungeons namespace are
 * skipped. Any other modifier, including one with a direct holder set, runs as usual.
 */
package com.belrovio.coworld.mixin;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.BiomeModifiers;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips remove-features biome modifiers whose biome tag belongs to BetterDungeons, so the
 *  features they would remove stay in place. */
@Mixin(BiomeModifiers.RemoveFeaturesBiomeModifier.class)
public abstract class KeepVanillaDungeonsMixin {

    @Inject(method = "modify", at = @At("HEAD"), cancellable = true)
    private void coworld$keepMonsterRooms(Holder<Biome> biome,
                                          BiomeModifier.Phase phase,
                                          ModifiableBiomeInfo.BiomeInfo.Builder builder,
                                          CallbackInfo ci) {
        // The cast through Object reaches the target record's biomes accessor, the set of biomes
        // this modifier applies to.
        HolderSet<Biome> biomes = ((BiomeModifiers.RemoveFeaturesBiomeModifier) (Object) this).biomes();
        if (biomes instanceof HolderSet.Named<Biome> named
                && named.key().location().getNamespace().equals("betterdungeons")) ci.cancel();
    }
}
