package com.belrovio.coworld.mixin;

import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldRole;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.portal.DimensionTransition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A nether portal steps between its world and that world's own Nether. */
@Mixin(NetherPortalBlock.class)
public abstract class NetherPortalBlockMixin {

    @Shadow
    protected abstract DimensionTransition getExitPortal(ServerLevel level, Entity entity, BlockPos pos,
                                                         BlockPos exitPos, boolean isNether, WorldBorder border);

    @Inject(method = "getPortalDestination", at = @At("HEAD"), cancellable = true)
    private void coworld$ownNether(ServerLevel level, Entity entity, BlockPos pos,
                                   CallbackInfoReturnable<DimensionTransition> cir) {
        if (!(level instanceof CoWorldLevel coLevel)) return; // other levels keep the vanilla behaviour

        // Every role except NETHER leads to the Nether, and NETHER leads back to the Overworld.
        boolean toNether = coLevel.role() != WorldRole.NETHER;
        ServerLevel destination = CoWorldManager.sibling(level, toNether ? WorldRole.NETHER : WorldRole.OVERWORLD);
        if (destination == null) { cir.setReturnValue(null); return; }

        // As vanilla: coordinates scaled between the dimensions and kept inside the destination's border.
        WorldBorder border = destination.getWorldBorder();
        double scale = DimensionType.getTeleportationScale(level.dimensionType(), destination.dimensionType());
        BlockPos exit = border.clampToBounds(entity.getX() * scale, entity.getY(), entity.getZ() * scale);
        cir.setReturnValue(getExitPortal(destination, entity, pos, exit, toNether, border));
    }
}
