// Stand-in for Minecraft 1.21.1 (net.minecraft.core.MappedRegistry): a registry kept in insertion-ordered maps.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value) {
        // Only duplicate keys are rejected here. The game also throws when the same value is
        // registered twice, while this stub lets byValue and toId point to the newer entry.
        // Nothing here freezes the registry, so register works at any time, whereas the game
        // throws once a registry is frozen.
        if (byLocation.containsKey(k.location())) {
            throw new IllegalStateException("Adding duplicate key '" + k + "' to registry " + key.location());
        }
        Holder.Reference<T> ref = new Holder.Reference<>(this, k, value);
        byLocation.put(k.location(), ref);
        byValue.put(value, ref);
        toId.put(value, byId.size());
        byId.add(value);
        return ref;
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(T value) {
        Integer id = toId.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    @Override
    public T get(ResourceKey<T> k) {
        return k == null ? null : get(k.location());
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        return ref == null ? null : ref.value();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) {
        return getHolder(k.location());
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return new ArrayList<>(byLocation.values()).stream();
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return new LinkedHashSet<>(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byLocation.values()) out.add(Map.entry(ref.key(), ref.value()));
        return out;
    }

    @Override
    public int size() {
        return byLocation.size();
    }

    @Override
    public boolean isInTag(TagKey<T> tag, ResourceLocation id) {
        Set<ResourceLocation> members = tags.get(tag.location());
        return members != null && members.contains(id);
    }

    @Override
    public void addToTag(TagKey<T> tag, ResourceLocation... ids) {
        tags.computeIfAbsent(tag.location(), t -> new LinkedHashSet<>()).addAll(List.of(ids));
    }

    @Override
    public Stream<TagKey<T>> getTagNames() {
        return tags.keySet().stream().map(id -> TagKey.create(key, id));
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        Set<ResourceLocation> members = tags.get(tag.location());
        if (members == null) return Optional.empty();
        List<Holder.Reference<T>> refs = new ArrayList<>();
        for (ResourceLocation id : members) {
            Holder.Reference<T> ref = byLocation.get(id);
            if (ref != null) refs.add(ref);
        }
        return Optional.of(new HolderSet.Named<>(tag, refs));
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        MappedRegistry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            public ResourceKey<? extends Registry<? extends T>> key() {
                return key;
            }

            public Stream<Holder.Reference<T>> listElements() {
                return holders();
            }

            public Stream<HolderSet.Named<T>> listTags() {
                return getTagNames().map(t -> self.getTag(t).orElseThrow());
            }

            public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
                return getHolder(k);
            }

            public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
                return self.getTag(tag);
            }
        };
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
