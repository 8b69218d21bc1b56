// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.world.BiomeModifiers): the built-in biome modifiers.
package net.neoforged.neoforge.common.world;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeModifiers {
    public record RemoveFeaturesBiomeModifier(HolderSet<Biome> biomes, HolderSet<PlacedFeature> features)
            implements BiomeModifier {
        @Override
        public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
            // This removes from one flat list, whereas NeoForge removes only from chosen
            // generation steps.
            if (phase == Phase.REMOVE && biomes.contains(biome)) {
                builder.features.removeIf(features::contains);
            }
        }
    }
}
