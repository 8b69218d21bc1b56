// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.level.ChunkEvent): a chunk is loaded.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    protected ChunkEvent(LevelChunk chunk) {
        super(chunk.getLevel());
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public static class Load extends ChunkEvent {
        private final boolean newChunk;

        public Load(LevelChunk chunk, boolean newChunk) {
            super(chunk);
            this.newChunk = newChunk;
        }

        @Override
        public LevelChunk getChunk() {
            return (LevelChunk) super.getChunk();
        }

        public boolean isNewChunk() {
            return newChunk;
        }
    }
}
