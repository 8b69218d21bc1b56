// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.FluidState): the fluid in a block.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() {
        return fluid;
    }

    public boolean isEmpty() {
        return fluid.isEmpty();
    }

    public boolean isSource() {
        return fluid.isSource(this);
    }

    public int getAmount() {
        return fluid.getAmount(this);
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid.is(tag);
    }

    /** The block this fluid forms when placed. */
    public BlockState createLegacyBlock() {
        return fluid.createLegacyBlock(this);
    }
}
