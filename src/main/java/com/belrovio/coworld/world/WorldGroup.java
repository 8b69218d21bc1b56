/*
 * Groups the levels of one CoWorld under a shared definition. It also holds the level data and the
 * gameplay parameters parsed from the definition. The definition can be replaced, and
 * setDefinition reparses the parameters each time so the two stay in step. Levels are registered
 * per role through put and dropped all at once through clear. contains checks that a level is the
 * instance actually stored in its role's slot.
 */
package com.belrovio.coworld.world;

import com.belrovio.coworld.param.ParamValues;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * A CoWorld: a generation identity (definition + gameplay parameters) shared by
 * one or more {@link CoWorldLevel}s (one per role).
 */
public class WorldGroup {
    private WorldDefinition definition;
    private final GroupLevelData levelData;
    private ParamValues params;
    /**
     * One level per role; EnumMap iterates in the order the roles are declared.
     */
    private final Map<WorldRole, CoWorldLevel> levels = new EnumMap<>(WorldRole.class);

    WorldGroup(WorldDefinition definition, GroupLevelData levelData) {
        this.definition = definition;
        this.levelData = levelData;
        this.params = ParamValues.load(definition.params());
    }

    /** Canonical key of a role's level: {@code coworld:<id>/<role>}. */
    public static ResourceKey<Level> levelKey(String worldId, WorldRole role) {
        // E.g. world id "alpha" gives the key coworld:alpha/ followed by the role's path.
        return ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("coworld", worldId + "/" + role.path()));
    }

    public String id() {
        return definition.id();
    }

    public WorldDefinition definition() {
        return definition;
    }

    void setDefinition(WorldDefinition definition) {
        this.definition = definition;
        this.params = ParamValues.load(definition.params());
    }

    public ParamValues params() {
        return params;
    }

    public GroupLevelData levelData() {
        return levelData;
    }

    @Nullable
    public CoWorldLevel level(WorldRole role) {
        return levels.get(role);
    }

    /**
     * Null until the overworld role has been put, and again after clear.
     */
    public CoWorldLevel overworld() {
        return levels.get(WorldRole.OVERWORLD);
    }

    /**
     * A live view of the map: later calls to put and clear show through it.
     */
    public Iterable<CoWorldLevel> levels() {
        return levels.values();
    }

    void put(WorldRole role, CoWorldLevel level) {
        levels.put(role, level);
    }

    void clear() {
        levels.clear();
    }

    /** True if this level belongs to this group (identity, not just the id). */
    public boolean contains(ServerLevel level) {
        // Besides the id, the level must be the very instance held for its role, so an old level
        // left over with the same id does not count as part of the group.
        return level instanceof CoWorldLevel co
                && co.worldId().equals(id())
                && levels.get(co.role()) == level;
    }
}
