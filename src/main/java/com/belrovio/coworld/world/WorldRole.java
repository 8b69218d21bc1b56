package com.belrovio.coworld.world;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;

/**
 * The three levels a world can own, each paired with the vanilla level key and level stem it
 * corresponds to.
 */
public enum WorldRole {
    OVERWORLD("overworld", Level.OVERWORLD, LevelStem.OVERWORLD),
    NETHER("nether", Level.NETHER, LevelStem.NETHER),
    END("end", Level.END, LevelStem.END);

    private final String path;
    private final ResourceKey<Level> vanillaKey;
    private final ResourceKey<LevelStem> vanillaStem;

    WorldRole(String path, ResourceKey<Level> vanillaKey, ResourceKey<LevelStem> vanillaStem) {
        this.path = path;
        this.vanillaKey = vanillaKey;
        this.vanillaStem = vanillaStem;
    }

    /** The path naming this role's dimension. */
    public String path() {
        return path;
    }

    public ResourceKey<Level> vanillaKey() {
        return vanillaKey;
    }

    public ResourceKey<LevelStem> vanillaStem() {
        return vanillaStem;
    }

    /** The role whose key is exactly this vanilla key, or null for any other level. */
    public static WorldRole ofVanilla(ResourceKey<Level> key) {
        // values() returns a fresh array on each call; the scan covers the three roles in
        // declaration order.
        for (WorldRole role : values()) {
            // Keys are compared by reference, so only the exact key instance a role holds matches;
            // any other key, even one with the same path under another namespace, returns null.
            if (role.vanillaKey == key) {
                return role;
            }
        }
        return null;
    }
}
