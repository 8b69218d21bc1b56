// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.level.PistonEvent): a piston is about to move (Pre can cancel it).
package net.neoforged.neoforge.event.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Has no getDirection or getPistonMoveType and no Post event, unlike NeoForge, where listeners can
 * read both and are told after the move.
 */
public abstract class PistonEvent extends BlockEvent {
    private final Direction direction;
    private final PistonMoveType moveType;

    protected PistonEvent(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) {
        super(level, pos, level.getBlockState(pos));
        this.direction = direction;
        this.moveType = moveType;
    }

    public BlockPos getFaceOffsetPos() {
        return getPos().relative(direction);
    }

    /** A fresh resolver for this move; null if the level is not a full Level. */
    @Nullable
    public PistonStructureResolver getStructureHelper() {
        LevelAccessor level = getLevel();
        if (level instanceof Level full) {
            return new PistonStructureResolver(full, getPos(), direction, moveType.isExtend);
        }
        return null;
    }

    public static class Pre extends PistonEvent implements ICancellableEvent {
        public Pre(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) {
            super(level, pos, direction, moveType);
        }
    }

    public enum PistonMoveType {
        EXTEND(true),
        RETRACT(false);

        public final boolean isExtend;

        PistonMoveType(boolean isExtend) {
            this.isExtend = isExtend;
        }
    }
}
