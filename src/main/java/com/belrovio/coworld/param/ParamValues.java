/*
 * Holds a group's active parameters as an insertion-ordered, read-only map from id to value; a
 * parameter counts as active only when its id is present. with and without return changed copies
 * with clamped values. save and load convert to NBT using the id string as the key, and
 * STREAM_CODEC sends the map to clients.
 */
package com.belrovio.coworld.param;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * The active parameter values of a world group: each active parameter mapped
 * to its value. Immutable — every change yields a new instance.
 */
public final class ParamValues {

    public static final ParamValues EMPTY = new ParamValues(Map.of());

    /**
     * Reads and writes the map as id and VarInt pairs into a LinkedHashMap, cast to the general
     * Map type. Decoding goes through the constructor, and encoding hands over a mutable copy.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ParamValues> STREAM_CODEC =
            ByteBufCodecs.<RegistryFriendlyByteBuf, ResourceLocation, Integer, LinkedHashMap<ResourceLocation, Integer>>map(
                            LinkedHashMap::new, ResourceLocation.STREAM_CODEC, ByteBufCodecs.VAR_INT)
                    .cast()
                    .map(ParamValues::new, values -> new LinkedHashMap<>(values.values));

    private final Map<ResourceLocation, Integer> values;

    public ParamValues(Map<ResourceLocation, Integer> values) {
        // Copying into a LinkedHashMap keeps the caller's order and detaches this instance from
        // later changes to the caller's map.
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public boolean isActive(WorldParameter parameter) {
        return values.containsKey(parameter.id());
    }

    public int value(WorldParameter parameter) {
        Integer value = values.get(parameter.id());
        // An inactive parameter reports its default value, so callers use isActive to tell a
        // parameter that is off from one left at its default setting.
        return value != null ? value : parameter.defaultValue();
    }

    public Map<ResourceLocation, Integer> asMap() {
        // The returned map is the read-only one held inside.
        return values;
    }

    public int size() {
        return values.size();
    }

    public ParamValues with(WorldParameter parameter, int value) {
        Map<ResourceLocation, Integer> copy = new LinkedHashMap<>(values);
        // Values are clamped on the way in. Replacing an existing id keeps its place in the order,
        // while a new id goes last.
        copy.put(parameter.id(), parameter.clamp(value));
        return new ParamValues(copy);
    }

    public ParamValues without(WorldParameter parameter) {
        Map<ResourceLocation, Integer> copy = new LinkedHashMap<>(values);
        copy.remove(parameter.id());
        return new ParamValues(copy);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        values.forEach((id, value) -> tag.putInt(id.toString(), value));
        return tag;
    }

    public static ParamValues load(CompoundTag tag) {
        Map<ResourceLocation, Integer> map = new LinkedHashMap<>();
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            // Keys that don't parse or name no known parameter are dropped, and stored values are
            // clamped again, so a saved tag cannot bring in out-of-range values.
            WorldParameter parameter = id == null ? null : Parameters.get(id);
            if (parameter != null) {
                map.put(id, parameter.clamp(tag.getInt(key)));
            }
        }
        return new ParamValues(map);
    }

    @Override
    public boolean equals(Object o) {
        // Map equality ignores order, so two instances with the same pairs are equal.
        return o instanceof ParamValues other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
