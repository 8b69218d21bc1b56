// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ChunkHolder): holder of one chunk.
package net.minecraft.server.level;

import javax.annotation.Nullable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * One made chunk; getLatestChunk never returns null.
 */
public class ChunkHolder {
    private final ChunkAccess chunk;

    public ChunkHolder(ChunkAccess chunk) {
        this.chunk = chunk;
    }

    public ChunkPos getPos() {
        return chunk.getPos();
    }

    @Nullable
    public ChunkAccess getLatestChunk() {
        return chunk;
    }
}
