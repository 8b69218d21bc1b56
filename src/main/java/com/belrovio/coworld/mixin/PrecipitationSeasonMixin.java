package com.belrovio.coworld.mixin;

import com.belrovio.coworld.content.SeasonContext;
import com.belrovio.coworld.content.Seasons;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While precipitation is ticked for a level, the server-side season context reports whether that
 * level's world group is in winter (season 3); it is left again when the tick returns.
 */
@Mixin(ServerLevel.class)
public abstract class PrecipitationSeasonMixin {

    @Inject(method = "tickPrecipitation", at = @At("HEAD"))
    private void coworld$enterSeason(BlockPos pos, CallbackInfo ci) {
        WorldGroup group = CoWorldManager.groupOf((ServerLevel) (Object) this);
        // A level outside any world group never counts as winter.
        SeasonContext.enterServer(group != null && Seasons.season(group) == Seasons.WINTER);
    }

    /**
     * Leaving at RETURN pairs with entering at HEAD, so the flag only covers this precipitation
     * tick.
     */
    @Inject(method = "tickPrecipitation", at = @At("RETURN"))
    private void coworld$leaveSeason(BlockPos pos, CallbackInfo ci) {
        SeasonContext.leaveServer();
    }
}
