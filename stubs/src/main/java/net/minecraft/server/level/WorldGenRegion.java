// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.WorldGenRegion): a generation view onto a server level.
package net.minecraft.server.level;

public class WorldGenRegion {
    private final ServerLevel level;

    public WorldGenRegion(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }
}
