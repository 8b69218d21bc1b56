// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.portal.DimensionTransition): where an entity goes on a dimension change.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record DimensionTransition(ServerLevel newLevel, Vec3 pos, Vec3 speed, float yRot, float xRot,
                                  boolean missingRespawnBlock, PostDimensionTransition postDimensionTransition) {
    public static final PostDimensionTransition DO_NOTHING = entity -> {
    };
    /**
     * This does nothing here, while Minecraft plays the portal travel sound for a player.
     */
    public static final PostDimensionTransition PLAY_PORTAL_SOUND = entity -> {
    };
    /**
     * This does nothing here, while Minecraft adds a portal chunk ticket at the entity's position.
     */
    public static final PostDimensionTransition PLACE_PORTAL_TICKET = entity -> {
    };

    public DimensionTransition(ServerLevel newLevel, Vec3 pos, Vec3 speed, float yRot, float xRot,
                               PostDimensionTransition postDimensionTransition) {
        this(newLevel, pos, speed, yRot, xRot, false, postDimensionTransition);
    }

    @FunctionalInterface
    public interface PostDimensionTransition {
        void onTransition(Entity entity);

        default PostDimensionTransition then(PostDimensionTransition next) {
            return entity -> {
                onTransition(entity);
                next.onTransition(entity);
            };
        }
    }
}
