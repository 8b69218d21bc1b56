// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.biome.Biomes): the vanilla biomes the mod names, registered with their temperature.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Biomes {
    public static final ResourceKey<Biome> THE_VOID = register("the_void", 0.5F);
    public static final ResourceKey<Biome> PLAINS = register("plains", 0.8F);
    public static final ResourceKey<Biome> NETHER_WASTES = register("nether_wastes", 2.0F);
    public static final ResourceKey<Biome> THE_END = register("the_end", 0.5F);

    static {
        // The biomes a single-biome world may pick by name.
        register("sunflower_plains", 0.8F);
        register("meadow", 0.5F);
        register("forest", 0.7F);
        register("flower_forest", 0.7F);
        register("birch_forest", 0.6F);
        register("dark_forest", 0.7F);
        register("cherry_grove", 0.5F);
        register("taiga", 0.25F);
        register("snowy_taiga", -0.5F);
        register("snowy_plains", 0.0F);
        register("ice_spikes", 0.0F);
        register("desert", 2.0F);
        register("savanna", 2.0F);
        register("badlands", 2.0F);
        register("jungle", 0.95F);
        register("bamboo_jungle", 0.95F);
        register("swamp", 0.8F);
        register("mangrove_swamp", 0.8F);
        register("mushroom_fields", 0.9F);
    }

    /**
     * Puts each biome, with only a temperature, into a built-in registry. The game's biomes come
     * from data-driven registries and carry full settings.
     */
    private static ResourceKey<Biome> register(String name, float temperature) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.<Biome>getOrCreate(Registries.BIOME), key, new Biome(temperature));
        return key;
    }
}
