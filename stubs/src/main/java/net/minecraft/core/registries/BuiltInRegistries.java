// Stand-in for Minecraft 1.21.1 (net.minecraft.core.registries.BuiltInRegistries): the static registries, map-backed.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("root")));
    public static final DefaultedRegistry<Block> BLOCK = defaulted(Registries.BLOCK, "air");
    public static final DefaultedRegistry<Item> ITEM = defaulted(Registries.ITEM, "air");
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = defaulted(Registries.ENTITY_TYPE, "pig");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = getOrCreate(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MobEffect> MOB_EFFECT = getOrCreate(Registries.MOB_EFFECT);
    public static final Registry<SoundEvent> SOUND_EVENT = getOrCreate(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = getOrCreate(Registries.PARTICLE_TYPE);
    public static final Registry<Attribute> ATTRIBUTE = getOrCreate(Registries.ATTRIBUTE);
    public static final Registry<Potion> POTION = getOrCreate(Registries.POTION);
    public static final DefaultedRegistry<Fluid> FLUID = defaulted(Registries.FLUID, "empty");
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = getOrCreate(Registries.DATA_COMPONENT_TYPE);

    private BuiltInRegistries() {
    }

    /**
     * Stand-in: the registry under a key, created empty on first use. The server's RegistryAccess reads every
     * registry (static and data-driven alike) from here.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized <T> Registry<T> getOrCreate(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> existing = REGISTRY.get(key.location());
        if (existing != null) return (Registry<T>) existing;
        // An unknown key gets a new empty registry here; Minecraft's root registry has no entry
        // for a key it doesn't hold, such as enchantment, whose registry lives only in a world's
        // data-driven registries.
        MappedRegistry<T> created = new MappedRegistry<>((ResourceKey) key);
        REGISTRY.register((ResourceKey) key, created);
        return created;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> DefaultedRegistry<T> defaulted(ResourceKey<? extends Registry<T>> key, String defaultKey) {
        DefaultedMappedRegistry<T> created = new DefaultedMappedRegistry<>(defaultKey, key);
        REGISTRY.register((ResourceKey) key, created);
        return created;
    }
}
