// Stand-in for Minecraft 1.21.1 (net.minecraft.tags.FluidTags): the vanilla Fluid tags the mod and the stand-in check, filled with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = create("water", "water", "flowing_water");
    public static final TagKey<Fluid> LAVA = create("lava", "lava", "flowing_lava");

    private FluidTags() {
    }

    private static TagKey<Fluid> create(String name, String... members) {
        TagKey<Fluid> tag = TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace(name));
        Registry<Fluid> registry = BuiltInRegistries.FLUID;
        for (String m : members) registry.addToTag(tag, ResourceLocation.withDefaultNamespace(m));
        return tag;
    }
}
