// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.Fluids): the vanilla fluids.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Fluids {
    public static final Fluid EMPTY = register("empty", new EmptyFluid());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new WaterFluid(false));
    public static final FlowingFluid WATER = register("water", new WaterFluid(true));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new LavaFluid(false));
    public static final FlowingFluid LAVA = register("lava", new LavaFluid(true));

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }
}
