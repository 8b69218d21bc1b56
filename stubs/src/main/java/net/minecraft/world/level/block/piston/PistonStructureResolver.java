// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.piston.PistonStructureResolver): the straight line of blocks a piston moves (no slime/honey).
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

/**
 * Walks one straight line of blocks from the piston's front and collects what moves and what
 * breaks; unlike the game, it lets blocks with block entities move and checks no world border.
 */
public class PistonStructureResolver {
    public static final int MAX_PUSH_DEPTH = 12;

    private final Level level;
    private final BlockPos startPos;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.pushDirection = extending ? pistonDirection : pistonDirection.getOpposite();
        this.startPos = extending ? pistonPos.relative(pistonDirection) : pistonPos.relative(pistonDirection, 2);
    }

    /** Fills the push and destroy lists; false when the line cannot move. */
    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos pos = startPos;
        for (int depth = 0; ; depth++) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) return true;
            PushReaction reaction = state.getPistonPushReaction();
            if (reaction == PushReaction.DESTROY || state.canBeReplaced()) {
                toDestroy.add(pos);
                return true;
            }
            if (reaction == PushReaction.BLOCK || state.getDestroySpeed(level, pos) < 0.0F
                    || !level.isInWorldBounds(pos) || depth >= MAX_PUSH_DEPTH) {
                return false;
            }
            toPush.add(pos);
            pos = pos.relative(pushDirection);
        }
    }

    public Direction getPushDirection() {
        return pushDirection;
    }

    public List<BlockPos> getToPush() {
        return toPush;
    }

    public List<BlockPos> getToDestroy() {
        return toDestroy;
    }
}
