/*
 * Exposes StructureManager's level field, which GatedStructureMixin reads to reach the server
 * level behind a structure manager.
 */
package com.belrovio.coworld.mixin;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.StructureManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(StructureManager.class)
public interface StructureManagerAccessor {
    @Accessor("level")
    LevelAccessor coworld$level();
}
