package com.belrovio.coworld.world;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Holds all worlds created within Co-World. Each entry pairs a world's {@link WorldDefinition}
 * with its level data, keyed by world ID.
 *
 * <p>On every save, {@link CoWorldManager#beforeSave} runs first so the entries are current
 * when they are written.
 */
public class WorldsSavedData extends SavedData {
    public static final String FILE_ID = "coworld_worlds";

    // Package-private so the rest of this world package can read and update it.
    final Map<String, Entry> entries = new LinkedHashMap<>();

    record Entry(WorldDefinition definition, CompoundTag levelData) {
    }

    public static SavedData.Factory<WorldsSavedData> factory() {
        // The null data-fix type means the saved tag is loaded without any DataFixer upgrade.
        return new SavedData.Factory<>(WorldsSavedData::new, WorldsSavedData::load, null);
    }

    private static WorldsSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        WorldsSavedData data = new WorldsSavedData();
        // getList yields only compound elements, and an empty list when Worlds is missing, so the
        // cast below holds.
        for (Tag element : tag.getList("Worlds", Tag.TAG_COMPOUND)) {
            CompoundTag worldTag = (CompoundTag) element;
            WorldDefinition definition = WorldDefinition.load(worldTag.getCompound("Definition"));
            // A duplicate ID replaces the earlier entry's value while keeping that entry's
            // original place in the insertion order.
            data.entries.put(definition.id(), new Entry(definition, worldTag.getCompound("LevelData")));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Bring the in-memory entries up to date before they are written.
        CoWorldManager.beforeSave();
        ListTag worlds = new ListTag();
        for (Entry entry : entries.values()) {
            CompoundTag worldTag = new CompoundTag();
            worldTag.put("Definition", entry.definition().save());
            worldTag.put("LevelData", entry.levelData());
            worlds.add(worldTag);
        }
        tag.put("Worlds", worlds);
        return tag;
    }

    @Override
    public boolean isDirty() {
        // Always dirty, so the world entries are rewritten on every save.
        return true;
    }
}
