// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.entity.EntityTypeTest): a typed filter over entities.
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

public interface EntityTypeTest<B, T extends B> {
    @Nullable
    T tryCast(B entity);

    Class<? extends B> getBaseClass();
}
