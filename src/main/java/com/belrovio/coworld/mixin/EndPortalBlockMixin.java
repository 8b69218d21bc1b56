/*
 * Takes over the End portal's destination in CoWorld levels and leaves other levels to vanilla.
 * The sibling level of the same world is looked up by role. One transition is then built: onto a
 * freshly placed End platform, or back to the player's respawn point or the destination's shared
 * spawn.
 */
package com.belrovio.coworld.mixin;

import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldRole;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.EndPortalBlock;
import net.minecraft.world.level.levelgen.feature.EndPlatformFeature;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The End portal steps between its world and that world's own End. */
@Mixin(EndPortalBlock.class)
public abstract class EndPortalBlockMixin {

    @Inject(method = "getPortalDestination", at = @At("HEAD"), cancellable = true)
    private void coworld$ownEnd(ServerLevel level, Entity entity, BlockPos pos,
                                CallbackInfoReturnable<DimensionTransition> cir) {
        if (!(level instanceof CoWorldLevel coLevel)) return; // other levels keep the vanilla behaviour

        // Any role other than END counts as heading into the End, so only a portal inside the End
        // leads back to the OVERWORLD sibling.
        boolean goingToEnd = coLevel.role() != WorldRole.END;
        ServerLevel destination = CoWorldManager.sibling(level, goingToEnd ? WorldRole.END : WorldRole.OVERWORLD);
        // With no sibling of that role, the result is null and vanilla's own destination is never
        // computed.
        if (destination == null) { cir.setReturnValue(null); return; }

        // Both arrival branches share this follow-up: the portal sound plays, then a portal ticket
        // is placed at the destination.
        DimensionTransition.PostDimensionTransition post =
                DimensionTransition.PLAY_PORTAL_SOUND
                        .then(DimensionTransition.PLACE_PORTAL_TICKET);

        if (goingToEnd) {
            // Build the obsidian platform at the End spawn point and arrive on it facing west.
            Vec3 arrival = ServerLevel.END_SPAWN_POINT.getBottomCenter();
            // The platform is built one block below the arrival point, under the spot the entity
            // lands on.
            EndPlatformFeature.createEndPlatform(
                    destination, BlockPos.containing(arrival).below(), true);
            // Only players arrive one block lower than other entities.
            if (entity instanceof ServerPlayer) arrival = arrival.subtract(0.0, 1.0, 0.0);
            cir.setReturnValue(new DimensionTransition(destination, arrival, entity.getDeltaMovement(),
                    Direction.WEST.toYRot(), entity.getXRot(), post));
            return;
        }

        // To the Overworld: a player's respawn point is used if it lies in this same world;
        // otherwise the destination's shared spawn.
        if (entity instanceof ServerPlayer player) {
            DimensionTransition respawn = player.findRespawnPositionAndUseSpawnBlock(false, DimensionTransition.DO_NOTHING);
            // Comparing world ids discards a respawn point that belongs to another world's level,
            // which then falls through to the shared spawn below.
            if (CoWorldManager.worldIdOf(respawn.newLevel()).equals(coLevel.worldId())) { cir.setReturnValue(respawn); return; }
        }
        Vec3 arrival = entity.adjustSpawnLocation(destination, destination.getSharedSpawnPos()).getBottomCenter();
        // The entity keeps its own yaw here, unlike the End arrival, which faces west.
        cir.setReturnValue(new DimensionTransition(destination, arrival, entity.getDeltaMovement(),
                entity.getYRot(), entity.getXRot(), post));
    }
}
