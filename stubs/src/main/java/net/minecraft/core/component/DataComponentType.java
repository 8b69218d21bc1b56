// Stand-in for Minecraft 1.21.1 (net.minecraft.core.component.DataComponentType): a typed component key that can save its value as NBT.
package net.minecraft.core.component;

import java.util.function.BiFunction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

public interface DataComponentType<T> {
    /** Stand-in: the component's id, e.g. "minecraft:custom_data". */
    String id();

    /** Stand-in: the value as NBT, or null when this component is not saved. */
    Tag saveValue(T value, HolderLookup.Provider registries);

    /** Stand-in: the value read back from NBT, or null. */
    T loadValue(Tag tag, HolderLookup.Provider registries);

    record SimpleType<T>(String id, BiFunction<T, HolderLookup.Provider, Tag> saver,
            BiFunction<Tag, HolderLookup.Provider, T> loader) implements DataComponentType<T> {
        @Override
        public Tag saveValue(T value, HolderLookup.Provider registries) {
            return saver == null ? null : saver.apply(value, registries);
        }

        @Override
        public T loadValue(Tag tag, HolderLookup.Provider registries) {
            return loader == null ? null : loader.apply(tag, registries);
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
