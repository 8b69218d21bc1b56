// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.world.ModifiableBiomeInfo): a biome's modifiable feature list.
package net.neoforged.neoforge.common.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Unlike NeoForge, biome info here holds only a placed-feature list.
 */
public class ModifiableBiomeInfo {
    public record BiomeInfo(List<Holder<PlacedFeature>> features) {
        public static class Builder {
            public final List<Holder<PlacedFeature>> features = new ArrayList<>();

            public BiomeInfo build() {
                return new BiomeInfo(List.copyOf(features));
            }
        }
    }
}
