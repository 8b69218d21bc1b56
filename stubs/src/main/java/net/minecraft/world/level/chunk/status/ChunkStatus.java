// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk.status.ChunkStatus): generation stage of a chunk.
package net.minecraft.world.level.chunk.status;

/**
 * Only two stages exist here; Minecraft defines many more.
 */
public class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty");
    public static final ChunkStatus FULL = new ChunkStatus("full");

    private final String name;

    private ChunkStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
