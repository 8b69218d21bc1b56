// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.dimension.BuiltinDimensionTypes): the vanilla dimension types, registered.
package net.minecraft.world.level.dimension;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Each key's type is registered into a built-in registry when this class loads; Minecraft's class
 * only holds the keys, and the types come from registry data.
 */
public class BuiltinDimensionTypes {
    public static final ResourceLocation OVERWORLD_EFFECTS = ResourceLocation.withDefaultNamespace("overworld");
    public static final ResourceLocation NETHER_EFFECTS = ResourceLocation.withDefaultNamespace("the_nether");
    public static final ResourceLocation END_EFFECTS = ResourceLocation.withDefaultNamespace("the_end");
    public static final ResourceKey<DimensionType> OVERWORLD = register("overworld",
            new DimensionType(true, false, false, true, 1.0, true, false, -64, 384, OVERWORLD_EFFECTS));
    public static final ResourceKey<DimensionType> NETHER = register("the_nether",
            new DimensionType(false, true, true, false, 8.0, false, true, 0, 256, NETHER_EFFECTS));
    public static final ResourceKey<DimensionType> END = register("the_end",
            new DimensionType(false, false, false, false, 1.0, false, false, 0, 256, END_EFFECTS));

    private static ResourceKey<DimensionType> register(String name, DimensionType type) {
        ResourceKey<DimensionType> key = ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.<DimensionType>getOrCreate(Registries.DIMENSION_TYPE), key, type);
        return key;
    }
}
