/*
 * Holds everything that identifies a CoWorld, including id, name, terrain family, seed, mode and
 * its options, gameplay parameters, owner and creation time. The with-methods each return a new
 * record that differs in one component. save and load map the record to and from an NBT compound
 * with fixed keys.
 */
package com.belrovio.coworld.world;

import java.util.UUID;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Immutable definition of a CoWorld: everything needed to recreate it
 * identically.
 */
public record WorldDefinition(
        String id,
        String displayName,
        WorldGenerator generator,
        long seed,
        ResourceLocation mode,
        CompoundTag modeOptions,
        CompoundTag params,
        @Nullable UUID owner,
        long createdAt) {

    /** Technical ids allowed: also part of the dimension id. */
    public static final Pattern ID_PATTERN = Pattern.compile("[a-z0-9_]{1,32}");

    /** The default mode. */
    public static final ResourceLocation DEFAULT_MODE =
            ResourceLocation.fromNamespaceAndPath("coworld", "survival");

    /**
     * The id must be 1 to 32 characters of lowercase letters, digits or underscores; e.g.
     * "my_world" passes, "My-World" fails.
     */
    public static boolean isValidId(String id) {
        return ID_PATTERN.matcher(id).matches();
    }

    /**
     * The given tag is stored as it is, so later changes to it by the caller show through this
     * record.
     */
    public WorldDefinition withParams(CompoundTag newParams) {
        return new WorldDefinition(id, displayName, generator, seed, mode, modeOptions, newParams, owner, createdAt);
    }

    public WorldDefinition withSeed(long newSeed) {
        return new WorldDefinition(id, displayName, generator, newSeed, mode, modeOptions, params, owner, createdAt);
    }

    public WorldDefinition withModeOptions(CompoundTag newOptions) {
        return new WorldDefinition(id, displayName, generator, seed, mode, newOptions, params, owner, createdAt);
    }

    public WorldDefinition withDisplayName(String newName) {
        return new WorldDefinition(id, newName, generator, seed, mode, modeOptions, params, owner, createdAt);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Id", id);
        tag.putString("Name", displayName);
        tag.putString("Generator", generator.getSerializedName());
        tag.putLong("Seed", seed);
        tag.putString("Mode", mode.toString());
        // Copies are written so that the saved tag shares no compound with the record.
        tag.put("ModeOptions", modeOptions.copy());
        tag.put("Params", params.copy());
        // When there is no owner the key is omitted, and load reads its absence back as null.
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putLong("CreatedAt", createdAt);
        return tag;
    }

    public static WorldDefinition load(CompoundTag tag) {
        // An empty or unparsable Mode falls back to DEFAULT_MODE, and an unknown Generator falls
        // back to NORMAL through byName; missing keys read as empty strings, zeros or empty
        // compounds.
        ResourceLocation mode = ResourceLocation.tryParse(tag.getString("Mode"));
        return new WorldDefinition(
                tag.getString("Id"),
                tag.getString("Name"),
                WorldGenerator.byName(tag.getString("Generator")),
                tag.getLong("Seed"),
                mode == null ? DEFAULT_MODE : mode,
                tag.getCompound("ModeOptions"),
                tag.getCompound("Params"),
                tag.hasUUID("Owner") ? tag.getUUID("Owner") : null,
                tag.getLong("CreatedAt"));
    }
}
