// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ChunkMap): the chunk holders of a level's chunks made so far.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public Iterable<ChunkHolder> getChunks() {
        List<ChunkHolder> holders = new ArrayList<>();
        level.forEachChunk(chunk -> holders.add(new ChunkHolder(chunk)));
        return holders;
    }
}
