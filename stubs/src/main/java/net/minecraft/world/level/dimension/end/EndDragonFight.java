// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.dimension.end.EndDragonFight): the End's dragon fight record (a killed dragon marks it; no fight is run here).
package net.minecraft.world.level.dimension.end;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

public class EndDragonFight {
    private final ServerLevel level;
    private final long seed;
    private boolean dragonKilled;
    private boolean previouslyKilled;

    public EndDragonFight(ServerLevel level, long seed, Data data) {
        this.level = level;
        this.seed = seed;
        this.dragonKilled = data.dragonKilled();
        this.previouslyKilled = data.previouslyKilled();
    }

    /**
     * Ignores which dragon died and places no gateway or exit portal; Minecraft's version acts
     * only for the fight's own dragon and builds both.
     */
    public void setDragonKilled(net.minecraft.world.entity.boss.enderdragon.EnderDragon dragon) {
        dragonKilled = true;
        previouslyKilled = true;
    }

    public Data saveData() {
        return new Data(dragonKilled, previouslyKilled);
    }

    public record Data(boolean dragonKilled, boolean previouslyKilled) {
        public static final Data DEFAULT = new Data(false, false);
        /** Reads and writes the fight as a compound tag (the only format used here). */
        public static final Codec<Data> CODEC = new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Data data) {
                CompoundTag tag = new CompoundTag();
                tag.putBoolean("DragonKilled", data.dragonKilled());
                tag.putBoolean("PreviouslyKilled", data.previouslyKilled());
                return DataResult.success((T) tag);
            }

            @Override
            public <T> DataResult<Data> parse(DynamicOps<T> ops, T input) {
                // Anything other than a CompoundTag fails here; Minecraft's codec reads through
                // any ops.
                if (!(input instanceof CompoundTag tag)) return DataResult.error(() -> "Not a compound tag: " + input);
                return DataResult.success(new Data(tag.getBoolean("DragonKilled"), tag.getBoolean("PreviouslyKilled")));
            }
        };
    }
}
