// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.FlowingFluid): a fluid with a source and a flowing form.
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    private final boolean source;

    protected FlowingFluid(boolean source) {
        this.source = source;
    }

    @Override
    public boolean isSource(FluidState state) {
        return source;
    }

    /** No flow levels are kept here: a source is full, flowing fluid one step lower. */
    @Override
    public int getAmount(FluidState state) {
        return source ? 8 : 7;
    }
}
