// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.LevelStorageSource): a saves folder and access to one world in it.
package net.minecraft.world.level.storage;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    public Path getBaseDir() {
        return baseDir;
    }

    public LevelStorageAccess createAccess(String levelId) {
        // This stub does no name check and takes no session lock, while Minecraft validates the id
        // and locks the world folder.
        return new LevelStorageAccess(levelId);
    }

    public class LevelStorageAccess implements AutoCloseable {
        private final String levelId;
        private final Path levelDirectory;

        public LevelStorageAccess(String levelId) {
            this.levelId = levelId;
            this.levelDirectory = baseDir.resolve(levelId);
        }

        public String getLevelId() {
            return levelId;
        }

        public Path getLevelPath(LevelResource resource) {
            return levelDirectory.resolve(resource.getId()).normalize();
        }

        /** The folder of a dimension: the root for the overworld, DIM-1/DIM1 for nether/end, dimensions/ns/path otherwise. */
        public Path getDimensionPath(ResourceKey<Level> dimension) {
            Path root = levelDirectory.normalize();
            if (dimension.equals(Level.OVERWORLD)) {
                return root;
            } else if (dimension.equals(Level.NETHER)) {
                return root.resolve("DIM-1");
            } else if (dimension.equals(Level.END)) {
                return root.resolve("DIM1");
            }
            return root.resolve("dimensions").resolve(dimension.location().getNamespace())
                    .resolve(dimension.location().getPath());
        }

        /**
         * This does nothing here, while Minecraft releases the world's session lock.
         */
        @Override
        public void close() {
        }
    }
}
