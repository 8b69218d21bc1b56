// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.Fluid): a fluid type with its default state.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    /**
     * Each fluid here has a single state, lacking Minecraft's level and falling properties.
     */
    private final FluidState defaultFluidState = new FluidState(this);

    public final FluidState defaultFluidState() {
        return defaultFluidState;
    }

    public boolean is(TagKey<Fluid> tag) {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(this);
        return id != null && BuiltInRegistries.FLUID.isInTag(tag, id);
    }

    public abstract boolean isSource(FluidState state);

    public abstract int getAmount(FluidState state);

    protected abstract BlockState createLegacyBlock(FluidState state);

    protected boolean isEmpty() {
        return false;
    }
}
