/*
 * Wraps the dragon-fight write inside ServerLevel.saveLevelData so that a CoWorldLevel hands its
 * fight data to CoWorldManager.storeDragonFight, while other levels make the original call on the
 * shared WorldData.
 */
package com.belrovio.coworld.mixin;

import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.storage.WorldData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** A world's End keeps its dragon fight in that world's data instead of writing it over the hub's. */
@Mixin(ServerLevel.class)
public abstract class DragonFightSaveMixin {

    @WrapOperation(method = "saveLevelData", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/storage/WorldData;setEndDragonFightData(Lnet/minecraft/world/level/dimension/end/EndDragonFight$Data;)V"))
    private void coworld$ownFight(WorldData worldData, EndDragonFight.Data fight, Operation<Void> original) {
        // The cast through Object is needed because the compiler sees the mixin class and not
        // ServerLevel; at runtime this is the level itself.
        if ((Object) this instanceof CoWorldLevel level) CoWorldManager.storeDragonFight(level, fight);
        else original.call(worldData, fight);
    }
}
