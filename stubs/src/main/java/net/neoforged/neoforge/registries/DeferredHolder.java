// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.registries.DeferredHolder): a registry entry filled in when the host runs the registers.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    @Nullable
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey,
            ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @Override
    public T get() {
        // Reading an unbound entry throws IllegalStateException here; NeoForge's holder throws
        // NullPointerException instead.
        if (value == null) {
            throw new IllegalStateException("Registry entry not present yet: " + key.location());
        }
        return value;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    /** Stores the created value (called by DeferredRegister.standinRegisterAll). */
    void bind(T value) {
        this.value = value;
    }
}
